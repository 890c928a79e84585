package com.brinevio.lvpai.util;

import com.brinevio.lvpai.config.Constants;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class Utility {

	/**
	 * keyValues依次为键、值、键、值...，生成UTF-8的表单参数
	 */
	public static HttpEntity getParames(String[] keyValues) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			list.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
		}
		return new UrlEncodedFormEntity(list, Consts.UTF_8);
	}

	/**
	 * 广告页地址，带上一个参数
	 */
	public static String getUrl(String key, String value) {
		return Constants.guanggaoUrl + "&" + key + "=" + value;
	}
}
