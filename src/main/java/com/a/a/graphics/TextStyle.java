/*
 * Describes a font as a face, style bits and a size code, checks them against fixed sets, and
 * builds a Paint with the matching pixel size and typeface. BitmapCanvas copies that paint into
 * its own when a style is applied, and measureText measures with it.
 */
package com.a.a.graphics;

import android.graphics.Paint;
import android.graphics.Typeface;

public class TextStyle {
    /**
     * Shared default built with face, style and size code 0, which maps to 22 pixels; BitmapCanvas
     * uses it when given null.
     */
    private static final TextStyle DEFAULT =
            new TextStyle(0, 0, 0);
    private int face;
    private int size;
    private int style;
    /**
     * Pixel size derived from the size code; size keeps the code itself.
     */
    private int textSize;
    /**
     * Package-visible so BitmapCanvas can copy settings in and out of it.
     */
    Paint paint;

    private TextStyle(int face, int style, int size) {
        // face must be 0, 32 or 64; style must fit in its low three bits, so 5 passes and 8
        // throws; size must be one of eight codes.
        if (face != 0
                && face != 32
                && face != 64) {
            throw new IllegalArgumentException("Unsupported face");
        } else if ((style & 7) != style) {
            throw new IllegalArgumentException("Illegal style");
        } else if (size != 8
                && size != 0
                && size != 16
                && size != 24
                && size != 40
                && size != 32
                && size != 48
                && size != 56) {
            throw new IllegalArgumentException("Unsupported size");
        } else {
            this.face = face;
            this.style = style;
            this.size = size;
            // 字号对应的像素大小
            switch (size) {
                // Codes are not ordered by pixel size: code 24 gives 14 pixels while code 8 gives
                // 16.
                case 0:
                    this.textSize = 22;
                    break;
                case 8:
                    this.textSize = 16;
                    break;
                case 16:
                    this.textSize = 32;
                    break;
                case 24:
                    this.textSize = 14;
                    break;
                case 32:
                    this.textSize = 44;
                    break;
                case 40:
                    this.textSize = 32;
                    break;
                case 48:
                    this.textSize = 64;
                    break;
                case 56:
                    this.textSize = 28;
            }
            this.paint = new Paint();
            this.paint.setTextSize(this.textSize);
            int typefaceStyle = Typeface.NORMAL;
            // Bit 1 selects bold and bit 2 italic, with both together giving bold italic; bit 4
            // passes validation but leaves the typeface unchanged.
            if ((style & 3) == 3) {
                typefaceStyle = Typeface.BOLD_ITALIC;
            } else if ((style & 1) == 1) {
                typefaceStyle = Typeface.BOLD;
            } else if ((style & 2) == 2) {
                typefaceStyle = Typeface.ITALIC;
            }

            // Face 64 selects sans serif, 32 monospace, and 0 the platform default.
            this.paint.setTypeface(Typeface.create(face == 64 ? Typeface.SANS_SERIF :
                    (face == 32 ? Typeface.MONOSPACE : Typeface.DEFAULT), typefaceStyle));
        }
    }

    public static TextStyle getDefault() {
        return DEFAULT;
    }

    public static TextStyle create(int face, int style, int size) {
        return new TextStyle(face, style, size);
    }

    public int getFace() {
        return this.face;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public int getSize() {
        return this.size;
    }

    public int getStyle() {
        return this.style;
    }

    /**
     * Returns the width truncated toward zero, so 37.8 pixels reports as 37.
     */
    public int measureText(String text) {
        if (text == null) {
            throw new NullPointerException();
        } else {
            return (int)this.paint.measureText(text);
        }
    }
}
