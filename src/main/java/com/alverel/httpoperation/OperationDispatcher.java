/*
 * Process-wide entry point that takes operations and sends them to a thread pool. init must run
 * first, or getInstance returns null. With no service class set, requests run on an in-process
 * OperationExecutor. With one set, requests wait in pendingRequests while the service starts, and
 * onServiceStarted drains them into it. All callbacks are posted to mHandler, and the dispatcher
 * can also build one shared thread-safe HttpClient for operations.
 */
package com.alverel.httpoperation;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class OperationDispatcher {
    /**
     * Bound to the looper of the thread that calls init, which must have one. Every operation's
     * listener callbacks run on that thread.
     */
    Handler mHandler = new Handler();
    OperationExecutor mOperationExecutor;
    protected Class<? extends HttpOperationService> serviceClass;
    /**
     * These sizes are read only when a pool is first built, so set them before the first request.
     */
    int corePoolSize = 4;
    int maximumPoolSize = 20;
    long keepAliveTime = 120l;
    /**
     * Holds requests until a service is running.
     */
    BlockingQueue<AbstractOperation> pendingRequests = new LinkedBlockingQueue<AbstractOperation>();
    protected boolean showLog = false;
    private static OperationDispatcher instance;
    /**
     * Weak, so a destroyed service is not kept alive; once it is gone, the next request starts the
     * service again.
     */
    private WeakReference<HttpOperationService> operationService;
    private DefaultHttpClient mClient;
    private Application mApplication;

    private OperationDispatcher(Application application) {
        this.mApplication = application;
    }

    public static OperationDispatcher getInstance() {
        return instance;
    }

    public static void init(Application application) {
        // Replaces any earlier instance, dropping its queued requests and its client.
        instance = new OperationDispatcher(application);
    }

    public Application getApplication() {
        return mApplication;
    }

    protected void setCorePoolSize(int nThreadsInPool) {
        if (nThreadsInPool < 1) {
            throw new IllegalArgumentException();
        }
        this.corePoolSize = nThreadsInPool;
    }

    protected void setMaxPoolSize(int nThreadsInPool) {
        // Not checked here; ThreadPoolExecutor throws IllegalArgumentException when the pool is
        // built if this is below corePoolSize.
        this.maximumPoolSize = nThreadsInPool;
    }

    protected void setOperationService(
            Class<? extends HttpOperationService> httpService) {
        this.serviceClass = httpService;
    }

    public void stopAfterDone() {
        // Does nothing when no service is running, which includes the in-process mode.
        if (operationService == null || operationService.get() == null) {
            return;
        }
        operationService.get().stopAfterDone();
    }

    public void stopServiceNow() {
        if (operationService == null || operationService.get() == null) {
            return;
        }
        operationService.get().stopServicNow();
    }

    public void request(AbstractOperation httpRequest) {
        pendingRequests.add(httpRequest);
        this.handleRequests();
    }

    /**
     * 获取一个线程安全的default client
     */
    public DefaultHttpClient getThreadSafeDefaultHttpClient() {
        // Built once and reused until shutdownHttpClient. The thread-safe connection manager lets
        // several pool threads share it.
        if (mClient == null) {
            // 设置参数
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
            // Sends Expect: 100-continue on requests that carry a body, such as form posts.
            HttpProtocolParams.setUseExpectContinue(params, true);
            // 设置支持http与https两种模式
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));
            // 使用线程安全的连接管理来创建HttpClient
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                    params, schReg);
            mClient = new DefaultHttpClient(conMgr, params);
        }
        return mClient;
    }

    public void shutdownHttpClient() {
        if (mClient != null && mClient.getConnectionManager() != null) {
            // Clearing the field makes the next call build a fresh client.
            mClient.getConnectionManager().shutdown();
            mClient = null;
        }
    }

    private void handleRequests() {
        if (serviceClass == null) {
            if (mOperationExecutor == null) {
                mOperationExecutor = new OperationExecutor(this);
            }
            // Drains the queue on the calling thread, handing each request to the pool instead of
            // running it here.
            while (pendingRequests.peek() != null) {
                AbstractOperation httpRequest = pendingRequests.remove();
                mOperationExecutor.doRequest(httpRequest);
            }
        } else {
            if (operationService == null || operationService.get() == null) {
                // startService only asks for a start, so requests stay queued until onCreate calls
                // onServiceStarted. Android keeps one instance per service class, so several
                // requests made before then start only one service.
                mApplication.startService(new Intent(mApplication,
                        serviceClass));
            } else {
                this.dispatchOperations();
            }
        }
    }

    private void dispatchOperations() {
        while (pendingRequests.peek() != null) {
            AbstractOperation httpRequest = pendingRequests.remove();
            operationService.get().doRequest(httpRequest);
        }
    }

    /**
     * Called from the service's onCreate. It records the service and flushes whatever was queued
     * while the service was starting.
     */
    void onServiceStarted(HttpOperationService service) {
        this.operationService = new WeakReference<HttpOperationService>(service);
        this.handleRequests();
    }
}
