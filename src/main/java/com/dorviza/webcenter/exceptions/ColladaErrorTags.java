/*
 * Declares the error tags for 3D viewer work, mainly turning Collada files into JSON, as constants
 * of a class that cannot be instantiated. Most tags pass makeErrorTag a third argument equal to
 * their key, but the last two use the two-argument form.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class ColladaErrorTags extends ErrorTag {

    private static final long serialVersionUID = -7083614611847050326L;

    /**
     * Private so the class serves only to hold its static constants.
     */
    private ColladaErrorTags() {
    }

    public static final ErrorTag COLLADA_TO_JSON_WV3DS_ERROR = makeErrorTag("COLLADA_TO_JSON_WV3DS_ERROR",
            "Error during Collada to JSON conversion by \"WV3DConversion.exe\", reason: \"{0}\"",
            "COLLADA_TO_JSON_WV3DS_ERROR");

    public static final ErrorTag NO_COLLADA_PERSPECTIVE_AVAILABLE = makeErrorTag("NO_COLLADA_PERSPECTIVE_AVAILABLE",
            "No Collada Perspective was found or could be generated to convert to JSON for file: \"{0}\"",
            "NO_COLLADA_PERSPECTIVE_AVAILABLE");

    /**
     * Takes three arguments in order: {0} is the basefile name, {1} the size limit in Mb and {2}
     * the file's actual size in Mb.
     */
    public static final ErrorTag COLLADA_TO_JSON_WV3DS_LIMIT_SIZE_ERROR = makeErrorTag("COLLADA_TO_JSON_WV3DS_LIMIT_SIZE_ERROR",
            "No HTML5 JSON Collada Perspective could be created due to size limitations on basefile \"{0}\", it can not be bigger than {1} Mb and it's {2} Mb.",
            "COLLADA_TO_JSON_WV3DS_LIMIT_SIZE_ERROR");

    /**
     * The argument order differs from the size tag: {0} is the extension and {1} the basefile
     * name.
     */
    public static final ErrorTag COLLADA_TO_JSON_WV3DS_INVALID_EXTENSION = makeErrorTag("COLLADA_TO_JSON_WV3DS_INVALID_EXTENSION",
            "No HTML5 JSON Collada Perspective could be generated since the extension \"{0}\" of basefile \"{1}\" is not supported.",
            "COLLADA_TO_JSON_WV3DS_INVALID_EXTENSION");

    /**
     * Takes no arguments, as does the busy-generator tag below it.
     */
    public static final ErrorTag NOT_CORRECT_LICENSE_FOR_COLLADA = makeErrorTag("NOT_CORRECT_LICENSE_FOR_COLLADA",
            "An Advanced Approval License is needed to use the Collada Viewer.",
            "NOT_CORRECT_LICENSE_FOR_COLLADA");

    public static final ErrorTag GENERATOR_3D_VIEW_TOO_BUSY = makeErrorTag("GENERATOR_3D_VIEW_TOO_BUSY",
            "The 3D view generator is too busy, try again later.",
            "GENERATOR_3D_VIEW_TOO_BUSY");

    /**
     * {0} is the name that could not be renamed.
     */
    public static final ErrorTag COLLADA_TO_JSON_RENAME_ERROR = makeErrorTag("COLLADA_TO_JSON_RENAME_ERROR",
            "Could not rename \"{0}\" when trying to generate json.");

    /**
     * Takes no arguments.
     */
    public static final ErrorTag PRINT_MODELING_NO_PROFILE_ERROR = makeErrorTag("PRINT_MODELING_NO_PROFILE_ERROR",
            "No Finishing Perspective was found to generate Textures.");


}
