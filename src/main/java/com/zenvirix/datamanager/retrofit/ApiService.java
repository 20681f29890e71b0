/*
 * A Retrofit service with one streaming GET whose @Url replaces the base URL, so large bodies are
 * read as a stream.
 */
package com.zenvirix.datamanager.retrofit;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * 下载文件，url 为完整地址
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
