/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: real HTTP over
 * HttpURLConnection on a worker thread, with the callbacks posted to the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final int TIMEOUT = 15 * 1000;

    /** No cache is kept, so there is nothing to expire. */
    public void configCurrentHttpCacheExpiry(long expiry) {
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Returns nothing here, so a request cannot be cancelled. In xUtils, send returns an
     * HttpHandler that can cancel it.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        start(callBack, new Job<String>() {
            @Override
            public ResponseInfo<String> run() throws HttpException, IOException {
                HttpURLConnection conn = open(method, url, params);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(conn.getInputStream(), body, -1, null);
                return new ResponseInfo<String>(body.toString("UTF-8"));
            }
        });
    }

    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        start(callBack, new Job<File>() {
            @Override
            public ResponseInfo<File> run() throws HttpException, IOException {
                HttpURLConnection conn = open(HttpRequest.HttpMethod.GET, url, null);
                File file = new File(target);
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(conn.getInputStream(), out, conn.getContentLength(), callBack);
                } finally {
                    out.close();
                }
                return new ResponseInfo<File>(file);
            }
        });
    }

    private interface Job<T> {
        ResponseInfo<T> run() throws HttpException, IOException;
    }

    /**
     * Each request gets a new thread, with no limit on how many run at once. xUtils instead queues
     * requests on a thread pool whose size can be configured.
     */
    private static <T> void start(final RequestCallBack<T> callBack, final Job<T> job) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<T> info = job.run();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e
                            : new HttpException(String.valueOf(e.getMessage()), e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        }, "HttpUtils").start();
    }

    private static HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method.name());
        if (params != null && method == HttpRequest.HttpMethod.POST) {
            conn.setDoOutput(true);
            if (params.fileParams.isEmpty()) {
                StringBuilder form = new StringBuilder();
                for (String[] p : params.textParams) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                            .append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
                }
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            } else {
                writeMultipart(conn, params);
            }
        }
        int code = conn.getResponseCode();
        if (code >= 300) {
            throw new HttpException(conn.getResponseMessage(), null);
        }
        return conn;
    }

    private static void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
        String boundary = "----xutils" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (String[] p : params.textParams) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                    + "\"\r\n\r\n" + (p[1] == null ? "" : p[1]) + "\r\n").getBytes("UTF-8"));
        }
        for (Object[] p : params.fileParams) {
            File file = (File) p[1];
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                    + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            copy(in, out, -1, null);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private static void copy(InputStream in, OutputStream out, final long total,
                             final RequestCallBack<?> progress) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int n;
        try {
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                if (progress != null) {
                    final long current = done;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.onLoading(total, current, false);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }
}
