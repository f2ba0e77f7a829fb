/*
 * Sends form-encoded POST requests and returns the response body as a string. Each body gets a
 * "version" field holding Global.VERSION. The two getResp overloads share the client from
 * HttpClientBean, use 10-second timeouts and route through Global's proxy when it is set.
 * getRespTooLong builds and closes its own client with 60-second timeouts and no proxy.
 */
package com.ixlaren.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class HttpAdapter {

	private static final Logger logger = Logger.getLogger(HttpAdapter.class);

	/**
	 * post 方式HTTP请求
	 *
	 * @param url
	 * @param userAccount
	 * @param passWord
	 * @param ecname
	 * @return
	 */
	public static String getResp(String url, String userAccount, String passWord, String ecname) {
		try {
			HttpClient httpClient = HttpClientBean.getClient();
			HttpResponse response = null;
			String responseString = null;

			HttpPost httpPost = new HttpPost(url);

			// Timeouts are set per request, so the shared client's own defaults do not apply.
			RequestConfig.Builder configBuilder = RequestConfig.custom().setSocketTimeout(10000).setConnectTimeout(10000);
			// An unparsable port throws NumberFormatException, which the catch below turns into a
			// null result.
			if (Global.proxyHost != null && Global.proxyPort != null) {
				HttpHost proxy = new HttpHost(Global.proxyHost, Integer.parseInt(Global.proxyPort), "http");
				configBuilder.setProxy(proxy);
			}
			httpPost.setConfig(configBuilder.build());

			// 创建参数队列
			List<NameValuePair> nvps = new ArrayList<>();
			// Field names are the login form expected by the server; a null argument is sent as an
			// empty-valued pair.
			nvps.add(new BasicNameValuePair("sdkUserName", userAccount));
			nvps.add(new BasicNameValuePair("sdkUserPasswd", passWord));
			nvps.add(new BasicNameValuePair("ecName", ecname));
			nvps.add(new BasicNameValuePair("version", Global.VERSION));
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));

			response = httpClient.execute(httpPost);
			if (response.getEntity() != null) {
				// Without a charset argument, EntityUtils takes the charset from the response
				// Content-Type and falls back to ISO-8859-1.
				responseString = EntityUtils.toString(response.getEntity());
			}

			// A missing entity, an empty body and an exception all yield null, so callers cannot
			// tell them apart.
			if (responseString != null && !"".equals(responseString)) {
				return responseString;
			}

			return null;
		} catch (Exception e) {
			logger.error("http request exception!",e);
		}
		return null;
	}

	/**
	 * post 方式HTTP请求
	 *
	 * @param url
	 * @param params
	 * @return
	 */
	public static String getResp(String url, Map<String, Object> params) {
		try {
			HttpClient httpClient = HttpClientBean.getClient();
			HttpResponse response = null;
			String responseString = null;

			HttpPost httpPost = new HttpPost(url);

			RequestConfig.Builder configBuilder = RequestConfig.custom().setSocketTimeout(10000).setConnectTimeout(10000);
			if (Global.proxyHost != null && Global.proxyPort != null) {
				HttpHost proxy = new HttpHost(Global.proxyHost, Integer.parseInt(Global.proxyPort), "http");
				configBuilder.setProxy(proxy);
			}
			httpPost.setConfig(configBuilder.build());

			// 创建参数队列
			List<NameValuePair> nvps = new ArrayList<>();
			// String.valueOf turns a null map value into the text "null". A null map throws inside
			// the try and yields null.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				nvps.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
			}
			// Added after the caller's entries, so a caller key named "version" sends the field
			// twice.
			nvps.add(new BasicNameValuePair("version", Global.VERSION));
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));

			response = httpClient.execute(httpPost);
			if (response.getEntity() != null) {
				responseString = EntityUtils.toString(response.getEntity());
			}

			if (responseString != null && !"".equals(responseString)) {
				return responseString;
			}

			return null;
		} catch (Exception e) {
			logger.error("http request exception!",e);
		}
		return null;
	}

	/**
	 * Uses a fresh client per call rather than the shared one. The connect, socket and pool-wait
	 * timeouts are all 60 seconds, for slow responses.
	 */
	public static String getRespTooLong(String url, Map<String, Object> params){

		try {
			HttpClientBuilder httpBuilder = HttpClients.custom();

			// The buffer size is 1032*4 = 4128 bytes.
			ConnectionConfig connection = ConnectionConfig.custom().setBufferSize(1032*4).build();

			SocketConfig socket = SocketConfig.custom().setSoTimeout(60000).setSoKeepAlive(true).build();

			RequestConfig request =  RequestConfig.custom().setConnectTimeout(60000).setSocketTimeout(60000).setConnectionRequestTimeout(60000).build();


			httpBuilder.setDefaultConnectionConfig(connection);
			httpBuilder.setDefaultSocketConfig(socket);
			httpBuilder.setDefaultRequestConfig(request);

			HttpResponse response = null;
			String responseString = null;

			HttpPost httpPost = new HttpPost(url);

			// 创建参数队列
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			for(Map.Entry<String, Object> entry : params.entrySet()){
				nvps.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
			}
			nvps.add(new BasicNameValuePair("version", Global.VERSION));
			httpPost.setEntity(new UrlEncodedFormEntity(nvps,"utf-8"));

			// 每次新建的客户端用后关闭，释放其连接池
			try (CloseableHttpClient httpClient = httpBuilder.build()) {
				response = httpClient.execute(httpPost);
				if(response.getEntity() != null){
					responseString = EntityUtils.toString(response.getEntity());
				}
			}

			if(responseString != null && !"".equals(responseString)){
				return responseString;
			}

		}catch (Exception e) {
			logger.error("http request exception!",e);
		}

		return null;

	}

}
