package com.dorviza.webcenter.filestream;

/**
 * Remote version of VideoFrameStreamer
 */
public interface VideoFrameStreamerStub extends ThumbStreamer {
    /**
     * Adds only its lookup name; every streaming method comes from ThumbStreamer.
     */
    String JNDI_NAME = "VideoFrameStreamerStub";
}
