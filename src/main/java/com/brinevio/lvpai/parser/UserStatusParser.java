/*
 * Hands back the response body as a string, unparsed, wrapped in a HandledResult.
 */
package com.brinevio.lvpai.parser;

import android.os.Bundle;

import com.alverel.httpoperation.AbstractOperation;
import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.Handleable;

import java.io.InputStream;

/**
 * 服务器返回的文本原样交给调用者（JSON对象、JSON数组或网页）
 */
public class UserStatusParser implements Handleable {

	@Override
	public int getContentType() {
		// 1 means the body arrives as a string, which the string handle method wraps.
		return 1;
	}

	@Override
	public HandledResult handle(InputStream is, Bundle extras, AbstractOperation op) {
		return null;
	}

	@Override
	public HandledResult handle(String result, Bundle extras, AbstractOperation op) {
		// No validation is done, so an empty body or an error page is returned as it stands.
		return new HandledResult(result);
	}

	@Override
	public HandledResult handle(Object obj, Bundle extras, AbstractOperation op) {
		return null;
	}
}
