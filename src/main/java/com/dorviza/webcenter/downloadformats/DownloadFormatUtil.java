package com.dorviza.webcenter.downloadformats;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.enums.Perspectives;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;

import java.util.Optional;

/**
 * Which perspective a download request really asks for. The "Native" format of the ArtiosCAD
 * types and the "Native Format" of the graphic types are download formats that only grant the
 * original file, so they resolve to no perspective, as does an empty name.
 */
public class DownloadFormatUtil {

	private DownloadFormatUtil() {
	}

	/**
	 * The perspective to render for the requested name; empty when the original file is
	 * downloaded as it is.
	 */
	public static Optional<String> getActualPerspective(DocVersion docVersion, Document document, String perspective) {
		if (!StringUtils.checkForValue(perspective)) {
			return Optional.empty();
		}
		String docTypeID = docVersion.getDocTypeID();
		if (DownloadFormatMgrDB.isArtiosCADFormatWithDownloadPerspectives(docTypeID)
				&& perspective.equalsIgnoreCase(Perspectives.NATIVE.getName())) {
			return Optional.empty();
		}
		if (DownloadFormatMgrDB.isGraphicFormatWithDownloadPerspectives(docTypeID)
				&& perspective.equalsIgnoreCase(Perspectives.NATIVE_FORMAT.getName())) {
			return Optional.empty();
		}
		return Optional.of(perspective);
	}

	/** A preset or perspective name that starts with the proof report name. */
	public static boolean isProofReportFormat(String name) {
		return name != null && name.startsWith(Perspectives.PROOF_REPORT.getName());
	}
}
