/*
 * Abstracts an image source that can be opened as a stream, closed, located by path and sized.
 */
package com.zenvirix.hhsoftsdkkit.utils.luban;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream provider.
 *
 */
public interface InputStreamProvider {

    InputStream open() throws IOException;

    void close();

    String getPath();

    /**
     * 读取文件大小
     */
    int getSize();
}
