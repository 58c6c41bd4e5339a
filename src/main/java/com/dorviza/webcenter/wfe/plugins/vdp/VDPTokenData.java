/*
 * Gives a typed view over a workflow token's data, keeping all VDP bookkeeping in one nested map
 * stored under TOKEN_TYPE. Generic get and set helpers read and write that map. Named accessors
 * store the job id, the upload URL and the workflow and result states, the states as enum names,
 * with NONE and UNKNOWN as defaults when nothing is stored. The validate methods return a value or
 * throw WFEngineNodeExecutionException with a VDPWorkflowTags key, and the artwork version id
 * comes from the token's first file.
 */
package com.dorviza.webcenter.wfe.plugins.vdp;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class VDPTokenData {
    private final WFEngineTokenData iData;

    public VDPTokenData(WFEngineTokenData tokenData) {
        iData = tokenData;
    }

    public WFEngineTokenData getData() {
        return iData;
    }

    /**
     * Returns null when the nested map is missing or not a Map, lacks the key, or holds a value of
     * another class; asking for an Integer where a String is stored gives null.
     */
    public <T> T getVDPProperty(String key, Class<T> clazz) {
        Object dataMap = iData.getData().get(VDPWorkflowTags.TOKEN_TYPE);

        if (dataMap instanceof Map) {
            Object target = ((Map) dataMap).get(key);

            if (clazz.isInstance(target)) {
                return (T) target;
            }
        }

        return null;
    }

    public <T> void setVDPProperty(String key, T data) {
        Object dataMap = iData.getData().get(VDPWorkflowTags.TOKEN_TYPE);

        // Clearing a key on a token without the map does nothing, so a null write never creates
        // it. A new map is a Hashtable, which rejects null values, hence the remove branch below.
        if (dataMap == null) {
            if (data == null) {
                return;
            }
            dataMap = new Hashtable<>();
            iData.getData().put(VDPWorkflowTags.TOKEN_TYPE, dataMap);
        }

        // If something other than a Map sits under TOKEN_TYPE, the write is dropped without
        // notice.
        if (dataMap instanceof Map) {
            Map map = (Map) dataMap;
            if (data == null) {
                map.remove(key);
            } else {
                map.put(key, data);
            }
        }
    }

    public String getJobId() {
        return getVDPProperty("cloudjobid", String.class);
    }

    public void setJobId(String jobId) {
        setVDPProperty("cloudjobid", jobId);
    }

    public VDPResultState getJobResultState() {
        String state = getVDPProperty(VDPWorkflowTags.TOKEN_RESULT_TYPE, String.class);

        // valueOf throws IllegalArgumentException if the stored name is not a constant; the same
        // holds for getWorkflowState.
        return state == null ? VDPResultState.UNKNOWN : VDPResultState.valueOf(state);
    }

    public void setJobResultState(VDPResultState state) {
        setVDPProperty(VDPWorkflowTags.TOKEN_RESULT_TYPE, state.name());
    }

    public VDPWorkflowState getWorkflowState() {
        String state = getVDPProperty(VDPWorkflowTags.TOKEN_STATE, String.class);

        return state == null ? VDPWorkflowState.NONE : VDPWorkflowState.valueOf(state);
    }

    public void setWorkflowState(VDPWorkflowState state) {
        setVDPProperty(VDPWorkflowTags.TOKEN_STATE, state.name());
    }

    public String getUploadURL() {
        return getVDPProperty(VDPWorkflowTags.TOKEN_UPLOAD_URL, String.class);
    }

    public void setUploadURL(String url) {
        setVDPProperty(VDPWorkflowTags.TOKEN_UPLOAD_URL, url);
    }

    /**
     * Only the first file is considered, and null is returned if there is none or it is not in ID
     * format.
     */
    public String getArtworkVersionId() {
        List<String> files = iData.getFiles();

        if (files == null || files.isEmpty()) {
            return null;
        }

        String version = files.get(0);

        if (!IdGenerator.isIDFormat(version)) {
            return null;
        }

        return version;
    }

    /**
     * The id is validated first, so a bad id throws before any file name lookup.
     */
    public String validateArtworkVersionName() {
        return iData.getFileName(validateArtworkVersionId());
    }

    public String validateArtworkVersionId() {
        String artworkVersionId = getArtworkVersionId();

        // Failing here raises NO_ARTWORK_VERSION_ID, which is not in VDPStateHandler's
        // pass-through set, so the user sees the wrapped message.
        if (!IdGenerator.isIDFormat(artworkVersionId)) {
            throw new WFEngineNodeExecutionException(VDPWorkflowTags.NO_ARTWORK_VERSION_ID);
        }

        return artworkVersionId;
    }

    public String validateJobId() {
        String cloudJob = getJobId();

        // StringUtils.checkForValue decides what counts as missing, and failure raises NO_JOB_ID.
        if (!StringUtils.checkForValue(cloudJob)) {
            throw new WFEngineNodeExecutionException(VDPWorkflowTags.NO_JOB_ID);
        }

        return cloudJob;
    }

    public String validateUploadURL() {
        String uploadURL = getUploadURL();

        if (!StringUtils.checkForValue(uploadURL)) {
            throw new WFEngineNodeExecutionException(VDPWorkflowTags.NO_UPLOAD_URL);
        }

        return uploadURL;
    }

    public String validateProjectId() {
        String projectId = iData.getProjectID();

        // The project id comes from the token itself, not from the nested VDP map.
        if (!IdGenerator.isIDFormat(projectId)) {
            throw new WFEngineNodeExecutionException(VDPWorkflowTags.NO_PROJECT_ID);
        }

        return projectId;
    }
}
