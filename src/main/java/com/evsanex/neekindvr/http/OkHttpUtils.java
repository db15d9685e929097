/*
 * Lazily builds a single shared OkHttpClient using double-checked locking; the volatile field
 * keeps a half-built client from being seen by other threads.
 */
package com.evsanex.neekindvr.http;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static volatile OkHttpClient mClient = null;

    //单例创建okhttp
    private static void createOkHttp() {
        if (mClient == null) {  //第一次判断,多线程时用来增大效率
            synchronized (OkHttpUtils.class) {  //加锁后第二次判断
                if (mClient == null) {
                    mClient = new OkHttpClient();
                }
            }
        }
    }
}
