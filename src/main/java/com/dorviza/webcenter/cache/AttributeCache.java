package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeMgrTM;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * The attributes for the web pages, read once through AttributeMgrTM and kept until clearCache,
 * which the pages that change attributes call. The maps are built per call from the kept list.
 */
public final class AttributeCache {

	private static volatile Vector<Attribute> attributes;

	private AttributeCache() {
	}

	private static Vector<Attribute> getAttributes(HttpServletResponse response, HttpSession session) throws IOException {
		Vector<Attribute> cached = attributes;
		if (null == cached) {
			AttributeMgrTM manager = DBTMUtils.findBean(response, session, AttributeMgrTM.class);
			cached = manager.loadList(LoginMgr.getLoginMgr(session).getLoginID(), null);
			cached = null == cached ? new Vector<>() : cached;
			attributes = cached;
		}
		return cached;
	}

	/**
	 * The attributes by id whose type shares a bit with types (Attribute.AttributeTypes, e.g. All
	 * or Projects).
	 */
	public static Hashtable<String, Attribute> getAttributesMap(HttpServletResponse response, HttpSession session, int types) throws IOException {
		Hashtable<String, Attribute> map = new Hashtable<>();
		for (Attribute attribute : getAttributes(response, session)) {
			if ((attribute.getType() & types) != 0) {
				map.put(attribute.getObjectID(), attribute);
			}
		}
		return map;
	}

	/** The same attributes as getAttributesMap, by name. */
	public static Hashtable<String, Attribute> getAttributesMapByName(HttpServletResponse response, HttpSession session, int types) throws IOException {
		Hashtable<String, Attribute> map = new Hashtable<>();
		for (Attribute attribute : getAttributesMap(response, session, types).values()) {
			map.put(attribute.getName(), attribute);
		}
		return map;
	}

	/** The attribute with this id, or null. */
	public static Attribute getAttribute(HttpServletResponse response, HttpSession session, String id) throws IOException {
		for (Attribute attribute : getAttributes(response, session)) {
			if (attribute.getObjectID().equals(id)) {
				return attribute;
			}
		}
		return null;
	}

	public static void clearCache() {
		attributes = null;
	}
}
