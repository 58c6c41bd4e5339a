package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CharacteristicMgrTM;

import java.io.IOException;
import java.util.Vector;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * The project characteristic tree (every node with its full path) for the web pages, read once
 * through CharacteristicMgrTM and kept until clearCache, which the pages that change
 * characteristics call.
 */
public final class CharacteristicTreeCache {

	private static final CharacteristicTreeCache INSTANCE = new CharacteristicTreeCache();

	private volatile Vector<Characteristic> characteristics;

	private CharacteristicTreeCache() {
	}

	public static CharacteristicTreeCache getInstance() {
		return INSTANCE;
	}

	/** All nodes of the tree. */
	public Vector<Characteristic> getDBObjectsCache(HttpServletResponse response, HttpSession session) throws IOException {
		Vector<Characteristic> cached = characteristics;
		if (null == cached) {
			CharacteristicMgrTM manager = DBTMUtils.findBean(response, session, CharacteristicMgrTM.class);
			cached = manager.loadTree(LoginMgr.getLoginMgr(session).getLoginID(), null);
			characteristics = cached = null == cached ? new Vector<>() : cached;
		}
		return cached;
	}

	/** The kept node with this id; null when there is none or the tree is not read yet. */
	public Characteristic findCharacteristic(String id) {
		Vector<Characteristic> cached = characteristics;
		if (null != cached) {
			for (Characteristic characteristic : cached) {
				if (characteristic.getObjectID().equals(id)) {
					return characteristic;
				}
			}
		}
		return null;
	}

	public void clearCache() {
		characteristics = null;
	}
}
