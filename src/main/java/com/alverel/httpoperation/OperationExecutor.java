/*
 * In-process counterpart of HttpOperationService, used when no service class is set. It owns a
 * thread pool sized from the dispatcher, and work that overflows the bounded queue and the maximum
 * pool goes to new plain threads. Operations get a null service, so nothing is counted and no stop
 * is scheduled.
 */
package com.alverel.httpoperation;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OperationExecutor {
    private OperationDispatcher mDispatcher;
    private ExecutorService httpExecutor;
    private RejectedExecutionHandler rejectedExecutionHandler = new RejectedExecutionHandler() {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            new Thread(r).start();
        }
    };
    private BlockingQueue<Runnable> pendingRequests = new LinkedBlockingQueue<Runnable>(
            10);

    OperationExecutor(OperationDispatcher dispatcher) {
        this.mDispatcher = dispatcher;
    }

    void doRequest(AbstractOperation httpRequest) {
        if (httpExecutor == null) {
            httpExecutor = new ThreadPoolExecutor(mDispatcher.corePoolSize,
                    mDispatcher.maximumPoolSize, mDispatcher.keepAliveTime,
                    TimeUnit.SECONDS, pendingRequests, rejectedExecutionHandler);
        }
        httpRequest.setServiceAndHandler(null, mDispatcher.mHandler);
        httpExecutor.execute(httpRequest);
    }
}
