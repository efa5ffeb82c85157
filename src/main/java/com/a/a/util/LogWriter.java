package com.a.a.util;

import android.util.Log;

import java.io.Writer;

/**
 * A {@link Writer} that writes text to the debug log.
 *
 * <p>Text is logged line by line: each line goes to the log when a newline is written, and any
 * pending text on each call to {@link #flush()} or {@link #close}.
 */
public class LogWriter extends Writer
{
  /**
   * Creates a new LogWriter that will write to the debug log with the specified tag.
   */
  public LogWriter (String tag)
  {
    _tag = tag;
    _buf = new StringBuilder(128);
  }

  @Override
  public void close ()
  {
    // Close only flushes pending text; the writer stays usable afterwards.
    flushLine();
  }

  @Override
  public void flush ()
  {
    flushLine();
  }

  @Override
  public void write (char[] cbuf, int off, int len)
  {
    for (int ii = 0; ii < len; ii++) {
      char c = cbuf[off + ii];
      // The newline itself is not logged. Blank lines are dropped, since flushLine skips an empty
      // buffer.
      if (c == '\n') {
        flushLine();
      } else {
        _buf.append(c);
      }
    }
  }

  private void flushLine ()
  {
    if (_buf.length() > 0) {
      Log.d(_tag, _buf.toString());
      _buf.delete(0, _buf.length());
    }
  }

  private final String _tag;
  private StringBuilder _buf;
}
