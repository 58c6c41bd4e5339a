package com.dorviza.webcenter.history.util;

/**
 * This class is a static utility class for helping to generate the history log messages for Discussions.
 */
public class DiscussionHistoryWriterUtil {

    private final static String[] DISCUSSION_CONTEXT_HUMAN_READABLE = { "Current Task", "Parent Workflow", "Root Worklfow", "Project" };

    /**
     * discussionContext indexes the array, so only 0 to 3 are valid; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getHumanReadableContext(int discussionContext) {
        return DISCUSSION_CONTEXT_HUMAN_READABLE[discussionContext];
    }

}
