/*
 * Hooks Collada documents into the document-type plugin framework: generatePerspective checks its
 * arguments and picks, by perspective name, a ROMD XML generator, a zipped JSON builder or a
 * thumbnail method. The ROMD and Lucene paths both stream the input through an XMLParser driven by
 * a Collada_ROMDHandler. They then write the collected model with Collada_ROMDXml as UTF-8 into a
 * temp file created from the input file. The only field is the shared static logger.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.exceptions.ColladaManifestException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.ColladaJsonZipUtils;
import com.dorviza.webcenter.src.util.XMLParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class ColladaPlugin implements DocTypePlugin {


	/**
	 * Obtained with DocTypePlugin.class, so messages are logged under the interface's logger name
	 * rather than this class's.
	 */
	public static Logger logger = LogMgr.getLogger(DocTypePlugin.class);

	public ColladaPlugin() {
	}

	@Override
	public boolean isWorkingEnvironmentNeeded(String perspectiveName) {
		return true;
	}

	@Override
	public TempFile generatePerspective(AppContext ctx, String perspectiveName, DocVersion docVersion, String projectID,
			TempFile inputFile, String managedPath, Map<String, RemoteFile> perspectives,
			Map<String, Object> options) throws IOException, FileNotFoundException, IllegalArgumentException, Exception {

		if (null == ctx)
			throw new IllegalArgumentException("Application context parameter cannot be null");
		if (null == perspectiveName)
			throw new IllegalArgumentException("perspectiveName parameter cannot be null");
		if (null == inputFile)
			throw new IllegalArgumentException("romdFileName parameter cannot be null or blank");

		try {
			// Matching ignores case, so "romd" and "ROMD" both reach generateROMD; a name matching
			// none of the three returns null instead of throwing.
			if (0 == perspectiveName.compareToIgnoreCase("THUMBNAIL")) {
				return generateThumbnail(ctx, inputFile);
			}
			else if(0 == perspectiveName.compareToIgnoreCase("ROMD")) {
				return generateROMD(ctx, inputFile);
			} else if (0 == perspectiveName.compareToIgnoreCase("3DVIEWCOLLADA_CBOR")) {
				return ColladaJsonZipUtils.createZippedJSon(inputFile);
			} else
				return null;
		} catch (Exception e) {
			// Logs and then rethrows the same exception, so callers still receive its original
			// type.
			logger.log(Level.SEVERE, "ColladaPlugin::generatePerspective", e);
			throw e;
		}

	}

	@Override
	public boolean isManagedPathNeeded(String perspectiveName) {
		return false;
	}

	/**
	 * Any failure while parsing or writing is rewrapped as a ColladaManifestException that keeps
	 * only the original message.
	 */
	private TempFile generateROMD(AppContext ctx, TempFile inputFile) throws ColladaManifestException {
		TempFile output = inputFile.createTempFile("temp_", ".doc");
		try (InputStream in = inputFile.openInputStream();
				OutputStream out = output.openOutputStream();) {
			Collada_ROMDHandler handler = new Collada_ROMDHandler();
			XMLParser xmlParser = new XMLParser();
			// The handler builds its own model here, which is read back through getROMD once
			// parsing ends.
			xmlParser.parse(in, handler, false);
			Collada_ROMDXml romdXml = new Collada_ROMDXml();
			IOUtils.write(romdXml.getInXml(handler.getROMD()).getBytes("UTF-8"), out);
			return output;
		} catch (Exception e) {
			throw new ColladaManifestException(e.getMessage());
		}
	}

	private TempFile generateThumbnail(AppContext ctx, TempFile inputFile) {
		// Returns null, so a THUMBNAIL request produces no file.
		return null;
	}

	@Override
	public void getPerspectiveList(Vector<PerspectiveName> plist) throws IllegalArgumentException, Exception {
		// Empties the caller's vector and adds nothing, so the plugin reports no perspectives; a
		// null vector is ignored.
		if (plist != null)
			plist.clear();
	}

	@Override
	public String getPluginName() {
		return "Collada plugin";
	}

	@Override
	public boolean canPerspectiveBeBuffered(AppContext ctx, String perspectiveName, String docTypeID) throws SQLException, Exception {
		return true;
	}

	@Override
	public Optional<TempFile> generateLuceneFile(WCRFile romdFile, File workDir) throws IllegalArgumentException, Exception {
		TempFile output = romdFile.createTempFile("temp_", ".doc");
		try (InputStream in = romdFile.openInputStream();
				OutputStream out = output.openOutputStream();) {
			Collada_ROMD m = new Collada_ROMD();
			Collada_ROMDHandler handler = new Collada_ROMDHandler();
			// The model is handed to the handler before parsing, so the handler fills m in place,
			// and m is then serialized in the Lucene form.
			handler.setROMD(m);

			XMLParser xmlParser = new XMLParser();
			xmlParser.parse(in, handler, false);

			Collada_ROMDXml gen = new Collada_ROMDXml();
			String doc = gen.getInLuceneXml(m);
			IOUtils.write(doc.getBytes("UTF-8"), out);

			return Optional.of(output);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "generateLuceneFile", ex);
			// Deletes the partly written output before rethrowing, so a failed call leaves no temp
			// file behind.
			output.delete();
			throw ex;
		}

	}
}
