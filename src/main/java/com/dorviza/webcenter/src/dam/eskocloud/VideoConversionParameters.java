package com.dorviza.webcenter.src.dam.eskocloud;

/**
 * Parameters of a cloud video (or audio) preview conversion, read from the video preview template
 * or taken from EskoCloudConvertService's defaults. Serialized into the request payload, so the
 * field names are JSON keys. Audio requests clear the video codec and the frame parameters.
 */
public class VideoConversionParameters {
    private String format;
    private String videoCodec;
    private String audioCodec;
    private int width;
    private int height;
    private int frameRate;
    private FrameParameters frameParameters;

    public VideoConversionParameters(String format, String videoCodec, String audioCodec, int width, int height,
                                     int frameRate, FrameParameters frameParameters) {
        this.format = format;
        this.videoCodec = videoCodec;
        this.audioCodec = audioCodec;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.frameParameters = frameParameters;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public void setFrameParameters(FrameParameters frameParameters) {
        this.frameParameters = frameParameters;
    }

    /**
     * 0 when there are no frame parameters.
     */
    public int getFrameMaxCaptures() {
        return frameParameters != null ? frameParameters.getMaxCaptures() : 0;
    }

    public void setFrameInterval(int frameInterval) {
        if (frameParameters != null) {
            frameParameters.setInterval(frameInterval);
        }
    }
}
