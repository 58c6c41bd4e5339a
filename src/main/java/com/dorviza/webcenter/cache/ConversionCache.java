package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.src.root.Conversion;
import com.dorviza.webcenter.src.root.ConversionManagerTM;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * The unit conversions for the web pages, read through ConversionManagerTM. They are read on each
 * call, so a changed conversion shows at once.
 */
public final class ConversionCache {

	private static final ConversionCache INSTANCE = new ConversionCache();

	private ConversionCache() {
	}

	public static ConversionCache getInstance() {
		return INSTANCE;
	}

	/** All conversions. */
	public Vector<Conversion> getDBObjectsCache(HttpServletResponse response, HttpSession session) throws IOException {
		ConversionManagerTM manager = DBTMUtils.findBean(response, session, ConversionManagerTM.class);
		Vector<Conversion> conversions = manager.getConversions();
		return null == conversions ? new Vector<>() : conversions;
	}

	/** All conversions by their object id. */
	public Map<String, Conversion> getHashMap(HttpServletResponse response, HttpSession session) throws IOException {
		Map<String, Conversion> map = new LinkedHashMap<>();
		for (Conversion conversion : getDBObjectsCache(response, session)) {
			map.put(conversion.getObjectID(), conversion);
		}
		return map;
	}
}
