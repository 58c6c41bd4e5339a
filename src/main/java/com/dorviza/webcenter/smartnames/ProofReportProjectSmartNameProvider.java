package com.dorviza.webcenter.smartnames;

/**
 * The project smart names of a proof report (cover page and footer), resolved without a time
 * zone offset.
 */
public class ProofReportProjectSmartNameProvider extends ProjectSmartNameProvider {

	private static final long serialVersionUID = 1L;

	public ProofReportProjectSmartNameProvider(String userId, String projectId) {
		super(userId, projectId, 0);
	}
}
