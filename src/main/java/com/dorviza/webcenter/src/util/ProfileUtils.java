/*
 * Builds a lookup from download ID to user permission out of a list of permission views, returning
 * null for a null or empty list.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.downloadformats.DownloadUserPermission;
import com.dorviza.webcenter.downloadformats.view.DownloadUserPermissionView;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ProfileUtils {
	public static Map<String,DownloadUserPermission> convertFormats(Vector<DownloadUserPermissionView> formatList) {
		if (formatList != null && formatList.size() > 0) {
			Map<String,DownloadUserPermission> formatTable = new HashMap<String,DownloadUserPermission>();
			formatList.forEach(format -> {
				// When two views share a download ID, the later one replaces the earlier.
				DownloadUserPermission permission = formatTable.put(format.getUserPerm().getDownloadID(),
						format.getUserPerm());				
			});
			return formatTable;
		}
	return null;
	}
}
