package com.dorviza.webcenter.src.dam.eskocloud;

/**
 * Answer of the cloud conversion service to a submitted request: its status ("success" when the
 * conversion was started) and the created task.
 */
public class CloudConvertServiceResponse {
    private final String status;
    private final CloudConvertResponseObjectData object;

    public CloudConvertServiceResponse(String status, CloudConvertResponseObjectData object) {
        this.status = status;
        this.object = object;
    }

    public String getStatus() {
        return status;
    }

    public CloudConvertResponseObjectData getObject() {
        return object;
    }

    public String getTaskId() {
        return object != null ? object.getTaskId() : null;
    }

    public String getNodeId() {
        return object != null ? object.getNodeId() : null;
    }
}
