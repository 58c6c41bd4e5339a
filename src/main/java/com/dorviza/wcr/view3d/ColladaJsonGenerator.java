/*
 * Runs an external native tool that writes a sheet shape as JSON into a temporary directory, then
 * returns that JSON as a string. createShape picks the output file name from the angle, builds the
 * command line and runs it through StableProcessWrapper with a 30-minute limit. On exit,
 * checkGenerationExitState turns any nonzero exit code into a WebCenterRemoteException, and a
 * timeout throws the same exception type. The temporary folder is removed afterwards, whether the
 * read succeeds or something fails, provided it was created.
 */
package com.dorviza.wcr.view3d;

import com.dorviza.webcenter.exceptions.ColladaErrorTags;
import com.dorviza.webcenter.external.process.StableProcessWrapper;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class ColladaJsonGenerator {

    public static Logger logger = LogMgr.getLogger(ColladaJsonGenerator.class);

    public static String FLATSHEET= "FlatSheet.json";
    public static String CURVEDSHEET= "CurvedSheet.json";

    private static final long PROCESS_TIMEOUT = 1800000L; // 30 Minutes waiting

    public static String createShape(AppContext ctx, double width, double height, double angle) throws IOException, FileDoesNotExistException {

        // Only a strictly positive angle selects the curved sheet, so zero or a negative angle
        // yields the flat one. The result is later read from this temp file, and its directory is
        // what the tool receives with -o.
        String fileName = angle > 0 ? CURVEDSHEET : FLATSHEET;
        TempFile sheet = null;
        try {
            sheet = ctx.fileAPI().createTempDocVersionFile(fileName);
            // Resolved against the process working directory, so the tool folder must sit beside
            // wherever the server was started.
            String programDir = new File("native_wv3ds").getCanonicalPath();

            String command = programDir + "\\WV3DGeneration.exe";
            List<String> commands = List.of(command,
                    "-o",
                    sheet.getTempDir().getCanonicalPath(),
                    "-w",
                    String.valueOf(width),
                    "-h",
                    String.valueOf(height),
                    "-a",
                    String.valueOf(angle));

            logger.log(Level.INFO, "Running WV3DGeneration operation: " + commands);
            long start = System.currentTimeMillis();
            try {
                // The first callback handles a finished run and validates its exit code; the
                // second handles the timeout. Both throw, so no file is read after a failed or
                // timed-out run.
                new StableProcessWrapper( commands, PROCESS_TIMEOUT, (result) ->{
                    checkGenerationExitState(result.getExitCode());
                }, (result) ->{
                    throw new WebCenterRemoteException(ColladaErrorTags.COLLADA_TO_JSON_WV3DS_ERROR
                            .parameterize("WV3DGeneration process timed out"));
                }).start();
            }
            finally{
                // Kept in finally so the duration is logged even when the run throws.
                long duration = System.currentTimeMillis() - start;
                logger.log(Level.INFO, "PMate WV3DGeneration took: " + duration + " ms.");
            }
            // Reached only after a clean exit; if the file is missing or unreadable, the
            // IOException or FileDoesNotExistException goes to the caller.
            try (InputStream in = sheet.openInputStream()) {
                return IOUtils.toString(in);
            }
        } finally {
            // Null here means createTempDocVersionFile itself failed, so there is nothing to
            // delete.
            if (sheet != null) {
                sheet.deleteTempFolderAndFiles();
            }
        }
    }

    /**
     * Returns quietly on 0 and otherwise always throws, with a message chosen from the code; for
     * example, exit 30 gives "Invalid Input File!" and any unlisted code such as 7 gives
     * "Undocumented error code.".
     */
    private static void checkGenerationExitState(int exitState) {

        if (exitState==0)
        {
            return ;
        }

        String message  = switch (exitState) {
            case -22               -> "No Output Folder!";
            case -21               -> "Invalid Output Folder!";
            case -20               -> "Cannot Create Output Folder!";

            case -4, -3            -> "Error Writing to Logfile!";
            case -2                -> "Invalid Logfile!";
            case -1                -> "Invalid Logfile Path!";

            case 10                -> "Error Saving File!";
            case 11, 30            -> "Invalid Input File!";
            case 12, 20            -> "Unknown Error!";

            case 31                -> "No File Extension Found!";
            case 32                -> "Unsupported File!";
            case 33                -> "File Import Error!";
            case 50                -> "Scene Export Error!";
            case 51                -> "Scene List Export Error!";
            default -> "Undocumented error code.";
        };
        String errMsg = message;

        throw new WebCenterRemoteException(ColladaErrorTags.COLLADA_TO_JSON_WV3DS_ERROR.parameterize(errMsg));

    }
}
