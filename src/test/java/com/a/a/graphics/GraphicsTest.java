/*
 * Robolectric tests, with native graphics so that pixels are real, of the Image, BitmapCanvas and
 * TextStyle drawing layer. Each test builds small images with the image helper, draws with a given
 * anchor or transform, and checks exact pixels read back through px; untouched pixels of a new
 * image read as opaque black (K). As the tests use them, anchor bits 4, 1 and 8 mean left, centre
 * and right, and 16, 2 and 32 mean top, centre and bottom. Bit 64 is the baseline, and 0 acts as
 * top-left.
 */
package com.a.a.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	private static final int R = 0xFFFF0000, G = 0xFF00FF00, B = 0xFF0000FF, W = 0xFFFFFFFF, K = 0xFF000000;

	private static Image image(int width, int height, int... colors) {
		Image image = Image.createEmpty(width, height);
		BitmapCanvas canvas = image.toCanvas();
		for (int i = 0; i < colors.length; i++) {
			canvas.setColor(colors[i]);
			// Colours fill row-major, one pixel each: index i lands at (i % width, i / width), so
			// in a 3-wide image index 4 is (1, 1).
			canvas.fillRect(i % width, i / width, 1, 1);
		}
		return image;
	}

	private static int px(Image image, int x, int y) {
		return image.getBitmap().getPixel(x, y);
	}

	@Test
	public void offscreenImageIsDrawnAndDecoded() {
		Image image = Image.createEmpty(20, 10);
		BitmapCanvas canvas = image.toCanvas();
		// A 24-bit colour is drawn fully opaque, which is why the blue fill reads back as B.
		canvas.setColor(0x0000FF);
		canvas.fillRect(0, 0, 20, 10);
		canvas.setColor(0xFF0000);
		canvas.drawLine(0, 5, 19, 5);
		canvas.strokeRect(10, 0, 5, 3);
		canvas.fillArc(0, 0, 8, 8, 0, 360);
		// (19, 9) lies off the line at y 5, off the small rectangle at the top and outside the 8x8
		// arc, so it keeps the fill.
		assertEquals(B, px(image, 19, 9));
		assertNotEquals(B, px(image, 17, 5));
		// (4, 2) lies 2 pixels above the centre (4, 4) of the circle of radius 4, so it is filled
		// red.
		assertEquals(R, px(image, 4, 2));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] bytes = png.toByteArray();
		Image decoded = Image.fromBytes(bytes, 0, bytes.length);
		assertEquals(20, decoded.getWidth());
		assertEquals(B, px(decoded, 19, 9));
		assertEquals(10, Image.fromStream(new ByteArrayInputStream(bytes)).getHeight());
		// A decoded image refuses to give a canvas.
		assertThrows(IllegalStateException.class, decoded::toCanvas);
		assertThrows(IllegalArgumentException.class, () -> Image.fromBytes(new byte[] {1, 2, 3}, 0, 3));
		assertThrows(IllegalArgumentException.class, () -> Image.fromStream(new ByteArrayInputStream(new byte[] {1, 2, 3})));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> Image.fromBytes(bytes, 0, bytes.length + 1));
		assertThrows(IllegalArgumentException.class, () -> Image.createEmpty(0, 1));
	}

	@Test
	public void imageIsPlacedByItsAnchorAndAlpha() {
		Image target = image(10, 10);
		BitmapCanvas canvas = target.toCanvas();
		Image blue = image(2, 2, B, B, B, B);
		// With a right-bottom anchor at (6, 6), the 2x2 image covers x and y 4..5 and leaves (6,
		// 6) black.
		canvas.drawImage(blue, 6, 6, 8 | 32);
		assertEquals(B, px(target, 4, 4));
		assertEquals(B, px(target, 5, 5));
		assertEquals(K, px(target, 6, 6));
		// Centred at (1, 8), the image covers x 0..1 and y 7..8.
		canvas.drawImage(blue, 1, 8, 1 | 2);
		assertEquals(B, px(target, 0, 7));
		canvas.drawImage(blue, 8, 0, 0);
		assertEquals(B, px(target, 8, 0));

		Image red = image(1, 1, R);
		red.setAlpha(0);
		canvas.setColorAlpha(0xFFFFFF, 200);
		// A fully transparent image leaves the target as it was, even with the canvas alpha at
		// 200.
		canvas.drawImage(red, 8, 0, 20);
		assertEquals(B, px(target, 8, 0));
		assertEquals(200, canvas.getAlpha());
		assertThrows(IllegalArgumentException.class, () -> canvas.drawImage(blue, 0, 0, 64));
		assertThrows(NullPointerException.class, () -> canvas.drawImage(null, 0, 0, 20));
	}

	@Test
	public void regionIsCopiedWithinTheCanvas() {
		Image image = image(4, 2, R, G, K, K, K, K, K, K);
		BitmapCanvas canvas = image.toCanvas();
		// The 2x1 region at the origin, anchored right-bottom at (4, 2), lands on (2..3, 1).
		canvas.drawRegion(0, 0, 2, 1, 4, 2, 8 | 32);
		assertArrayEquals(new int[] {R, G}, new int[] {px(image, 2, 1), px(image, 3, 1)});
		assertThrows(IllegalArgumentException.class, () -> canvas.drawRegion(3, 0, 2, 1, 0, 0, 20));
		canvas.release();
		assertThrows(IllegalStateException.class, () -> canvas.drawRegion(0, 0, 1, 1, 0, 0, 20));
	}

	@Test
	public void eachTransformTurnsTheRegion() {
		// Source TL R, TR G, BL B, BR W; expected TL TR BL BR after each transform.
		int[][] expected = {
			{R, G, B, W}, {B, W, R, G}, {G, R, W, B}, {W, B, G, R},
			{R, B, G, W}, {B, R, W, G}, {G, W, R, B}, {W, G, B, R}};
		// The source holds R G K over B W K, so its 2x2 region at the origin is R G over B W. The
		// table can be checked by hand from there: transform 5 turns it clockwise into B R over W
		// G.
		Image source = image(3, 2, R, G, K, B, W, K);
		Image square = image(2, 2, R, G, B, W);
		for (int transform = 0; transform < 8; transform++) {
			Image target = image(4, 4);
			// Anchored right-bottom at (3, 3), the 2x2 result covers (1..2, 1..2), the four pixels
			// the assertion reads.
			target.toCanvas().drawRotated(source, 0, 0, 2, 2, transform, 3, 3, 8 | 32);
			assertArrayEquals("transform " + transform, expected[transform],
					new int[] {px(target, 1, 1), px(target, 2, 1), px(target, 1, 2), px(target, 2, 2)});
			Image scaled = image(4, 4);
			// Scaled from 2x2 to 4x4 at the origin, each source pixel becomes a 2x2 block, so the
			// four corners carry the four transformed colours.
			scaled.toCanvas().drawRotatedScaled(square, 0, 0, 2, 2, transform, 0, 0, 4, 4, 20);
			assertArrayEquals("scaled " + transform, expected[transform],
					new int[] {px(scaled, 0, 0), px(scaled, 3, 0), px(scaled, 0, 3), px(scaled, 3, 3)});
		}
		// A 3x2 region under a 90 degree turn is 2 wide and 3 high, anchored by that size.
		Image target = image(4, 4);
		// Transform 5 turns R G K over B W K into the rows B R, W G and K K. Centred horizontally
		// at x 2 with the top at 0, they cover x 1..2 and y 0..2.
		target.toCanvas().drawRotated(source, 0, 0, 3, 2, 5, 2, 0, 1 | 16);
		assertArrayEquals(new int[] {B, R, G, K}, new int[] {px(target, 1, 0), px(target, 2, 0), px(target, 2, 1), px(target, 2, 2)});
	}

	@Test
	public void badRotationsDrawNothingOrThrow() {
		Image source = image(2, 2, R, R, R, R);
		Image target = image(2, 2);
		BitmapCanvas canvas = target.toCanvas();
		// Transform 8 is out of range.
		canvas.drawRotated(source, 0, 0, 2, 2, 8, 0, 0, 20);
		// x 1 plus width 2 passes the edge of the 2-wide source.
		canvas.drawRotated(source, 1, 0, 2, 2, 0, 0, 0, 20);
		// This draws an image onto itself.
		canvas.drawRotated(target, 0, 0, 2, 2, 0, 0, 0, 20);
		// All three calls returned quietly without drawing, while drawRotatedScaled below throws
		// for the same three cases.
		assertEquals(K, px(target, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> canvas.drawRotatedScaled(source, 0, 0, 2, 2, 8, 0, 0, 2, 2, 20));
		assertThrows(IllegalArgumentException.class, () -> canvas.drawRotatedScaled(source, 0, 0, 3, 2, 0, 0, 0, 2, 2, 20));
		assertThrows(IllegalArgumentException.class, () -> canvas.drawRotatedScaled(target, 0, 0, 2, 2, 0, 0, 0, 2, 2, 20));
	}

	@Test
	public void clipReplacesAndColourResetsAlpha() {
		Image image = image(4, 4);
		BitmapCanvas canvas = image.toCanvas();
		canvas.setClip(0, 0, 2, 2);
		canvas.setClip(2, 2, 4, 4);
		// The second clip replaces the first instead of intersecting it, which would have left it
		// empty. It is then cut to the 4x4 image, so 4 by 4 from (2, 2) becomes 2 by 2.
		assertArrayEquals(new int[] {2, 2, 2, 2}, new int[] {canvas.getClipLeft(), canvas.getClipTop(), canvas.getClipWidth(), canvas.getClipHeight()});
		canvas.setColor(0xFFFFFF);
		canvas.fillRect(0, 0, 4, 4);
		assertEquals(W, px(image, 3, 3));
		assertEquals(K, px(image, 1, 1));

		canvas.setColorAlpha(0xFF0000, 300);
		// Only the low byte of 300 is kept: 300 - 256 = 44.
		assertEquals(44, canvas.getAlpha());
		canvas.setColor(0x80FF0000);
		// setColor resets the alpha to 255 and ignores the colour's own high byte 0x80.
		assertEquals(255, canvas.getAlpha());
	}

	@Test
	public void textIsMeasuredAndAnchored() {
		TextStyle style = TextStyle.create(64, 1, 16);
		// The test fixes 32 as the size these arguments give; each call below changes one argument
		// and is refused.
		assertEquals(32, style.getTextSize());
		assertTrue(style.measureText("WWW") > style.measureText("W"));
		assertThrows(IllegalArgumentException.class, () -> TextStyle.create(1, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> TextStyle.create(0, 8, 0));
		assertThrows(IllegalArgumentException.class, () -> TextStyle.create(0, 0, 4));

		Image image = image(80, 80);
		BitmapCanvas canvas = image.toCanvas();
		canvas.setColor(0xFFFFFF);
		canvas.setTextStyle(style);
		canvas.drawText("HH", 2, 40, 4 | 64);
		assertTrue(inked(image, 0, 80, 20, 40));
		// With a left-baseline anchor at (2, 40), the glyphs sit above y 40, and nothing is inked
		// from row 41 down.
		assertFalse(inked(image, 0, 80, 41, 80));
		canvas.drawText("HH", 78, 0, 8 | 16);
		// With a right-top anchor at (78, 0), the text ends at x 78 and hangs below y 0, inside
		// the top-right quarter.
		assertTrue(inked(image, 40, 80, 0, 20));
		// A baseline bit alone, without a horizontal anchor bit, is refused.
		assertThrows(IllegalArgumentException.class, () -> canvas.drawText("H", 0, 0, 64));
	}

	private static boolean inked(Image image, int x0, int x1, int y0, int y1) {
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				// Any pixel other than opaque black counts as ink within the half-open box x0..x1,
				// y0..y1.
				if (px(image, x, y) != K) return true;
			}
		}
		return false;
	}
}
