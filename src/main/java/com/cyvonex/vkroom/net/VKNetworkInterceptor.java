/*
 * Acts as an OkHttp interceptor that logs each request's method and URL with the response status
 * code.
 */
package com.cyvonex.vkroom.net;

import com.cyvonex.vkroom.helper.LogHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request with its answer's status.
 */
public class VKNetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The log line is written after the response arrives. If proceed throws, the IOException
        // passes up and nothing is logged.
        Response response = chain.proceed(request);
        LogHelper.d("net", request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
