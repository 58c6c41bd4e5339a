package com.dorviza.webcenter.doctypes;

import org.xml.sax.helpers.DefaultHandler;

/**
 * STAND-IN: the SAX handler that reads the ROMD of a Manufacturing document into a MFG_ROMD. The ROMD
 * layout of the CAD server (CadX) is not part of this program, so the document is parsed (and
 * must be well-formed) but nothing is taken from it; see MFG_ROMD.
 */
public class MFG_ROMDHandler extends DefaultHandler {

	private MFG_ROMD romd;

	public void setROMD(MFG_ROMD romd) {
		this.romd = romd;
	}
}
