package com.dorviza.webcenter.src.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Replaces every occurrence of from with to in the written stream. A match may span several write
 * calls, so a partial match is held back until it completes, fails, or flush or close is called.
 */
public class StringReplacementFilterWriter extends FilterWriter {

	private char[] from;
	private char[] to;
	// This is a state machine with as many states as the length of from + 1
	// state 0 means that the head prefix of from hasn't been matched, even partially
	// state i with 0<i<from.length+1 means that the first i chars of from have been partially matched
	private int charsmatch = 0;

	/**
	 * from must not be empty: the write methods index from[charsmatch], which fails on an empty
	 * array.
	 */
	protected StringReplacementFilterWriter( Writer out, String from, String to ) {
		super(out);

		this.from = new char[from.length()];
		from.getChars(0, from.length(), this.from, 0);

		this.to = new char[to.length()];
		to.getChars(0, to.length(), this.to, 0);
	}

	/**
	 * Writes a held partial match as is, without replacement.
	 */
	public void resetMatches() throws IOException {
		if (charsmatch > 0)
			super.write(from, 0, charsmatch);
		charsmatch = 0;
	}

	@Override
	public void write(int c) throws IOException {
		if (c == from[charsmatch]) { // the char matches the next expected char
			if (++charsmatch == from.length) {
				super.write(to, 0, to.length);
				charsmatch = 0;
			}
		} else { // the char doesn't match the next expected char
			resetMatches();
			if (c == from[0]) { // the char doesn't match, but it might begin a new match
				charsmatch = 1;
				if (from.length == 1) {
					// Yes, from can have only one character
					super.write(to, 0, 1);
					charsmatch = 0;
				}
			} else { // the char doesn't match
				super.write(c);
			}
		}
	}

	@Override
	public void write(char[] cbuf) throws IOException {
		write(cbuf, 0, cbuf.length);
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {

		// The shared holder is reset in finally so the writer keeps no reference to the caller's
		// array.
		charTemp.chararr = cbuf;
		try {
			write(charTemp, off, len);
		} finally {
			charTemp.chararr = null;
		}

	}

	@Override
	public void write(String str, int off, int len) throws IOException {

		strTemp.str = str;
		try {
			write(strTemp, off, len);
		} finally {
			strTemp.str = null;
		}

	}

	private class StringBufferImpl implements BufferImpl {

		public String str;

		@Override
		public char charAt(int index) {
			return str.charAt(index);
		}

		@Override
		public void write(int off, int len) throws IOException {
			StringReplacementFilterWriter.super.write(str, off, len);
		}

	}

	private class CharArrayBufferImpl implements BufferImpl {

		public char[] chararr;

		@Override
		public char charAt(int index) {
			return chararr[index];
		}

		@Override
		public void write(int off, int len) throws IOException {
			StringReplacementFilterWriter.super.write(chararr, off, len);
		}

	}

	private interface BufferImpl {
		char charAt(int i);

		void write(int off, int len) throws IOException;

	}

	private StringBufferImpl strTemp = new StringBufferImpl();
	private CharArrayBufferImpl charTemp = new CharArrayBufferImpl();

	private void write(BufferImpl cbuf, int off, int len) throws IOException {

		int pureprefixlen;

		int end = off + len;

		if (charsmatch > 0) { // We start with a partial match
			int i;
			// Continues a match carried over from an earlier call.
			for (i = off; (i < end) && (charsmatch < from.length) && (cbuf.charAt(i) == from[charsmatch]); i++)
				charsmatch++;

			if (charsmatch < from.length) { // The string hasn't still fully matched from parameter
				// Input ran out in the middle of a match; the matched chars stay held and nothing
				// is written.
				if (i >= end) // There's not enough input either to complete the from string
					return;
				// Otherwise, we can easily conclude that there wasn't a match
				super.write(from, 0, charsmatch);
				charsmatch = 0;
				off = i;
				// and we'll continue processing since we know we're not out of input
			} else { // The string fully matched from parameter
				// Write the replacement for the completed match
				super.write(to, 0, to.length);
				charsmatch = 0;
				off = i;
				// and we'll continue processing the rest of the input
			}
		}
		// We know we're not dealing with a partial match from here.
		// off is looking at room for processing and charsmatch == 0

		for (int i = off; i < end; i++) {

			// Characters of the input buffer may match a prefix of the from string,
			// which needs to be tracked across iterations

			if (cbuf.charAt(i) == from[charsmatch]) {
				charsmatch++;

				if (charsmatch == from.length) {
					// Done! So, we'll write the input buffer before the from match
					// and restart looking for the next one

					pureprefixlen = ((i - charsmatch + 1) - off);

					// Example: from = "ab", off = 0, match completes at i = 4 with charsmatch 2,
					// so 4 - 2 + 1 - 0 = 3 chars (0 to 2) go out before the replacement.
					if (pureprefixlen > 0) {
						cbuf.write(off, pureprefixlen);
					}

					super.write(to, 0, to.length);
					charsmatch = 0;

					off = i + 1;
				}
			} else {
				// the char doesn't match, but it might begin a new match
				charsmatch = (cbuf.charAt(i) == from[0]) ? 1 : 0;
			}
		}

		// Now we write the non-prefix portion of the input buffer and exit.
		// Except if charsmatch>0 in which case we just wait for the next buffer.

		pureprefixlen = (end - charsmatch - off);
		// The last charsmatch chars are withheld as a possible match start. Example: end 10,
		// charsmatch 1, off 4 writes 5 chars and holds one.
		if (pureprefixlen > 0) {
			cbuf.write(off, pureprefixlen);
		}
	}

	@Override
	public void flush() throws IOException {
		// A pending partial match is emitted unreplaced, so a match split across a flush is not
		// replaced.
		resetMatches();
		super.flush();
	}

	@Override
	public void close() throws IOException {
		resetMatches();
		super.close();
	}

}
