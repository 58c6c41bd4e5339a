/*
 * Declares storing the proof report footer logo from bytes and reading it back as LogoContent.
 */
package com.dorviza.webcenter.src.root;

import java.io.IOException;

public interface ProofReportLogoTM {
	public final static String JNDI_NAME = "ProofReportLogoBean";

	public String storeFooterLogo(byte[] logo, String logoName) throws Exception;

	public LogoContent getFooterLogo() throws IOException;
}
