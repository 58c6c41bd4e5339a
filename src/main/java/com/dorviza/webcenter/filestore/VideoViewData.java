package com.dorviza.webcenter.filestore;

import java.io.Serializable;
import java.util.List;

/**
 * The view files of a video for the viewer: its transcoding (null when there is none) and its
 * frames in the order of their relative paths.
 */
public class VideoViewData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ViewerReference transcoding;
	private final List<ViewerReference> frames;

	public VideoViewData(ViewerReference transcoding, List<ViewerReference> frames) {
		this.transcoding = transcoding;
		this.frames = frames;
	}

	public ViewerReference getTranscoding() {
		return transcoding;
	}

	public List<ViewerReference> getFrames() {
		return frames;
	}
}
