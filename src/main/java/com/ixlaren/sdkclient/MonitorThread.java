/*
 * Every 60 seconds, reports this client's activity to the server. Each cycle gathers memory and OS
 * data, adds org, user and Client's static counters, resets those counters, and sends the map to
 * Global.URL plus "sdk/monitor".
 */
package com.ixlaren.sdkclient;

import com.ixlaren.util.Global;
import com.ixlaren.util.HttpAdapter;

import java.util.HashMap;
import java.util.Map;

public class MonitorThread implements Runnable {
	/**
	 * The first run() that finds this false sets it; later runs then skip the loop and only
	 * increment linkNum.
	 */
	public static volatile boolean isRunnable = false;
	/**
	 * Setting this to false ends the loop once the current sleep finishes.
	 */
	public static volatile boolean isRun=true;
	
	private String org ;             
	private String user;           

	public MonitorThread() {
		//无参构造实例
	}
	
	public MonitorThread(String org,String user) {
		this.org = org;
		this.user = user;
	}

	@Override
	public void run() {
		Client.linkNum+=1;
		if (!isRunnable) {
			isRunnable = true;	
			while (isRun) {
				Map<String,Object> params = monitorResource();
				params.put("org",org);
				params.put("user",user);
				params.put("successSend",Client.currentSendMsg);
				Client.currentSendMsg = 0;
				params.put("networkErr",Client.networkErrMsg);
				Client.networkErrMsg = 0;
				params.put("otherErr",Client.otherErrMsg);
				Client.otherErrMsg = 0;
				params.put("linkNum",Client.linkNum);
				// Reset to 1, not 0, so the next report counts the running monitor plus any runs
				// started since.
				Client.linkNum=1;
				params.put("statusReport",Client.statusReport);
				Client.statusReport =0;
				HttpAdapter.getResp(Global.URL+"sdk/monitor", params);
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}
	}

	public Map<String, Object> monitorResource() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The division happens on long bytes before widening, so 5,500,000 free bytes give 5 and
		// are sent as "5.0".
		double memory = Runtime.getRuntime().freeMemory()/1048576;//兆

		String osName = System.getProperty("os.name");
		double physicalMemory = 0;
		double cpuRatio = 0;

		params.put("memory", String.valueOf(memory));
		params.put("physicalMemory", String.valueOf(physicalMemory));
		params.put("cpuRatio", String.valueOf(cpuRatio));
		params.put("osName",String.valueOf(osName));
		return params;

	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	
}
