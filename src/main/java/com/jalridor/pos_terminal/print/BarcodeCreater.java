/*
 * Renders contents as a CODE128 barcode bitmap of black bars on white. It can also add a strip
 * below the bars with the contents drawn centred in black text.
 */
package com.jalridor.pos_terminal.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jalridor.pos_terminal.common.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * CODE128 barcode bitmaps for the receipt preview.
 */
public class BarcodeCreater {

    /**
     * @param displayCode draws the contents under the bars
     * @param margin      quiet zone on each side, in bar modules
     */
    public static Bitmap creatBarcode(Context context, String contents, int desiredWidth,
                                      int desiredHeight, boolean displayCode, int margin)
            throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // The quiet zone is handed to ZXing as its MARGIN hint.
        hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128,
                desiredWidth, desiredHeight, hints);
        // The matrix size can differ from the desired size, so the bitmap takes the matrix's own
        // width and height.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: pixel (x, y) sits at index y * width + x.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap barcode = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (!displayCode) {
            return barcode;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(CommonUtils.sp2px(context, 14));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Full line height from the top to the bottom of the font metrics; the output bitmap grows
        // by this much.
        int textHeight = (int) Math.ceil(metrics.bottom - metrics.top);

        Bitmap bitmap = Bitmap.createBitmap(width, height + textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(barcode, 0, 0, null);
        // metrics.top is negative, so height - top puts the baseline |top| below the bars and the
        // tallest glyphs meet the bottom edge of the bars.
        canvas.drawText(contents, width / 2f, height - metrics.top, paint);
        return bitmap;
    }
}
