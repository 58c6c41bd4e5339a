package com.dorviza.webcenter.search.sdk.streamwriter;

import java.io.IOException;
import java.io.Writer;

/**
 * A tree of objects (FOSObject) written in one format (XML or JSON) when it is finished. The root
 * object carries the name given (the XML root element).
 */
public abstract class FormattedObjectsStream {

	protected final String indent;
	protected final Writer out;
	private final FOSObject root;

	protected FormattedObjectsStream(String indent, Writer out, String rootName) {
		this.indent = indent;
		this.out = out;
		this.root = new FOSObject(rootName);
	}

	public FOSObject getRoot() {
		return root;
	}

	/** Writes the tree. */
	public void finish() throws IOException {
		write(root, 0);
		out.flush();
	}

	protected abstract void write(FOSObject root, int depth) throws IOException;

	protected void newLine(int depth) throws IOException {
		out.write("\n");
		out.write(indent.repeat(depth));
	}
}
