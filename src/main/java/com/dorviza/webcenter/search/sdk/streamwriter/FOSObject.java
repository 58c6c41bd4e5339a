package com.dorviza.webcenter.search.sdk.streamwriter;

import java.util.ArrayList;
import java.util.List;

/**
 * An object of a FormattedObjectsStream: properties (XML attributes), node properties and contents
 * (XML child elements with text), child objects, arrays of objects and raw content that is
 * written as it is (already in the stream's format).
 */
public class FOSObject {

	enum Kind {
		PROPERTY, NODEPROPERTY, CONTENT, OBJECT, ARRAY, RAW
	}

	/** One member in the order it was put. */
	static final class Member {
		final Kind kind;
		final String name;
		final Object value;

		Member(Kind kind, String name, Object value) {
			this.kind = kind;
			this.name = name;
			this.value = value;
		}
	}

	final String name;
	final List<Member> members = new ArrayList<Member>();

	FOSObject(String name) {
		this.name = name;
	}

	public void putProperty(String key, String value) {
		members.add(new Member(Kind.PROPERTY, key, value));
	}

	public void putProperty(String key, long value) {
		members.add(new Member(Kind.PROPERTY, key, value));
	}

	public void putProperty(String key, double value) {
		members.add(new Member(Kind.PROPERTY, key, value));
	}

	public void putNodeProperty(String key, String value) {
		members.add(new Member(Kind.NODEPROPERTY, key, value));
	}

	public void putNodeProperty(String key, long value) {
		members.add(new Member(Kind.NODEPROPERTY, key, value));
	}

	public void putContent(String key, String value) {
		members.add(new Member(Kind.CONTENT, key, value));
	}

	public FOSObject putObject(String key) {
		FOSObject child = new FOSObject(key);
		members.add(new Member(Kind.OBJECT, key, child));
		return child;
	}

	/**
	 * The array of objects under the key (the one already there, if any); in XML each object is an
	 * element named itemName, inside an element named key, or directly in this object's element
	 * when inline.
	 */
	public FOSObjArray putObjectArray(String key, String itemName, boolean inline) {
		for (Member member : members) {
			if (member.kind == Kind.ARRAY && member.name.equals(key)) {
				return (Items) member.value;
			}
		}
		Items array = new Items(itemName, inline);
		members.add(new Member(Kind.ARRAY, key, array));
		return array;
	}

	/** The objects of an array, in the order they were added. */
	static final class Items implements FOSObjArray {
		final String itemName;
		final boolean inline;
		final List<FOSObject> items = new ArrayList<FOSObject>();

		Items(String itemName, boolean inline) {
			this.itemName = itemName;
			this.inline = inline;
		}

		@Override
		public FOSObject addObject() {
			FOSObject item = new FOSObject(itemName);
			items.add(item);
			return item;
		}
	}

	/** Content already in the stream's format, written as it is. */
	public void dumpContent(String raw) {
		members.add(new Member(Kind.RAW, null, raw));
	}
}
