/*
 * Converts an uploaded DAE, ZAE or ARD file into a CBOR scene, an optional metadata JSON file and
 * texture files by running a native conversion executable. convertIn first calls checkFile to
 * enforce the size limit for the file's extension. It then renames the input to a fixed base name,
 * so the executable's outputs land under predictable names, and runs the process with a
 * thirty-minute timeout. Afterwards it renames the outputs to data.cbor and metadata.json and
 * gathers the textures folder. Results travel in ConvertInOutput, which ColladaTextureGenerator
 * also returns, and getMetadataFile resolves the same metadata.json name next to another file.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.exceptions.ColladaErrorTags;
import com.dorviza.webcenter.external.process.StableProcessWrapper;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Nullable;

import org.apache.commons.io.FilenameUtils;

public class ColladaJsonConverter {
    public static Logger logger = LogMgr.getLogger(ColladaJsonConverter.class);

    // Size limits in MB, configurable through system properties
    public static int MAX_FILE_SIZE_DAE = Integer.getInteger("esko.webcenter.collada.max_dae_size_mb", 100) * 1024 * 1024;
    /**
     * Each limit is converted to bytes once, at class load; the default 25 becomes 25 * 1024 *
     * 1024 = 26,214,400. The ZAE limit is used only when the sizes of the DAE entries inside an
     * archive can't all be read, and then the compressed archive size is measured instead.
     */
    public static int MAX_FILE_SIZE_ZAE = Integer.getInteger("esko.webcenter.collada.max_zae_size_mb", 25) * 1024 * 1024;
    public static int MAX_FILE_SIZE_ARD = Integer.getInteger("esko.webcenter.collada.max_ard_size_mb", 25) * 1024 * 1024;

    /**
     * Subfolder of the input's temp directory whose files are returned as textures after
     * conversion.
     */
    private static final String TEXTURES_FOLDER = "textures";

    /**
     * Base name the input is renamed to; the outputs are then expected as colladainput.cbor and
     * _eg_colladainput_metadata.json in the same temp directory.
     */
    private static final String COLLADA_INPUT_FILE = "colladainput";
    private static final String CBOREXT = ".cbor";
    private static final String JSONEXT = ".json";

    private static final String COLLADA_METADATA_PREFIX = "_eg_";
    private static final String COLLADA_METADATA_POSTFIX = "_metadata";
    private static final String COLLADA_METADATA_FILE =  COLLADA_METADATA_PREFIX + COLLADA_INPUT_FILE + COLLADA_METADATA_POSTFIX;
    /**
     * Final name of the metadata output; getMetadataFile resolves the same name, so both change
     * together.
     */
    public static final String COLLADA_METADATA_RENAMED_FILE =  "metadata" + JSONEXT;

    private static final String COLLADA_DATA_RENAMED_FILE =  "data" + CBOREXT;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, i.e. thirty minutes before the timeout callback throws.
     */
    private static final long PROCESS_TIMEOUT = 30 * 60* 1000;

    /**
     * Immutable holder for one conversion result: the main data file, an optional metadata file
     * and the texture files. ColladaTextureGenerator reuses it with material.json as data and no
     * metadata.
     */
    public static class ConvertInOutput {
        private final TempFile data;
        private final TempFile meta;
        private final List<TempFile>  textures;

        /**
         * meta may be null when no metadata file was produced; getMeta wraps it in an Optional.
         */
        public ConvertInOutput(TempFile data, @Nullable TempFile meta, List<TempFile> textures) {
            this.data = data;
            this.meta = meta;
            this.textures = textures;
        }

        public TempFile getData() {
            return data;
        }

        public Optional<TempFile> getMeta() {
            return Optional.ofNullable(meta);
        }

        public List<TempFile> getTextures() {
            return textures;
        }
    }

    /**
     * Synchronized on the class, so concurrent callers run conversions one after another. Throws
     * WebCenterRemoteException for an unsupported extension, an oversized file, a failed rename, a
     * non-zero exit code or a timeout.
     */
    public static synchronized ConvertInOutput convertIn(TempFile colladaFile) throws IOException {
        // The size check runs before any rename or process start, so a rejected file is neither
        // renamed nor converted.
        checkFile(colladaFile);

        try {
            colladaFile.renameTo(COLLADA_INPUT_FILE + FileUtils.getFileExtension(colladaFile.getFileName())); // this is important because the output files will be named accordingly
        } catch (WebCenterRemoteException e) {
            // Rethrown with the rename-error tag naming the file, so the caller sees which file
            // could not be renamed.
            throw new WebCenterRemoteException(ColladaErrorTags.COLLADA_TO_JSON_RENAME_ERROR.parameterize(colladaFile.toString()));
        }
        // Scratch folder passed to the executable with -f; if it already exists it is simply
        // reused.
        final File workDir = new File(colladaFile.getTempDir(), "work");
        workDir.mkdir();

        // Resolved against the JVM's current working directory, so the native_wv3ds folder has to
        // sit there.
        final String programDir = new File("native_wv3ds").getCanonicalPath();
        // Output goes with -o to the input's temp directory, where the later createTempFile
        // lookups find the CBOR and metadata files. The program path is joined with a backslash,
        // so the command is built for Windows.
        List<String> command = List.of(
                programDir + "\\WV3DConversion.exe",
                "-o", colladaFile.getTempDir().getCanonicalPath(),
                "-i", colladaFile.getAbsolutePath(),
                "-f", workDir.getCanonicalPath(),
                "-c", "2",
                "-m", "1");
        logger.log(Level.INFO, "creating the collada json file: " + command);
        long start = System.currentTimeMillis();
        try {
            // The first callback turns a non-zero exit code into an exception through
            // checkConversionExitState; the second throws when the timeout expires.
            new StableProcessWrapper(command, PROCESS_TIMEOUT,
                    result -> checkConversionExitState(result.getExitCode()),
                    result -> {
                        throw new WebCenterRemoteException(ColladaErrorTags.COLLADA_TO_JSON_WV3DS_ERROR.parameterize("Conversion process timed out"));
                    }
            ).start();
        } finally {
            // Runs in finally, so the duration is logged even when the process fails or times out.
            long duration = System.currentTimeMillis() - start;
            logger.log(Level.INFO, "Conversion of collada to json took: " + duration + " ms.");
        }

        // CBOR output named after the renamed input; it is renamed to data.cbor so that consumers
        // see a fixed name.
        final TempFile outputJSON = colladaFile.createTempFile(COLLADA_INPUT_FILE + CBOREXT);
        try {
            outputJSON.renameTo(COLLADA_DATA_RENAMED_FILE);
        } catch (WebCenterRemoteException e) {
            throw new WebCenterRemoteException(ColladaErrorTags.COLLADA_TO_JSON_RENAME_ERROR.parameterize(outputJSON.toString()));
        }

        // Metadata is optional: when no metadata file was written, the result carries null and
        // getMeta returns an empty Optional.
        final TempFile tmpMetadataJson = colladaFile.createTempFile(COLLADA_METADATA_FILE + JSONEXT);
        final TempFile metadataJson;
        if (tmpMetadataJson.exists()) {
            try {
                tmpMetadataJson.renameTo(COLLADA_METADATA_RENAMED_FILE);
            } catch (WebCenterRemoteException e) {
                throw new WebCenterRemoteException(ColladaErrorTags.COLLADA_TO_JSON_RENAME_ERROR.parameterize(tmpMetadataJson.toString()));
            }
            metadataJson = tmpMetadataJson;
        } else {
            metadataJson = null;
        }

        // Textures are the files under the textures subfolder of the input's temp directory.
        return new ConvertInOutput(outputJSON, metadataJson, colladaFile.getAllSubFilesOfDirAsTempFile(TEXTURES_FOLDER));
    }

    /**
     * Throws for any extension other than DAE, ZAE or ARD (compared case-insensitively), and when
     * the measured size exceeds the chosen limit; a file exactly at the limit passes.
     */
    public static void checkFile(TempFile file) {
        final String ext = FilenameUtils.getExtension(file.getFileName());
        final long maxSize;
        final long size;
        if (ext.equalsIgnoreCase("DAE")) {
            maxSize = MAX_FILE_SIZE_DAE;
            size = file.size();
        } else if (ext.equalsIgnoreCase("ZAE")) { // ZAE files are compressed: check the size of the contained collada files
            // -1 means no usable size, and it stays -1 when the archive holds no .dae entry.
            // Example: entries a.dae of 10 MB and b.dae of 20 MB give max(-1,0)+10 = 10, then
            // 10+20 = 30 MB, which is checked against the DAE limit.
            long daeSize = -1;
            try (InputStream in = file.openInputStream(); ZipInputStream zis = new ZipInputStream(in, StandardCharsets.UTF_8)) {
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    // Look for DAE file in ZIP files
                    if (entry.getName().toUpperCase().endsWith(".DAE")) {
                        long entrySize = entry.getSize();
                        // getSize returns -1 when an entry's size is not known yet; one such DAE
                        // entry discards the sum and stops the scan.
                        if (entrySize != -1) {
                            daeSize = Math.max(daeSize, 0) + entrySize;
                        } else {
                            daeSize = -1;
                            break;
                        }
                    }
                }
            } catch (FileDoesNotExistException  | IOException e) {
                // A read failure is logged and treated like an unknown size, not as a rejection.
                logger.log(Level.SEVERE,e.getMessage(), e);
                daeSize = -1;
            }
            if (daeSize < 0) { // no usable DAE size
                // Falls back to the compressed archive size, checked against the smaller ZAE
                // limit.
                size = file.size();
                maxSize = MAX_FILE_SIZE_ZAE;
            } else {
                size = daeSize;
                maxSize = MAX_FILE_SIZE_DAE;
            }
        } else if (ext.equalsIgnoreCase("ARD")) {
            maxSize = MAX_FILE_SIZE_ARD;
            size = file.size();
        } else {
            throw new WebCenterRemoteException(ColladaErrorTags.COLLADA_TO_JSON_WV3DS_INVALID_EXTENSION.parameterize(ext, file.toString()));
        }
        // Example: a 157,286,400-byte DAE against the default limit gives an error reporting "150"
        // and "100" megabytes.
        if (size > maxSize) {
            final String sizeString = bytesToMegaByte(size);
            final String maxSizeString = bytesToMegaByte(maxSize);
            throw new WebCenterRemoteException(ColladaErrorTags.COLLADA_TO_JSON_WV3DS_LIMIT_SIZE_ERROR.parameterize(sizeString, maxSizeString));

        }
    }

    /**
     * Returns only for 0; every other code throws with the conversion-error tag and the message
     * from the table, e.g. -40 gives "Provided input-file doesn't exist".
     */
    private static void checkConversionExitState(int exitState) {
        if (exitState == 0) { // success
            return;
        }
        final String errMsg;
        switch (exitState) {
            case -1:
                errMsg = "Logfile-path provided but doesn't exist!";
                break;
            case -2:
                errMsg = "Provided logfile-path exists but not a valid file!";
                break;
            case -3:
                errMsg = "Provided logfile cannot be opened for writing!";
                break;
            case -4:
                errMsg = "Default log.txt (in the case of no provision of logfile-path argument) cannot be opened for writing!";
                break;
            case -20:
                errMsg = "Given output-folder doesn't exist and cannot be created either!";
                break;
            case -21:
                errMsg = "Given output-folder exists but not a valid folder!";
                break;
            case -22:
                errMsg = "Required argument output-folder not provided to the executable";
                break;
            case -40:
                errMsg = "Provided input-file doesn't exist";
                break;
            case -41:
                errMsg = "Provided input-file is not a regular file!";
                break;
            case -42:
                errMsg = "Required argument input-file not provided to the executable";
                break;
            case -60:
                errMsg = "Provided temp-folder doesn't exist and cannot be created either - it is not a valid folder";
                break;
            case 10:
                errMsg = "Error saving cape output to a file";
                break;
            case 12:
                errMsg = "CAPE unknown error";
                break;
            case 11:
                errMsg = "CAPE invalid input file";
                break;
            case 20:
                errMsg = "Exception during conversion process (handled)";
                break;
            case 30:
                errMsg = "Cannot read input-file (by ThreeDIO)";
                break;
            case 31:
                errMsg = "File extension not deducible from input-file";
                break;
            case 32:
                errMsg = "Provided input-file not supported by this executable";
                break;
            case 33:
                errMsg = "Importing of provided input-file failed (by ThreeDIO)";
                break;
            case 50:
                errMsg = "Error when exporting the output file";
                break;
            case 51:
                errMsg = "Error when exporting the scene list";
                break;
            // Any code not listed, positive or negative, ends here and still throws.
            default:
                errMsg = "Undocumented error code.";
        }
        throw new WebCenterRemoteException(ColladaErrorTags.COLLADA_TO_JSON_WV3DS_ERROR.parameterize(errMsg));
    }

    private static String bytesToMegaByte(long bytes) {
        // Divides by 1024 * 1024 and formats with at most two decimals and no trailing zeros, so
        // 1,572,864 bytes gives "1.5"; the decimal separator follows the default locale.
        final double megaBytes = bytes / 1048576.0;
        return new DecimalFormat("#.##").format(megaBytes);
    }

    public static File getMetadataFile(File jsonFile) {
        // Resolves metadata.json in the same folder as the given file, which is the name convertIn
        // gives the metadata output.
        return FileUtils.safeConcat(jsonFile.getParentFile(), COLLADA_METADATA_RENAMED_FILE);
    }
}
