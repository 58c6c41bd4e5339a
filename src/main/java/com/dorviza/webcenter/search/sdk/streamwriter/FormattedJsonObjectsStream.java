/*
 * Renders a finished FOSObject tree as indented JSON. write emits an object's members in the order
 * they were put, and recurses into child objects and, through writeArray, into arrays. Each
 * nesting level is indented one step deeper than its parent.
 */
package com.dorviza.webcenter.search.sdk.streamwriter;

import java.io.IOException;
import java.io.Writer;

import org.json.JSONObject;

/**
 * Writes the tree as JSON: the root is the outermost object, properties, node properties and
 * contents are its members (numbers as numbers), arrays are arrays of objects.
 */
public class FormattedJsonObjectsStream extends FormattedObjectsStream {

	public FormattedJsonObjectsStream(String indent, Writer out, String rootName) {
		super(indent, out, rootName);
	}

	@Override
	protected void write(FOSObject object, int depth) throws IOException {
		out.write("{");
		boolean first = true;
		for (FOSObject.Member member : object.members) {
			if (!first) {
				out.write(",");
			}
			first = false;
			// Raw content is written as given, with no key and no new line, but a comma still goes
			// before it when it is not the first member.
			if (member.kind == FOSObject.Kind.RAW) {
				out.write((String) member.value);
				continue;
			}
			newLine(depth + 1);
			out.write(JSONObject.quote(member.name) + ": ");
			switch (member.kind) {
				case OBJECT:
					write((FOSObject) member.value, depth + 1);
					break;
				case ARRAY:
					writeArray((FOSObject.Items) member.value, depth + 1);
					break;
				default:
					out.write(member.value instanceof Number ? JSONObject.numberToString((Number) member.value)
							: JSONObject.quote(member.value == null ? null : member.value.toString()));
			}
		}
		// The closing brace always gets its own line, so an empty object at depth 0 prints as "{",
		// a new line, then "}".
		newLine(depth);
		out.write("}");
	}

	private void writeArray(FOSObject.Items array, int depth) throws IOException {
		out.write("[");
		for (int i = 0; i < array.items.size(); i++) {
			if (i > 0) {
				out.write(",");
			}
			newLine(depth + 1);
			write(array.items.get(i), depth + 1);
		}
		newLine(depth);
		out.write("]");
	}
}
