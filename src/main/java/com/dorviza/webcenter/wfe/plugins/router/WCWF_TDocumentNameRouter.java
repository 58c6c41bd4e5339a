/*
 * Routes a token by its file names, making one routeObject call per name. When the attribute's
 * include-extension setting is off, the extension is stripped first. A token with no names throws.
 */
package com.dorviza.webcenter.wfe.plugins.router;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.route.WCWF_TRouteDocumentName;

import java.util.Vector;

public class WCWF_TDocumentNameRouter extends WCWF_TBaseRouter {

	@Override
	public Vector<String> Route(WFEngineTokenData inToken, AppContext ctx)
			throws Exception {
		setAttribute(new WCWF_TRouteDocumentName(), ctx); // create a new instance each time

		boolean includeextension = ((WCWF_TRouteDocumentName) mAttribute)
				.getIncludeExtension();	
		Vector<String> filenames = inToken.getFileNames();
		if (filenames.size() == 0) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}

		for (int i = 0; i < filenames.size(); i++) {
			String filename = inToken.getFileNames().elementAt(i);
			if (!includeextension) {
				// Cuts at the last dot. "report.v2.pdf" becomes "report.v2", a name without a dot
				// is kept whole, and ".profile" becomes "".
				int pos = filename.lastIndexOf(".");
				if (pos >= 0)
					filename = filename.substring(0,pos);
			}
			routeObject(filename);
		}
	
		return mOutputs;
	}
}
