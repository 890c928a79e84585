/*
 * Sends a blocking multipart POST with HttpURLConnection, so it must run off the UI thread. The
 * text parameters and the files are placed in a MultipartEntity, whose total length sets
 * fixed-length streaming. The body is written through a counting stream that moves the
 * RoundProgressBar from 0 to 100. The status code and the body read as UTF-8 come back in an
 * HttpResult.
 */
package com.brinevio.lvpai.http;

import com.brinevio.lvpai.widget.RoundProgressBar;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 同步的multipart POST（在子线程调用）：文字参数为UTF-8，文件依次命名为file1、file2...，
 * 上传进度显示在给定的RoundProgressBar上
 */
public class HttpHelper {

	/**
	 * 不可取消的请求不设读超时，大文件上传不会因等待服务器而中断
	 */
	private boolean cancelable = true;

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public HttpResult post(String url, Map<String, String> headers, Map<String, String> params,
			List<File> files, final RoundProgressBar progress) {
		// BROWSER_COMPATIBLE mode with a UTF-8 charset encodes non-ASCII field names and values in
		// UTF-8.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Consts.UTF_8);
		ContentType text = ContentType.create("text/plain", Consts.UTF_8);
		// params must not be null; a null value is sent as an empty string.
		for (Map.Entry<String, String> e : params.entrySet()) {
			entity.addPart(e.getKey(), new StringBody(e.getValue() == null ? "" : e.getValue(), text));
		}
		if (files != null) {
			// files may be null. Parts are named by their place in the list, so the first file
			// goes as file1.
			for (int i = 0; i < files.size(); i++) {
				entity.addPart("file" + (i + 1), new FileBody(files.get(i)));
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(cancelable ? 30000 : 0);
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			final long total = entity.getContentLength();
			// Fixed-length mode streams the body straight to the socket instead of buffering it,
			// which needs the exact length in advance.
			conn.setFixedLengthStreamingMode(total);
			if (progress != null) {
				progress.setMax(100);
				progress.setProgress(0);
			}
			OutputStream out = new FilterOutputStream(conn.getOutputStream()) {
				long sent;

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					sent += len;
					if (progress != null) {
						// Percent sent, e.g. 524288 of 2097152 bytes gives 25.
						progress.setProgress((int) (sent * 100 / total));
					}
				}
			};
			entity.writeTo(out);
			// Closing the stream ends the request body before the response code is read.
			out.close();
			int code = conn.getResponseCode();
			// Codes from 400 up carry their body in the error stream, which can be null, so the
			// loop below then reads nothing.
			InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; is != null && (n = is.read(buf)) != -1;) {
				bos.write(buf, 0, n);
			}
			// Only 200 counts as success; 201, for example, comes back with errorCode "201".
			return new HttpResult(code == HttpURLConnection.HTTP_OK ? "SUCCESS" : String.valueOf(code), bos.toString("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			// On a network failure the exception text becomes the error code and the body is null.
			return new HttpResult(e.toString(), null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
