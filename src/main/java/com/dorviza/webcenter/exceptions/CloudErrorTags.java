/*
 * Declares the error tags used when cloud operations fail, each made by makeErrorTag from a unique
 * key and a message text. A {0} in the text is the slot for a value the caller supplies, mostly
 * the job or file name; a tag without it takes no argument.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public class CloudErrorTags extends ErrorTag {

    private static final long serialVersionUID = -5729344990157204977L;

    /**
     * Each key equals its constant's name, so keep that pattern when adding a tag to keep keys
     * unique.
     */
    public static final ErrorTag CLOUD_JOB_CREATION_FAILED = makeErrorTag("CLOUD_JOB_CREATION_FAILED",
            "Job creation in the cloud has failed for job : \"{0}\" ");

    public static final ErrorTag CLOUD_FILE_CONTENT_UPLOAD_FAILED = makeErrorTag("CLOUD_FILE_CONTENT_UPLOAD_FAILED",
            "File Content upload to the cloud has failed for file : \"{0}\" ");

    public static final ErrorTag CLOUD_GET_JOB_FAILED = makeErrorTag("CLOUD_GET_JOB_FAILED",
            "Exception while getting job : \"{0}\" ");

    public static final ErrorTag CLOUD_LAUNCH_JOB_FAILED = makeErrorTag("CLOUD_LAUNCH_JOB_FAILED",
            "Exception while launching job : \"{0}\" ");

    /**
     * {0} here names the job being registered, not the webhook.
     */
    public static final ErrorTag CLOUD_REGISTER_WEBHOOK_FAILED = makeErrorTag("CLOUD_REGISTER_WEBHOOK_FAILED",
            "Exception while registering job : \"{0}\" to a webhook");

    public static final ErrorTag CLOUD_GET_PACKSHOTS_FOR_JOB_FAILED = makeErrorTag("CLOUD_GET_PACKSHOTS_FOR_JOB_FAILED",
            "Exception while getting packshots for job : \"{0}\" ");

    /**
     * This is the only tag in this class with no {0}, so it names neither the job nor the two
     * counts.
     */
    public static final ErrorTag CLOUD_PACKSHOTS_COUNT_NOT_MATCH_DEFINITIONS = makeErrorTag("CLOUD_PACKSHOTS_COUNT_NOT_MATCH_DEFINITIONS",
            "Generated packshots count does not match the definition count");

    public static final ErrorTag CLOUD_FILE_DOWNLOAD_FAILED = makeErrorTag("CLOUD_FILE_DOWNLOAD_FAILED",
            "Download of the File : \"{0}\"  from the cloud has failed");

    /**
     * {0} here carries details of the authorisation failure rather than a job or file name.
     */
    public static final ErrorTag CLOUD_AUTHORISATION_FAILED = makeErrorTag("CLOUD_AUTHORISATION_FAILED",
            "Exception in cloud authorisation process: \"{0}\" ");

    public static final ErrorTag CLOUD_CONVERSION_FAILED = makeErrorTag("CLOUD_CONVERSION_FAILED",
            "File conversion failed for: \"{0}\" ");

    public static final ErrorTag CLOUD_AAG_CONVERSION_FAILED = makeErrorTag("CLOUD_AAG_CONVERSION_FAILED",
            "Automated artwork generation failed for: \"{0}\" ");
}
