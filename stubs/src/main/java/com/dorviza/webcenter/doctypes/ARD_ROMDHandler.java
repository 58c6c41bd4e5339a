package com.dorviza.webcenter.doctypes;

import org.xml.sax.helpers.DefaultHandler;

/**
 * STAND-IN: the SAX handler that reads the ROMD of a Design document into a ARD_ROMD. The ROMD
 * layout of the CAD server (CadX) is not part of this program, so the document is parsed (and
 * must be well-formed) but nothing is taken from it; see ARD_ROMD.
 */
public class ARD_ROMDHandler extends DefaultHandler {

	private ARD_ROMD romd;

	public void setROMD(ARD_ROMD romd) {
		this.romd = romd;
	}
}
