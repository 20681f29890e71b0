// Stand-in for Huawei HMF's Task: the outcome of an asynchronous call, here always a success; listeners added after completion run at once on the main thread.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;

    public synchronized boolean isSuccessful() {
        return complete;
    }

    /** 这里的任务不会失败：没有异常。 */
    public Exception getException() {
        return null;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        boolean done;
        synchronized (this) {
            done = complete;
            if (!done) {
                listeners.add(listener);
            }
        }
        if (done) {
            handler.post(() -> listener.onComplete(this));
        }
        return this;
    }

    /** 以结果完成任务（结果无人读取，不保存）。 */
    public void setResult(TResult value) {
        List<OnCompleteListener<TResult>> toCall;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> l : toCall) {
            handler.post(() -> l.onComplete(this));
        }
    }
}
