/*
 * Downloads a file from a URL through the Retrofit ApiService built on
 * BaseNetworkUtils.serverUrl() and writes the response body to saveFilePath. The listener is
 * passed to the stream writer and then receives the result in the Observer, using the scheduler
 * transformer from RxSchedulerHepler.ioToMain(). The map step turns the write outcome into a
 * string: the saved path on success, or an empty string on failure. onNext reads that string, and
 * onError reports any thrown error the same way.
 */
package com.zenvirix.datamanager;

import android.text.TextUtils;
import android.util.Log;

import com.zenvirix.datamanager.retrofit.ApiService;
import com.zenvirix.datamanager.retrofit.RxSchedulerHepler;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftDownloadListener;
import com.zenvirix.hhsoftsdkkit.retrofit.HHSoftRetrofitManager;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftStreamUtils;
import com.dorsavik.nuanweishi.base.HuahanApplication;
import com.dorsavik.nuanweishi.utils.SystemUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class BaseDataManager {
    private static final String TAG = "BaseDataManager";

    public static void downloadFile(String downloadUrl, String saveFilePath, HHSoftDownloadListener listener) {
        HHSoftRetrofitManager.getInstance()
                .create(BaseNetworkUtils.serverUrl(), ApiService.class)
                .downloadFile(downloadUrl)
                .map(responseBody -> {
                    // The listener goes to the writer together with contentLength, which OkHttp
                    // reports as -1 when the length is unknown.
                    if (!HHSoftStreamUtils.writeStreamToFileWithListener(responseBody.byteStream(), saveFilePath,
                            responseBody.contentLength(), listener)) {
                        return "";
                    }
                    return saveFilePath;
                })
                .compose(RxSchedulerHepler.ioToMain())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.i(TAG, "onSubscribe==");
                    }

                    @Override
                    public void onNext(String s) {
                        Log.i(TAG, "onNext==" + s);
                        // With a null listener the download and write still happen, and the
                        // outcome is only logged.
                        if (null != listener) {
                            if (TextUtils.isEmpty(s)) {
                                listener.onError("");
                            } else {
                                // Only an exact lowercase ".jpg" suffix triggers the album update,
                                // so ".JPG" or ".png" files are saved but not registered.
                                if (saveFilePath.endsWith(".jpg")) {
                                    // 图片
                                    SystemUtils.updateImageForAlbum(HuahanApplication.getMyApplicationContext(), saveFilePath);
                                }
                                listener.onCompleted();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors and exceptions thrown inside map both arrive here, and
                        // the listener gets the same empty message as a failed write.
                        Log.i(TAG, "onError==" + Log.getStackTraceString(e));
                        if (null != listener) {
                            listener.onError("");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
