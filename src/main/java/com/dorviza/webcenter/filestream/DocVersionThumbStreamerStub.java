package com.dorviza.webcenter.filestream;

/**
 * Remote version of VersionThumbStreamer
 */
public interface DocVersionThumbStreamerStub extends ThumbStreamer {
    /**
     * Adds only its lookup name; every streaming method comes from ThumbStreamer.
     */
    String JNDI_NAME = "DocVersionThumbStreamerStub";
}
