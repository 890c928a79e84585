/*
 * Runs one HTTP request on a worker thread. A subclass supplies handleOperation, which fetches the
 * response, passes the body to parse and reports through the send and update methods. Those
 * methods post to the Handler given by setServiceAndHandler, so listener callbacks run on that
 * Handler's thread, not the worker. The listener is held only weakly, and once it is collected
 * every report is dropped. setServiceAndHandler must be called before run, which the dispatcher's
 * executors do; without a Handler nothing is delivered.
 */
package com.alverel.httpoperation;

import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

abstract public class AbstractOperation implements Runnable {
    /**
     * Subclasses cache a result under this key only when no listener is left and cacher is also
     * set.
     */
    public String cacheKey;
    public Cachable cacher;
    /**
     * Charset that PostOperation uses to encode its form parameters.
     */
    public String mEncoding = "UTF-8";
    public boolean showLog;
    protected Bundle extras;
    protected long id;
    protected String url;
    protected Class<? extends Handleable> mHandlerClass;
    /**
     * Stays -1 until a subclass reads the response entity's length, and stays negative when the
     * server sends no length.
     */
    protected long contentLength = -1;
    /**
     * Created by the first addHeader, so null means no extra headers. Duplicate names are kept and
     * each one is added to the request in insertion order.
     */
    protected List<BasicNameValuePair> headers;
    private HttpOperationService mService;
    private Handler mHandler;
    /**
     * Weak, so a pending operation does not keep an activity or other listener alive.
     */
    private WeakReference<OperationListener> mCallback;

    public AbstractOperation(long id, String url,
                             Class<? extends Handleable> handlerClass, OperationListener callback) {
        this.id = id;
        this.url = url;
        this.mHandlerClass = handlerClass;
        mCallback = new WeakReference<OperationListener>(callback);
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void addHeader(String name, String value) {
        if (headers == null) {
            headers = new LinkedList<BasicNameValuePair>();
        }
        headers.add(new BasicNameValuePair(name, value));
    }

    public void setOperationListener(OperationListener callback) {
        mCallback = new WeakReference<OperationListener>(callback);
    }

    public void updateState(final int what, final Bundle extras,
                            final Object obj) {
        // Returns without posting when there is no listener or no Handler yet. The check is
        // repeated inside run because the reference can be cleared between post and delivery.
        if (mCallback.get() == null || mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback.get() != null) {
                    mCallback.get().onStateChanged(id, extras, what, obj);
                }
            }
        });
    }

    protected abstract void handleOperation();

    protected HandledResult parse(String result, InputStream is, Object obj) {
        HandledResult handledResult = null;
        try {
            // Creates a fresh handler through its no-argument constructor on every call. The first
            // non-null of stream, string and object is handled, so with both a string and a stream
            // the stream wins. With all three null the result is null.
            Handleable handler = mHandlerClass.newInstance();
            if (handler == null) {
                handledResult = null;
            } else if (is != null) {
                handledResult = handler.handle(is, extras, this);
            } else if (result != null) {
                handledResult = handler.handle(result, extras, this);
            } else if (obj != null) {
                handledResult = handler.handle(obj, extras, this);
            }
        } catch (IllegalAccessException e) {
            // A failure to create the handler is reported straight to the listener on the current
            // thread, not posted, and parse then returns null.
            e.printStackTrace();
            OperationListener callback = mCallback.get();
            if (callback == null) {
                return null;
            }
            callback.onError(id, extras, e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            OperationListener callback = mCallback.get();
            if (callback == null) {
                return null;
            }
            callback.onError(id, extras, e);
        }
        return handledResult;
    }

    /**
     * Kept apart from the Exception overload so that e has static type IOException and the
     * listener's onError(long, Bundle, IOException) is the overload chosen.
     */
    protected void sendExceptionMsg(final IOException e) {
        if (mCallback.get() == null || mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mCallback.get() != null) {
                    mCallback.get().onError(id, extras, e);
                }
            }
        });
    }

    /**
     * Reaches onError(long, Bundle, Exception), even for an IOException passed in under type
     * Exception.
     */
    protected void sendExceptionMsg(final Exception e) {
        if (mCallback.get() == null || mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mCallback.get() != null) {
                    mCallback.get().onError(id, extras, e);
                }
            }
        });
    }

    protected void sendSuccessMsg(final HandledResult result) {
        if (mCallback.get() == null || mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mCallback.get() != null) {
                    mCallback.get().onResult(id, extras, result);
                }
            }
        });
    }

    /**
     * Used for every status other than 200, with the response body as text.
     */
    protected void sendNotOlayMsg(final int statusCode, final String results) {
        if (mCallback.get() == null || mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mCallback.get() != null) {
                    mCallback.get().onNotOkay(id, extras, statusCode, results);
                }
            }
        });
    }

    protected OperationListener getOperationListener() {
        return mCallback.get();
    }

    /**
     * Package-private, and set by the executors just before they queue the operation. service is
     * null for in-process runs.
     */
    void setServiceAndHandler(HttpOperationService service, Handler handler) {
        mService = service;
        mHandler = handler;
    }

    /**
     * The service counted the operation when it took it; the end of the run counts it off, so the
     * service knows when it is idle. Only touched when a service was set.
     */
    @Override
    public void run() {
        handleOperation();
        if (mService != null) {
            mService.decreaseCounter();
        }
    }
}
