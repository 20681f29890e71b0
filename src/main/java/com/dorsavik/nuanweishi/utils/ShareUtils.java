/*
 * Shows a bottom share window with five fixed targets. When one is tapped, the window closes and
 * the tapped position and share info go to HHSoftThirdTools on a new thread. If the caller gave no
 * thumbnail, the default logo is put into the caller's shareInfo object before sharing.
 */
package com.dorsavik.nuanweishi.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;

import com.zenvirix.hhsoftsdkkit.third.HHSoftShareInfo;
import com.zenvirix.hhsoftsdkkit.third.HHSoftShareItemInfo;
import com.zenvirix.hhsoftsdkkit.third.HHSoftThirdTools;
import com.zenvirix.hhsoftsdkkit.window.HHSoftShareWindow;
import com.dorsavik.nuanweishi.R;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
    public static void share(Context context, View view, HHSoftShareInfo shareInfo) {
        List<HHSoftShareItemInfo> itemInfos = new ArrayList<>();

        // The first two constructor values match the list index 0 to 4, and clickPosition goes to
        // thirdShare unchanged, so reordering these lines changes which target each tap shares to.
        itemInfos.add(new HHSoftShareItemInfo(0, 0, R.string.share_wx, R.drawable.share_wx));
        itemInfos.add(new HHSoftShareItemInfo(1, 1, R.string.share_wx_timeline,
                R.drawable.share_wx_timeline));
        itemInfos.add(new HHSoftShareItemInfo(2, 2, R.string.share_qq, R.drawable.share_qq));
        itemInfos.add(new HHSoftShareItemInfo(3, 3, R.string.share_qzone, R.drawable.share_qzone));
        itemInfos.add(new HHSoftShareItemInfo(4, 4, R.string.share_weibo, R.drawable.share_weibo));
        if (shareInfo.getThumpBitmap() == null) {
            shareInfo.setThumpBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_logo));
        }
        HHSoftShareWindow shareWindow = new HHSoftShareWindow(context, itemInfos);
        shareWindow.shareWithListener(clickPosition -> {
            shareWindow.dismiss();
            // The window is dismissed on the calling thread before the share call runs on its own
            // background thread.
            new Thread(() -> {
                HHSoftThirdTools.getInstance().thirdShare(clickPosition, shareInfo);
            }).start();
        });
        shareWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
