/*
 * Turns a format identifier and a payload into a black-and-white Android bitmap with ZXing.
 * getBarcode maps the identifier to a ZXing BarcodeFormat. generateBarCode converts the size from
 * dp to pixels, encodes the payload into a bit matrix and paints it pixel by pixel. A QR code
 * requested by its identifier is drawn at 512 by 512 dp, and every other case at 250 by 40 dp. A
 * WriterException during encoding yields null.
 */
package com.velsazo.framework.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class SCFBarCodeUtils {
    /**
     * These are the identifiers getBarcode accepts, matched by exact string equality in its
     * switch.
     */
    public static final String CODE_39 = "kBarcodeFormatCode39";
    public static final String ITF = "kBarcodeFormatITF";
    public static final String QR_CODE = "kBarcodeFormatQRCode";
    public static final String PDF417 = "kBarcodeFormatPDF417";
    public static final String RSS14 = "kBarcodeFormatRSS14";
    public static final String RSS_EXPANDED = "kBarcodeFormatRSSExpanded";
    public static final String UPC_A = "kBarcodeFormatUPCA";
    public static final String UPC_E = "kBarcodeFormatUPCE";
    public static final String UPC_EAN_EXTENSION = "kBarcodeFormatUPCEANExtension";

    public static Bitmap getBarcode(String format, String code) {
        // Switching on a null format throws NullPointerException. An unknown identifier falls to
        // the default, which draws a QR code at the small 250 by 40 dp size instead of 512 by 512.
        switch (format) {
            case CODE_39:
                return generateBarCode(BarcodeFormat.CODE_39, code);
            case ITF:
                return generateBarCode(BarcodeFormat.ITF, code);
            case PDF417:
                return generateBarCode(BarcodeFormat.PDF_417, code);
            case RSS14:
                return generateBarCode(BarcodeFormat.RSS_14, code);
            case RSS_EXPANDED:
                return generateBarCode(BarcodeFormat.RSS_EXPANDED, code);
            case UPC_A:
                return generateBarCode(BarcodeFormat.UPC_A, code);
            case UPC_E:
                return generateBarCode(BarcodeFormat.UPC_E, code);
            case UPC_EAN_EXTENSION:
                return generateBarCode(BarcodeFormat.UPC_EAN_EXTENSION, code);
            case QR_CODE:
                return generateBarCode(BarcodeFormat.QR_CODE, code, 512, 512);
            default:
                return generateBarCode(BarcodeFormat.QR_CODE, code);
        }
    }

    private static Bitmap generateBarCode(BarcodeFormat barcodeFormat, String code, int widthInDp, int heightInDp) {
        Bitmap bitmap = null;
        int widthInPx = SCFUtils.dpToPx(widthInDp);
        int heightInPx = SCFUtils.dpToPx(heightInDp);
        try {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = multiFormatWriter.encode(code, barcodeFormat, widthInPx, heightInPx);
            // The bitmap is sized from the returned matrix, which need not equal the requested
            // pixel size.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // RGB_565 has no alpha channel, which is enough for pure black and white.
                    // Setting each pixel separately costs width times height calls, so a 1024 by
                    // 1024 matrix needs 1,048,576 calls.
                    bitmap.setPixel(x, y, bitMatrix.get(x,y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            // Only WriterException is caught. Other runtime exceptions from encode reach the
            // caller, such as IllegalArgumentException for content the chosen format rejects.
            e.printStackTrace();
        }

        return bitmap;
    }

    private static Bitmap generateBarCode(BarcodeFormat barcodeFormat, String code) {
        return generateBarCode(barcodeFormat, code, 250, 40);
    }
}
