package com.selvabex.tools;

import android.graphics.Bitmap;

/**
 * Box blur: each pixel becomes the mean of the pixels within the radius, one pass across the rows
 * and one down the columns.
 */
public class FastBlur {

    /**
     * Blurs the bitmap by radius pixels. With canReuseInBitmap the source itself is changed when
     * it is mutable; otherwise a blurred copy is returned. A radius below 1 returns the bitmap
     * (or its copy) unchanged; null returns null.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (sentBitmap == null) {
            return null;
        }
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two buffers because each pass reads one array and writes the other. Averaging in place
        // would feed already-blurred pixels into later windows of the same line.
        int[] pix = new int[w * h];
        int[] across = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // Rows first: each line is a row of w pixels lying 1 apart, and rows start w apart. The
        // result goes into across.
        blur(pix, across, w, h, 1, w, radius);
        // Then columns: each line is a column of h pixels lying w apart, and columns start 1
        // apart. The result goes back into pix.
        blur(across, pix, h, w, w, 1, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages every line of the given length: its pixels lie step apart in the array, and the
     * lines start lineStep apart.
     */
    private static void blur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    int c = in[start + j * step];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would make it
                    // negative for alpha of 128 and above.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // The window is clipped at the edges, so n shrinks there. With radius 2, i = 0
                // averages 3 pixels and a middle pixel averages 5. The division truncates.
                int n = to - from + 1;
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
