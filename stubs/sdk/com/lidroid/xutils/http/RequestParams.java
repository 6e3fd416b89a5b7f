// Small working replacement for xUtils 2: body parameters, sent by HttpUtils as an urlencoded form.
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Only text body pairs; xUtils' RequestParams also takes files and headers.
 */
public class RequestParams {
	private final List<String[]> body = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		body.add(new String[] { name, value });
	}

	public String toFormBody() throws java.io.UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : body)
			sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
		return sb.toString();
	}
}
