/*
 * Runs single HTTP requests off the main thread with AsyncTask and hands the response string back
 * through AsyncTskUtilsCallback. setUrl turns a path into a URL. GetRecorderValues or
 * CameraVideoRecordValue sends it through DealRequestUtils.sendRequest in doInBackground and
 * passes the result to the callback in onPostExecute, on the UI thread.
 */
package com.evsanex.neekindvr.resetproject.Presenter.recorder_asynctask;

import android.os.AsyncTask;

import java.net.MalformedURLException;
import java.net.URL;

public class RecorderAsyncTskUtils {


    /**
     * 根据URL路径，转换成URL类
     */
    public static URL setUrl(String urlPath) {
        // Returns null when the path is malformed. The exception is only printed, so the caller
        // gets null instead of an error.
        URL url = null;
        try {
            url = new URL(urlPath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * 获取行车记录仪的当前值，并通过回调，传给外部类。
     */
    public static void GetRecorderValues(final URL url, final AsyncTskUtilsCallback callback) {
        AsyncTask<URL, Integer, String> asyncTask = new AsyncTask<URL, Integer, String>() {
            @Override
            protected String doInBackground(URL... params) {
                // The URL is taken from the captured parameter, not from params, since execute is
                // called with no arguments.
                return DealRequestUtils.sendRequest(url);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                callback.onAsyncTskUtilsCallback(s);
            }
        };
        // Plain execute queues the task on AsyncTask's default serial executor, so it waits behind
        // other tasks started this way.
        asyncTask.execute();
    }


    /**
     * 设置行车记录仪的当前值，并通过回调，传给外部类。
     * isAway为true时在线程池中并行执行。
     */
    public static void CameraVideoRecordValue(final URL url, boolean isAway, final AsyncTskUtilsCallback callback) {

        AsyncTask<URL, Integer, String> asyncTask = new AsyncTask<URL, Integer, String>() {
            @Override
            protected String doInBackground(URL... params) {
                return DealRequestUtils.sendRequest(url);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                callback.onAsyncTskUtilsCallback(s);
            }
        };
        // With isAway the task runs on the shared thread pool, beside other tasks instead of
        // behind them in the serial queue.
        if (isAway)
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asyncTask.execute();

    }

    //回调方法接口，用于返回子线程的请求结果
    public interface AsyncTskUtilsCallback {
        /**
         * Receives exactly what sendRequest returned, on the UI thread after the background work
         * ends.
         */
        public void onAsyncTskUtilsCallback(String str);
    }
}
