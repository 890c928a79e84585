/*
 * Performs a POST on url. It sends either the entity given to setEntity or, if there is none, the
 * collected name-value pairs as a URL-encoded form in mEncoding. Headers, the non-200 path, the
 * string or stream read chosen by the handler's content type, parsing, caching without a listener
 * and error reporting follow the same steps as the GET operation. Any content type other than 1 or
 * 2 ends in onError.
 */
package com.alverel.httpoperation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PostOperation extends AbstractOperation {
    private DefaultHttpClient mClient;

    public void setHttpClient(DefaultHttpClient httpClient) {
        mClient = httpClient;
    }

    public DefaultHttpClient getHttpClient() {
        return mClient;
    }

    /**
     * The int id widens to long, and the pair list starts empty so the add methods work at once.
     */
    public PostOperation(int id, String url,
                         Class<? extends Handleable> handlerClass,
                         OperationListener callback) {
        super(id, url, handlerClass, callback);
        this.params = new ArrayList<NameValuePair>();
    }

    public void addBasicNameValuePairs(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public void addNameValuePair(NameValuePair nameValuePair) {
        params.add(nameValuePair);
    }

    public void addNameValuePairs(Collection<NameValuePair> nameValuePairs) {
        params.addAll(nameValuePairs);
    }

    /**
     * Later add calls write into the list passed here.
     */
    public void setParamList(List<NameValuePair> nameValuePairs) {
        this.params = nameValuePairs;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    private HttpEntity entity;

    private List<NameValuePair> params;

    @Override
    protected void handleOperation() {
        if (mClient == null) {
            mClient = new DefaultHttpClient();
        }
        try {
            HttpPost postRequest = new HttpPost(this.url);
            if (this.entity == null) {
                // The form is built from the pairs on the first run and kept, so pairs added
                // afterwards are not sent if the operation runs again. An unknown mEncoding throws
                // UnsupportedEncodingException, which is reported as an IOException.
                this.entity = new UrlEncodedFormEntity(this.params, mEncoding);
            }
            if (this.headers != null) {
                for (BasicNameValuePair headerItem : headers) {
                    postRequest
                            .addHeader(headerItem.getName(), headerItem.getValue());
                }
            }
            postRequest.setEntity(this.entity);
            // Headers and the entity are both attached before execute.
            HttpResponse response = mClient.execute(postRequest);
            StatusLine status = response.getStatusLine();
            int statusCode = status.getStatusCode();
            if (HttpStatus.SC_OK != statusCode) {
                OperationListener callback = getOperationListener();
                if (callback != null) {
                    sendNotOlayMsg(statusCode,
                            EntityUtils.toString(response.getEntity()));
                } else {
                    // Read off all the same, so the connection goes back to the client.
                    response.getEntity().consumeContent();
                }

            } else {
                Handleable handler = mHandlerClass.newInstance();
                String result = null;
                InputStream is = null;
                // 1: string content, 2: stream content
                if (handler.getContentType() == 1) {
                    result = EntityUtils.toString(response.getEntity());
                } else if (handler.getContentType() == 2) {
                    is = response.getEntity().getContent();
                } else {
                    // Caught below and reported through the Exception overload of onError.
                    throw new NotImplementedException("");
                }
                // Prints null when the body was opened as a stream.
                System.out.println(result);

                OperationListener callback = getOperationListener();
                try {
                    if (callback == null) {
                        System.out.println("activity null");
                        // Without both a cache key and a cacher the reply is dropped, and a stream
                        // is still closed in finally.
                        if (this.cacheKey != null && this.cacher != null) {
                            HandledResult handledResult = this.parse(result, is, null);
                            this.cacher.cache(cacheKey, handledResult);
                        }
                    } else {
                        HandledResult handledResult = parse(result, is, null);
                        sendSuccessMsg(handledResult);
                    }
                } finally {
                    // Closed after parse has read the stream, also when parse throws.
                    if (is != null) {
                        is.close();
                    }
                }
            }

        } catch (IOException e) {
            // An IOException from sending, reading, form encoding or closing the stream reaches
            // the IOException overload of onError.
            e.printStackTrace();
            sendExceptionMsg(e);
        } catch (Exception e) {
            sendExceptionMsg(e);
        }
    }
}
