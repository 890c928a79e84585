/*
 * Android service that hosts the thread pool when the dispatcher has a service class set. In
 * onCreate it registers with the dispatcher, which then feeds it operations through doRequest. A
 * counter tracks each operation from submission to the end of its run. When the counter drops to
 * zero, the service stops at once after stopAfterDone; otherwise it stops after idleTime minutes,
 * unless idleTime is NEVER_SHUT_DOWN.
 */
package com.alverel.httpoperation;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpOperationService extends Service {
    protected int NEVER_SHUT_DOWN = -1;
    private ExecutorService httpExecutor;
    private int taskCounter = 0;
    private int idleTime = 30;
    private boolean stopAfterDone = false;
    private OperationDispatcher mDispatcher;
    private Handler mHandler = new Handler();
    /**
     * Work that overflows a full queue and a full pool runs on a plain new thread, so no operation
     * is refused. With the defaults 4 and 20, a queue of 10 and nothing finishing: tasks 1-4 start
     * core threads, 5-14 wait in the queue, 15-30 add threads up to 20, and the 31st gets its own
     * thread.
     */
    private RejectedExecutionHandler rejectedExecutionHandler = new RejectedExecutionHandler() {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            new Thread(r).start();
        }
    };
    private BlockingQueue<Runnable> pendingRequests = new LinkedBlockingQueue<Runnable>(
            10);

    private Runnable stopServiceRun = new Runnable() {

        @Override
        public void run() {
            stopSelf();
        }
    };

    /**
     * The pool is built on first use from the dispatcher's sizes at that moment, so later changes
     * to those sizes do not affect it.
     */
    void doRequest(AbstractOperation httpRequest) {
        if (httpExecutor == null) {
            httpExecutor = new ThreadPoolExecutor(mDispatcher.corePoolSize,
                    mDispatcher.maximumPoolSize, mDispatcher.keepAliveTime,
                    TimeUnit.SECONDS, pendingRequests, rejectedExecutionHandler);
        }
        // A new request cancels any pending idle stop.
        mHandler.removeCallbacks(stopServiceRun);
        httpRequest.setServiceAndHandler(this, mDispatcher.mHandler);
        // Counted from here, so a request still queued in the executor keeps the service up.
        increaseCounter();
        httpExecutor.execute(httpRequest);
    }

    void stopAfterDone() {
        // Stops at once when no request is running or waiting; otherwise the last decreaseCounter
        // stops the service.
        if (this.getCounter() <= 0) {
            mHandler.post(stopServiceRun);
        }
        this.stopAfterDone = true;
    }

    void stopServicNow() {
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDispatcher = OperationDispatcher.getInstance();
        mDispatcher.onServiceStarted(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpExecutor != null) {
            httpExecutor.shutdownNow();
        }
        System.out.println("shutting down");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not restarted if the system kills it, and the start intent is not read.
        return START_NOT_STICKY;
    }

    protected void setIdleInMinute(int validTime) {
        // Takes minutes. -1 equals NEVER_SHUT_DOWN and disables the idle stop, while 0 stops the
        // service as soon as the counter reaches zero.
        if (validTime < -1) {
            throw new IllegalArgumentException("must be bigger than -1");
        }
        this.idleTime = validTime;
    }

    synchronized void increaseCounter() {
        taskCounter++;
    }

    synchronized void decreaseCounter() {
        taskCounter--;
        System.out.println("couter:" + taskCounter);
        if (taskCounter <= 0) {
            if (stopAfterDone) {
                this.stopSelf();
            } else if (idleTime != NEVER_SHUT_DOWN) {
                // For example, the default of 30 gives 30 * 60 * 1000 = 1,800,000 ms.
                mHandler.postDelayed(stopServiceRun, idleTime * 60 * 1000);
            }
        }
    }

    synchronized int getCounter() {
        return taskCounter;
    }
}
