/*
 * Builds one HTTP call through a fluent Builder and sends it asynchronously with a Retrofit
 * service obtained for the base URL. The raw string body, or the error, comes back on the main
 * thread. The caller sets the fields and then calls build(). build() sends GET with the params as
 * the query string, or otherwise POST with a multipart form made from the params plus fileMap.
 * Both result paths go through a main-thread Handler, which drops the result if the call was
 * canceled and logs anything the callbacks throw instead of rethrowing it.
 */
package com.zenvirix.hhsoftsdkkit.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvirix.hhsoftsdkkit.retrofit.HHSoftRetrofitManager;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.functions.BiConsumer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 网络请求工具：构建并发起请求，结果在主线程回调
 */
public class HHSoftNetReqUtils {
    private static final String TAG = "HHSoftNetReqUtils";

    /**
     * 请求方式
     */
    public enum RequestType {
        POST,
        GET
    }

    /**
     * 请求体类型：MULTIPART 为 multipart/form-data，参数为表单字段，文件为文件字段
     */
    public enum RequestBodyType {
        MULTIPART
    }

    /**
     * 通用接口，地址由 methodName 决定
     */
    interface NetReqService {
        @POST
        Call<String> post(@Url String url, @HeaderMap Map<String, String> headerMap, @Body RequestBody body);

        @GET
        Call<String> get(@Url String url, @HeaderMap Map<String, String> headerMap, @QueryMap Map<String, String> paramMap);
    }

    public static class Builder {
        private String baseUrl;
        private String methodName;
        private RequestType requestType = RequestType.POST;
        private RequestBodyType requestBodyType = RequestBodyType.MULTIPART;
        private Map<String, String> headerMap;
        private Map<String, String> paramMap;
        /**
         * Maps a form field name to a file path. LinkedHashMap keeps the file parts in insertion
         * order within the multipart body.
         */
        private LinkedHashMap<String, String> fileMap;
        /**
         * Both callbacks run on the main thread, and only when the call has not been canceled by
         * the time the posted runnable executes.
         */
        private BiConsumer<Call<String>, String> successCallBack;
        private BiConsumer<Call<String>, Throwable> failureCallBack;

        public Builder() {
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder methodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public Builder requestType(RequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder requestBodyType(RequestBodyType requestBodyType) {
            this.requestBodyType = requestBodyType;
            return this;
        }

        public Builder headerMap(Map<String, String> headerMap) {
            this.headerMap = headerMap;
            return this;
        }

        public Builder paramMap(Map<String, String> paramMap) {
            this.paramMap = paramMap;
            return this;
        }

        public Builder fileMap(LinkedHashMap<String, String> fileMap) {
            this.fileMap = fileMap;
            return this;
        }

        public Builder successCallBack(BiConsumer<Call<String>, String> successCallBack) {
            this.successCallBack = successCallBack;
            return this;
        }

        public Builder failureCallBack(BiConsumer<Call<String>, Throwable> failureCallBack) {
            this.failureCallBack = failureCallBack;
            return this;
        }

        /**
         * 创建请求并加入队列，返回的 Call 可用于取消；取消后不再回调
         */
        public Call<String> build() {
            NetReqService service = HHSoftRetrofitManager.getInstance().create(baseUrl, NetReqService.class);
            // Null header or param maps become empty maps, because Retrofit rejects a null
            // @HeaderMap or @QueryMap and the multipart loop iterates params.
            Map<String, String> headers = headerMap == null ? new HashMap<>() : headerMap;
            Map<String, String> params = paramMap == null ? new HashMap<>() : paramMap;
            Call<String> call;
            // Any value other than GET, including a null requestType, falls through to POST.
            if (RequestType.GET == requestType) {
                call = service.get(methodName, headers, params);
            } else {
                call = service.post(methodName, headers, multipartBody(params));
            }
            // Posting through a main-looper Handler puts every callback on the main thread
            // whatever executor Retrofit uses. It also delays delivery to a later loop pass, where
            // the cancel check runs.
            Handler handler = new Handler(Looper.getMainLooper());
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        // The body is read here, on the callback thread, and captured for the
                        // posted runnable.
                        String body = response.body();
                        handler.post(() -> {
                            // Checked when the runnable runs, so a cancel that lands between the
                            // response arriving and its delivery still suppresses the callback.
                            if (call.isCanceled()) {
                                return;
                            }
                            // Exceptions from the caller's callback are logged rather than thrown,
                            // so they never propagate out of the main-loop runnable.
                            try {
                                successCallBack.accept(call, body);
                            } catch (Exception e) {
                                Log.e(TAG, "successCallBack: " + Log.getStackTraceString(e));
                            }
                        });
                    } else {
                        // HTTP 错误：异常信息为状态码
                        postFailure(handler, call, new Exception(String.valueOf(response.code())));
                    }
                }

                // Transport and conversion failures land here, and so does a cancel, which OkHttp
                // reports as a failure. A canceled call's failure is then dropped by the check in
                // postFailure.
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    postFailure(handler, call, t);
                }
            });
            // The call is already enqueued when it is returned; the caller keeps it only to
            // cancel().
            return call;
        }

        /**
         * Shared failure path for HTTP error codes and transport failures. It uses the same
         * main-thread delivery, cancel check and exception logging as the success path.
         */
        private void postFailure(Handler handler, Call<String> call, Throwable t) {
            handler.post(() -> {
                if (call.isCanceled()) {
                    return;
                }
                try {
                    failureCallBack.accept(call, t);
                } catch (Exception e) {
                    Log.e(TAG, "failureCallBack: " + Log.getStackTraceString(e));
                }
            });
        }

        /**
         * 参数为表单字段，fileMap 的每一项为文件字段（字段名为 key，文件名为文件本身的名字）
         */
        private RequestBody multipartBody(Map<String, String> params) {
            // FORM gives the multipart/form-data content type. Params become text parts first,
            // then the files follow in fileMap's iteration order.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            if (fileMap != null) {
                for (Map.Entry<String, String> entry : fileMap.entrySet()) {
                    // Each map value is a file path, but the part's filename is only its last
                    // segment. For example, "/sdcard/a/photo.jpg" is sent as "photo.jpg".
                    File file = new File(entry.getValue());
                    // The content type is guessed from the extension, so "photo.jpg" gives
                    // image/jpeg. A name with an unknown extension gets null and falls back to
                    // application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                    // The file's bytes are read when OkHttp writes the request, not here, so a
                    // file that cannot be read surfaces later as an onFailure.
                    builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
                }
            }
            return builder.build();
        }
    }
}
