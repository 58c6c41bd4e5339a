package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.exceptions.CadXException;
import com.dorviza.webcenter.filestore.ReadOnlyTempFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.IOException;

/**
 * The plugin of the Design and Canvas document types: their CAD work goes through the CadX
 * server, as in CADXPlugin.
 */
public class ARDPlugin extends CADXPlugin {

	private String romdMigrationGUID;

	@Override
	public String getPluginName() {
		return ARTIOSCAD_ARD_PLUGINNAME;
	}

	/** The design type CadX reports for the file. */
	public long getDesignType(AppContext ctx, ReadOnlyTempFile workingFile) throws CadXException, IOException {
		final long[] designType = { -1L };
		generateView(workingFile, (cadx) -> {
			designType[0] = cadx.returnDesignType(workingFile.getAbsolutePath());
			return null;
		});
		return designType[0];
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

	/** Copies the design characteristics into the characteristics; CadX hands none to this server. */
	public void convertDesCharsToChars(AppContext ctx, TempFile workingFile, String locationId, String documentID) {
	}

	/**
	 * Runs the CadX standard for a new design from a template: the version's data is copied to a
	 * working file named after the document and its path is returned.
	 */
	public String runStandard(AppContext ctx, DocVersion docVersion, Document doc, AttrValuesContainer attributes) throws Exception {
		TempFile workingFile = ctx.fileAPI().getDocVersionFile(docVersion).copyAsTempFile(doc.getName());
		return workingFile.getAbsolutePath();
	}
}
