package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.jsp.DBTMUtils;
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

	private final KeptList<Characteristic> characteristics = new KeptList<>(
			(response, session, loginID) -> DBTMUtils.findBean(response, session, CharacteristicMgrTM.class).loadTree(loginID, null));

	private CharacteristicTreeCache() {
	}

	public static CharacteristicTreeCache getInstance() {
		return INSTANCE;
	}

	/** All nodes of the tree. */
	public Vector<Characteristic> getDBObjectsCache(HttpServletResponse response, HttpSession session) throws IOException {
		return characteristics.get(response, session);
	}

	/** The kept node with this id; null when there is none or the tree is not read yet. */
	public Characteristic findCharacteristic(String id) {
		Vector<Characteristic> cached = characteristics.peek();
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
		characteristics.clear();
	}
}
