// Stand-in for PictureSelector's PictureSelectionConfig: the options of the current pick, handed from PictureSelectionModel to PictureSelectorActivity.
package com.luck.picture.lib;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.engine.ImageEngine;

public final class PictureSelectionConfig {

    private static PictureSelectionConfig current = new PictureSelectionConfig();

    public int chooseMode = 1;
    public int minSelectNum = 0;
    public int maxSelectNum = 9;
    public int imageSpanCount = 4;
    public int selectionMode = PictureConfig.MULTIPLE;
    public boolean isCompress;
    public boolean isEnableCrop;
    public boolean isCamera;
    public boolean isGif = true;
    public int minimumCompressSize = 100;
    public int compressQuality = 80;
    public int aspectRatioX;
    public int aspectRatioY;
    public String imageFormat = "image/jpeg";
    public ImageEngine imageEngine;
    // 以下选项仅记录
    public boolean isPreviewImage;
    public boolean isPreviewVideo;
    public boolean enablePreviewAudio;
    public boolean isZoomAnim;
    public boolean isOriginalImageControl;
    public boolean synOrAsy;
    public int overrideWidth;
    public int overrideHeight;
    public boolean freeStyleCropEnabled;
    public boolean circleDimmedLayer;
    public boolean openClickSound;
    public int videoMaxSecond;
    public int videoMinSecond;
    public boolean hideBottomControls;

    static synchronized PictureSelectionConfig newConfig() {
        current = new PictureSelectionConfig();
        return current;
    }

    public static synchronized PictureSelectionConfig getInstance() {
        return current;
    }
}
