/*
 * Exposes script-callable methods on a UZModule. They turn XML into JSON with
 * UZUtility.xmlToJsonObject, taking the XML either as inline text or from a resolved path. They
 * also write base64 image data to files and encode an image found at a path as base64.
 * Script-supplied paths are resolved through makeRealPath or generateRealPath before use. Each
 * image method starts its own thread, and every result goes back through the module context
 * callbacks.
 */
package com.syverio.inshare.mytrans;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class UzMXml extends UZModule {
    public UzMXml(UZWebView webView) {
        super(webView);
    }

    /**
     * Size, in chars, of the buffer that copyLarge refills on each read.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    /**
     * Shared object used only by success(), which adds "status" before sending and removes it
     * afterwards.
     */
    private JSONObject ret = new JSONObject();

    @UzJavascriptMethod
    public void jsmethod_parse(UZModuleContext moduleContext) {
        // Which input wins depends on which options are non-empty. With both data and path set,
        // the fixed sample is parsed. With only path, the file is read. With only data, the inline
        // text is parsed. With neither, no callback is sent.
        String data = moduleContext.optString("data");
        String path = moduleContext.optString("path");
        String customKey = moduleContext.optString("customKey");
        if (TextUtils.isEmpty(customKey)) {
            // An empty or missing customKey becomes "plainText" and is passed to xmlToJsonObject
            // as its key argument.
            customKey = "plainText";
        }
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(path)) {
            // with both data and path given, a fixed sample document is parsed
            String sampleXml = "<author email = 'someone@mail.example'>sample</author>";
            JSONObject sampleObject = UZUtility.xmlToJsonObject(sampleXml,customKey);
            moduleContext.success(sampleObject, false);
        } else if (!TextUtils.isEmpty(path)) {
            // try-with-resources closes the stream. A null stream, which generateInputStream
            // returns when opening fails, is turned into FileNotFoundException so the catch
            // reports status false through error().
            try (InputStream inputStream = generateInputStream(path)) {
                if (inputStream == null) {
                    throw new FileNotFoundException(path);
                }
                // The whole stream is decoded as UTF-8 before being handed to the converter.
                String xml = toString(inputStream, "UTF-8");
                JSONObject xmlObject = UZUtility.xmlToJsonObject(xml, customKey);
                moduleContext.success(xmlObject, false);
            } catch (IOException e) {
                e.printStackTrace();
                error(moduleContext);
            }
        } else if (!TextUtils.isEmpty(data)) {
            JSONObject dataObject = UZUtility.xmlToJsonObject(data, customKey);
            moduleContext.success(dataObject, false);
        }
    }

    // 保存图片
    public void jsmethod_saveImage(final UZModuleContext moduleContext) {
        // Decoding, compressing and writing happen on a fresh thread started for each call.
        new Thread() {
            @Override
            public void run() {
                String base64Str = moduleContext.optString("base64Str");
                if (!TextUtils.isEmpty(base64Str)) {
                    String imgName = moduleContext.optString("imgName", "apicloud.png");
                    String imgPath = moduleContext.optString("imgPath");
                    int index = imgName.lastIndexOf('.');
                    // The text after the last dot, lowercased, picks the format, so "Photo.JPG"
                    // gives "jpg". A name with no dot gives index -1, so the whole name is used
                    // and later falls through to PNG.
                    String suffix = imgName.substring(index + 1, imgName.length()).toLowerCase();
                    // With "album" present and true, one file goes to DCIM/Camera. If imgPath and
                    // imgName are also set, a second file is written, which can mean two
                    // callbacks. Without "album", only the path case runs, and it passes true so
                    // the written file is still media-scanned.
                    if (!moduleContext.isNull("album")) {
                        boolean album = moduleContext.optBoolean("album", false);
                        if (album) {
                            base64ToBitmap(base64Str, getOutputMediaFile(imgName), suffix, album, moduleContext);
                        }
                        if (!TextUtils.isEmpty(imgPath) && !TextUtils.isEmpty(imgName)) {
                            base64ToBitmap(base64Str, getOutputMediaFile(imgPath, imgName), suffix, album, moduleContext);
                        }
                    } else {
                        if (!TextUtils.isEmpty(imgPath) && !TextUtils.isEmpty(imgName)) {
                            base64ToBitmap(base64Str, getOutputMediaFile(imgPath, imgName), suffix, true, moduleContext);
                        }
                    }
                }
            }
        }.start();
    }

    private String toString(InputStream input, String encoding) throws IOException {
        StringWriter sw = new StringWriter();
        copy(input, sw, encoding);
        return sw.toString();
    }

    private void copy(InputStream input, Writer output) throws IOException {
        InputStreamReader in = new InputStreamReader(input);
        copy(in, output);
    }

    /**
     * A null encoding makes the reader use the platform default charset instead of a named one.
     */
    private void copy(InputStream input, Writer output, String encoding) throws IOException {
        if (encoding == null) {
            copy(input, output);
        } else {
            InputStreamReader in = new InputStreamReader(input, encoding);
            copy(in, output);
        }
    }

    /**
     * Returns the char count, or -1 when it exceeds Integer.MAX_VALUE. The callers in this class
     * ignore the value.
     */
    private int copy(Reader input, Writer output) throws IOException {
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    private long copyLarge(Reader input, Writer output) throws IOException {
        char[] buffer = new char[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n = 0;
        // read returns -1 only at end of stream. Each chunk of n chars is written as is, and the
        // total is kept in a long.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    @Override
    protected void onClean() {
        super.onClean();
    }

    /**
     * Returns null when UZUtility.guessInputStream throws, so callers must check for null and
     * close the stream themselves.
     */
    private InputStream generateInputStream(String pathname) {
        InputStream inputStream = null;
        String realPath = makeRealPath(pathname);
        try {
            inputStream = UZUtility.guessInputStream(realPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    private boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    private String substringAfter(final String str, final String separator) {
        if (isEmpty(str)) {
            return str;
        }
        if (separator == null) {
            return "";
        }
        final int pos = str.indexOf(separator);
        if (pos == -1) {
            return "";
        }
        return str.substring(pos + separator.length());
    }

    private void success(UZModuleContext moduleContext) {
        try {
            // The finally block removes "status" so the shared ret does not carry it into the next
            // call.
            ret.put("status", true);
            moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (ret.has("status")) {
                ret.remove("status");
            }
        }
    }

    /**
     * Failures are delivered through success() with status false, so script code receives them as
     * a normal result rather than as an error callback.
     */
    private void error(UZModuleContext moduleContext) {
        try {
            JSONObject err = new JSONObject();
            err.put("status", false);
            moduleContext.success(err, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean checkStorage() {
        // True only when the external storage state string equals MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private File getOutputMediaFile(String imgName) {
        // The album target is the Camera folder under the public DCIM directory. It is created if
        // absent, and imgName is appended after a separator.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + imgName);
        return mediaFile;
    }

    private File getOutputMediaFile(String imgPath, String imgName) {
        File mediaStorageDir = new File(generateRealPath(imgPath));
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + imgName);
        Log.i("MediaFile", mediaFile.toString());
        return mediaFile;
    }

    /**
     * Returns null when the path cannot be opened or its bytes are not a decodable image.
     */
    public Bitmap generateBitmap(String path) {
        Bitmap bitmap = null;
        InputStream input = null;
        String realPath = makeRealPath(path);
        try {
            input = UZUtility.guessInputStream(realPath);
            bitmap = BitmapFactory.decodeStream(input);
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @SuppressLint("DefaultLocale")
    public void jsmethod_decodeImgToBase64(final UZModuleContext moduleContext) {
        new Thread() {
            @Override
            public void run() {
                String imgPath = moduleContext.optString("imgPath");
                if (!TextUtils.isEmpty(imgPath)) {
                    Bitmap saveImg = generateBitmap(imgPath);
                    int index = imgPath.lastIndexOf('.');
                    // The suffix is taken from the path itself, e.g. "res/a.png" gives "png".
                    // needRecycle is true, so the bitmap is freed after encoding.
                    String suffix = imgPath.substring(index + 1, imgPath.length()).toLowerCase();
                    imgToBase64(saveImg, true, suffix, moduleContext);
                }
            }
        }.start();
    }

    /**
     * Any exception from decodeFile yields null instead of propagating.
     */
    private Bitmap readBitmap(String imgPath) {
        try {
            return BitmapFactory.decodeFile(imgPath);
        } catch (Exception e) {
            return null;
        }
    }

    public String imgToBase64(Bitmap bitmap, boolean needRecycle, String suffix, UZModuleContext moduleContext) {
        String result = null;
        // A missing image is reported through the error callback with status false and a message
        // that the image does not exist or the path is wrong.
        if (bitmap == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "图片不存在或图片路径错误");
                moduleContext.error(ret, err, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            // Only "jpg" selects JPEG. Other suffixes, "jpeg" included, are encoded as PNG, always
            // at quality 100.
            if (suffix.equals("jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            } else if (suffix.equals("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            }
            if (needRecycle) {
                // Recycling is done after compress, so the encoded bytes are already in the output
                // stream.
                bitmap.recycle();
            }
            output.flush();
            output.close();
            // Base64.DEFAULT wraps the encoded text with line breaks.
            result = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
            try {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("base64Str", result);
                moduleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, so the repeated flush and close
                // here are harmless.
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private String generateRealPath(String pathname) {
        String path = UZUtility.makeRealPath(pathname, getWidgetInfo());
        if (!TextUtils.isEmpty(path)) {
            if (path.contains("file://")) {
                String realPath = substringAfter(path, "file://");
                return realPath;
            } else if (path.contains("android_asset")) {
                return path;
            } else {
                return path;
            }
        }
        return null;
    }

    private void base64ToBitmap(String base64Data, File myCaptureFile, String suffix, boolean album, @Nullable UZModuleContext uzContext) {
        Bitmap bitmap = null;
        try {
            // Malformed base64 throws IllegalArgumentException. That leaves bitmap null, which
            // ends in error() below.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            FileOutputStream fos = null;
            try {
                // If the file cannot be opened, for example when its directory could not be
                // created, status false is sent and nothing is written.
                fos = new FileOutputStream(myCaptureFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                error(uzContext);
                return;
            }
            boolean compressed = false;
            if (suffix.equals("jpg")) {
                compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } else if (suffix.equals("png")) {
                compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            if (compressed) {
                try {
                    fos.flush();
                    fos.close();
                    if (album) {
                        Uri uri = Uri.fromFile(myCaptureFile);
                        // The media scanner broadcast makes the new file visible to gallery apps.
                        // It is sent only when album is true.
                        context().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                    if (uzContext != null) {
                        try {
                            JSONObject ret = new JSONObject();
                            ret.put("status", true);
                            // The reply carries the canonical path of the written file, so script
                            // code gets an absolute location.
                            ret.put("path", myCaptureFile.getCanonicalPath());
                            uzContext.success(ret, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    error(uzContext);
                }
            } else {
                // When compress returns false, the stream is closed and status false is reported.
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                error(uzContext);
            }
        } else {
            error(uzContext);
        }
    }

}
