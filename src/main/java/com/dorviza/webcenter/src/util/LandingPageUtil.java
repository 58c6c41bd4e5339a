package com.dorviza.webcenter.src.util;

import com.dorviza.util.StringUtils;
import com.google.common.net.UrlEscapers;

/**
 * Utility class to provide the mapping between short numbers which identify a landing page and the JSP that provides
 * that system landing page.
 *
 */
public class LandingPageUtil {

	/**
	 * Gets the url for the given type, the details field specifies in more detail which page should be shown, for
	 * example the name of the catalog to show.
	 *
	 * @param type
	 *            The type.
	 * @param details
	 *            The details.
	 * @return The url that will load the landing page for the given type and with the given details.
	 */
	public static String constructUrl(short type, String details) {
		String actualDetails = details;
		// Details are escaped only when checkForValue accepts them, e.g. "My Catalog" becomes
		// "My+Catalog".
		if (StringUtils.checkForValue(details)) {
			actualDetails = UrlEscapers.urlFormParameterEscaper().escape(details);
		}
		String url = "";
		// 3: saved searches, 0: documents, 2: catalogs, 6: dashboard
		if (type == 3) {
			url = "dosavedsearch.jsp?searchName=" + actualDetails;
		}
		else if (type == 0) {
			// Documents and catalogs drop the query parameter when there are no details, giving
			// the bare page.
			if (StringUtils.checkForValue(details)) {
				url = "projdetailsdocs.jsp?folderName=" + actualDetails;
			}
			else {
				url = "projdetailsdocs.jsp";
			}
		}
		else if (type == 2) {
			if (StringUtils.checkForValue(details)) {
				url = "projdetailsattrs.jsp?attrcatview=" + actualDetails;
			}
			else {
				url = "projdetailsattrs.jsp";
			}
		}
		else if (type == 6) {
			url = "dashboard.jsp?dashboardId=" + actualDetails;
		}
		else {
			// Types 1, 4 and 5 ignore details, and a type outside 0 to 6 yields null.
			url = getJSPFromType(type);
		}
		return url;
	}

	/**
	 * Gets the JavaServer Page (.jsp) for the given type. This can be used to link to the appropriate landing page.
	 *
	 * @param type
	 *            The landing page type.
	 * @return The JSP to load.
	 */
	private static String getJSPFromType(short type) {
		if (type == 0) {
			return "projdetailsdocs.jsp";
		}
		else if (type == 1) {
			return "projdetailswctasks.jsp";
		}
		else if (type == 2) {
			return "projdetailsattrs.jsp";
		}
		else if (type == 3) {
			return "dosavedsearch.jsp";
		}
		else if (type == 4) {
			return "projdetailsapprovers.jsp";
		}
		else if (type == 5) {
			return "projdetailsbom.jsp";
		}
		else if (type == 6) {
			return "dashboard.jsp";
		}
		// Any type not listed above ends here, so callers must handle a null page.
		return null;
	}

}
