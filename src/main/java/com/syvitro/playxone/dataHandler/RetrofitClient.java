/*
 * Builds and caches one Retrofit per getter, each with a Gson converter and an RxJava2 call
 * adapter. Every instance except the NAS one gets an OkHttp client with 5-second connect and read
 * timeouts and a network interceptor that adds Cache-Control and User-Agent headers. The first
 * call to a getter fixes that instance's base URL; later calls return the cached object and ignore
 * their argument.
 */
package com.syvitro.playxone.dataHandler;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static final int VALUES_CONNECT_TIMEOUT = 5;
    private static final int VALUES_READ_TIMEOUT = 5;
    /**
     * Each field starts null, is filled by its own getter and is then reused for the life of the
     * process.
     */
    private static Retrofit retrofitPxo;
    private static Retrofit retrofitIpPxo;

    private static Retrofit retrofitGift;
    private static Retrofit retrofitV2;
    private static Retrofit retrofitAds;
    private static Retrofit retrofitNas;

    /**
     * baseUrl is read only while retrofitPxo is still null; e.g. a second call with a different
     * URL still returns the instance built for the first one.
     */
    public static Retrofit getInstance(String baseUrl) {
        if (retrofitPxo == null) {
            Gson gson = new GsonBuilder().create();

            synchronized (RetrofitClient.class) {
                // The Gson converter maps JSON bodies to model classes, and the RxJava2 adapter
                // lets service methods return RxJava types as well as plain Call.
                retrofitPxo = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(providesOkHttpClient( providesInterceptor()))
                        .build();
            }
        }
        return retrofitPxo;
    }

    /**
     * Same lazy pattern as getInstance, but cached in its own field so it can point at a different
     * host.
     */
    public static Retrofit getSettingIP(String baseUrl) {
        if (retrofitIpPxo == null) {
            Gson gson = new GsonBuilder().create();

            synchronized (RetrofitClient.class) {
                retrofitIpPxo = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(providesOkHttpClient( providesInterceptor()))
                        .build();
            }
        }
        return retrofitIpPxo;
    }



    /**
     * Same lazy pattern, cached separately in retrofitGift.
     */
    public static Retrofit getInstanceGift(String baseUrl) {
        if(retrofitGift == null)
        {
            Gson gson = new GsonBuilder().create();

            synchronized (RetrofitClient.class) {
                retrofitGift = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(providesOkHttpClient( providesInterceptor()))
                        .build();
            }
        }
        return retrofitGift;
    }

    /**
     * Same lazy pattern, cached separately in retrofitV2.
     */
    public static Retrofit getInstanceApiV2(String baseUrl) {
        if(retrofitV2 == null)
        {
            Gson gson = new GsonBuilder().create();

            synchronized (RetrofitClient.class) {
                retrofitV2 = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(providesOkHttpClient( providesInterceptor()))
                        .build();
            }
        }
        return retrofitV2;
    }

    /**
     * Same lazy pattern, cached separately in retrofitAds.
     */
    public static Retrofit getInstanceApiAds(String baseUrl) {
        if(retrofitAds == null)
        {
            Gson gson = new GsonBuilder().create();

            synchronized (RetrofitClient.class) {
                retrofitAds = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(providesOkHttpClient( providesInterceptor()))
                        .build();
            }
        }
        return retrofitAds;
    }

    /**
     * No client is set here, so Retrofit creates a default OkHttpClient: requests carry no added
     * headers and use OkHttp's default timeouts instead of 5 seconds.
     */
    public static Retrofit getInstanceNas(String baseUrl) {
        if(retrofitNas == null)
        {
            Gson gson = new GsonBuilder().create();

            synchronized (RetrofitClient.class) {
                retrofitNas = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
            }
        }
        return retrofitNas;
    }

    /**
     * Copies each outgoing request with two headers appended and passes it on unchanged otherwise;
     * addHeader appends, so a Cache-Control already present stays alongside this one.
     * max-age=640000 is about 7.4 days (640000 / 86400).
     */
    private static Interceptor providesInterceptor() {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request requestNew = request.newBuilder()
                        .addHeader("Cache-Control", "max-age=640000")
                        .addHeader("User-Agent", "Reactive Program")
                        .build();
                // The response is returned as is; only the request is altered.
                okhttp3.Response response = chain.proceed(requestNew);
                return response;
            }
        };

    }

    /**
     * Logs the request URL, connection and headers, then the response headers and an elapsed time.
     * Both nanoTime readings are taken here after the response exists, so the figure covers only
     * the first log call; dividing by 1e6 turns nanoseconds into milliseconds, e.g. 2500000 ns
     * prints 2.5ms.
     */
    private static void showInformationService(Interceptor.Chain chain, Request request, okhttp3.Response response) {
        Logger logger = Logger.getLogger("INFORMATION");
        long t1 = System.nanoTime();
        logger.info(String.format("Sending request %s on %s%n%s",
                request.url(), chain.connection(), request.headers()));
        long t2 = System.nanoTime();
        logger.info(String.format("Received response for %s in %.1fms%n%s",
                response.request().url(), (t2 - t1) / 1e6d, response.headers()));
    }

    /**
     * Each call builds a separate OkHttpClient, so the instances that use it do not share a
     * connection pool or dispatcher.
     */
    private static OkHttpClient providesOkHttpClient(Interceptor interceptor) {

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.addNetworkInterceptor(interceptor);

        // Both limits are 5 seconds; a slower connect or read fails the call with an IOException.
        okHttpClient.readTimeout(VALUES_READ_TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.connectTimeout(VALUES_CONNECT_TIMEOUT, TimeUnit.SECONDS);

        return okHttpClient.build();
    }

    /**
     * 10 * 1024 * 1024 is 10485760 bytes, stored under the app's cache directory; it has an effect
     * only once passed to OkHttpClient.Builder.cache.
     */
    private static Cache providesOkHttpCache(Application application) {

        // 10 MB
        int cacheSize = 10 * 1024 * 1024;

        Cache cache = new Cache(application.getCacheDir(), cacheSize);

        return cache;
    }

}
