/*
 * Static helpers used across screens: resolving a content URI to a file path through the media
 * store, replacing the action bar's title and home icon with one of two custom layouts, and
 * converting images to and from Base64 text. Encoding scales the image to fit a 300 by 400 box
 * before JPEG compression. The bitmap later rebuilt by toBitmap therefore has the scaled size, not
 * the original one.
 */
package com.fentevik.caller.common;

import android.app.ActionBar;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.fentevik.caller.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Helper {

    // the static width and height for the resized image
    public final static int RESIZE_WIDTH = 300;
    public final static int RESIZE_HEIGHT = 400;

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        // Only the first row is read; no cursor, no row or no data column gives null. The
        // try-with-resources closes the cursor on every return or exception.
        try (Cursor cursor = context
                .getContentResolver()
                .query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst())
                return null;
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column_index < 0 ? null : cursor.getString(column_index);
        }
    }

    public static void fixActionBar(ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar);
    }

    /**
     * Same steps as fixActionBar; only the inflated layout differs.
     */
    public static void fixButtonActivityActionBar(ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_main);
    }

    /**
     * decodeFile returns null for an unreadable or non-image file, which gives null here.
     */
    public static String toBase64(File file, int quality) {
        //read the file
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return bitmap != null ? toBase64(bitmap, quality) : null;
    }

    public static String toBase64(Bitmap bitmap, int quality) {
        // Resize the file
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio by using the smaller of the two scale factors. For
        // example, 1200 by 1200 scales by 0.25 to 300 by 300, 600 by 1600 scales by 0.25 to 150 by
        // 400, and 150 by 200 is enlarged by 2 to 300 by 400.
        matrix.setRectToRect(
                new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, RESIZE_WIDTH, RESIZE_HEIGHT),
                Matrix.ScaleToFit.CENTER
        );
        // The true argument turns on filtering for smoother scaling.
        Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // Compress
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // quality runs from 0 to 100, and JPEG output keeps no alpha channel.
        resized.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        // Convert to base64
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public static Bitmap toBitmap(String base64) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image.
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
}
