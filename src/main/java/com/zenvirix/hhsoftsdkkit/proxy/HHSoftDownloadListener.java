package com.zenvirix.hhsoftsdkkit.proxy;

/**
 * 文件下载监听
 */
public interface HHSoftDownloadListener {
    /**
     * 下载进度（0-100），在下载线程中回调
     */
    void onProgress(int progress);

    /**
     * 下载或写文件失败
     */
    void onError(String msg);

    /**
     * 文件保存完成
     */
    void onCompleted();
}
