/*
 * Checks whether a named perspective has a file on disk. The table maps perspective names to file
 * names, which are resolved against the document directory.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.log.LogMgr;

import java.io.File;
import java.util.Hashtable;
import java.util.logging.Logger;

public class PerspectiveUtil {

	private final static Logger logger = LogMgr.getLogger(PerspectiveUtil.class);


	public static boolean hasPerspective(String docDir, Hashtable<String, String> perspectives, String perspectiveName) {
		if (perspectives != null && perspectives.containsKey(perspectiveName)) {
			String EsvgFilename = perspectives.get(perspectiveName);
			File esvg = new File(docDir, EsvgFilename);
			// A name that is mapped but whose file is missing still counts as no perspective.
			if (esvg.exists()) {
				return true;
			}
		}
		return false;
	}

}
