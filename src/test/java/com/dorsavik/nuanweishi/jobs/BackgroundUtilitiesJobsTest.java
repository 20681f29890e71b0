/*
 * Drives the app's utility features under Robolectric: a location reading reaching the main
 * screen, the manual version check, map-app navigation, the share sheet, QR decoding and opening,
 * the full-screen image browser with download, and picking or cropping an image. Each test first
 * sets up state on the fake server, the package manager, files or the media store. It then acts
 * through the screens and checks toasts, dialogs, started intents and stored preferences. Three
 * static helpers find labelled views inside popups and build QR bitmaps. One test sets the
 * location system property, and it is cleared after every test.
 */
package com.dorsavik.nuanweishi.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsavik.nuanweishi.AppTestCase;
import com.dorsavik.nuanweishi.MainActivity;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.login.LoginActivity;
import com.dorsavik.nuanweishi.activity.order.OrderDetailsActivity;
import com.dorsavik.nuanweishi.activity.user.UserPersonActivity;
import com.dorsavik.nuanweishi.activity.user.UserSetActivity;
import com.dorsavik.nuanweishi.base.PictureBrowserActivity;
import com.dorsavik.nuanweishi.base.WebViewHelperActivity;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.utils.ImageUtils;
import com.dorsavik.nuanweishi.utils.ShareUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.PictureSelectorActivity;
import com.zenvirix.hhsoftsdkkit.third.HHSoftShareInfo;
import com.zenvirix.modules.zxing.utils.QRCodeUtils;
import com.zenvirix.view.image.GalleryUploadImageInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.dorsavik.nuanweishi.jobs.MessagesBackgroundJobsTest.allowLocation;
import static com.dorsavik.nuanweishi.jobs.MessagesBackgroundJobsTest.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J68-J74: location, version check, map navigation, sharing, QR codes, image viewer, image picking. */
public class BackgroundUtilitiesJobsTest extends AppTestCase {

    /**
     * Runs after each test so a location set through the system property never reaches a later
     * test; clearing a property that was never set does nothing.
     */
    @After
    public void noFix() {
        System.clearProperty("location.fix");
    }

    /**
     * Searches depth-first from root for a TextView whose text equals the argument exactly. It
     * returns the root itself if it matches, otherwise the first match in child order, and null
     * when nothing matches or root is neither a TextView nor a ViewGroup. Tests use it to press
     * popup entries by their visible label.
     */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the content view of the most recently created popup window, failing the test when
     * there is none or it is no longer showing, so callers can search it with findText.
     */
    static View popup() {
        PopupWindow window = shadowOf(app()).getLatestPopupWindow();
        assertTrue("no window", window != null && window.isShowing());
        return window.getContentView();
    }

