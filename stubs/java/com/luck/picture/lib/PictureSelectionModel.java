// Stand-in for PictureSelector's PictureSelectionModel: collects the pick options and starts PictureSelectorActivity for a result.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.engine.ImageEngine;

public class PictureSelectionModel {

    private final PictureSelector selector;
    private final PictureSelectionConfig config;

    PictureSelectionModel(PictureSelector selector, int chooseMode) {
        this.selector = selector;
        this.config = PictureSelectionConfig.newConfig();
        this.config.chooseMode = chooseMode;
    }

    public PictureSelectionModel minSelectNum(int n) {
        config.minSelectNum = n;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int n) {
        config.maxSelectNum = n;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int n) {
        config.imageSpanCount = n;
        return this;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) {
        config.imageEngine = engine;
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        config.selectionMode = mode;
        return this;
    }

    public PictureSelectionModel isPreviewImage(boolean b) {
        config.isPreviewImage = b;
        return this;
    }

    public PictureSelectionModel isPreviewVideo(boolean b) {
        config.isPreviewVideo = b;
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean b) {
        config.enablePreviewAudio = b;
        return this;
    }

    public PictureSelectionModel isCompress(boolean b) {
        config.isCompress = b;
        return this;
    }

    public PictureSelectionModel isCamera(boolean b) {
        config.isCamera = b;
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean b) {
        config.isZoomAnim = b;
        return this;
    }

    public PictureSelectionModel isEnableCrop(boolean b) {
        config.isEnableCrop = b;
        return this;
    }

    public PictureSelectionModel isOriginalImageControl(boolean b) {
        config.isOriginalImageControl = b;
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean b) {
        config.synOrAsy = b;
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        config.minimumCompressSize = kb;
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        config.overrideWidth = width;
        config.overrideHeight = height;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        config.aspectRatioX = x;
        config.aspectRatioY = y;
        return this;
    }

    public PictureSelectionModel isGif(boolean b) {
        config.isGif = b;
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean b) {
        config.freeStyleCropEnabled = b;
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean b) {
        config.circleDimmedLayer = b;
        return this;
    }

    public PictureSelectionModel isOpenClickSound(boolean b) {
        config.openClickSound = b;
        return this;
    }

    public PictureSelectionModel videoMaxSecond(int s) {
        config.videoMaxSecond = s;
        return this;
    }

    public PictureSelectionModel videoMinSecond(int s) {
        config.videoMinSecond = s;
        return this;
    }

    public PictureSelectionModel compressQuality(int quality) {
        config.compressQuality = quality;
        return this;
    }

    public PictureSelectionModel imageFormat(String format) {
        config.imageFormat = format;
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean b) {
        config.hideBottomControls = b;
        return this;
    }

    /**
     * 打开选图页面，结果经 onActivityResult(requestCode) 返回。
     */
    public void forResult(int requestCode) {
        Activity activity = selector.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PictureSelectorActivity.class);
        Fragment fragment = selector.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
