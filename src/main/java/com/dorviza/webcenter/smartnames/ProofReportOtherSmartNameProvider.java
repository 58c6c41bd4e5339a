package com.dorviza.webcenter.smartnames;

/**
 * The other smart names (list lookups) of a proof report's cover page and footer.
 */
public class ProofReportOtherSmartNameProvider extends OtherSmartNameProvider {

	private static final long serialVersionUID = 1L;
}
