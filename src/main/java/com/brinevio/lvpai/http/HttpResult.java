/*
 * Outcome of one HttpHelper request: an error code, plus the response body, which is kept private
 * and exposed only through getJson.
 */
package com.brinevio.lvpai.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpHelper的请求结果：errorCode为"SUCCESS"表示服务器返回200
 */
public class HttpResult {

	private String errorCode;
	private String body;

	public HttpResult(String errorCode, String body) {
		this.errorCode = errorCode;
		this.body = body;
	}

	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * 返回内容不是JSON对象时为null
	 */
	public JSONObject getJson() {
		try {
			// The body is parsed again on every call. A JSON array body throws JSONException and
			// so also gives null.
			return body == null ? null : new JSONObject(body);
		} catch (JSONException e) {
			return null;
		}
	}
}
