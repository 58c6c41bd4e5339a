package com.dorviza.webcenter.doctypes;

import java.util.Vector;

/**
 * STAND-IN: what MFG_ROMDHandler reads from the ROMD of a Manufacturing document. The ROMD is written by
 * the CAD server (CadX), which is not part of this program, and nothing in it gives the layout of
 * its ROMD; as the CadX plugins hand no user fields or characteristics to this server, this
 * reports a current-format ROMD without migration GUID and without user fields or
 * characteristics.
 */
public class MFG_ROMD {

	/** True when the ROMD still holds user fields that must move into attributes. */
	public boolean isOldFormatROMD() {
		return false;
	}

	/** The GUID of the ROMD migration the ROMD was written under, null when none. */
	public String getMigrationGUID() {
		return null;
	}

	/** The user field values the ROMD holds (old format only). */
	public Vector<UserfieldValue> getUserfieldValueList() {
		return new Vector<UserfieldValue>();
	}

	/** User field values made from the metadata of the ROMD. */
	public Vector<UserfieldValue> createMetadataUserfieldValueList() {
		return new Vector<UserfieldValue>();
	}
}
