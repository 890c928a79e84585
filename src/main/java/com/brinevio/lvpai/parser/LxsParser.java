/*
 * Builds a list of LxsBean, one per array element, from a JSON array of agencies. Only the string
 * form of handle is implemented; the other two return null.
 */
package com.brinevio.lvpai.parser;

import android.os.Bundle;

import com.alverel.httpoperation.AbstractOperation;
import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.Handleable;
import com.brinevio.lvpai.bean.LxsBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 旅行社列表：[{"agencyid":"1","agencyname":"..."}] 解析为 List<LxsBean>，解析失败返回null
 */
public class LxsParser implements Handleable {

	@Override
	public int getContentType() {
		// 1 asks for the response body as a string, so only the string handle method applies.
		return 1;
	}

	@Override
	public HandledResult handle(InputStream is, Bundle extras, AbstractOperation op) {
		return null;
	}

	@Override
	public HandledResult handle(String result, Bundle extras, AbstractOperation op) {
		try {
			JSONArray array = new JSONArray(result);
			List<LxsBean> list = new ArrayList<LxsBean>();
			// An empty array gives an empty list rather than null.
			for (int i = 0; i < array.length(); i++) {
				JSONObject js = array.getJSONObject(i);
				// A single element without agencyname throws JSONException, and the whole result
				// becomes null.
				list.add(new LxsBean(js.getString("agencyname")));
			}
			return new HandledResult(list);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public HandledResult handle(Object obj, Bundle extras, AbstractOperation op) {
		return null;
	}
}
