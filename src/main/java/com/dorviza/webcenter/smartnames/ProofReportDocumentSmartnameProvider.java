package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;
import java.util.Collections;

/**
 * The document smart names of a proof report (cover page and footer), resolved without a time
 * zone offset. The document version resolves to the versions the report covers (e.g. "1-3,5")
 * when it covers any.
 */
public class ProofReportDocumentSmartnameProvider extends DocumentSmartNameProvider {

	private static final long serialVersionUID = 1L;

	private final String selectedVersions;

	public ProofReportDocumentSmartnameProvider(String userId, String docVersionId, String selectedVersions) {
		super(userId, docVersionId, 0);
		this.selectedVersions = selectedVersions;
	}

	@Override
	public Collection<String> lookupSmartName(AppContext ctx, SmartName name, SmartNameResolver resolver) {
		if (selectedVersions != null && !selectedVersions.isEmpty()
				&& name.getName().equals(SmartNameDictionary.DOCUMENT_VERSION.getName())
				&& SmartNameDictionary.DOCUMENT_SMARTNAMES.isAssociatedWith(ctx, name)) {
			return Collections.singletonList(selectedVersions);
		}
		return super.lookupSmartName(ctx, name, resolver);
	}
}
