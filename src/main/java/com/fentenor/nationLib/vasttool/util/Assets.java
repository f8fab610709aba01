package com.fentenor.nationLib.vasttool.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

public class Assets {

    /**
     * Decodes an image given inline as base64 (whitespace is skipped) into a drawable, or null
     * when the data is no image.
     */
    public static Drawable getDrawableFromBase64(Resources resources, String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
    }
}
