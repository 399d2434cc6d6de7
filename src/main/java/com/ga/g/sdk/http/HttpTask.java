/*
 * Runs one HttpRequest as an AsyncTask, sending it as POST or GET through HttpExecutor in the
 * background and handing the resulting HttpResponse to the callback when it finishes. Optional
 * listeners, set with chained setters before start, fire before execution, at the start of
 * background work and on cancellation. All tasks share one static fixed-size thread pool, so
 * several requests can run at the same time.
 */
package com.ga.g.sdk.http;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * description : http请求task
 */

public final class HttpTask extends AsyncTask<HttpRequest, Integer, HttpResponse> {
    /**
     * The pool size is the processor count, capped at 20 in the static block. With 8 cores the
     * pool has 8 threads, and with 32 cores it has 20.
     */
    private static int maxPoolSize = Runtime.getRuntime().availableProcessors();
    private static final ExecutorService executor;

    static {
        if (maxPoolSize >= 20) {
            maxPoolSize = 20;
        }
        executor = Executors.newFixedThreadPool(maxPoolSize);
    }

    private final boolean isByPost;
    private final ResponseCallback responseCallback;
    /**
     * Passed unchanged to HttpExecutor, which decides what it means.
     */
    private boolean waitForResult = true;
    private PreExecuteListener preExecuteListener;
    private StartListener startListener;
    private CancelListener cancelListener;

    public HttpTask(boolean isByPost, ResponseCallback responseCallback, boolean waitForResult) {
        this.isByPost = isByPost;
        this.responseCallback = responseCallback;
        this.waitForResult = waitForResult;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (preExecuteListener != null) {
            preExecuteListener.onPreExecute2();
        }
    }

    @Override
    protected HttpResponse doInBackground(HttpRequest... params) {
        // Unlike the pre-execute and cancel listeners, this one runs on the background thread.
        if (startListener != null) {
            startListener.onStart();
        }
        // With no request argument, null is passed on to HttpExecutor.
        HttpRequest httpRequest = null;
        if (params != null) {
            if (params.length > 0) {
                httpRequest = params[0];
            }
        }
        if (isByPost) {
            return HttpExecutor.executePost(httpRequest, waitForResult);
        }
        return HttpExecutor.executeGet(httpRequest, waitForResult);

    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        // Runs on the main thread. AsyncTask skips it for a cancelled task and calls onCancelled
        // instead.
        super.onPostExecute(response);
        if (responseCallback != null) {
            responseCallback.onResponse(response);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    public HttpTask setPreExecuteListener(PreExecuteListener preExecuteListener) {
        this.preExecuteListener = preExecuteListener;
        return this;
    }

    public HttpTask setStartListener(StartListener startListener) {
        this.startListener = startListener;
        return this;
    }

    public HttpTask setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * An AsyncTask instance can run only once, so calling start a second time on the same task
     * throws IllegalStateException.
     */
    public AsyncTask<HttpRequest, Integer, HttpResponse> start(HttpRequest request) {
        // From Honeycomb on, execute() runs tasks one at a time, so the shared pool is passed
        // explicitly to let requests run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return executeOnExecutor(executor, request);
        } else {
            return execute(request);
        }
    }

    public interface ResponseCallback {
        /**
         * 请求完成回调
         */
        void onResponse(HttpResponse response);
    }

    public interface CancelListener {
        /**
         * 取消请求执行回调
         */
        void onCancel();
    }

    public interface StartListener {
        /**
         * 執行開始回調
         */
        void onStart();
    }

    public interface PreExecuteListener {
        /**
         * 執行开始前回調
         */
        void onPreExecute2();
    }
}
