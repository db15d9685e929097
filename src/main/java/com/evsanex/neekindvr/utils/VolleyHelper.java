/*
 * Wraps Volley string requests around one process-wide RequestQueue and one shared error listener.
 * The queue is built when the class first loads, from MyApplication.getAppContext(), so that
 * context must exist before any method here is called. The tagged overload sends a GET and is the
 * only one whose requests cancelAll can target. The other overloads send POST with optional
 * headers and form parameters. Responses reach the listener passed in, and failures reach the
 * shared VolleyErrorListener.
 */
package com.evsanex.neekindvr.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.impl.VolleyErrorListener;

import java.util.Map;

public class VolleyHelper {
    /**
     * 网络请求队列
     */
    private static final RequestQueue QUEUE = Volley
            .newRequestQueue(MyApplication.getAppContext());
    /**
     * A single listener instance is shared by every request, so it receives errors from all of
     * them without knowing which caller sent each one.
     */
    private static final Response.ErrorListener ERROR_LISTENER = new VolleyErrorListener();

    /**
     * 发送请求
     */
    public static void stringRequest(Object tag, String payload,
                                     Response.Listener<String> listener) {
        // The URL-only StringRequest constructor sends a GET. The tag is set before queuing so
        // that cancelAll(tag) can later drop the request.
        StringRequest request = new StringRequest(payload, listener,
                ERROR_LISTENER);
        request.setTag(tag);
        QUEUE.add(request);
    }

    /**
     * 发送请求
     */
    public static void stringRequest(String payload,
                                     final Map<String, String> Header, final Map<String, String> map,Response.Listener<String> listener) {
        StringRequest request = new StringRequest(Request.Method.POST, payload, listener,
                ERROR_LISTENER) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The caller's map is returned as it is. Volley reads it when the request is sent,
                // not when it is queued.
                return Header;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes these pairs into the POST body.
                return map;
            }
        };
        QUEUE.add(request);
    }

    /**
     * 发送请求
     */
    public static void string_pra_Request(String payload,
                                          final Map<String, String> map, Response.Listener<String> listener) {
        StringRequest request = new StringRequest(Request.Method.POST, payload, listener,
                ERROR_LISTENER) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        QUEUE.add(request);
    }
    /**
     * 发送请求
     */
    public static void string_headers_Request(String payload,
                                              final Map<String, String> Header, Response.Listener<String> listener)
    {
        StringRequest request = new StringRequest(Request.Method.POST, payload, listener,
                ERROR_LISTENER)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return Header;
            }

        };
        QUEUE.add(request);
    }
    /**
     * 发送请求
     */

    public static void stringRequest(String payload, Response.Listener<String> listener) {
        // The empty subclass overrides nothing, so this POST sends no extra headers and no body
        // parameters.
        StringRequest request = new StringRequest(Request.Method.POST,payload, listener,
                ERROR_LISTENER) {

        };
        QUEUE.add(request);
    }

    /**
     * 取消Tag所对应的Request
     */
    public static void cancelAll(Object tag) {
        // Cancels only requests with an equal tag. Among these helpers, that means requests from
        // the tagged GET overload.
        QUEUE.cancelAll(tag);
    }


}
