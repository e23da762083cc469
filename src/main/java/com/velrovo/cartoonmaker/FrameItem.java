/*
 * Pairs a frame bitmap with a selected flag that starts false.
 */
package com.velrovo.cartoonmaker;

import android.graphics.Bitmap;

public class FrameItem {
        Bitmap bitmap;
        boolean selected = false;

        public FrameItem(Tutorial_01 owner, Bitmap bmp, int index) {
            bitmap = bmp;
        }
}
