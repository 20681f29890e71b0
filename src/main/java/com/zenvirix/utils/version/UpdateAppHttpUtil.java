/*
 * Implements the update library's HttpManager download with one shared OkHttpClient, streaming the
 * body to a file on OkHttp's background thread. Every callback (onBefore, onProgress, onResponse,
 * onError) is posted to the main looper, so UI code can handle them directly. Progress is reported
 * only when the integer percentage changes, and only when the server sends a content length.
 */
package com.zenvirix.utils.version;

import android.os.Handler;
import android.os.Looper;

import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 版本更新库的网络实现（OkHttp），回调都在主线程
 */
public class UpdateAppHttpUtil implements HttpManager {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every instance, so connection pools and threads are reused. A read that stalls for
     * 60 seconds fails through onFailure or the IOException path.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Bound to the main looper; posts run in order, so onBefore, the progress updates and the
     * final callback arrive in the order they were posted.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public UpdateAppHttpUtil() {
    }

    /**
     * 下载文件到 path/fileName，并报告进度
     */
    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // An unparsable URL is reported at once with no request and no onBefore call.
        if (httpUrl == null) {
            MAIN_HANDLER.post(() -> callback.onError("invalid url: " + url));
            return;
        }
        // Posted before enqueue, so on the main thread onBefore always runs ahead of any result
        // callback.
        MAIN_HANDLER.post(callback::onBefore);
        Request request = new Request.Builder().url(httpUrl).get().build();
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN_HANDLER.post(() -> callback.onError(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early error
                // return.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        // Copied into a final local so the lambda can capture it; a 404, for
                        // example, reaches onError as "404".
                        final int code = response.code();
                        MAIN_HANDLER.post(() -> callback.onError(String.valueOf(code)));
                        return;
                    }
                    File dir = new File(path);
                    if (!dir.exists()) {
                        // The mkdirs result is not checked; a directory that cannot be created
                        // surfaces as an IOException from FileOutputStream.
                        dir.mkdirs();
                    }
                    final File file = new File(dir, fileName);
                    // OkHttp returns -1 when the length is unknown, which turns off progress
                    // reporting below.
                    final long total = body.contentLength();
                    long current = 0;
                    int lastPercent = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            current += len;
                            if (total > 0) {
                                // With total 200,000 and current 8,192 this is 4, so at most about
                                // 101 progress posts happen however many buffers are read.
                                int percent = (int) (current * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    // A fraction from 0 to 1, passed with the total byte count.
                                    final float progress = current * 1.0f / total;
                                    MAIN_HANDLER.post(() -> callback.onProgress(progress, total));
                                }
                            }
                        }
                        out.flush();
                    }
                    // Posted after both streams are closed by the inner try, so the file is
                    // complete when onResponse sees it.
                    MAIN_HANDLER.post(() -> callback.onResponse(file));
                } catch (IOException e) {
                    // A failed read leaves any partly written file in place.
                    MAIN_HANDLER.post(() -> callback.onError(String.valueOf(e.getMessage())));
                }
            }
        });
    }
}
