package com.dorviza.webcenter.src.externalapi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the external API requests over one shared OkHttp client; each call gets its own overall
 * timeout.
 */
public class OkhttpExecuter {

    private final OkHttpClient client = new OkHttpClient();

    public Response executeRequest(Request request, int timeoutInSeconds) throws IOException {
        return client.newBuilder()
                .callTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .build()
                .newCall(request)
                .execute();
    }
}
