/*
 * A ThumbStreamer that adds only its own JNDI lookup name.
 */
package com.dorviza.webcenter.filestream;

public interface ProjectThumbStreamerStub extends ThumbStreamer {

    public static final String JNDI_NAME = "webcenter/ejb/ProjectThumbStreamerStub";
}
