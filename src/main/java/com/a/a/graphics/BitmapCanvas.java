/*
 * Draws lines, rectangles, arcs, text and image regions onto one bitmap through an Android Canvas,
 * with integer caller coordinates positioned by the anchor and transform codes listed on the
 * class. A single shared Paint carries color, alpha, smoothing and text settings; each draw method
 * sets fill or stroke style on it before drawing, and image draws swap in the image's alpha and
 * then put the old value back. Scratch rectangles and one matrix are reused across calls, and
 * transformed image draws set the canvas matrix, draw, and then restore the matrix captured at
 * construction. After release(), the other methods throw.
 */
package com.a.a.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 锚点位：1 水平居中，2 垂直居中，4 左，8 右，16 上，32 下，64 基线。
 * 变换：0 无，1 镜像+180，2 镜像，3 旋转180，4 镜像+旋转90，5 旋转90，6 旋转270，7 镜像+旋转270。
 */
public class BitmapCanvas {

    private Canvas canvas;
    /**
     * Shared paint for all drawing; color, alpha, smoothing and text settings persist between
     * calls, while fill or stroke style is overwritten by each draw method.
     */
    private Paint paint;
    /**
     * Offset added to caller coordinates by the shape, text, image and clip methods and subtracted
     * again by getClipLeft/getClipTop; drawRegion uses its destination as given.
     */
    private int translateX;
    private int translateY;
    /**
     * Effective clip in canvas coordinates, re-read from the canvas by setClip, so it is already
     * cut to the bitmap bounds.
     */
    private Rect clipRect;
    /**
     * Style last applied through setTextStyle; its paint has been copied into paint, which is what
     * text drawing actually uses.
     */
    private TextStyle textStyle;
    private Bitmap bitmap;
    /**
     * Canvas matrix taken at construction, put back after each transformed image draw so later
     * draws are not rotated or mirrored.
     */
    private Matrix baseMatrix;
    /**
     * Scratch matrix rebuilt from scratch by a set call at the start of each transformed draw.
     */
    private Matrix matrix;
    /**
     * Scratch rectangle holding the source region for bitmap draws and also the requested clip
     * inside setClip, so its contents only mean something within one call.
     */
    private Rect srcRect;
    /**
     * Destination rectangle for bitmap draws, in canvas coordinates for untransformed draws and at
     * the origin when a matrix places the image.
     */
    private Rect dstRect;
    private RectF arcRect;
    private Path path;

    /**
     * 构造画布并映射图片。
     * @param bitmap 将映射的图片
     */
    BitmapCanvas(Bitmap bitmap) {
        // Package-private, so callers reach it through Image.toCanvas, which has already rejected
        // immutable bitmaps that an Android Canvas cannot draw into.
        this.bitmap = bitmap;
        this.canvas = new Canvas(bitmap);
        this.initialize();
    }

    /**
     * Order matters: paint must exist before setSmooth, srcRect before setClip (which writes into
     * it), and baseMatrix must be read before any draw changes the canvas matrix.
     */
    private void initialize() {
        this.clipRect = new Rect();
        this.paint = new Paint();
        this.paint.setStrokeWidth(1.0F);
        this.srcRect = new Rect();
        this.dstRect = new Rect();
        this.arcRect = new RectF();
        this.baseMatrix = canvas.getMatrix();
        this.matrix = new Matrix();
        this.path = new Path();
        this.setSmooth(true);
        // Clips to the whole bitmap and performs the first save, so later setClip calls have a
        // saved state to restore.
        this.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
    }

