/*
 * Robolectric tests of QueueFile, a file of numbered byte records opened by path with a create
 * flag. ShadowStatFs registers free blocks for the record directory, since add checks free space.
 * Each test then drives open, add, read, replace and close, and checks both the returned values
 * and the file on disk.
 */
package com.a.a.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class QueueFileTest {
	private File dir;
	private String path;

	@Before
	public void setUp() {
		dir = RuntimeEnvironment.getApplication().getFilesDir();
		path = new File(dir, "records/queue.dat").getPath();
		ShadowStatFs.registerStats(new File(dir, "records"), 100, 100, 100);
	}

	@Test
	public void recordsSurviveReopening() throws Exception {
		QueueFile queue = QueueFile.open(path, true);
		// Records are numbered from 1; this call stores bytes 1, 2 and 3, taken from offset 1 of
		// the array.
		assertEquals(1, queue.add(new byte[] {9, 1, 2, 3}, 1, 3));
		assertEquals(2, queue.add(new byte[0], 0, 0));
		queue.replace(2, new byte[] {7}, 0, 1);
		// The expected length is 12 + 11 + 9 = 32: the 3-byte record takes 11 bytes and the 1-byte
		// replacement takes 9. That is 8 bytes of overhead each on top of 12 fixed bytes.
		assertEquals(12 + 11 + 9, queue.fileLength());
		queue.close();
		assertEquals(32, new File(path).length());

		QueueFile reopened = QueueFile.open(path, false);
		assertEquals(2, reopened.size());
		assertArrayEquals(new byte[] {1, 2, 3}, reopened.read(1));
		assertArrayEquals(new byte[] {7}, reopened.read(2));
		reopened.add(new byte[0], 0, 0);
		// An empty record reads back as null, not as an empty array.
		assertNull(reopened.read(3));
		reopened.close();

		QueueFile.deleteFile(path);
		assertThrows(QueueFileNotFoundException.class, () -> QueueFile.deleteFile(path));
		// Without the create flag, a missing file is refused.
		assertThrows(QueueFileNotFoundException.class, () -> QueueFile.open(path, false));

		ShadowStatFs.registerStats(new File(""), 100, 100, 100);
		// A bare relative name resolves against the working directory, whose free space was just
		// registered.
		QueueFile here = QueueFile.open("queue-test.dat", true);
		try {
			assertEquals(1, here.add(new byte[] {5}, 0, 1));
			// A second handle on the same file sees the record the first one added.
			assertEquals(1, QueueFile.open("queue-test.dat", false).size());
		} finally {
			new File("queue-test.dat").delete();
		}
	}

	@Test
	public void errorsOfAClosedOrMisusedQueue() throws Exception {
		QueueFile queue = QueueFile.open(path, true);
		assertEquals(0, queue.size());
		assertThrows(QueueInvalidPositionException.class, () -> queue.read(1));
		queue.add(new byte[] {1}, 0, 1);
		// Positions are 1-based, so 0 is invalid even with one record present.
		assertThrows(QueueInvalidPositionException.class, () -> queue.read(0));
		assertThrows(QueueInvalidPositionException.class, () -> queue.replace(2, new byte[] {1}, 0, 1));
		assertThrows(NullPointerException.class, () -> queue.replace(1, new byte[0], 0, 0));
		// Offset 1 with length 1 reaches past the end of a one-byte array.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> queue.replace(1, new byte[] {1}, 1, 1));
		queue.close();
		// A second close throws, like any other call on a closed queue.
		assertThrows(QueueClosedException.class, queue::close);
		assertThrows(QueueClosedException.class, queue::size);
		assertThrows(QueueClosedException.class, () -> queue.add(new byte[] {1}, 0, 1));
	}

	@Test
	public void aFullVolumeOrBrokenFileIsRefused() throws Exception {
		ShadowStatFs.registerStats(new File(dir, "records"), 100, 0, 0);
		QueueFile queue = QueueFile.open(path, true);
		// With zero free blocks the open still succeeds; it is the add that is refused.
		assertThrows(QueueFullException.class, () -> queue.add(new byte[] {1}, 0, 1));

		File broken = new File(dir, "broken.dat");
		java.nio.file.Files.write(broken.toPath(), new byte[] {1, 2, 3});
		// A three-byte file that QueueFile never wrote is rejected on open.
		assertThrows(QueueException.class, () -> QueueFile.open(broken.getPath(), false));
	}
}
