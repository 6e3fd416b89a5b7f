// Small working replacement for xUtils 2: the request methods HttpUtils knows.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	/**
	 * Only GET and POST, fewer than xUtils' HttpMethod.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
