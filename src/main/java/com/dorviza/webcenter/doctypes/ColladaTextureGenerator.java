/*
 * Generates textures and a materials file for a 3D model by running the pmate executable on an
 * artwork file and a finishing profile. createTextures first makes sure the profile is available
 * as a local temp file and picks an output folder that does not exist yet. It then builds a JSON
 * configuration from the options, writes it next to the input and runs pmate with a thirty-minute
 * timeout. The result is returned as ColladaJsonConverter.ConvertInOutput, with material.json as
 * data, no metadata, and the files of the output folder's textures subfolder. checkPmateExitState
 * maps non-zero exit codes to error messages.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.doctypes.collada.texture.ColladaTextureGeneratorOptions;
import com.dorviza.webcenter.exceptions.ColladaErrorTags;
import com.dorviza.webcenter.external.process.StableProcessWrapper;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColladaTextureGenerator {
    public static Logger logger = LogMgr.getLogger(ColladaTextureGenerator.class);

    /**
     * Written into the configuration as the texture folder name and used again to collect the
     * textures afterwards, so the two always agree.
     */
    public static final String TEXTURES_FOLDER = "textures";

    /**
     * Written into the configuration as the materials file name and then read back from the output
     * folder under the same name.
     */
    public static final String MATERIALS_FILE = "material.json";

    public static final String PROPERTY_PROFILE_DOCVERSION = "profileDocVersion";
    public static final String PROPERTY_PMATE_HEIGHT = "height";
    public static final String PROPERTY_PMATE_WIDTH = "width";
    public static final String PROPERTY_PMATE_BOTTOM = "bottom";
    public static final String PROPERTY_PMATE_LEFT = "left";
    public static final String PROPERTY_PAGENUMBER = "pageNumber";

    /**
     * Relative path, passed unchanged as the program element of the command.
     */
    public static final Path PMATE_EXE = Paths.get("native_wv3ds", "pmate", "pmate.exe");

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, i.e. thirty minutes.
     */
    private static final long PROCESS_TIMEOUT = 30 * 60* 1000;

    public enum Anchor {
        Origin,
        Center,
        Left,
        Right,
        Top,
        Bottom,
        TopLeft,
        TopRight,
        BottomLeft,
        BottomRight
    }

    /**
     * Synchronized on the class, so pmate runs one call at a time. Throws WebCenterRemoteException
     * on a non-zero exit code or a timeout; copying a profile that is not a temp file may throw
     * FileDoesNotExistException or IOException.
     */
    public static synchronized ColladaJsonConverter.ConvertInOutput createTextures(TempFile inputFile, WCRFile finishingProfileInput, ColladaTextureGeneratorOptions options) throws IOException, FileDoesNotExistException {
        final TempFile finishingProfile;
        // A profile that is already a TempFile is used in place. Any other WCRFile is copied into
        // a temp file named finishingProfile beside the input, so pmate gets a local path.
        if (finishingProfileInput instanceof TempFile) {
            finishingProfile = (TempFile) finishingProfileInput;
        } else {
            finishingProfile = inputFile.createTempFile("finishingProfile");
            finishingProfileInput.copyTo(finishingProfile);
        }

        // Appends underscores until the name is free: if out and out_ exist, pmate writes to
        // out__. Every candidate stays in the input's temp directory, which the texture lookup at
        // the end relies on.
        File pmateOutput = new File(inputFile.getTempDir(), "out");
        while (pmateOutput.exists()) {
            pmateOutput = new File(pmateOutput.getCanonicalPath() + "_");
        }

        // pmate configuration
        JSONObject root = new JSONObject();
        root.put("Type", "PrintModelAutomationEngineConfiguration");
        root.put("Version", 1);

        // This artwork entry gets its PrintAreas only after the print model area is fully built.
        JSONObject artwork = new JSONObject();
        artwork.put("Path", inputFile.getAbsolutePath());

        JSONObject printModelArea = new JSONObject();
        printModelArea.put("PageNumber", options.getPageNumber());

        JSONObject finishingProfileObj = new JSONObject();
        finishingProfileObj.put("FilePath", finishingProfile.getAbsolutePath());
        printModelArea.put("FinishingProfile", finishingProfileObj);

        JSONObject cadArea = new JSONObject();
        cadArea.put("Width", options.width());
        cadArea.put("Height", options.height());
        printModelArea.put("CADArea", cadArea);

        // Places the artwork's trim box on the CAD area with anchors on both sides, a rotation
        // angle and an offset calculated by the options.
        JSONObject transformation = new JSONObject();
        JSONObject artworkBox = new JSONObject();
        artworkBox.put("Type", "TrimBox");
        transformation.put("ArtworkBox", artworkBox);

        JSONObject artworkAnchor = new JSONObject();
        // The enum constant's name is written verbatim as the anchor type.
        artworkAnchor.put("Type", options.getArtworkAnchor().name());
        transformation.put("ArtworkAnchor", artworkAnchor);

        JSONObject cadAnchor = new JSONObject();
        cadAnchor.put("Type", options.getCADAnchor().name());
        transformation.put("CADAnchor", cadAnchor);

        JSONObject cadOrientation = new JSONObject();
        cadOrientation.put("Angle", options.getRotation());
        transformation.put("CADOrientation", cadOrientation);

        JSONObject cadOffset = new JSONObject();
        cadOffset.put("X", options.calculateCadXOffset());
        cadOffset.put("Y",options.calculateCadYOffset());
        transformation.put("CADOffset", cadOffset);

        printModelArea.put("Transformation", transformation);

        // Per-area output that names the Recto and Verso materials front and back.
        JSONObject output = new JSONObject();
        JSONObject materials = new JSONObject();
        JSONObject recto = new JSONObject();
        recto.put("Name", "front");
        materials.put("Recto", recto);
        JSONObject verso = new JSONObject();
        verso.put("Name", "back");
        materials.put("Verso", verso);
        output.put("Materials", materials);
        printModelArea.put("Output", output);

        JSONArray printAreas = new JSONArray();
        JSONObject printAreaWrapper = new JSONObject();

        printAreaWrapper.put("PrintModelArea", printModelArea);
        printAreas.put(printAreaWrapper);

        artwork.put("PrintAreas", printAreas);

        JSONObject input = new JSONObject();
        JSONArray artworks = new JSONArray();
        artworks.put(artwork);
        input.put("Artworks", artworks);
        root.put("Input", input);

        // The variable is reused for the top-level output; the per-area object already stored in
        // printModelArea is unaffected.
        output = new JSONObject();
        JSONObject printModel = new JSONObject();
        printModel.put("FolderPath", pmateOutput.getCanonicalPath());
        JSONObject materialsOut = new JSONObject();
        materialsOut.put("FileName", MATERIALS_FILE);
        materialsOut.put("PrettyPrint", false);
        printModel.put("Materials", materialsOut);
        JSONObject textures = new JSONObject();
        textures.put("FolderName", TEXTURES_FOLDER);
        // The texture settings are fixed here rather than taken from the options.
        textures.put("MaxTextureSize", 2048);
        textures.put("PowerOfTwo", false);
        printModel.put("Textures", textures);
        output.put("PrintModel", printModel);
        root.put("Output", output);

        // Written as UTF-8 and closed by try-with-resources before pmate starts, so the process
        // reads a complete file.
        final TempFile configFile = inputFile.createTempFile("config.json");
        try (OutputStream out = configFile.openOutputStream()) {
            out.write(root.toString().getBytes(StandardCharsets.UTF_8));
        }
        List<String> command = List.of(
                PMATE_EXE.toString(),
                "-c",
                configFile.getAbsolutePath());
        logger.log(Level.INFO, "creating textures with pmate: " + command);
        long start = System.currentTimeMillis();
        try {
            // A non-zero exit goes through checkPmateExitState; a timeout throws with the same
            // error tag that ColladaJsonConverter uses.
            new StableProcessWrapper(command, PROCESS_TIMEOUT,
                    result -> checkPmateExitState(result.getExitCode()),
                    result -> {
                        throw new WebCenterRemoteException(ColladaErrorTags.COLLADA_TO_JSON_WV3DS_ERROR.parameterize("PMate process timed out"));
                    }
            ).start();
        } finally {
            long duration = System.currentTimeMillis() - start;
            logger.log(Level.INFO, "PMate operation took: " + duration + " ms.");
        }
        // The materials file is taken from the chosen output folder. Textures are looked up
        // relative to the input's temp directory through the folder's name, e.g. out__/textures.
        return new ColladaJsonConverter.ConvertInOutput(
                TempFile.getTempFile(new File(pmateOutput, MATERIALS_FILE)),
                null,
                inputFile.getAllSubFilesOfDirAsTempFile(pmateOutput.getName() + "/" + TEXTURES_FOLDER));

    }

    /**
     * Returns only for 0; any other code throws, with the table's message or "Undocumented error
     * code." for codes outside 1 to 8.
     */
    private static void checkPmateExitState(int exitState) {
        if (exitState == 0) { // success
            return;
        }
        final String errMsg;
        switch (exitState) {
            case 1:
                errMsg = "Invalid Input File!";
                break;
            case 2:
                errMsg = "Invalid Output Folder!";
                break;
            case 3:
                errMsg = "BGCMS Initialization Has Failed!";
                break;
            case 4:
                errMsg = "Invalid Operation Stack Data Path!";
                break;
            case 5:
                errMsg = "Invalid Structural Substrate Path!";
                break;
            case 6:
                errMsg = "Invalid Finishing Profile Path!";
                break;
            case 7:
                errMsg = "Pmate API Error!";
                break;
            case 8:
                errMsg = "Unknown Error!";
                break;
            default:
                errMsg = "Undocumented error code.";
        }
        throw new WebCenterRemoteException(ColladaErrorTags.COLLADA_TO_JSON_WV3DS_ERROR.parameterize(errMsg));
    }
}
