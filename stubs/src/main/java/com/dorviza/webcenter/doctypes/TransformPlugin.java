package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

/**
 * STAND-IN: the default document type plugin, for every document type no other plugin claims
 * (DocTypeListDB.getDocTypePlugin), and the base of the plugins that make their own views. The
 * transformation engine that renders the views of arbitrary files is not part of this program,
 * so this plugin lists no perspective, generates none (null, "could not be generated") and
 * makes no search index file. Subclasses override what they can render.
 */
public class TransformPlugin implements DocTypePlugin {

	@Override
	public void getPerspectiveList(Vector<PerspectiveName> perspectiveNames) throws IllegalArgumentException, Exception {
	}

	@Override
	public String getPluginName() {
		return TRANSFORM_PLUGINNAME;
	}

	@Override
	public Optional<TempFile> generateLuceneFile(WCRFile inputFile, File outputDir) throws IllegalArgumentException, Exception {
		return Optional.empty();
	}

	@Override
	public TempFile generatePerspective(AppContext applicationContext, String perspectiveName, DocVersion docVersion, String file,
			TempFile inputFile, String fileName, Map<String, RemoteFile> ehInfoFileMap, Map<String, Object> metaData) throws Exception {
		return null;
	}

	@Override
	public boolean isManagedPathNeeded(String perspectiveName) {
		return false;
	}

	@Override
	public boolean isWorkingEnvironmentNeeded(String perspectiveName) {
		return false;
	}

	@Override
	public boolean canPerspectiveBeBuffered(AppContext applicationContext, String perspective, String doctypeID) throws Exception {
		return true;
	}
}
