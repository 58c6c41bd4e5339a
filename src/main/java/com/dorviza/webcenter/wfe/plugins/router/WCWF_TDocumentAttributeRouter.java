/*
 * Routes a token by one document attribute. For each version ID in the token it loads the document
 * version, fills a name bag with its info and resolves docatt.<key>. It splits the result into its
 * multiple values and routes each piece, so outputs from all files and pieces merge in mOutputs. A
 * value that is not fully resolved for any file throws and ends routing. Filter parameters resolve
 * with the "att." prefix.
 */
package com.dorviza.webcenter.wfe.plugins.router;

import com.barco.bg.core.server.templatenames.T_ENoSuchKeyException;
import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFEngineTNameUtl;
import com.dorviza.webcenter.wfe.plugins.WFEngineRouter;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.dorviza.wf.route.WCWF_TRouteDocumentAttribute;
import com.dorviza.wf.route.WCWF_TRouteUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

public class WCWF_TDocumentAttributeRouter extends WCWF_TBaseRouter {

	@Override
	public Vector<String> Route(WFEngineTokenData inToken, AppContext ctx)
			throws Exception {
		setAttribute(new WCWF_TRouteDocumentAttribute(), ctx); // create a new
																// instance each
																// time

		Vector<String> docVersionIds = inToken.getFiles();

		// A token without files fails instead of routing nothing.
		if (docVersionIds.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}

		// Iterate through all the files
		DocVersionDB db = new DocVersionDB();
		
		for (int i = 0; i < inToken.getFiles().size(); i++) {
			String fileid = inToken.getFiles().elementAt(i);

			String val = "";
			try {
				// The key comes from the attribute just parsed by setAttribute, so it reflects the
				// current resource content.
				String parameterKey = ((WCWF_TRouteDocumentAttribute) mAttribute)
						.getParameterKey();
				T_TName bag = new T_TName();
				DocVersion docVersion = new DocVersion();
				// If the version cannot be loaded, the bag stays unfilled and only the key lookup
				// below decides the value.
				if( db.load(ctx, fileid, docVersion)) {
					WFEngineTNameUtl.fillBagWithDocumentInfo(bag, docVersion, ctx);
				}
				val = bag.ResolveKey("docatt." + parameterKey);
			} catch (T_ENoSuchKeyException e) {
				sLogger.log(Level.SEVERE, e.getMessage(), e);
			}

			if (!T_TName.IsFullyResolved(val))
				throw new WFEngineNodeExecutionException(
						"router.docattrnotset");

			// the function getMultiValuesFromAttribute here takes care of multi
			// value attributes. incase the attribute is not a multivalue, it
			// automatically return the attribute value back
			String[] pieces = WCWF_TRouteUtils.getMultiValuesFromAttribute(val);

			for (int j = 0; j < pieces.length; j++) {
				String piece = pieces[j];
				routeObject(piece);
			}
		}
		return mOutputs;
	}
	
	
	/**
	 * Same shape as the base rule resolution, but resolves through resolveAndSetParameterValueOnly
	 * with the "att." prefix, falling back to the original text when nothing is stored.
	 */
	@Override
	protected String resolveParameterValue(String paramValue, WF_TIteratorLogger logger, WFEngineRouter router) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		router.resolveAndSetParameterValueOnly(params, "value", paramValue, "att.", logger);
		String out = (String) params.get("value");
		if (out != null) {
			return out;
		} else {
			return paramValue;
		}
		
	} //resolveParameterValue

}
