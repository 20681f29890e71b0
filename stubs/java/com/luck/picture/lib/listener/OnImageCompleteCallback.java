// Stand-in for PictureSelector's OnImageCompleteCallback: tells the preview when an image engine starts and stops loading.
package com.luck.picture.lib.listener;

public interface OnImageCompleteCallback {

    void onShowLoading();

    void onHideLoading();
}
