package com.a.a.graphics;

import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * A persistent list of binary elements kept in a single file. File i/o takes place in open()
 * and on every add() or replace(). Is bounded in size only by the free space of the device.
 * The file holds a little-endian header (timestamp, version) followed by the elements.
 */
public class QueueFile {
	private String path;
	
	// File representation
	private long lastModified;
	private int version;
	
	// Element vector (memory)
	private Vector<Element> elements;
	private boolean open;

	/**
	 * Element class
	 */
	private static class Element {
		// Serialized content
		private int declaredLength = 0;
		private int tag = 0;
		private byte[] data = null;															// Element content
		
		// Create new element
		Element(byte[] d, int offset, int length) {
			if (length>0) {
				data = new byte[length];
				System.arraycopy(d, offset, data, 0, length);								// Copy subrange
			} else {
				data = null;
			}
			// Elements built from add() or replace() store their length as the tag.
			tag = length;
			declaredLength = length;
		}
		
		// Single serialized data array
		Element(byte[] d, int offset, int tag, int length) {
			if (length>0) {
				data = new byte[length];
				System.arraycopy(d, offset, data, 0, length);								// Copy subrange
			} else {
				data = null;
			}
			this.tag = tag;
			declaredLength = length;
		}
		
		// Serialized size: two 4-byte header fields plus content
		private int serializedSize() {
			int l = 0; byte[] temp = data;
			// Example: 10 content bytes serialize to 18; an empty element to 8.
			if (temp!=null) l = temp.length; l+=(4+4);
			return l;
		}
		
		// Serialize (little-endian header, then content)
		private byte[] serialize() {
			int l = 0; byte[] temp = data, bt;
			if (temp!=null) l = temp.length;
			int ft = tag, fd = declaredLength;
			
			// Layout: declaredLength in bytes 0-3, tag in 4-7, both little-endian, then content.
			bt = new byte[l+(4+4)];
			bt[0] = (byte) ((fd & 0xFF) >> 0);
			bt[1] = (byte) (((fd >> 8) & 0xFF) >> 0);
			bt[2] = (byte) (((fd >> 16) & 0xFF) >> 0);
			bt[3] = (byte) (((fd >> 24) & 0xFF) >> 0);
			bt[4] = (byte) ((ft & 0xFF) >> 0);
			bt[5] = (byte) (((ft >> 8) & 0xFF) >> 0);
			bt[6] = (byte) (((ft >> 16) & 0xFF) >> 0);
			bt[7] = (byte) (((ft >> 24) & 0xFF) >> 0);
			if (temp!=null) System.arraycopy(temp, 0, bt, (4+4), temp.length);
			return bt;
		}
	}
	
	/**
	 * Throws when the file is missing; the result of delete() is ignored, so a failed delete is
	 * silent.
	 */
	public static void deleteFile(String path) throws QueueFileNotFoundException {
		File file = new File(path);
		if (!file.exists()) throw new QueueFileNotFoundException();
		file.delete();
	}
	
	private long availableSpace(String path) {
		// A name without '/' lies in the working directory, as persist() writes it.
		File file = new File(path).getAbsoluteFile().getParentFile();
		
		StatFs stat = new StatFs(file.getPath());
		
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Block size and count are multiplied as long, so large volumes do not overflow int.
		return blockSize * availableBlocks;
	}
	
	/**
	 * Opens an existing queue file; if it does not exist and create is true, starts an empty queue
	 */
	public static QueueFile open(String path, boolean create) throws QueueException {
		QueueFile qNew;
		try {
			// available() is taken as the whole file length, and the file is read in one call.
			FileInputStream is = new FileInputStream(path);
			int length = is.available();
	        byte[] buffer = new byte[length];
	        is.read(buffer);
	        is.close();
	        
			// Create return structure
			qNew = new QueueFile();
			qNew.path = path;
			qNew.open = true;
			qNew.elements = new Vector<>(1);
	        
	        // Header
			int c = 0;
	        // The header is an 8-byte little-endian timestamp in bytes 0-7, then a 4-byte version
	        // in 8-11. A file shorter than 12 bytes fails here and is reported as QueueException.
	        qNew.lastModified = (((long) buffer[c]&0xff) <<  0) |			// Timestamp
	        					(((long) buffer[c+1]&0xff) <<  8) |
	        					(((long) buffer[c+2]&0xff) << 16) |
	        					(((long) buffer[c+3]&0xff) << 24) |
	        					(((long) buffer[c+4]&0xff) << 32) |
	        					(((long) buffer[c+5]&0xff) << 40) |
	        					(((long) buffer[c+6]&0xff) << 48) |
	        					(((long) buffer[c+7]&0xff) << 56);
	        
	        qNew.version = (((int) buffer[8]&0xff) <<  0) |
	        		((int) buffer[9]&0xff) <<  8 |
	        		((int) buffer[10]&0xff) << 16 |
	        		((int) buffer[11]&0xff) << 24;

	        // Elements
	        c = 12;
	        // Each record is a 4-byte length, a 4-byte tag, then length content bytes. This is the
	        // same order serialize() writes.
	        while (c<length) {
	        	int l, t;
	        	l = (((int) buffer[c]&0xff) <<  0) |
	        		((int) buffer[c+1]&0xff) <<  8 |
	        		((int) buffer[c+2]&0xff) << 16 |
	        		((int) buffer[c+3]&0xff) << 24; c+=4;
	        	t = (((int) buffer[c]&0xff) <<  0) |
		        		((int) buffer[c+1]&0xff) <<  8 |
		        		((int) buffer[c+2]&0xff) << 16 |
		        		((int) buffer[c+3]&0xff) << 24; c+=4;
		        	
				// Content is copied, so the read buffer is not kept. A length of zero gives an
				// element with null data.
				Element eNew = new Element(buffer, c, t, l); c+=l;				// Parse element and copy content
			    qNew.elements.addElement(eNew);
	        }
		} catch (FileNotFoundException e) {
			// A new queue has null elements and no file until the first add() or replace().
			if (!create) throw new QueueFileNotFoundException();
			// Create return structure
			qNew = new QueueFile();
			qNew.path = path;
			qNew.open = true;
		} catch (Exception e) {
			throw new QueueException();
		}
		return qNew;
	}
	
