/*
 * Empty type that only parameterizes the discussion-thread loader and formatter; it carries no
 * data.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.discussionthread;

class DPDiscussionThreadBulkData {
}
