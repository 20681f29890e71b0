// Stand-in for the update-app library's HttpManager: the network call the app supplies (file download for the APK).
package com.vector.update_app;

import java.io.File;
import java.io.Serializable;

public interface HttpManager extends Serializable {

    /**
     * 下载 url 到 path/fileName。
     */
    void download(String url, String path, String fileName, FileCallback callback);

    interface FileCallback {
        /** progress 为 0~1 */
        void onProgress(float progress, long total);

        void onError(String error);

        void onResponse(File file);

        void onBefore();
    }
}