	/**
	 * Persist memory to file
	 */
	private void persist() throws QueueException {
		int fileLength = 0;
		try {
			fileLength = fileLength();
		} catch (Exception e) { }
		
		long availableSpace = availableSpace(path);
		// Compares the full file size, not the growth, against free space.
		if (fileLength>availableSpace) throw new QueueFullException();
		
		byte[] buffer = new byte[fileLength];
		int a = 0;
		// n << 3 gives shifts 0, 8, ..., 56: little-endian, matching open().
		for(int n=0 ; n<8 ; n++,a++) buffer[a] = (byte) ((lastModified >> (n << 3)) & 0xFF);
		for(int n=0 ; n<4 ; n++,a++) buffer[a] = (byte) ((version >> (n << 3)) & 0xFF);
		if (elements!=null) {
			for(int n=0 ; n<elements.size() ; n++) {
				System.arraycopy(elements.elementAt(n).serialize(), 0, buffer, a, elements.elementAt(n).serializedSize());
				a+=elements.elementAt(n).serializedSize();
			}
		}
		
		String filePath = null, filename = null;
		if (path.lastIndexOf('/')>0) {
			filePath = path.substring(0, path.lastIndexOf('/'));
			filename = path.substring(path.lastIndexOf('/') + 1);
			File dir = new File(filePath);
			if(!dir.exists()) dir.mkdirs();
		} else {
			// A null parent keeps the name as open() reads it, relative to the working directory.
			filePath = null;
			filename = path;
		}
		File file = new File(filePath, filename);
		try {
			if (!file.exists()) file.createNewFile();
			try (FileOutputStream os = new FileOutputStream(file)) {
				os.write(buffer);
				os.flush();
			}
		} catch (Exception e) {
			throw new QueueException();
		}
	}
	
	/**
	 * Append to queue and persist; returns the new element count
	 */
	public int add(byte[] data, int offset, int length) {
		try {
			if (!open) throw new QueueClosedException();
			if (elements==null) elements = new Vector<>(1);
			elements.addElement(new Element(data, offset, length));			// Copy
			// Timestamp and version change before persist(). If persist() fails, memory keeps the
			// new element while the file does not.
			lastModified = System.currentTimeMillis();
			version++;
			
			persist();
			return elements.size();
		} catch (Throwable e) {
			// Lets the checked QueueException leave a method that declares no throws.
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Close file
	 */
	public void close() throws QueueClosedException {
		if (!open) throw new QueueClosedException();
		// After close, every call, including another close(), throws QueueClosedException.
		if (elements!=null) elements.clear();
		elements = null;
		open = false;
		path = null;
		lastModified = 0L;
		version = 0;
	}
	
	/**
	 * Number of elements in the queue
	 */
	public int size() throws QueueClosedException {
		if (!open) throw new QueueClosedException();
		return	(elements==null) ? 0 : elements.size();
	}
	
	/**
	 * Returns a copy of the element at a 1-based position
	 */
	public byte[] read(int position) throws QueueInvalidPositionException, QueueClosedException {
		if (!open) throw new QueueClosedException();
		// Positions are 1-based; only 1..size() are valid.
		if ((position<=0) || ((position-1)>=((elements==null) ? 0 : elements.size()))) throw new QueueInvalidPositionException();
		Element temp = elements.elementAt(position-1);					// Zero based
		byte[] data = null;
		// An empty element reads as null, not as a zero-length array.
		if (temp.data != null) {
			data = new byte[temp.data.length];
			System.arraycopy(temp.data, 0, data, 0, temp.data.length);	// Copy
		}
		return data;
	}

	/**
	 * Size in bytes of the serialized queue
	 */
	public int fileLength() throws QueueClosedException {
		if (!open)  throw new QueueClosedException();
		// 8-byte timestamp plus 4-byte version. Example: elements of 10 and 0 bytes give 12 + 18 +
		// 8 = 38.
		int l = (4+8);													// Header size
		if (elements!=null) for(int i=0 ; i<elements.size() ; i++) l += elements.elementAt(i).serializedSize();
		return l;
	}
	
	public void replace(int position, byte[] data, int offset, int length) {
		try {
			if (!open) throw new QueueClosedException();
			if ((position<=0) || ((position-1)>=((elements==null) ? 0 : elements.size()))) throw new QueueInvalidPositionException();
			position -= 1;																// Zero based
			// throw null raises NullPointerException. Unlike add(), replace rejects empty content.
			if ((data == null) || (length <= 0)) throw null;
			if ((offset < 0) || ((offset + length) > data.length)) throw new ArrayIndexOutOfBoundsException();

			elements.setElementAt(new Element(data, offset, length), position);
			lastModified = System.currentTimeMillis();
			version++;
			
			persist();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so no ClassCastException occurs and the original throwable
		// propagates.
		throw (T) thrown;
	}
}
