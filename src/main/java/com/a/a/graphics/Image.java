/*
 * Wraps an Android Bitmap plus a whole-image alpha that BitmapCanvas applies when drawing it.
 * Images come only from the factories: createEmpty gives a mutable RGB_565 bitmap that toCanvas
 * can draw into, while decoded images are immutable by BitmapFactory's default, so toCanvas throws
 * for them. After recycle(), the size and mutability getters throw NullPointerException.
 */
package com.a.a.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class Image {
    /**
     * Whole-image opacity from 0 to 255; RGB_565 bitmaps have no per-pixel alpha, so translucency
     * comes only from this value.
     */
    private int alpha = 0xff; // 默认完全不透明

    /**
     * Read directly by BitmapCanvas in the same package.
     */
    protected Bitmap bitmap;

    Image() {
    }

    public static Image createEmpty(int width, int height) {
        if (width > 0 && height > 0) {
            Image image = new Image();
            image.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            return image;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static Image fromStream(InputStream data) {
        if (data == null) {
            throw new NullPointerException();
        } else {
            Image image = new Image();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Decoding prefers 16-bit RGB_565, halving memory against ARGB_8888 but dropping
            // transparency from the source.
            image.bitmap = BitmapFactory.decodeStream(data, null, options);
            // BitmapFactory returns null for data it cannot decode, which is reported as
            // IllegalArgumentException.
            if (image.bitmap == null) {
                throw new IllegalArgumentException();
            }
            return image;
        }
    }

    public static Image fromBytes(byte[] data, int offset, int length) {
        if (data == null) {
            throw new NullPointerException();
        } else if (offset >= 0 && offset < data.length && length >= 0 && offset + length <= data.length) {
            Image image = new Image();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            image.bitmap = BitmapFactory.decodeByteArray(data, offset, length, options);
            if (image.bitmap == null) {
                throw new IllegalArgumentException();
            } else {
                return image;
            }
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public void recycle() {
        if (this.bitmap == null) {
            return;
        }
        this.bitmap.recycle();
        this.bitmap = null;
    }

    public int getAlpha() {
        return this.alpha;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public BitmapCanvas toCanvas() {
        if (!this.isMutable()) {
            throw new IllegalStateException();
        } else {
            // Each call creates a new canvas with its own clip, paint and save state.
            return new BitmapCanvas(this.bitmap);
        }
    }

    public int getHeight() {
        return this.bitmap.getHeight();
    }

    public int getWidth() {
        return this.bitmap.getWidth();
    }

    public boolean isMutable() {
        return this.bitmap.isMutable();
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
