/*
 * Holds one default HttpClient, created at class load and shared by every getClient caller.
 */
package com.ixlaren.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class HttpClientBean {

	private HttpClientBean() {
	}

	private static HttpClient client = HttpClients.createDefault();

	public static HttpClient getClient() {
		return client;
	}

}
