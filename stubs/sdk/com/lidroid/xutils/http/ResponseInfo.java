// Small working replacement for xUtils 2: a successful answer; result is the response body.
package com.lidroid.xutils.http;

/**
 * Only the body; xUtils' ResponseInfo also has status and headers.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
