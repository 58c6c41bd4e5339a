package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * The plugin of the Manufacturing document type: its CAD work goes through the CadX server, as
 * in CADXPlugin.
 */
public class MFGPlugin extends CADXPlugin {

	private String romdMigrationGUID;

	@Override
	public String getPluginName() {
		return ARTIOSCAD_MFG_PLUGINNAME;
	}

	/** The GUID the ROMD migration runs under. */
	public void setROMDMigrationGUID(String guid) {
		romdMigrationGUID = guid;
	}

	/**
	 * Copies the user fields of the design into the attributes. CadX hands no user fields to
	 * this server, so no attribute is set.
	 */
	public void convertUserfieldToAttributes(AppContext ctx, TempFile workingFile, String locationId, String docTypeID,
			DocVersion docVersion, AttrValuesContainer attributes) {
	}
}