    /**
     * Copies a region of this canvas's own bitmap to another spot on it, with the anchor deciding
     * which point of the destination box x_dest/y_dest names. Throws IllegalStateException after
     * release() and IllegalArgumentException when the source region leaves the bitmap.
     */
    public void drawRegion(int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor) {
        if (this.bitmap == null) {
            throw new IllegalStateException();
        }
        // The source region must lie fully inside the bitmap: on a 100x50 bitmap, x_src 80 with
        // width 20 passes, while width 21 throws.
        if (x_src >= 0 && y_src >= 0 && width > 0 && height > 0 && x_src + width <= this.bitmap.getWidth() && y_src + height <= this.bitmap.getHeight()) {
            // Right wins over horizontal centre, and bottom over vertical centre; for a 20-wide
            // region with anchor 1 and x_dest 100, drawing starts at x 90.
            if ((anchor & 8) != 0) {
                x_dest -= width;
            } else if ((anchor & 1) != 0) {
                x_dest -= width / 2;
            }

            if ((anchor & 32) != 0) {
                y_dest -= height;
            } else if ((anchor & 2) != 0) {
                y_dest -= height / 2;
            }

            // 先复制一份，避免源与目标为同一位图
            Bitmap tmpbmp = this.bitmap.copy(this.bitmap.getConfig(), false);
            this.srcRect.set(x_src, y_src, x_src + width, y_src + height);
            this.dstRect.set(x_dest, y_dest, x_dest + width, y_dest + height);
            this.canvas.drawBitmap(tmpbmp, this.srcRect, this.dstRect, this.paint);
            // The full-size copy made for each call is freed here, immediately after the draw.
            tmpbmp.recycle();
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Drops every reference without recycling the bitmap, which stays owned by its Image;
     * afterwards drawRegion throws IllegalStateException and the other methods throw
     * NullPointerException.
     */
    public void release() {
        this.canvas = null;
        this.bitmap = null;
        this.clipRect = null;
        this.paint = null;
        this.srcRect = null;
        this.dstRect = null;
        this.arcRect = null;
        this.textStyle = null;
        this.baseMatrix = null;
        this.matrix = null;
        this.path = null;
    }

    /**
     * Outlines an arc inside the given box, offset by the translation.
     */
    public void strokeArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        int tx = x + this.translateX;
        int ty = y + this.translateY;
        this.arcRect.set(tx, ty, tx + width, ty + height);
        this.paint.setStyle(Paint.Style.STROKE);
        // Android measures angles clockwise, so both are negated to make positive values run
        // counter-clockwise: start 0 and arc 90 runs from three o'clock up to twelve o'clock. With
        // useCenter true the outline includes the two radii, giving a pie-slice outline.
        this.canvas.drawArc(this.arcRect, -startAngle, -arcAngle, true, this.paint);
    }

    /**
     * Draws the whole image with the anchor deciding which point of it lands on (x, y) after
     * translation. A null image throws NullPointerException and an anchor lacking a horizontal or
     * vertical flag throws IllegalArgumentException.
     */
    public void drawImage(Image image, int x, int y, int anchor) {
        if (image == null) {
            throw new NullPointerException();
        }
        if (anchor == 0) {
            // Anchor 0 means top plus left (16 | 4), so (x, y) is the image's top-left corner.
            anchor = 20;
        }
        // 13 masks the horizontal flags (1, 4, 8) and 50 the vertical ones (2, 16, 32); at least
        // one of each is required.
        if ((anchor & 13) != 0 && (anchor & 50) != 0) {
            int ax = x + this.translateX;
            int ay = y + this.translateY;
            // A 40x30 image with anchor 1 | 32 at (100, 200) is drawn with its top-left at (80,
            // 170).
            if ((anchor & 8) != 0) {
                ax -= image.getWidth();
            } else if ((anchor & 1) != 0) {
                ax -= image.getWidth() / 2;
            }

            if ((anchor & 32) != 0) {
                ay -= image.getHeight();
            } else if ((anchor & 2) != 0) {
                ay -= image.getHeight() / 2;
            }

            // A partly transparent image borrows the paint alpha only for this draw, so the colour
            // alpha set by setColorAlpha survives.
            if (image.getAlpha() == 255) {
                this.canvas.drawBitmap(image.bitmap, ax, ay, this.paint);
            } else {
                int tmp = this.paint.getAlpha();
                this.paint.setAlpha(image.getAlpha());
                this.canvas.drawBitmap(image.bitmap, ax, ay, this.paint);
                this.paint.setAlpha(tmp);
            }

        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Stroke style is set on each call because the fill methods leave the shared paint in fill
     * style.
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.canvas.drawLine(this.translateX + x1, this.translateY + y1, this.translateX + x2, this.translateY + y2, this.paint);
    }

    /**
     * Outlines the box offset by the translation, using the shared paint's colour and 1-pixel
     * stroke width.
     */
    public void strokeRect(int x, int y, int width, int height) {
        int tx = x + this.translateX;
        int ty = y + this.translateY;
        this.paint.setStyle(Paint.Style.STROKE);
        this.canvas.drawRect(tx, ty, tx + width, ty + height, this.paint);
    }

    /**
     * Draws a source region of an image with one of the eight transforms, anchoring the
     * transformed box at (x_dest, y_dest). Unlike drawRotatedScaled, any invalid argument makes it
     * return silently without drawing.
     */
    public void drawRotated(Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        if (width > 0 && height > 0) {
            if (anchor == 0) {
                anchor = 20;
            }

            // Besides a non-null image and a valid anchor, the image must not be this canvas's own
            // bitmap.
            if (image != null && (this.bitmap == null || !this.bitmap.equals(image.bitmap)) && (anchor & 13) != 0 && (anchor & 50) != 0) {
                if (transform == 0 || transform == 5 || transform == 3 || transform == 6 || transform == 2 || transform == 7 || transform == 1 || transform == 4) {
                    if (x_src >= 0 && y_src >= 0 && x_src + width <= image.getWidth() && y_src + height <= image.getHeight()) {
                        x_dest += this.translateX;
                        y_dest += this.translateY;
                        // Transforms 4 to 7 turn the region a quarter turn, so a 30x20 region
                        // anchors as a 20x30 box.
                        int transformed_width = width;
                        int transformed_height = height;
                        // 旋转 90/270 时宽高互换
                        if (transform == 5 || transform == 6 || transform == 7 || transform == 4) {
                            transformed_width = height;
                            transformed_height = width;
                        }

                        if ((anchor & 8) != 0) {
                            x_dest -= transformed_width;
                        } else if ((anchor & 1) != 0) {
                            x_dest -= transformed_width / 2;
                        }

                        if ((anchor & 32) != 0) {
                            y_dest -= transformed_height;
                        } else if ((anchor & 2) != 0) {
                            y_dest -= transformed_height / 2;
                        }

                        // The source region is the same in both branches; only how the destination
                        // is placed differs.
                        this.srcRect.set(x_src, y_src, x_src + width, y_src + height);
                        if (transform == 0) {
                            // Transform 0 needs no matrix: the region is copied one to one into
                            // the anchored box.
                            this.dstRect.set(x_dest, y_dest, x_dest + width, y_dest + height);
                            if (image.getAlpha() == 255) {
                                this.canvas.drawBitmap(image.bitmap, this.srcRect, this.dstRect, this.paint);
                            } else {
                                int tmp = this.paint.getAlpha();
                                this.paint.setAlpha(image.getAlpha());
                                this.canvas.drawBitmap(image.bitmap, this.srcRect, this.dstRect, this.paint);
                                this.paint.setAlpha(tmp);
                            }
                        } else {
                            // Each matrix is built so points go through preTranslate first, then
                            // the rotation or mirror, then postTranslate. preTranslate centres the
                            // width x height destination (which sits at the origin) on (0, 0), the
                            // rotation or mirror turns it about that centre, and postTranslate
                            // moves the centre to the middle of the anchored box.
                            if (transform == 5) {
                                this.matrix.setRotate(90.0F);
                                this.matrix.preTranslate(-width / 2, -height / 2);
                                // Integer halving loses a pixel on odd sizes; the (size & 1) term
                                // adds it back on the axes the transform flips. With transform 3
                                // and width 31, the box spans -15..16, becomes -16..15 after
                                // rotating, and postTranslate by x_dest + 15 + 1 puts it at
                                // x_dest..x_dest + 31.
                                this.matrix.postTranslate(x_dest + transformed_width / 2 + (transformed_width & 1), y_dest + transformed_height / 2);
                            } else if (transform == 6) {
                                this.matrix.setRotate(270.0F);
                                this.matrix.preTranslate(-width / 2, -height / 2);
                                this.matrix.postTranslate(x_dest + transformed_width / 2, y_dest + transformed_height / 2 + (transformed_height & 1));
                            } else if (transform == 3) {
                                this.matrix.setRotate(180.0F);
                                this.matrix.preTranslate(-width / 2, -height / 2);
                                this.matrix.postTranslate(x_dest + transformed_width / 2 + (transformed_width & 1), y_dest + transformed_height / 2 + (transformed_height & 1));
                            } else if (transform == 2) {
                                this.matrix.setScale(-1.0F, 1.0F);
                                this.matrix.preTranslate(-width / 2, -height / 2);
                                this.matrix.postTranslate(x_dest + transformed_width / 2 + (transformed_width & 1), y_dest + transformed_height / 2);
                            } else if (transform == 7) {
                                // Because preRotate is applied to points before the mirror,
                                // transform 7 first turns the region 270 degrees and then flips it
                                // horizontally.
                                this.matrix.setScale(-1.0F, 1.0F);
                                this.matrix.preRotate(270.0F);
                                this.matrix.preTranslate(-width / 2, -height / 2);
                                this.matrix.postTranslate(x_dest + transformed_width / 2 + (transformed_width & 1), y_dest + transformed_height / 2 + (transformed_height & 1));
                            } else if (transform == 4) {
                                this.matrix.setScale(-1.0F, 1.0F);
                                this.matrix.preRotate(90.0F);
                                this.matrix.preTranslate(-width / 2, -height / 2);
                                this.matrix.postTranslate(x_dest + transformed_width / 2, y_dest + transformed_height / 2);
                            } else if (transform == 1) {
                                this.matrix.setScale(-1.0F, 1.0F);
                                this.matrix.preRotate(180.0F);
                                this.matrix.preTranslate(-width / 2, -height / 2);
                                this.matrix.postTranslate(x_dest + transformed_width / 2, y_dest + transformed_height / 2 + (transformed_height & 1));
                            }

                            // The destination sits at the origin because the matrix now supplies
                            // the whole placement.
                            this.dstRect.set(0, 0, width, height);
                            // setMatrix replaces the canvas matrix rather than combining with it,
                            // so the computed placement is absolute.
                            this.canvas.setMatrix(this.matrix);
                            if (image.getAlpha() == 255) {
                                this.canvas.drawBitmap(image.bitmap, this.srcRect, this.dstRect, this.paint);
                            } else {
                                int tmp = this.paint.getAlpha();
                                this.paint.setAlpha(image.getAlpha());
                                this.canvas.drawBitmap(image.bitmap, this.srcRect, this.dstRect, this.paint);
                                this.paint.setAlpha(tmp);
                            }

                            // Restores the untransformed matrix so later draws are not affected by
                            // this one.
                            this.canvas.setMatrix(this.baseMatrix);
                        }

                    }
                }
            }
        }
    }

    /**
     * Like drawRotated, but stretches the source region to transformed_width x transformed_height
     * (given before the quarter-turn swap) and throws IllegalArgumentException for a null image,
     * this canvas's own bitmap, a bad anchor, an unknown transform or a source region outside the
     * image.
     */
    public void drawRotatedScaled(Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int transformed_width, int transformed_height, int anchor) {
        if (anchor == 0) {
            anchor = 20;
        }

        if (image != null && (this.bitmap == null || !this.bitmap.equals(image.bitmap))) {
            if ((anchor & 13) != 0) {
                if ((anchor & 50) != 0 && (transform == 0 || transform == 5 || transform == 3 || transform == 6 || transform == 2 || transform == 7 || transform == 1 || transform == 4)) {
                    if (x_src >= 0 && y_src >= 0 && width > 0 && height > 0 && x_src + width <= image.getWidth() && y_src + height <= image.getHeight()) {
                        x_dest += this.translateX;
                        y_dest += this.translateY;
                        // A 16x16 region with target 32x48 and transform 5 anchors as a 48-wide,
                        // 32-high box on screen.
                        int transWidth = transformed_width;
                        int transHeight = transformed_height;
                        // 旋转 90/270 时宽高互换
                        if (transform == 5 || transform == 6 || transform == 7 || transform == 4) {
                            transWidth = transformed_height;
                            transHeight = transformed_width;
                        }

                        if ((anchor & 8) != 0) {
                            x_dest -= transWidth;
                        } else if ((anchor & 1) != 0) {
                            x_dest -= transWidth / 2;
                        }

                        if ((anchor & 32) != 0) {
                            y_dest -= transHeight;
                        } else if ((anchor & 2) != 0) {
                            y_dest -= transHeight / 2;
                        }

                        this.srcRect.set(x_src, y_src, x_src + width, y_src + height);
                        if (transform == 0) {
                            // With no transform the stretch comes from drawing the source
                            // rectangle into a destination of the target size.
                            this.dstRect.set(x_dest, y_dest, x_dest + transformed_width, y_dest + transformed_height);
                            if (image.getAlpha() == 255) {
                                this.canvas.drawBitmap(image.bitmap, this.srcRect, this.dstRect, this.paint);
                            } else {
                                int tmp = this.paint.getAlpha();
                                this.paint.setAlpha(image.getAlpha());
                                this.canvas.drawBitmap(image.bitmap, this.srcRect, this.dstRect, this.paint);
                                this.paint.setAlpha(tmp);
                            }
                        } else {
                            if (transform == 5) {
                                this.matrix.setRotate(90.0F);
                                // Centring uses the target size because the destination rectangle
                                // drawn under the matrix is the scaled one: for 32x48 with
                                // transform 5, the box spans -16..16 by -24..24, is 48 wide after
                                // rotating, and postTranslate adds 24 and 16 to place it.
                                this.matrix.preTranslate(-transformed_width / 2, -transformed_height / 2);
                                this.matrix.postTranslate(x_dest + transWidth / 2 + (transWidth & 1), y_dest + transHeight / 2);
                            } else if (transform == 6) {
                                this.matrix.setRotate(270.0F);
                                this.matrix.preTranslate(-transformed_width / 2, -transformed_height / 2);
                                this.matrix.postTranslate(x_dest + transWidth / 2, y_dest + transHeight / 2 + (transHeight & 1));
                            } else if (transform == 3) {
                                this.matrix.setRotate(180.0F);
                                this.matrix.preTranslate(-transformed_width / 2, -transformed_height / 2);
                                this.matrix.postTranslate(x_dest + transWidth / 2 + (transWidth & 1), y_dest + transHeight / 2 + (transHeight & 1));
                            } else if (transform == 2) {
                                this.matrix.setScale(-1.0F, 1.0F);
                                this.matrix.preTranslate(-transformed_width / 2, -transformed_height / 2);
                                this.matrix.postTranslate(x_dest + transWidth / 2 + (transWidth & 1), y_dest + transHeight / 2);
                            } else if (transform == 7) {
                                this.matrix.setScale(-1.0F, 1.0F);
                                this.matrix.preRotate(270.0F);
                                this.matrix.preTranslate(-transformed_width / 2, -transformed_height / 2);
                                this.matrix.postTranslate(x_dest + transWidth / 2 + (transWidth & 1), y_dest + transHeight / 2 + (transHeight & 1));
                            } else if (transform == 4) {
                                this.matrix.setScale(-1.0F, 1.0F);
                                this.matrix.preRotate(90.0F);
                                this.matrix.preTranslate(-transformed_width / 2, -transformed_height / 2);
                                this.matrix.postTranslate(x_dest + transWidth / 2, y_dest + transHeight / 2);
                            } else if (transform == 1) {
                                this.matrix.setScale(-1.0F, 1.0F);
                                this.matrix.preRotate(180.0F);
                                this.matrix.preTranslate(-transformed_width / 2, -transformed_height / 2);
                                this.matrix.postTranslate(x_dest + transWidth / 2, y_dest + transHeight / 2 + (transHeight & 1));
                            }

                            // Scaling happens here, from the source rectangle into the unrotated
                            // target size at the origin.
                            this.dstRect.set(0, 0, transformed_width, transformed_height);
                            this.canvas.setMatrix(this.matrix);
                            if (image.getAlpha() == 255) {
                                this.canvas.drawBitmap(image.bitmap, this.srcRect, this.dstRect, this.paint);
                            } else {
                                int tmp = this.paint.getAlpha();
                                this.paint.setAlpha(image.getAlpha());
                                this.canvas.drawBitmap(image.bitmap, this.srcRect, this.dstRect, this.paint);
                                this.paint.setAlpha(tmp);
                            }

                            this.canvas.setMatrix(this.baseMatrix);
                        }

                    } else {
                        throw new IllegalArgumentException();
                    }
                } else {
                    throw new IllegalArgumentException();
                }
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Draws one line of text with the anchor deciding which point of it lands on (x, y). A null
     * text throws NullPointerException; an anchor lacking a horizontal flag or a vertical or
     * baseline flag throws IllegalArgumentException.
     */
    public void drawText(String text, int x, int y, int anchor) {
        if (text == null) {
            throw new NullPointerException();
        } else {
            if (anchor == 0) {
                anchor = 20;
            }

            // 114 adds the baseline flag 64 to the vertical mask, so text, unlike images, may be
            // anchored on its baseline.
            if ((anchor & 13) != 0 && (anchor & 114) != 0) {
                int ax = x + this.translateX;
                // ascent() is negative, so the baseline moves down by it to put the top of the
                // text at y: ascent -20 with y 10 gives a baseline of 30.
                int ay = (int)(y + (this.translateY - this.paint.ascent()));
                if ((anchor & 8) != 0) {
                    // Right and centre anchors shift by the measured width; 50-pixel-wide text
                    // with anchor 1 at x 100 starts at x 75.
                    ax = (int)(ax - this.paint.measureText(text));
                } else if ((anchor & 1) != 0) {
                    ax = (int)(ax - this.paint.measureText(text) / 2.0F);
                }

                if ((anchor & 32) != 0) {
                    // The bottom anchor takes the text size back off the top-aligned baseline:
                    // ascent -20 and size 22 give y + 20 - 22.
                    ay = (int)(ay - this.paint.getTextSize());
                } else if ((anchor & 2) != 0) {
                    ay = (int)(ay - this.paint.getTextSize() / 2.0F);
                } else if ((anchor & 64) != 0) {
                    // y is the baseline itself.
                    ay = y + this.translateY;
                }

                this.paint.setStyle(Paint.Style.FILL);
                this.canvas.drawText(text, ax, ay, this.paint);
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Fills a pie slice inside the given box; angle handling matches strokeArc, with positive
     * values running counter-clockwise.
     */
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        int tx = x + this.translateX;
        int ty = y + this.translateY;
        this.arcRect.set(tx, ty, tx + width, ty + height);
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawArc(this.arcRect, -startAngle, -arcAngle, true, this.paint);
    }

    /**
     * Fills the box offset by the translation with the shared paint colour.
     */
    public void fillRect(int x, int y, int width, int height) {
        int tx = x + this.translateX;
        int ty = y + this.translateY;
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawRect(tx, ty, tx + width, ty + height, this.paint);
    }

    public int getAlpha() {
        return this.paint.getAlpha();
    }

    /**
     * Size comes straight from the stored clip, since translation does not change it.
     */
    public int getClipHeight() {
        return this.clipRect.height();
    }

    public int getClipWidth() {
        return this.clipRect.width();
    }

    /**
     * Returns the clip position in caller coordinates by removing the translation again.
     */
    public int getClipLeft() {
        return this.clipRect.left - this.translateX;
    }

    public int getClipTop() {
        return this.clipRect.top - this.translateY;
    }

    /**
     * Anti-aliasing smooths shape edges and text; bitmap filtering smooths images drawn through a
     * scaling or rotating matrix.
     */
    public void setSmooth(boolean smooth) {
        this.paint.setAntiAlias(smooth);
        this.paint.setFilterBitmap(smooth);
    }

    /**
     * Keeps at most one saved state so that each new clip replaces the previous one instead of
     * intersecting it: the first call saves, and later calls restore to the unclipped state and
     * save again. After setClip(0, 0, 100, 100) and then setClip(50, 50, 100, 100), the clip is
     * 50..150, not 50..100.
     */
    public void setClip(int x, int y, int width, int height) {
        if (this.canvas.getSaveCount() > 1) {
            this.canvas.restore();
        }

        if (this.canvas.getSaveCount() <= 1) {
            this.canvas.save();
        }

        int tx = x + this.translateX;
        int ty = y + this.translateY;
        this.srcRect.set(tx, ty, width + tx, height + ty);
        this.canvas.clipRect(this.srcRect);
        // Reads back the effective clip, already cut to the bitmap: setClip(-10, -10, 50, 50)
        // yields left 0 and width 40.
        this.clipRect = this.canvas.getClipBounds();
    }

    /**
     * Takes only the low 24 bits as red, green and blue; Color.rgb makes the colour opaque, so
     * this also resets any alpha from setColorAlpha. For example, 0x80FF8000 becomes opaque (255,
     * 128, 0).
     */
    public void setColor(int rgb) {
        this.paint.setColor(Color.rgb(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255));
    }

    public void setColorAlpha(int rgb, int alpha) {
        this.paint.setColor(Color.rgb(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255));
        // Only the low 8 bits are kept, so 0x1FF gives alpha 255.
        this.paint.setAlpha(alpha &255);
    }

    /**
     * Switches the shared paint to a text style while keeping the current colour (alpha included),
     * stroke width and style; null means the default style.
     */
    public void setTextStyle(TextStyle newTextStyle) {
        if (newTextStyle == null) {
            newTextStyle = TextStyle.getDefault();
        }

        // A fresh style is built from the given one's face, style and size, so the caller's own
        // paint is never modified.
        this.textStyle = TextStyle.create(newTextStyle.getFace(), newTextStyle.getStyle(), newTextStyle.getSize());
        this.textStyle.paint.setColor(this.paint.getColor());
        this.textStyle.paint.setStrokeWidth(this.paint.getStrokeWidth());
        this.textStyle.paint.setStyle(this.paint.getStyle());
        // Paint.set replaces every setting of the shared paint, including its smoothing flags.
        this.paint.set(this.textStyle.paint);
        // Smoothing is turned back on after the copy, even if setSmooth(false) had been called
        // earlier.
        this.setSmooth(true);
    }

}
