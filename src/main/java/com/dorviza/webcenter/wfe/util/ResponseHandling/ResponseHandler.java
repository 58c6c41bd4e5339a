package com.dorviza.webcenter.wfe.util.ResponseHandling;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionMgr;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to handle the response from metadata builder API.
 * It contains logic to process the outputs and perform task based on the outputs.
 * Each list of Mbassets is associated with a DAMFile key.
 * Successful MbAssetIds are linked to the document through {@link DAMConnectionMgr}.
 */
public class ResponseHandler {

    private static final Logger logger = Logger.getLogger(ResponseHandler.class.getName());

    /**
     * Method to process DAMFile with only one MBAsset.
     *
     * @param key             is a DAMFile Key.
     * @param fileName        filename of the DAMFile.
     * @param asset           {@link MBAsset}
     * @param userId          userId used for creating the document link.
     * @param damConn         {@link com.dorviza.webcenter.src.dam.DAMConnection}
     * @param executionOutput {@link com.dorviza.webcenter.wfe.WFExecutionOutput} WFEngineTokenData
     * @param iData           {@link com.dorviza.webcenter.wfe.shared.WFEngineTokenData}
     */
    public void processSingleJson(String key, String fileName, MBAsset asset, String userId, DAMConnection damConn,
                                  WFExecutionOutput executionOutput, WFEngineTokenData iData) {
        String status = asset.getStatus();
        // Builds a new token data object from iData on each call, so the output for each key is a
        // separate object.
        WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);

        // Every path below records the file and adds exactly one output entry, under either
        // wfoutput.ok or wfoutput.error.
        if (status != null) {
            // The match is case-insensitive, so "SUCCESS" also counts. The default "Unknown"
            // status goes to handleFailure, while an explicit null goes to handleMissingStatus.
            if ("Success".equalsIgnoreCase(status)) {
                handleSuccess(asset, userId, damConn, key, fileName, tokenData, executionOutput);
            } else {
                handleFailure(key, fileName, status, tokenData, executionOutput);
            }
        } else {
            handleMissingStatus(key, fileName, tokenData, executionOutput);
        }
    }

    /**
     * Sometimes the response is an array and this array is also related to the DAMFile. In this situation the file is determined as successful only in the case if
     * all mb asset entries are with the "Success" status, otherwise the file is marked as error.
     *
     * @param key             DAMFile key
     * @param fileName        String filename
     * @param assets          list of {@link MBAsset}
     * @param executionOutput {@link com.dorviza.webcenter.wfe.WFExecutionOutput}: WFEngineTokenData
     * @param iData           {@link com.dorviza.webcenter.wfe.shared.WFEngineTokenData}
     */

    public void processJsonArray(String key, String fileName, List<MBAsset> assets, WFExecutionOutput executionOutput, WFEngineTokenData iData) {
        // An empty list counts as success. As in processSingleJson, a null status fails the
        // file, as does any status other than "Success".
        boolean allSuccess = true;
        WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
        // assets must not be null. A JSON null value from ResponseDeserializer produces a null
        // list.
        for (MBAsset asset : assets) {
            String status = asset.getStatus();
            if (!"Success".equalsIgnoreCase(status)) {
                allSuccess = false;
                break;
            }
        }
        if (!allSuccess) {
            logger.log(Level.SEVERE, "processSingleJson: Success status is missing for key: " + key);
            tokenData.addFile(key, fileName);
            executionOutput.addOutputData("wfoutput.error", tokenData);
        } else {
            // No document links are created here, even when every entry succeeds.
            tokenData.addFile(key, fileName);
            executionOutput.addOutputData("wfoutput.ok", tokenData);
        }
    }

    /**
     * Method to process the MBAsset with a Success and create the document links.
     *
     * @param asset           {@link MBAsset}
     * @param userId          userId used for creating the document link.
     * @param damConn         {@link com.dorviza.webcenter.src.dam.DAMConnection}
     * @param key             DAMFile key
     * @param filename        String filename
     * @param tokenData       {@link com.dorviza.webcenter.wfe.shared.WFEngineTokenData}
     * @param executionOutput {@link com.dorviza.webcenter.wfe.WFExecutionOutput}: WFEngineTokenData
     */
    public void handleSuccess(MBAsset asset, String userId, DAMConnection damConn, String key, String filename,
                                 WFEngineTokenData tokenData, WFExecutionOutput executionOutput) {
        int mbAssetId = asset.getMbAssetId();
        // -1 is the MBAsset default, meaning the response had no id.
        if (mbAssetId != -1) {
            // The link is created before the file is recorded as ok. If createDocumentLink throws,
            // no output is added for this key.
            DAMConnectionMgr damConnectionMgr = LocalBeanFinder.find(DAMConnectionMgr.class);
            // The id is passed as its decimal string, so 42 becomes "42".
            damConnectionMgr.createDocumentLink(userId, damConn, key, String.valueOf(mbAssetId));
            tokenData.addFile(key, filename);
            executionOutput.addOutputData("wfoutput.ok", tokenData);
        } else {
            logAndHandleError("mbAssetId is missing or invalid for key: " + key, key, filename, tokenData, executionOutput);
        }
    }

    /**
     * Method to process the MBAsset with an error on the API side.
     *
     * @param key             DAMFile key
     * @param filename        String filename
     * @param status          the status returned by the API
     * @param tokenData       {@link com.dorviza.webcenter.wfe.shared.WFEngineTokenData}
     * @param executionOutput {@link com.dorviza.webcenter.wfe.WFExecutionOutput}: WFEngineTokenData
     */
    public void handleFailure(String key, String filename, String status, WFEngineTokenData tokenData, WFExecutionOutput executionOutput) {
        logger.log(Level.SEVERE, "Failure for key: " + key + ", filename: " + filename + ", status: " + status);
        tokenData.addFile(key, filename);
        // Every API-side failure uses the same code, 999, and the status text goes into the
        // message.
        tokenData.addError(999, "Error: " + status);
        executionOutput.addOutputData("wfoutput.error", tokenData);
    }

    /**
     * (Edge Case) Method to process the MBAsset with an error on the API side. Only if no statuses are provided.
     *
     * @param key             DAMFile key
     * @param filename        String filename
     * @param tokenData       {@link com.dorviza.webcenter.wfe.shared.WFEngineTokenData}
     * @param executionOutput {@link com.dorviza.webcenter.wfe.WFExecutionOutput}: WFEngineTokenData
     */
    public void handleMissingStatus(String key, String filename, WFEngineTokenData tokenData, WFExecutionOutput executionOutput) {
        // Failure handling in case of a missing status
        logger.log(Level.SEVERE, "Missing status for key: " + key + ", filename: " + filename);
        // Unlike handleFailure, no error entry is added; only the file and the error output are
        // recorded.
        tokenData.addFile(key, filename);
        executionOutput.addOutputData("wfoutput.error", tokenData);
    }

    /**
     * Produces the same outputs as handleMissingStatus but logs a message supplied by the caller.
     * No error code is added.
     */
    public void logAndHandleError(String errorMessage, String key, String filename, WFEngineTokenData tokenData, WFExecutionOutput executionOutput) {
        logger.log(Level.SEVERE, errorMessage);
        tokenData.addFile(key, filename);
        executionOutput.addOutputData("wfoutput.error", tokenData);
    }
}
