package com.selvatro.sample.net;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the API. The base address is the system property
 * "sample.api.base" (default: the production address), read on every call, so it can be set
 * before the first screen starts.
 */
public class ApiClient {

    private static final String DEFAULT_BASE = "https://app.sample.example/school/api/";
    private static final String API_PATH = "/school/api/";

    private static OkHttpClient okHttpClient;
    private static final Map<String, ApiService> services = new HashMap<>();

    public static String getBaseUrl() {
        String base = System.getProperty("sample.api.base", DEFAULT_BASE);
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * Maps a full URL of the API (one containing "/school/api/") onto the configured base;
     * any other URL is returned unchanged.
     */
    public static String resolve(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf(API_PATH);
        if (index < 0) {
            return url;
        }
        return getBaseUrl() + url.substring(index + API_PATH.length());
    }

    public static synchronized ApiService getApiService() {
        String base = getBaseUrl();
        ApiService service = services.get(base);
        if (service == null) {
            if (okHttpClient == null) {
                okHttpClient = new OkHttpClient();
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(base)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            service = retrofit.create(ApiService.class);
            services.put(base, service);
        }
        return service;
    }
}
