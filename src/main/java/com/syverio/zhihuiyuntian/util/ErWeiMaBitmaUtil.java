/*
 * Renders text as a square QR code bitmap. ZXing encodes the content into a bit matrix using
 * UTF-8, the shared error-correction level and the given margin. Each matrix cell is then copied
 * as a black or white pixel into an ARGB bitmap of the requested size.
 */
package com.syverio.zhihuiyuntian.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class ErWeiMaBitmaUtil {

    /**
     * The field is static and mutable, so any change applies to every later call; it starts at H,
     * ZXing's highest level.
     */
    public static ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.H;

    /** 内容为空时返回 null */
    public static Bitmap createQRCode(String content, int widthAndHeight, int margin) throws WriterException {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        hints.put(EncodeHintType.MARGIN, margin);
        // QRCodeWriter makes the matrix at least the requested size on each side, so reading
        // widthAndHeight by widthAndHeight stays inside it.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        // The array is row-major with index y * size + x, e.g. at size 100 the point x=3, y=2
        // lands at index 203.
        int[] pixels = new int[widthAndHeight * widthAndHeight];
        for (int y = 0; y < widthAndHeight; y++) {
            for (int x = 0; x < widthAndHeight; x++) {
                pixels[y * widthAndHeight + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(widthAndHeight, widthAndHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, widthAndHeight, 0, 0, widthAndHeight, widthAndHeight);
        return bitmap;
    }
}
