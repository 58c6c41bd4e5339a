/*
 * Reads the WC_HOST_URL profile key and appends a slash when it is missing, so "host/wc" becomes
 * "host/wc/" and "host/wc/" is returned unchanged.
 */
package com.dorviza.webcenter.src.qatools;

import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

public class QAToolUtils {
	public static String getWebURL (AppContext ctx) throws SQLException {
		//get WebCenter Host url
		ProfileDefaultDB pdb = new ProfileDefaultDB();
		String weburl = pdb.loadKey(ctx, "WC_HOST_URL");

		if ( !weburl.endsWith("/") ) {
			weburl += "/";
		}

		return weburl;

	}
}
