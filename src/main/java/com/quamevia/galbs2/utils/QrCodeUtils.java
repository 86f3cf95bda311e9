/*
 * Renders a string as a QR code Bitmap of width × hight pixels with ZXing, using UTF-8 and black
 * modules on a white background. It returns null for null or empty input and when encoding throws
 * WriterException.
 */
package com.quamevia.galbs2.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class QrCodeUtils {

    /**
     * 创建二维码BitMap
     *
     * @param url       二维码的内容
     */
    public static Bitmap createQrCodeBitmap(String url, int width, int hight) {
        try {
            //判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new com.google.zxing.qrcode.QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, width, hight, hst);
            // Pixels are stored row by row, so (x, y) sits at y * width + x; with width 200, point
            // (5, 2) is index 405.
            int[] pixels = new int[width * hight];
            //下面这里按照二维码的算法，逐个生成二维码的图片，
            //两个for循环是图片横列扫描的结果
            for (int y = 0; y < hight; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else
                        pixels[y * width + x] = 0xffffffff;
                }
            }
            //生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(width, hight,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, hight);
            return bitmap;
        } catch (WriterException e) {
            // Only WriterException is caught; other exceptions from encode or createBitmap reach
            // the caller.
            e.printStackTrace();
        }
        return null;
    }
}
