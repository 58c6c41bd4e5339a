/*
 * Routes each input document on the value of a text content property. It needs a PCM license and
 * builds a smart name from the configured property key. For every file in the token, it resolves
 * that name through a content smart name provider, merges the values into one string and routes
 * it. A file that fails to resolve throws, which stops the remaining files after earlier files
 * have already been routed.
 */
package com.dorviza.webcenter.wfe.plugins.router;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.smartnames.ContentSmartNameProvider;
import com.dorviza.webcenter.smartnames.MultiValueStringUtil;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.smartnames.SmartNameResult;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.route.WCWF_TRouteTextContentProperty;

import java.util.Collection;
import java.util.Vector;

public class WCWF_TTextContentPropertyRouter extends WCWF_TBaseRouter {
	@Override
	public Vector<String> Route(WFEngineTokenData iToken, AppContext appCntxt) throws Exception {
		if (!PCMLicense.hasPCMLicense()) {
			throw new WFEngineNodeExecutionException("wferror.pcmlicensedisabled");
		}
		setAttribute(new WCWF_TRouteTextContentProperty(), appCntxt);
		String tcProp = (((WCWF_TRouteTextContentProperty)this.mAttribute).getParameterKey());
		SmartName textContentSmartName = new SmartName(tcProp);
		String langCode = "";
		// The "tcelemstatus" property, matched without regard to case, needs a language argument.
		// It is read from the "language" sub-parameter and resolved through the router context
		// before it is added to the smart name.
		if (tcProp.equalsIgnoreCase("tcelemstatus")) {
			langCode = (((WCWF_TRouteTextContentProperty)this.mAttribute).getSubParameterValue("language"));
			langCode = iRouterContext.resolveSmartName(langCode);
			textContentSmartName = new SmartName(tcProp, new String[]{langCode});
		}
		
		String val = "";		
		T_TName bag = new T_TName();
		Vector<String> files = iToken.getFiles();
		// A token with no files fails before any resolution is attempted.
		if (files.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}
		for (String fileID : files) {
			// Each file gets a fresh provider and resolver bound to its id; the resolver skips
			// empty values and joins multiple values in its simple piped concatenate mode.
			ContentSmartNameProvider contentSmartNameProvider = new ContentSmartNameProvider(fileID, 0);
			SmartNameResolver resolver = new SmartNameResolver(SmartNameEncoding.WORKFLOWEDITOR, new SmartNameProvider[]{contentSmartNameProvider});
			resolver.setIgnoreEmptySmartNameValues(true);
			resolver.setMultivalueHandlingMode(SmartNameResolver.MultiValueHandling.SIMPLEPIPEDCONCATENATE);
			SmartNameResult smartNameResult = contentSmartNameProvider.resolveSmartName(appCntxt, textContentSmartName, resolver);
			if (smartNameResult == null) {
				throw new WFEngineNodeExecutionException("router.invalidtextcontentproperty");
			}
			Collection<String> results = smartNameResult.getResolvedValues();
			// Several resolved values collapse into one string, so each file leads to exactly one
			// routeObject call.
			val = MultiValueStringUtil.merge(results);
			
			
			if (!T_TName.IsFullyResolved(val)) {
				
				throw new WFEngineNodeExecutionException("router.invalidtextcontentproperty");
			}
			routeObject(val);
		}
		return this.mOutputs;
	}
}