    /**
     * Builds a 240 by 240 black-on-white QR bitmap of the text, copying each cell of the encoder's
     * matrix to one pixel; the highest error-correction level gives the decoder the most
     * redundancy.
     */
    static Bitmap qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H));
        Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // BitMatrix.get and setPixel both take x before y, so the code is not transposed.
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    @Test
    public void j68LocationServiceFeedsTheMainScreenAndStoresTheFix() {
        allowLocation();
        // A comma-separated value whose first three fields the assertions below read back as
        // latitude, longitude and city.
        System.setProperty("location.fix", "36.6530,117.1230,济南市,历下区泉城路1号");
        LoginActivity login = logIn(WORKER);
        // Waits until login has started its next screen before taking that screen as the main
        // activity.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) next(login);
        // Advances the main looper's clock by 11 seconds so that tasks the main screen posts with
        // delays up to that long have run before the reading is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // mLatitude stays 0 until a reading arrives, so a nonzero value marks delivery.
        waitUntil(() -> main.mLatitude != 0);
        assertEquals(36.6530, main.mLatitude, 0.01);
        assertEquals(117.1230, main.mLongitude, 0.01);
        // The stored latitude is a string preference, parsed back and compared within the same
        // 0.01 tolerance.
        assertEquals(36.6530, Double.parseDouble(pref(SharedPreferencesConstant.USER_LAT)), 0.01);
        assertEquals("济南市", pref(SharedPreferencesConstant.USER_CITY));
        assertEquals("济南市", text(main, R.id.tv_main_address));
        main.onDestroy();
        // The activity itself is the ServiceConnection; after onDestroy it must be among the
        // unbound connections, which shows the location service was released.
        assertTrue(shadowOf(app()).getUnboundServiceConnections().contains(main));
    }

    @Test
    public void j69VersionCheckFromTheSettings() {
        logIn(WORKER);
        drain();
        UserSetActivity set = start(UserSetActivity.class);
        click(set, R.id.fl_about_us_ver);
        // With the fixture's version unchanged, the manual check reports that the app is current.
        waitUntil(() -> "当前已是最新版本".equals(toast()));

        // Raising the server's version number makes the same click offer an update; the dialog
        // title embeds versionName and its message is updateContent.
        server.versions.get(0).put("versionNum", "2");
        server.versions.get(0).put("versionName", "1.1");
        server.versions.get(0).put("updateContent", "修复问题");
        server.versions.get(0).put("itunesUrl", "http://127.0.0.1:" + server.port() + "/files/nuanweishi-1.1.apk");
        click(set, R.id.fl_about_us_ver);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals("是否升级到1.1版本？", shadowOf(update).getTitle().toString());
        assertEquals("修复问题", shadowOf(update).getMessage().toString());

        // no version on the server: the manual check ends with the server's message
        server.versions.clear();
        click(set, R.id.fl_about_us_ver);
        waitUntil(() -> "暂无数据".equals(toast()));
        // After the empty reply, the most recent dialog must not be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // J75: a request that cannot reach the server ends with the network error toast
        server.stop();
        click(set, R.id.fl_about_us_ver);
        waitUntil(() -> set.getString(R.string.zenvirix_net_error).equals(toast()));
    }

    @Test
    public void j70MapNavigationToTheEstate() {
        logIn(WORKER);
        drain();
        // The estate name set here is what the map apps later receive as the destination label.
        server.order("1001").put("estateName", "泉城花园3#楼");
        Intent intent = new Intent(app(), OrderDetailsActivity.class);
        intent.putExtra("repairId", "1001");
        intent.putExtra("orderType", "1");
        OrderDetailsActivity detail = start(OrderDetailsActivity.class, intent);
        waitForCalls("getOrderDetail", 1);
        click(detail, R.id.tv_order_details_address_navigation);
        // With no map package installed, the button shows only a toast and no popup.
        assertEquals(detail.getString(R.string.no_map_can_use), toast());

        // Registering a package with the shadow package manager is enough for the screen to treat
        // that map app as installed and list it in the popup.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        baidu.applicationInfo = new ApplicationInfo();
        baidu.applicationInfo.packageName = baidu.packageName;
        shadowOf(app().getPackageManager()).installPackage(baidu);
        click(detail, R.id.tv_order_details_address_navigation);
        findText(popup(), detail.getString(R.string.baidu_map)).performClick();
        Intent route = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", route.getPackage());
        // The route intent must target the installed package and use its direction URI, with a
        // destination starting 36.6, the order's latitude.
        assertTrue(route.getDataString(), route.getDataString().startsWith("baidumap://map/direction?")
                && route.getDataString().contains("&destination=36.6"));

        // Installing two more map apps adds their entries; each choice below is checked through a
        // fresh click on the navigation button.
        for (String name : new String[]{"com.autonavi.minimap", "com.google.android.apps.maps"}) {
            PackageInfo map = new PackageInfo();
            map.packageName = name;
            map.applicationInfo = new ApplicationInfo();
            map.applicationInfo.packageName = name;
            shadowOf(app().getPackageManager()).installPackage(map);
        }
        click(detail, R.id.tv_order_details_address_navigation);
        findText(popup(), detail.getString(R.string.auto_navi_ap)).performClick();
        // The chosen app receives the estate name as the dname query parameter.
        assertEquals("泉城花园3#楼", shadowOf(detail).getNextStartedActivity().getData().getQueryParameter("dname"));
        click(detail, R.id.tv_order_details_address_navigation);
        findText(popup(), detail.getString(R.string.google_map)).performClick();
        String q = shadowOf(detail).getNextStartedActivity().getData().getQueryParameter("q");
        // The other app's q parameter ends with the estate name in parentheses.
        assertTrue(q, q.endsWith("(泉城花园3#楼)"));
    }

    @Test
    public void j71SharingOpensTheSystemShareSheet() {
        // No login is needed; the share popup is anchored to the decor view and built from an
        // empty share info.
        UserSetActivity screen = start(UserSetActivity.class);
        drain();
        ShareUtils.share(screen, screen.getWindow().getDecorView(), new HHSoftShareInfo());
        // Choosing the share_wx entry must start the system chooser around an ACTION_SEND intent.
        findText(popup(), screen.getString(R.string.share_wx)).performClick();
        // The chooser is started through the application context, so it is read from the
        // application's shadow rather than the activity's.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void j72QrCodesAreMadeReadAndOpened() throws Exception {
        String code = "http://127.0.0.1/repair?id=7";
        // The same bitmap is decoded twice, straight from an ImageView and from a lossless PNG
        // file, and both must return the encoded text.
        Bitmap withLogo = qr(code);
        UserSetActivity screen = start(UserSetActivity.class);
        ImageView view = new ImageView(screen);
        view.setImageBitmap(withLogo);
        assertEquals(code, QRCodeUtils.identificationQRCodeByImageView(screen, view));
        File png = new File(screen.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            withLogo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(code, QRCodeUtils.identificationQRCodeByPath(screen, png.getAbsolutePath()));
        view.setImageBitmap(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        // A blank 60 by 60 bitmap holds no code; decoding then returns an empty string rather than
        // null or an exception.
        assertEquals("", QRCodeUtils.identificationQRCodeByImageView(screen, view));

        drain();
        // A scanned URL opens the in-app web view with the text as its url extra, and the calling
        // screen finishes.
        QRCodeUtils.qrCodeOper(screen, code);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewHelperActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(code, web.getStringExtra("url"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void j73ImageViewerPagesAndDownloads() {
        // The file is served by the fake server, so the download writes real bytes.
        String url = "http://127.0.0.1:" + server.port() + "/files/start.png";
        ArrayList<GalleryUploadImageInfo> images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            GalleryUploadImageInfo image = new GalleryUploadImageInfo();
            image.setBigImage(url);
            image.setSourceImage(url);
            image.setThumbImage(url);
            images.add(image);
        }
        UserSetActivity screen = start(UserSetActivity.class);
        drain();
        // Index 1 of two images opens on the second page, shown one-based as 2/2.
        ImageUtils.lookBigImage(screen, 1, images);
        PictureBrowserActivity browser = (PictureBrowserActivity) next(screen);
        assertEquals("2/2", ((TextView) browser.findViewById(R.id.tv_browser_position)).getText().toString());
        click(browser, R.id.tv_browser_download);
        String done = browser.getString(R.string.down_finish_save_to);
        // The success toast is the down_finish_save_to prefix followed by the saved path. That
        // path is cut out of the toast to check the file is not empty and that the last broadcast,
        // the media scan, names that file.
        waitUntil(() -> toast() != null && toast().startsWith(done));
        assertTrue(new File(toast().substring(done.length())).length() > 0);
        List<Intent> scans = shadowOf(app()).getBroadcastIntents();
        assertEquals(Uri.fromFile(new File(toast().substring(done.length()))), scans.get(scans.size() - 1).getData());

        // Pointing the source image at a file the server lacks makes the download end with the
        // failure toast, so the download uses the source image and not the big image.
        images.get(1).setSourceImage(url.replace("start.png", "none.png"));
        ImageUtils.lookBigImage(screen, 1, images);
        click(next(screen), R.id.tv_browser_download);
        waitForToast(browser.getString(R.string.down_image_failed));

        // With local paths as big images the download button is hidden. It reappears once the page
        // opened at index 0 has a URL, so its visibility follows the image being shown.
        images.get(0).setBigImage("/sdcard/a.jpg");
        images.get(1).setBigImage("/sdcard/b.jpg");
        ImageUtils.lookBigImage(screen, 0, images);
        browser = (PictureBrowserActivity) next(screen);
        assertFalse(browser.findViewById(R.id.tv_browser_download).isShown());
        images.get(0).setBigImage(url);
        ImageUtils.lookBigImage(screen, 0, images);
        browser = (PictureBrowserActivity) next(screen);
        assertTrue(browser.findViewById(R.id.tv_browser_download).isShown());
    }

    @Test
    public void j74PickAndCropANewHeadImage() throws Exception {
        // One PNG in the public pictures folder gives the picker exactly one image to list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            qr("head").compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        logIn(WORKER);
        drain();
        UserPersonActivity person = start(UserPersonActivity.class);
        waitForCalls("getUserInfoByUserId", 1);
        click(person, R.id.fl_user_person_head);
        // The request intent is peeked, not taken, because receiveResult needs that original
        // request to route the result back to the person screen.
        Intent pick = shadowOf(person).peekNextStartedActivityForResult().intent;
        PictureSelectorActivity selector = (PictureSelectorActivity) next(person);
        assertEquals(1, selector.getImages().size());
        selector.toggle(selector.getImages().get(0));
        selector.confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // Feeding the selector's result back to the profile screen drives the upload. The server
        // then holds a path under /files/, and the same value is saved in the user_head
        // preference.
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        waitForCalls("updateHeadImg", 1);
        String head = String.valueOf(server.account(WORKER).get("headImg"));
        assertTrue(head, head.contains("/files/"));
        waitForToast("头像已修改");
        assertEquals(head, pref("user_head"));
    }

    @Test
    public void j74CropAnImageOfTheMediaStore() {
        // Registers a fake media store provider so that inserts and queries on MediaStore URIs
        // work under Robolectric.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        UserSetActivity screen = start(UserSetActivity.class);
        drain();
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "me.jpg");
        Uri row = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        Cursor cursor = screen.getContentResolver().query(row, null, null, null, null);
        cursor.moveToFirst();
        // The DATA column holds the file path the provider filled in; getImageContentUri must map
        // that path back to the inserted row's URI.
        String from = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        assertEquals(row, ImageUtils.getImageContentUri(screen, from));
        // The crop intent must carry the media row as its data and the cache file URI as its
        // output extra.
        ImageUtils.cropPicture(screen, from, screen.getCacheDir() + "/crop.jpg", 1, 1, 300, 5);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(row, crop.getData());
        assertEquals(Uri.fromFile(new File(screen.getCacheDir(), "crop.jpg")), crop.getParcelableExtra("output"));
    }
}
