package com.dorviza.webcenter.wfe;

/**
 * Work in progress: one node execution of a project that is handed to a worker. WIPManager keeps
 * these to tell whether a project still has blocking work running.
 */
public class WIP {

    private final String projectID;
    private final String nodeType;

    public WIP(String projectID, String nodeType) {
        this.projectID = projectID;
        this.nodeType = nodeType;
    }

    public String getProjectID() {
        return projectID;
    }

    public String getNodeType() {
        return nodeType;
    }
}
