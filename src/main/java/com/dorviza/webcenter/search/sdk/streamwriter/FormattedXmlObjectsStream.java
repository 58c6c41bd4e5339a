/*
 * Renders a finished FOSObject tree as indented XML after the XML declaration. write makes two
 * passes over an object's members: the first writes properties as attributes and checks whether
 * anything else exists, and the second writes the element body in member order. Child objects and
 * array items recurse one or two levels deeper.
 */
package com.dorviza.webcenter.search.sdk.streamwriter;

import com.dorviza.webcenter.src.util.XMLUtils;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the tree as XML: each object an element, properties its attributes, node properties and
 * contents child elements with their text, arrays elements holding an element per object (or the
 * objects' elements directly, for an inline array).
 */
public class FormattedXmlObjectsStream extends FormattedObjectsStream {

	public FormattedXmlObjectsStream(String indent, Writer out, String rootName) {
		super(indent, out, rootName);
	}

	@Override
	public void finish() throws IOException {
		// The declaration comes first and the root element starts on the next line, before the
		// base class writes the tree.
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		newLine(0);
		super.finish();
	}

	@Override
	protected void write(FOSObject object, int depth) throws IOException {
		out.write("<" + object.name);
		// Any member that is not a property means the element needs a body and a closing tag.
		boolean hasChildren = false;
		for (FOSObject.Member member : object.members) {
			if (member.kind == FOSObject.Kind.PROPERTY) {
				out.write(" " + member.name + "=\"" + XMLUtils.encodeXml(String.valueOf(member.value)) + "\"");
			} else {
				hasChildren = true;
			}
		}
		// An object with only properties, or with no members at all, becomes a self-closing
		// element such as <item a="1"/>.
		if (!hasChildren) {
			out.write("/>");
			return;
		}
		out.write(">");
		for (FOSObject.Member member : object.members) {
			switch (member.kind) {
				case PROPERTY:
					break;
				case RAW:
					out.write((String) member.value);
					break;
				case OBJECT:
					newLine(depth + 1);
					write((FOSObject) member.value, depth + 1);
					break;
				case ARRAY:
					FOSObject.Items array = (FOSObject.Items) member.value;
					// Items of an inline array sit one level below this element; otherwise they
					// sit one level below a wrapper element named by the array key.
					int itemDepth = array.inline ? depth + 1 : depth + 2;
					if (!array.inline) {
						newLine(depth + 1);
						out.write("<" + member.name + ">");
					}
					for (FOSObject item : array.items) {
						newLine(itemDepth);
						write(item, itemDepth);
					}
					if (!array.inline) {
						newLine(depth + 1);
						out.write("</" + member.name + ">");
					}
					break;
				default:
					newLine(depth + 1);
					out.write("<" + member.name + ">" + XMLUtils.encodeXml(String.valueOf(member.value)) + "</" + member.name + ">");
			}
		}
		newLine(depth);
		out.write("</" + object.name + ">");
	}
}
