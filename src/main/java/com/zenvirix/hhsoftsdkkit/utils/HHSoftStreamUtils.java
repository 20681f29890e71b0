/*
 * Copies an input stream into a file in 8 KB chunks, reporting whole-percent progress, and closes
 * both streams whether the copy succeeds or fails.
 */
package com.zenvirix.hhsoftsdkkit.utils;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftDownloadListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具
 */
public class HHSoftStreamUtils {

    /**
     * 把输入流写入文件，并通过 listener（可为空）回调进度；失败返回 false
     */
    public static boolean writeStreamToFileWithListener(InputStream in, String filePath, long totalLength,
                                                        HHSoftDownloadListener listener) {
        OutputStream out = null;
        try {
            // The default FileOutputStream mode truncates any existing file at the path instead of
            // appending to it.
            out = new FileOutputStream(filePath);
            byte[] buffer = new byte[8192];
            long written = 0;
            int lastProgress = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                written += len;
                // With a totalLength of zero or less, meaning the size is unknown, the copy still
                // runs but no progress is reported.
                if (listener != null && totalLength > 0) {
                    // Multiplying in long before dividing keeps precision; for example, 4096
                    // written of 8192 gives 50. Only changes are reported, so the listener sees
                    // each percent at most once.
                    int progress = (int) (written * 100 / totalLength);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        listener.onProgress(progress);
                    }
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                // The caller's input stream is closed here as well, so it cannot be reused after
                // this call.
                in.close();
            } catch (IOException ignored) {
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
