/*
 * Gives the remote transcoding streamer its own JNDI lookup name over ThumbStreamer.
 */
package com.dorviza.webcenter.filestream;

/**
 * Remote version of VideoTranscodingStreamer
 */
public interface VideoTranscodingStreamerStub extends ThumbStreamer {
    String JNDI_NAME = "VideoTranscodingStreamerStub";
}
