/*
 * Draws a view into a new ARGB_8888 bitmap of the requested size. When the public isCreateFile
 * flag is set, it also writes that bitmap as a PNG and records the file's absolute path for
 * getPathfile. The flag, the file name and the save folder are static and shared by every caller,
 * so they must be set before a capture and they stay in effect for later captures.
 */
package com.syverio.zhihuiyuntian.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把海报视图截成图片，需要时保存为 PNG 文件
 */
public class ScreenshotUtil {

    public static boolean isCreateFile = false;
    private static String fileName;
    private static String file_savePath;
    private static String pathfile;

    public static void setFileName(String name) {
        fileName = name;
    }

    public static void setFile_savePath(String savePath) {
        file_savePath = savePath;
    }

    public static String getPathfile() {
        return pathfile;
    }

    /**
     * The view draws at its current layout, and anything beyond width by height is clipped. The
     * bitmap is returned whether or not it was saved.
     */
    public static Bitmap getBitmapByView(Activity activity, View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (isCreateFile) {
            saveBitmap(activity, bitmap);
        }
        return bitmap;
    }

    /** 截图时显示加载框 */
    public static void getBitmapByViewWithLoading(final Activity activity, final View view, final int width, final int height) {
        // The dialog appears at once. The capture is posted so it runs on the view's thread after
        // already-queued work. Its bitmap is discarded, so a caller reads the saved file through
        // getPathfile.
        final ProgressDialog dialog = ProgressDialog.show(activity, null, "加载中...");
        view.post(new Runnable() {
            @Override
            public void run() {
                getBitmapByView(activity, view, width, height);
                dialog.dismiss();
            }
        });
    }

    private static void saveBitmap(Activity activity, Bitmap bitmap) {
        // A null or empty save path falls back to the app's external pictures folder.
        File folder = TextUtils.isEmpty(file_savePath)
                ? activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : new File(file_savePath);
        folder.mkdirs();
        // A missing name becomes the current time in milliseconds. ".png" is added only when
        // absent, so "poster" becomes "poster.png" and "a.png" stays as it is.
        String name = TextUtils.isEmpty(fileName) ? String.valueOf(System.currentTimeMillis()) : fileName;
        File file = new File(folder, name.endsWith(".png") ? name : name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The path is recorded only after compress has written the file.
            pathfile = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the path is cleared, so getPathfile never returns the previous capture's
            // file.
            pathfile = null;
        }
    }
}
