package com.dorviza.webcenter.vdp;

import java.io.Serializable;
import java.util.Objects;

/**
 * Where the viewer of a VDP artwork uploads a new dataset: the project and the folder the
 * artwork's category names as upload target.
 */
public class VDPUploadInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String projectID;
    private final String targetFolderName;

    public VDPUploadInfo(String projectID, String targetFolderName) {
        this.projectID = projectID;
        this.targetFolderName = targetFolderName;
    }

    public String getProjectID() {
        return projectID;
    }

    public String getTargetFolderName() {
        return targetFolderName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(projectID, targetFolderName);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VDPUploadInfo other
                && Objects.equals(projectID, other.projectID) && Objects.equals(targetFolderName, other.targetFolderName);
    }
}
