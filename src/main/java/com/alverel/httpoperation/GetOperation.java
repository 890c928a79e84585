/*
 * Performs a GET on url with the queued headers, through a client given by setHttpClient or else a
 * new default one. A non-200 reply goes to onNotOkay with its body. A 200 body is read as a string
 * or a stream, depending on the handler's content type, then parsed and sent to onResult, or
 * cached when no listener remains. Any exception raised inside is reported through
 * sendExceptionMsg instead of escaping run.
 */
package com.alverel.httpoperation;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class GetOperation extends AbstractOperation {

    /**
     * Null until it is set or until the first run creates a client of its own. A shared client can
     * come from OperationDispatcher.getThreadSafeDefaultHttpClient.
     */
    private DefaultHttpClient mClient;

    public void setHttpClient(DefaultHttpClient httpClient) {
        mClient = httpClient;
    }

    public DefaultHttpClient getHttpClient() {
        return mClient;
    }

    public GetOperation(long id, String url,
                        Class<? extends Handleable> handlerClass,
                        OperationListener callback) {
        super(id, url, handlerClass, callback);
    }

    @Override
    protected void handleOperation() {
        if (mClient == null) {
            mClient = new DefaultHttpClient();
        }
        try {
            HttpGet getRequest = new HttpGet(url);
            if (headers != null) {
                for (BasicNameValuePair headerItem : headers) {
                    getRequest
                            .addHeader(headerItem.getName(), headerItem.getValue());
                }
            }
            HttpResponse response = mClient.execute(getRequest);

            HttpEntity entity = response.getEntity();
            // Recorded before the status check, so getContentLength is filled in for error replies
            // too.
            contentLength = entity.getContentLength();
            StatusLine status = response.getStatusLine();
            int statusCode = status.getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                OperationListener callback = getOperationListener();
                if (callback != null) {
                    // The error body is read into a string here on the worker thread, and only
                    // that string is posted.
                    sendNotOlayMsg(statusCode, EntityUtils.toString(response.getEntity()));
                } else {
                    // Read off all the same, so the connection goes back to the client.
                    entity.consumeContent();
                }
            } else {

                // This instance only picks how the body is read; parse creates another handler
                // that does the parsing. Content type 3 throws, and the outer catch turns that
                // into onError.
                Handleable handler = mHandlerClass.newInstance();
                String result = null;
                InputStream is = null;
                // 1: string content, 2: stream content, 3: object content
                if (handler.getContentType() == 1) {
                    // UTF-8 is used only when the reply names no charset.
                    result = EntityUtils.toString(response.getEntity(), "utf-8");
                } else if (handler.getContentType() == 2) {
                    is = response.getEntity().getContent();
                } else if (handler.getContentType() == 3) {
                    throw new NotImplementedException();
                }
                OperationListener callback = getOperationListener();
                try {
                    if (callback == null) {
                        System.out.println("activity null");
                        // With no listener the response is parsed only when it can be cached;
                        // otherwise the stream is closed unread.
                        if (this.cacheKey == null || this.cacher == null) {
                            return;
                        }
                        HandledResult handledResult = this.parse(result, is, null);
                        // The parsed result is stored under cacheKey even when it is null.
                        this.cacher.cache(cacheKey, handledResult);
                    } else {
                        HandledResult handledResult = parse(result, is, null);
                        sendSuccessMsg(handledResult);
                    }
                } finally {
                    // The stream is closed after parse has consumed it or failed, so the handler
                    // must not keep it for later.
                    if (is != null) {
                        is.close();
                    }
                }
            }

        } catch (IOException e) {
            // An IOException goes to the overload that reaches onError with IOException. Anything
            // else, including handler creation failures and NotImplementedException, reaches the
            // Exception overload.
            e.printStackTrace();
            sendExceptionMsg(e);
        } catch (Exception e) {
            sendExceptionMsg(e);
        }
    }

    @Override
    public String toString() {
        return "GetOperation []" + this.url;
    }
}
