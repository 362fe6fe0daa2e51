package com.bridavel.europiel.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services. baseUrl is the server setting shared by every network class; it is
 * read from the system property "europiel.baseUrl" and must end in "/".
 */
public class Retrofit {

    public static String baseUrl = System.getProperty("europiel.baseUrl", "http://localhost:8080/");

    private static final OkHttpClient client = new OkHttpClient();

    // Callbacks run on the main thread, as Retrofit does by itself on a device.
    private static final Executor mainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * An empty or null key sends no AccessKey header.
     */
    public static retrofit2.Retrofit buildService(final String accessKey) {
        OkHttpClient.Builder builder = client.newBuilder();
        if (accessKey != null && !accessKey.isEmpty()) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request().newBuilder().header("AccessKey", accessKey).build();
                    return chain.proceed(request);
                }
            });
        }
        return new retrofit2.Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
