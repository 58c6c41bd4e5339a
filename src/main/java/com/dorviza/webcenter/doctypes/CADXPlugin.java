/*
 * Runs a CadX rendering service over an uploaded input file to produce derived views: a zipped 3D
 * VRML scene with its surface images, a 2D PNG, an ESVG XML file, and generic outputs chosen by
 * perspective. Each producer passes a lambda to generateView, which gets a CadX interface through
 * getCADX, runs the lambda and turns failures into CadXException or FileNotFoundException. Every
 * result is a temp file created beside the input through inputFile.createTempFile. generateESVG
 * also stores its result as a view file of the document version.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.util.ArchiveUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.cadxserver.CadXImplementation;
import com.dorviza.webcenter.cadxserver.CadXInitializationException;
import com.dorviza.webcenter.cadxserver.CadXInterface;
import com.dorviza.webcenter.exceptions.CadXException;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.hacks.CadXHack;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipOutputStream;

public abstract class CADXPlugin extends TransformPlugin {

	private static final Logger logger = LogMgr.getLogger(CADXPlugin.class);

	/**
	 * A CadX interface is loaded anew on every call, so each generateView run gets its own; an
	 * initialization failure comes back as WebCenterRemoteException rather than a checked
	 * exception.
	 */
	public CadXInterface getCADX() {
		try {
			return CadXImplementation.load(CadXHack.get());
		} catch (CadXInitializationException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	protected interface ViewGenerator {
		TempFile generate(CadXInterface cadx) throws IOException, FileDoesNotExistException;
	}

	/**
	 * The order of the catch blocks matters: UnmarshalException extends RemoteException, which
	 * extends IOException, so each narrower type must be caught first or it would be handled by
	 * the wider block.
	 */
	protected TempFile generateView(TempFile is, ViewGenerator av) throws CadXException, IOException {
		try {
			return av.generate(getCADX());
		} catch (UnmarshalException me) {
			logger.log(Level.SEVERE, "ARDPlugin::generateView", me);
			throw new CadXException("Unable to complete the 2d view generation.  The CadXServer may have timed out.");
		} catch (RemoteException e) {
			// A remote "unable to open design" error, in any letter case, is reported as a missing
			// input file; any other remote error becomes a CadXException that keeps the cause.
			if (e.getMessage().toLowerCase().contains("unable to open design")) {
				throw new FileNotFoundException("Unable to open input file " + is.toString());
			} else {
				logger.log(Level.SEVERE, "ARDPlugin::generateView", e);
				throw new CadXException("Unable to generate view for " + is.toString(),e);
			}
		} catch (IOException ioe) {
			logger.log(Level.SEVERE, "ARDPlugin::generateView", ioe);
			throw ioe;
		} catch( Exception e) {
			logger.log(Level.SEVERE, "ARDPlugin::generateView", e);
			throw new CadXException(e.getMessage());
		} 
	}

	protected TempFile generateWRMLZip(final AppContext ctx, final TempFile  inputFile) throws CadXException, IOException, FileDoesNotExistException {
		return generateView(inputFile, (cadx) -> {
			// Generate the wrml file and copy it to a zip file
			final TempFile wrmlFile = inputFile.createTempFile("generate_",".wrl") ;
			cadx.generateA3dView(inputFile.getAbsolutePath(), wrmlFile.getAbsolutePath());
			final TempFile maxZipFile = inputFile.createTempFile("wrmlfinal_",".zip");
			try (ZipOutputStream zos = new ZipOutputStream(maxZipFile.openOutputStream())) {

				// First write the .wrl file itself
				try (InputStream is = wrmlFile.openInputStream()) {
					// The .wrl entry is named after the input file, not after the generated temp
					// file.
					ArchiveUtils.addEntry(FileUtils.getFileShortName(inputFile.getFileName()) + ".wrl", is, zos);
				}

				// Then write all surface images
				String w = FileUtils.getFileShortName(wrmlFile.getFileName());
				// CadX writes the scene's surface images next to the .wrl in the temp directory,
				// with names starting with the .wrl's short name. If the scene were
				// generate_1.wrl, a file generate_1_tex.png would be added under its own name. The
				// .wrl itself is skipped in either letter case because the extension is
				// upper-cased before comparing.
				File[] visSurfListWRL = inputFile.getTempDir().listFiles();
				for (File aFile : visSurfListWRL) {
					if (aFile.getName().startsWith(w)) {
						if (!Objects.equals(".WRL", FileUtils.getFileExtension(aFile).toUpperCase())) {
							try (InputStream is = new FileInputStream(aFile)) {
								ArchiveUtils.addEntry(aFile.getName(), is, zos);
							}
						}
					}
				}
			}
			return maxZipFile;
		});    
	}

	protected TempFile generate2DView(final AppContext ctx, final TempFile inputFile, final Hashtable<Short, Short> layers, final short width) throws CadXException, IOException {
		return generateView(inputFile, (cadx) -> {
			final TempFile outputFile  = inputFile.createTempFile("persp_", ".png");
			cadx.generate2dView(inputFile.getAbsolutePath(), layers, width, outputFile.getAbsolutePath());
			return outputFile;
		});
	}

	protected TempFile generateESVG(final AppContext ctx, final DocVersion dv, final TempFile inputFile, final Map<String, RemoteFile> perspectives) throws CadXException, IOException, FileDoesNotExistException {
		final TempFile esvg = inputFile.createTempFile("esvg.xml");
		// When the upload already carried an ESVG perspective, it is taken out of the caller's
		// map, so later perspective handling no longer sees it. It is copied locally and its
		// remote copy is deleted; otherwise CadX renders it.
		if (perspectives.containsKey("esvg")) {
			logger.log(Level.FINE, "ESVG file was delivered with the upload");
			RemoteFile f = perspectives.remove("esvg");
			f.copyTo(esvg);
			f.delete(ctx);
		} else {
			generateView(inputFile, (cadx) -> {
				cadx.generateESVGView(inputFile.getAbsolutePath(), null, esvg.getAbsolutePath());
				return esvg;
			});
		}
		// Both branches end here, so the view store always receives the file as esvg.xml, and the
		// local temp copy is returned as well.
		try (InputStream is = esvg.openInputStream()) {
			ctx.fileAPI().views(dv).getViewFile("esvg.xml").copyFrom(is);
		}
		return esvg;
	}

	protected TempFile generateOutputView(final AppContext ctx, final TempFile inputFile, final String surfaceName, final String perspective) throws CadXException, IOException {
		return generateView(inputFile, (cadx) -> {
			final String extension = cadx.GetOutputDefExt(perspective, (short)0);
			final TempFile outputFile = getOutputFile(inputFile, extension);
			// This overload renders from the named surface rather than from the input path, which
			// is the only difference from the overload below.
			cadx.generateOutput(surfaceName, perspective, outputFile.getAbsolutePath());
			return outputFile;
		});        
	}
	protected TempFile generateOutputView(final AppContext ctx, final TempFile inputFile, final String perspective) throws CadXException, IOException {
		return generateView(inputFile, (cadx) -> {
			final String extension = cadx.GetOutputDefExt(perspective, (short)0);
			final TempFile outputFile = getOutputFile(inputFile, extension);
			cadx.generateOutput(inputFile.getAbsolutePath(), perspective, outputFile.getAbsolutePath());
			return outputFile;
		});        
	}

	/**
	 * The output name is the input name with its extension text removed, plus the new extension.
	 * If extension were ".pdf", model.dwg would give model.pdf. If it equals the input's own
	 * extension, both paths match, so the input is renamed to tmp_model.dwg first, so that CadX
	 * does not write over its own source.
	 */
	private TempFile getOutputFile(TempFile inputFile, String extension) {
		// Swap the input file's extension for the given one; move the input aside if the names collide
		final TempFile outputFile = inputFile.createTempFile(inputFile.getFileName().replace(inputFile.getExtensionWithDot(), "") + extension);
		if (Objects.equals(inputFile.getAbsolutePath(),outputFile.getAbsolutePath())) {
			inputFile.renameTo("tmp_" + inputFile.getFileName());
		}
		return outputFile;
	}
}
