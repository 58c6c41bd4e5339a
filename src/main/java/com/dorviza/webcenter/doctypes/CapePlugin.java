/*
 * Derives perspectives from Cape documents, which arrive either as ZCP zip archives or as bare CLF
 * files. generatePerspective picks the work by perspective name, ignoring case, and mostly
 * extracts the first zip entry with a given extension through unzipFileByExtension;
 * getCapeFileSize uses the same helper. makeZippedCapeFromIndividual goes the other way: it packs
 * the files a CapeSource holds into a new ZCP archive. getDirectNativeClfStream reaches the CLF
 * content as a stream without extracting it to disk.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.util.ArchiveUtils;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;

public class CapePlugin extends TransformPlugin{
	private static final Logger log = LogMgr.getLogger(CapePlugin.class);
	public static final String CLF = ".clf";
	public static final String NAMEINZIP = "capedoc";
	
    @Override
    public void getPerspectiveList( Vector<PerspectiveName> perspList ) throws IllegalArgumentException, Exception {
    }
    
	@Override
	public String getPluginName() {
		return "Cape plugin";
	}

	@Override
	public TempFile generatePerspective(AppContext applicationContext, String pName, DocVersion documentVersion, String docTypeId, TempFile sourceFile, String sourceFileName, Map<String, RemoteFile> additionalPerspectives, Map<String, Object> options) {
        // The IllegalArgumentExceptions thrown here are not caught below, so they reach the
        // caller; only IO and missing-file failures are logged and turned into null.
        try {
            if (null == applicationContext) {
                throw new IllegalArgumentException("Application context parameter cannot be null");
            }
            if (null == pName) {
                throw new IllegalArgumentException("perspectiveName parameter cannot be null");
            }
            if (sourceFile == null) {
                throw new IllegalArgumentException("romdFileName parameter cannot be null or blank");
            }

            if (0 == pName.compareToIgnoreCase("ROMD")) {
                // Each branch takes the first archive entry with the wanted extension;
                // unzipFileByExtension returns empty when no entry matches or the file cannot be
                // read as an archive.
                return unzipFileByExtension(sourceFile, ".xml").orElse(null);
            }
            if (0 == pName.compareToIgnoreCase("CAPE_CLF")) {
            	// A bare CLF upload has no .clf entry to extract, so the source file itself serves
            	// as the CLF perspective.
            	return unzipFileByExtension(sourceFile, ".clf").orElse(sourceFile);
            }
            if (0 == pName.compareToIgnoreCase("CAPE_REPORT")) {
            	// A .jpg report is preferred; a .pdf is tried only when no .jpg entry exists, and
            	// null results if neither does.
            	return unzipFileByExtension(sourceFile, ".jpg").orElseGet(()->unzipFileByExtension(sourceFile, ".pdf").orElse(null));
            }
            if (0 == pName.compareToIgnoreCase("CAPE_ZCP")) {
            	// we can land here two ways:
            	// 1. The uploaded file is already a ZCP zip file, we can accept it as ZCP
            	// 2. an unzipped CLF file has been uploaded
            	boolean isZip = isZcpFile(sourceFile);            	
            	if (isZip) {
            		return sourceFile;
            	} else {
            		//we cannot be sure that there is an xml or report file alongside,
            		//so we keep it simple and make a ZCP file containing only the CLF file
            		return makeZippedCapeFromIndividual(NAMEINZIP, new CapeSource(sourceFile, null, null));
            	}
            }
            // Perspective names not matched above produce no file.
            return null;
        } catch (IOException | FileDoesNotExistException e) {
            log.log(Level.WARNING, "Could not read information from Zipped Cape File.", e);
            return null;
        }
	}

	private boolean isZcpFile(TempFile sourceFile) throws IOException {
		// Opening succeeds only for a readable zip archive; a ZipException means the file is not
		// one, while any other IOException still reaches the caller.
		try (ZipFile zipf = new ZipFile(sourceFile.getAbsolutePath())) {
			return true;
		} catch (ZipException ze) {
			return false;
		}
	}
	/**
	 * Supplies fresh streams to the stored document; getDirectNativeClfStream may call it twice,
	 * because the first stream is used up while looking for a CLF entry.
	 */
	public interface InputStreamProvider {
		public InputStream stream(AppContext ctx) throws FileDoesNotExistException, IOException, SQLException;	
	}


	/**
	 * An inner, non-static class, so constructing it needs an enclosing CapePlugin instance, as in
	 * generatePerspective. The CLF file is required; the xml and report files may be null.
	 */
	public class CapeSource {
		private final TempFile clfFile;
		private final TempFile xmlFile;
		private final TempFile reportFile;
		
		public CapeSource(TempFile clfFile, @Nullable TempFile xmlFile, @Nullable TempFile reportFile) {
			this.clfFile =  clfFile;
			this.xmlFile = xmlFile;
			this.reportFile = reportFile;
		}
		
		/**
		 * The order is CLF, then xml, then report, and absent files are skipped;
		 * makeZippedCapeFromIndividual writes entries in this order.
		 */
		public List<TempFile> getSources() {
			final List<TempFile> sources = new ArrayList<>();
			sources.add(this.clfFile);
			if (xmlFile != null)
				sources.add(xmlFile);
			if (reportFile != null) 
				sources.add(reportFile);
			return sources;
		}
		
		public TempFile getCLFFile() {
			return this.clfFile;
		}
		
		public Optional<TempFile> getXMLFile() {
			return Optional.ofNullable(this.xmlFile);
		}
		
		public Optional<TempFile> getReportFile() {
			return Optional.ofNullable(this.reportFile);
		}
	}
	
	
	public static TempFile makeZippedCapeFromIndividual(String nameOfFiles, CapeSource source) throws IOException, FileDoesNotExistException {
		final TempFile zip = source.getCLFFile().createTempFile("cape_", ".zcp");
		try (ZipOutputStream zsos = new ZipOutputStream(zip.openOutputStream())) {
			for(TempFile src: source.getSources()) {
				try (InputStream is = src.openInputStream()) {
					// Every entry shares one base name and differs only by extension, so with
					// "capedoc" the CLF becomes capedoc.clf and the xml becomes capedoc.xml.
					ArchiveUtils.addEntry(nameOfFiles + src.getExtensionWithDot(), is, zsos);
				}
			}
		}
		return zip;
	}

	private static Optional<TempFile> unzipFileByExtension(final WCRFile sourceFile, String extension) {
    	 try (ZipInputStream zipStream = new ZipInputStream(sourceFile.openInputStream())) {
         	ZipEntry ze = zipStream.getNextEntry();

         	// Look through the content of the zipfile
         	while (ze != null) {
             	// Entry names are lower-cased before matching, so DESIGN.CLF matches ".clf", but
             	// the extension argument must itself be lower case.
             	String feName = ze.getName().toLowerCase();
             	if (feName.endsWith(extension)) {
             		final TempFile outputFile  = sourceFile.createTempFile("persp_", extension);
             		// The zip stream is positioned at this entry, so copyFrom reads only the
             		// matching entry's data.
             		outputFile.copyFrom(zipStream);
             		return Optional.of(outputFile);
             	}
             	ze = zipStream.getNextEntry();
         	}
         } catch (IOException | FileDoesNotExistException e) {
             log.log(Level.SEVERE, "CapePlugin::unzipSpecificFile", e);
         }
         return Optional.empty();
	}


	/**
	 * Reports the size of the CLF content: for an archive holding a .clf entry, the size of the
	 * extracted entry; otherwise the size of the stored file. It returns 0 when the file does not
	 * exist.
	 */
	public static long getCapeFileSize(AppContext ctx, RemoteFile mainFile) {
		TempFile clfFile = null;
		try {
			Optional<TempFile> optCLFFile = unzipFileByExtension(mainFile, CLF);
			if (optCLFFile.isPresent()) {
				clfFile = optCLFFile.get();
				return clfFile.size();
			} else {
				return mainFile.size();
			}

		} catch (FileDoesNotExistException e) {
            log.log(Level.SEVERE, "CapePlugin::getCapeFileSize");
		} finally {
			// The CLF copy is extracted only to measure it, so it is deleted on every path.
			if (clfFile != null) {
				clfFile.delete();
			}
		}
		return 0;
	}
	
	/**
	 * Creates a new input stream to a stored Cape item. If the stored item is a zip archive
	 * containing a clf file, the stream positioned at the clf entry inside of the archive
	 * is returned. Otherwise a fresh stream to the stored item is returned.
	 */
	public static InputStream getDirectNativeClfStream(AppContext ctx, InputStreamProvider storedDocumentStream) throws FileDoesNotExistException, IOException, SQLException { 
		// When false, the finally block leaves the first stream open, because the returned zip
		// stream still reads through it.
		boolean close = true; 
		InputStream in = storedDocumentStream.stream(ctx);
		try {
			BufferedInputStream bin = new BufferedInputStream(in);
			ZipInputStream zin = new ZipInputStream(bin);
			ZipEntry ze = null; 
			while ((ze = zin.getNextEntry()) != null) { 
			// This check is case-sensitive, unlike unzipFileByExtension. On a match the caller
			// gets the zip stream already positioned at the CLF entry and must close it.
			if ( ze.getName().endsWith(".clf")) {	
					close=false;
					return zin; 
				}
			}
		} finally {
			if(close) {
				in.close();
			}
		}
		// Reached when no CLF entry was found or the data was not an archive. The first stream was
		// consumed and closed, so a new one is opened.
		return storedDocumentStream.stream(ctx);
	}
}
