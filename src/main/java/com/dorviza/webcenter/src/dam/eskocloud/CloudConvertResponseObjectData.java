package com.dorviza.webcenter.src.dam.eskocloud;

import com.google.gson.Gson;

/**
 * The task and node the cloud conversion service created for a request. toString gives the JSON
 * that is kept as the perspective status' cloud data and read back by its taskId and nodeId keys.
 */
public class CloudConvertResponseObjectData {
    private final String taskId;
    private final String nodeId;
    private final String requestType;

    public CloudConvertResponseObjectData(String taskId, String nodeId, String requestType) {
        this.taskId = taskId;
        this.nodeId = nodeId;
        this.requestType = requestType;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getNodeId() {
        return nodeId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
