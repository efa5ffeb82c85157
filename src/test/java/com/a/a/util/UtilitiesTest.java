/*
 * Robolectric tests of small helpers: object pools, value and identity helpers, a Writer that logs
 * lines, and wrappers over Android drawables, bundles, locale and background tasks. Each test
 * calls a helper directly and asserts on the returned values, the captured logs or the objects
 * handed back.
 */
package com.a.a.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.util.LayoutDirection;

import com.a.a.drawable.DrawableUtils;
import com.app.lib.compat.BundleBinders;
import com.app.lib.util.AsyncStringTask;
import com.app.lib.util.LocaleHelper;

import game.syronor.MainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintWriter;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Test
	public void poolsHandBackTheLastReleasedFirst() {
		// With capacity 2, the pool holds at most two released objects.
		Pool<String> pool = new SynchronizedPool<String>(2);
		String a = "a", b = "b";
		assertNull(pool.acquire());
		assertTrue(pool.release(a));
		// Releasing an object the pool already holds throws.
		assertThrows(IllegalStateException.class, () -> pool.release(a));
		assertTrue(pool.release(b));
		// A full pool refuses a third object by returning false rather than throwing.
		assertFalse(pool.release("c"));
		assertSame(b, pool.acquire());
		// Acquire hands back the last released object first, b before a.
		assertSame(a, pool.acquire());
		assertNull(pool.acquire());
		assertThrows(IllegalArgumentException.class, () -> new SimplePool<String>(0));
	}

	@Test
	public void valueHelpers() {
		assertEquals(new Pair<String, Integer>("x", 1), new Pair<String, Integer>("x", 1));
		assertNotEquals(new Pair<String, Integer>("x", 1), new Pair<String, Integer>("x", 2));
		// A pair whose two halves are equal hashes to 0.
		assertEquals(0, new Pair<String, String>("x", "x").hashCode());
		assertTrue(ObjectHelper.equal(null, null));
		// hashAll depends on the order of its arguments.
		assertNotEquals(ObjectHelper.hashAll("a", "b"), ObjectHelper.hashAll("b", "a"));
		assertSame("v", Preconditions.requireNonNull("v"));
		assertEquals("missing", assertThrows(NullPointerException.class,
				() -> Preconditions.requireNonNullWithMessage(null, "missing")).getMessage());

		Object anonymous = new Object() { };
		StringBuilder out = new StringBuilder();
		IdentityDumper.appendIdentity(anonymous, out);
		IdentityDumper.appendIdentity(null, out);
		// The identity is the class name without its package, an opening brace and the identity
		// hash in hex; a null appends "null".
		assertEquals("UtilitiesTest$1{" + Integer.toHexString(System.identityHashCode(anonymous)) + "null", out.toString());
	}

	@Test
	public void logWriterLogsWholeLines() {
		ShadowLog.clear();
		PrintWriter writer = new PrintWriter(new LogWriter("tag"));
		writer.print("one\n\ntwo");
		writer.flush();
		// The empty line between one and two is dropped, and flush emits the trailing two even
		// though it has no newline.
		assertEquals(2, ShadowLog.getLogsForTag("tag").size());
		assertEquals("one", ShadowLog.getLogsForTag("tag").get(0).msg);
		assertEquals("two", ShadowLog.getLogsForTag("tag").get(1).msg);
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void androidHelpers() throws Exception {
		BitmapDrawable drawable = new BitmapDrawable(null, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		drawable.setAutoMirrored(true);
		assertTrue(DrawableUtils.isAutoMirrored(drawable));
		DrawableUtils.setLayoutDirection(drawable, LayoutDirection.RTL);
		assertEquals(LayoutDirection.RTL, drawable.getLayoutDirection());

		Bundle bundle = new Bundle();
		Binder binder = new Binder();
		BundleBinders.putBinder(bundle, "k", binder);
		// The binder comes back as the same object.
		assertSame(binder, BundleBinders.getBinder(bundle, "k"));

		Activity activity = Robolectric.setupActivity(Activity.class);
		assertEquals(Locale.JAPAN, LocaleHelper.getLocale(activity));

		final String[] delivered = new String[2];
		new AsyncStringTask(activity) {
			@Override
			protected String doInBackground() {
				delivered[0] = Thread.currentThread().getName();
				return "done";
			}

			@Override
			protected void onPostExecute(String result) {
				delivered[1] = result;
			}
		}.execute2();
		// MainLooper.runUntil drives the main looper until onPostExecute has stored the result;
		// the thread-name check shows doInBackground ran off the test thread.
		MainLooper.runUntil(() -> delivered[1] != null);
		assertEquals("done", delivered[1]);
		assertNotEquals(Thread.currentThread().getName(), delivered[0]);
	}
}
