/*
 * Provides a transformer for compose() that subscribes upstream on the IO scheduler and delivers
 * items on the Android main thread.
 */
package com.zenvirix.datamanager.retrofit;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulerHepler {
    /**
     * 在 IO 线程执行，在主线程接收结果
     */
    public static <T> ObservableTransformer<T, T> ioToMain() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
