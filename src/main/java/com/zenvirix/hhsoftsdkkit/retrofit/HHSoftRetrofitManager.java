/*
 * A lazily created singleton that shares one OkHttpClient among all services and caches one
 * Retrofit per base URL string. create builds the Retrofit on first use of a base URL, then
 * creates the requested service interface from it.
 */
package com.zenvirix.hhsoftsdkkit.retrofit;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit 管理类：同一个 OkHttpClient，每个 baseUrl 一个 Retrofit
 */
public class HHSoftRetrofitManager {
    private static HHSoftRetrofitManager instance;
    private final OkHttpClient okHttpClient;
    private final Map<String, Retrofit> retrofitMap = new HashMap<>();

    private HHSoftRetrofitManager() {
        okHttpClient = new OkHttpClient.Builder().build();
    }

    /**
     * Synchronized, so concurrent first calls still build only one manager.
     */
    public static synchronized HHSoftRetrofitManager getInstance() {
        if (instance == null) {
            instance = new HHSoftRetrofitManager();
        }
        return instance;
    }

    /**
     * 创建 baseUrl 下的接口服务，支持 String 返回和 RxJava2 的 Observable
     */
    public synchronized <S> S create(String baseUrl, Class<S> service) {
        // Keys are exact strings, so the same host written two ways gets two Retrofit instances.
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {
            // Scalars is registered before Gson because Gson's converter accepts any type, and
            // Retrofit uses the first converter that accepts. Retrofit throws
            // IllegalArgumentException for a base URL whose path does not end in a slash.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofit.create(service);
    }
}
