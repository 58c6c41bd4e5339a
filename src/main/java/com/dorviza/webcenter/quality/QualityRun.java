package com.dorviza.webcenter.quality;

import java.io.Serializable;

/**
 * A completed run of the quality service on a document version: its module and profile, and the content
 * stream (node name and content ID) that holds its result.
 */
public record QualityRun(String module, String profileName, String nodeName, String contentID) implements Serializable {
}
