/*
 * Launches the PictureSelector gallery and the system crop screen, turns image paths and content
 * URIs into each other through the MediaStore images table, saves a video frame as a JPEG, and
 * opens the picture browser. The pickers and the crop intent return their results to the caller's
 * onActivityResult under the given request code. Whether a string is a file path or a URI is
 * decided by isFilePathWithExtension: if the part after the last separator has no dot, the string
 * is treated as a URI. createImgPath, getOutputMediaFile and videoThumbImage all name their files
 * inside ConstantParam.IMAGE_SAVE_CACHE.
 */
package com.dorsavik.nuanweishi.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.zenvirix.hhsoftsdkkit.utils.HHSoftFileUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftLogUtils;
import com.zenvirix.imp.IImageBrower;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.dorsavik.nuanweishi.base.PictureBrowserActivity;
import com.dorsavik.nuanweishi.constant.ConstantParam;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUtils {



    /**
     * Delegates with request code PictureConfig.CHOOSE_REQUEST, so results from this overload
     * must be read in onActivityResult under that code.
     */
    public static void imagePicker(Context activity,  boolean cropImage, int chooseMode, int imageCount, boolean compressImage) {
        imagePicker(activity, cropImage, chooseMode, imageCount, compressImage, PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * The Context is cast to Activity, so any other Context throws ClassCastException. chooseMode
     * is the media type passed to openGallery; imageCount caps the selection and at least
     * one item is required. Cropping, when enabled, starts at 1:1 but can be freely resized.
     */
    public static void imagePicker(Context activity, boolean cropImage, int chooseMode, int imageCount, boolean compressImage, int requestCode) {
        // The grid shows 160x160 thumbnails and compresses at quality 50. When the media type
        // allows video, only clips from 1 to 15 seconds long can be picked.
        PictureSelector.create((Activity) activity)
                .openGallery(chooseMode)
                .minSelectNum(1)
                .maxSelectNum(imageCount)
                .imageSpanCount(4)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .selectionMode(PictureConfig.MULTIPLE)
                .isPreviewImage(true)
                .isPreviewVideo(false)
                .enablePreviewAudio(true)
                .isCompress(compressImage)
                .isCamera(true)
                .isZoomAnim(false)
                .isEnableCrop(cropImage)
                .isOriginalImageControl(false)
                .synOrAsy(false)
                .minimumCompressSize(200)
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)
                .isGif(true)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .isOpenClickSound(false)
                .videoMaxSecond(15)
                .videoMinSecond(1)
                .compressQuality(50)
                .forResult(requestCode);
    }

    /**
     * Always a single image that is always cropped and saved as JPEG. The compressImage flag only
     * turns compression on or off.
     */
    public static void cropImage(Activity context, boolean compressImage, int requestCode) {
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .minSelectNum(1)
                .maxSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .isPreviewImage(true)
                .isCamera(true)
                .imageFormat(PictureMimeType.ofJPEG())
                .isEnableCrop(true)
                .isCompress(compressImage)
                .withAspectRatio(1, 1)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .hideBottomControls(true)
                .minimumCompressSize(200)
                .compressQuality(50)
                .forResult(requestCode);
    }

    /**
     * Creates the cache directory first so the returned path can be written at once, but does not
     * create the file. The directory constant is joined to the name with no separator added, so it
     * must end in one. Two calls in the same millisecond return the same path.
     */
    public static String createImgPath() {
        HHSoftFileUtils.createDirectory(ConstantParam.IMAGE_SAVE_CACHE);
        StringBuilder builder = new StringBuilder();
        builder.append(ConstantParam.IMAGE_SAVE_CACHE)
                .append(System.currentTimeMillis())
                .append(".jpg");
        return builder.toString();
    }

    /**
     * An empty from returns without starting anything. The image at from is cropped at x:y to
     * outputX pixels wide, and the result is written to path.
     */
    public static void cropPicture(Activity context, String from, String path, int x, int y, int outputX, int requestCode) {
        if (TextUtils.isEmpty(from)) {
            return;
        }
        // Uses the system crop action. Its data URI comes from getImageContentUriFromPath, so a
        // plain file path is first matched to a MediaStore row, or a row is inserted for it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(getImageContentUriFromPath(context.getApplication(), from), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", x);
        intent.putExtra("aspectY", y);
        intent.putExtra("outputX", outputX);
        // The height is derived from the aspect ratio using integer division. For example, x=4,
        // y=3 and outputX=800 give 800*3/4 = 600. x must not be zero.
        intent.putExtra("outputY", outputX * y / x);
        intent.putExtra("scale", true);
        // With return-data false, the cropped image is written to the output file URI and is not
        // carried back as a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(new File(path)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The input is either a content URI or a file path. A URI is parsed and returned as it is. The
     * string must contain a run of digits, because group() is read for the log after find()
     * without a check.
     */
    public static Uri getImageContentUri(Context context, String imageFile) {
        if (!isFilePathWithExtension(imageFile)) {
            Matcher m = Pattern.compile("\\d+").matcher(imageFile);
            m.find();
            Log.e("getImageContentUri 1", m.group() + "---------" + imageFile);
            return Uri.parse(imageFile);
        }
        String filePath = imageFile;
        // Looks for the image row whose DATA column exactly equals the path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath},
                null);
        // The first matching row's _ID is appended to the external images URI. For example, id 42
        // gives EXTERNAL_CONTENT_URI + "/42".
        if (cursor != null && cursor.moveToFirst()) {
            int dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            String media = cursor.getColumnName(dataColumnIndex);
            Log.e("getImageContentUri 2", media + imageId);
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, "" + imageId);

        } else {
            // If the cursor is null or has no rows, a new row is inserted with only DATA set to
            // the path. The URI returned by insert, which can be null, is passed back.
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, filePath);
            Log.e("getImageContentUri 3", "");
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
    }

    /**
     * putExtra with an ArrayList resolves to the Serializable overload, so the list elements must
     * be serializable for the intent to be delivered.
     */
    public static void lookBigImage(Context context, int currentPosition, ArrayList<? extends IImageBrower> imageList) {
        Intent intent = new Intent(context, PictureBrowserActivity.class);
        intent.putExtra("flag_image_position", currentPosition);
        intent.putExtra("flag_image_list", imageList);
        context.startActivity(intent);
    }

    /**
     * Returns the saved JPEG's path, or "" when the input is empty, no frame is available, or
     * compression fails. setDataSource is outside any try, so its exceptions reach the caller.
     */
    public static String videoThumbImage(String videoSrc) {
        if (TextUtils.isEmpty(videoSrc)) {
            return "";
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoSrc);
        // The file name is a timestamp down to the second. Two thumbnails made in the same second
        // write to the same file.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        File picture = getOutputMediaFile(timeStampFormat.format(new Date()), 1);
        boolean flag = false;
        // getFrameAtTime with no argument returns a representative frame chosen by the platform.
        // It can be null.
        Bitmap bitmap = retriever.getFrameAtTime();
        if (bitmap != null) {
            try {
                FileOutputStream fos = new FileOutputStream(picture);
                flag = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                if (flag) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception error) {
                error.printStackTrace();
                HHSoftLogUtils.i("xiao", "getThumbImage==error==" + Log.getStackTraceString(error));
            }

        }

        // Release happens in its own try, after the frame work, so the retriever is freed whether
        // or not a frame was saved.
        try {
            retriever.release();
        } catch (Exception error) {
            error.printStackTrace();
        }

        return flag ? picture.getPath() : "";
    }

    /**
     * @param type 1 for a .jpg file, 2 for a .mp4 file
     */
    public static File getOutputMediaFile(String timeStamp, int type) {
        // Returns null if the cache directory cannot be created, or if type is anything other than
        // 1 or 2.
        File sdCardDir = new File(ConstantParam.IMAGE_SAVE_CACHE);
        if (!sdCardDir.exists() && !sdCardDir.mkdirs()) {
            HHSoftLogUtils.i("xiao", "failed to create directory");
            return null;
        }

        Log.e("File", type + "-------------");
        if (type == 1) {
            return new File(sdCardDir.getPath() + File.separator + timeStamp + ".jpg");
        } else if (type == 2) {
            return new File(sdCardDir.getPath() + File.separator + timeStamp + ".mp4");
        }

        return null;
    }


    /**
     * Only the last path segment is checked, so dots in directory names don't count.
     * "/sdcard/a.jpg" gives true, a URI ending in "/42" gives false, and null or empty gives
     * false.
     */
    public static boolean isFilePathWithExtension(String path) {
        String fileName = getFilenameWithExtension(path);
        return fileName.contains(".");
    }

    public static String getFilenameWithExtension(String path) {
        if (path == null || path.length() == 0) {
            return "";
        }
        // When there is no separator, lastIndexOf gives -1, so the +1 keeps the whole string.
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    /**
     * Does the same as getImageContentUri but queries every column. cropPicture uses this version.
     */
    public static Uri getImageContentUriFromPath(Context context, String imageFile) {
        if (!isFilePathWithExtension(imageFile)) {
            Matcher m = Pattern.compile("\\d+").matcher(imageFile);
            m.find();
            Log.e("ContentUriFromPath 1", m.group() + "---------" + imageFile);
            return Uri.parse(imageFile);
        }
        String filePath = imageFile;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            String media = cursor.getColumnName(dataColumnIndex);
            Log.e("ContentUriFromPath 2", media + imageId);
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, "" + imageId);

        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, filePath);
            Log.e("ContentUriFromPath 3", "");
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }

    }

    /**
     * Does the reverse of getImageContentUriFromPath. For a URI, the first digit run is taken as
     * the image id, and its DATA path is returned as a Uri. A string that looks like a file path
     * is returned parsed with no lookup.
     */
    public static Uri getRealUriFromPath(Context context, String uri) {
        String path = uri;
        if (!isFilePathWithExtension(uri)) {
            Matcher m = Pattern.compile("\\d+").matcher(uri);
            m.find();
            String id = m.group();
            Log.e("id", id + "---------");
            // Scans every image row and compares ids in Java. The cost grows with the size of the
            // library.
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {

                do {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                    if (id.equals(String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))))) {
                        path = cursor.getString(columnIndex);
                        break;
                    }

                    Log.e("cursor", cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)) + "------" + cursor.getString(columnIndex));
                } while (cursor.moveToNext());
                Log.e("Test3", "cursor != NULL");
                Log.e("Test3", path);
                // If no row's id matches, path still holds the input, so the original URI string
                // is parsed and returned.
                return Uri.parse(path);
            } else {
                Log.e("Test4", "cursor == NULL");
                // An empty or null cursor leads to an insert whose DATA is the URI string itself,
                // not a file path.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, uri);
                Log.e("Test4", MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "。。。。。。" + values);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }


        }
        return Uri.parse(uri);
    }


}
