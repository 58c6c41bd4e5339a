package com.dorviza.webcenter.cloud;

import lombok.Getter;
import lombok.Setter;

/**
 * One packshot definition of a cloud Job: the output file the packshot service renders, with its
 * presets and image settings. Plain holder, serialized to the job's JSON; unset values stay null.
 */
@Getter
@Setter
public class Definition {

	private String name;

	/** Output format, e.g. "COLLADA" or an image format. */
	private String format;

	/** File name of the rendered output. */
	private String outputName;

	/** Ids of the scene and view preset files. */
	private String scenePreset;
	private String viewPreset;

	/** Image size in pixels, resolution in physicalImageUnit. */
	private Integer width;
	private Integer height;
	private Float resolution;
	private String physicalImageUnit;

	private Boolean transparentBackground;

	/** Image quality as a fraction, 0..1. */
	private Float imageQuality;
}
