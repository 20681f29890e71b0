// Stand-in for Huawei HMF's OnCompleteListener: called once a Task has finished.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
