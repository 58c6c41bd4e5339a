/*
 * Builds a smart-name resolver for workflow strings from three providers and exposes resolution,
 * recursive modification and detection through it. Multiple values are joined by simple piped
 * concatenation, and empty values are ignored.
 */
package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;

import java.util.Collection;

public class WorkflowSmartNameBridge {

	private final OtherSmartNameProvider otherProvider;
	private final WorkflowSmartNameProvider smartNameProvider;
	private final ContentSmartNameProvider contentSmartNameProvider;
	private final SmartNameResolver resolver;

	public WorkflowSmartNameBridge(WFEngineAbstractTaskExecuter.iResolveString wfEngineTaskExec) {
		otherProvider = new OtherSmartNameProvider();
		smartNameProvider = new WorkflowSmartNameProvider(wfEngineTaskExec);
		contentSmartNameProvider = new ContentSmartNameProvider(wfEngineTaskExec.getFiles());

		// The provider order fixes the order in which the resolver consults them: list lookup
		// first, then content, then workflow.
		resolver = new SmartNameResolver(SmartNameEncoding.WORKFLOWEDITOR, new SmartNameProvider[] { otherProvider, contentSmartNameProvider, smartNameProvider });

		resolver.setIgnoreEmptySmartNameValues(true);
		resolver.setMultivalueHandlingMode(SmartNameResolver.MultiValueHandling.SIMPLEPIPEDCONCATENATE);
	}

	public String resolveString(AppContext context, String stringWithSmartNames) {
		Collection<String> results = resolver.resolveContainingSmartNames(context, stringWithSmartNames);
		// Collapses the possibly multi-valued result into a single string for the caller.
		return MultiValueStringUtil.merge(results);
	}

	public String modifySmartNameEncodedStringRecursive(AppContext context, String stringWithSmartNames, RecursiveModificationFunction f) {
		return resolver.modifySmartNameEncodedStringRecursive(context, stringWithSmartNames, f);
	}

	//is necessary as OtherSmartnameProvider caches smart names
	public void clearCaches() {
		// Only these two providers are cleared; the content provider has no cache call here.
		otherProvider.clearCache();
		smartNameProvider.clearCache();
	}

	public boolean containsSmartName(String value) {
		return resolver.containsSmartName(value);
	}
}
