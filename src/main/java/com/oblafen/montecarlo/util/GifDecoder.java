package com.oblafen.montecarlo.util;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Decodes a gif and shows it beside the text of a button while a load runs, frame by frame where
 * the gif has several (ImageDecoder, API 28 and up; older systems show the first frame).
 */
public class GifDecoder {
    private final Button button;
    private Drawable gif;

    public GifDecoder(Activity activity, Button button, InputStream in) {
        this.button = button;
        // The whole stream is read into memory first, so either decoder gets the same bytes. On an
        // IOException gif stays null and the button shows no image.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Utils.copyFile(in, out);
            in.close();
            byte[] bytes = out.toByteArray();
            // ImageDecoder exists from API 28 on; the fallback keeps a single frame.
            if (Build.VERSION.SDK_INT >= 28) {
                gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
            } else {
                gif = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startDrawProgress() {
        button.setCompoundDrawablesWithIntrinsicBounds(gif, null, null, null);
        // Only animated drawables are started; a one-frame bitmap is just shown.
        if (gif instanceof Animatable) ((Animatable) gif).start();
    }

    /** Stops whatever progress gif the button shows, also one that an earlier decoder started. */
    public void stopDrawProgress() {
        // Index 0 is the left drawable, where startDrawProgress puts the gif.
        Drawable shown = button.getCompoundDrawables()[0];
        if (shown instanceof Animatable) ((Animatable) shown).stop();
        // Clears all four sides, not only the left one.
        button.setCompoundDrawables(null, null, null, null);
    }
}
