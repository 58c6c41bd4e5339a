package com.dorviza.webcenter.indesign;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The parameters the viewer needs to show a page of an InDesign document as an image: trim box
 * bounds (and those of the document compared with it), size, resolution, annotations and channels.
 */
@Getter
@Setter
public class InDesignImageParams implements Serializable {

	private static final long serialVersionUID = 1L;

	private InDesignDocImageParams parameters;

	@Getter
	@Setter
	public static class InDesignDocImageParams implements Serializable {

		private static final long serialVersionUID = 1L;

		private double filemaxx;
		private double filemaxy;
		private double fileminx;
		private double fileminy;
		private double filemedmaxx;
		private double filemedmaxy;
		private double filemedminx;
		private double filemedminy;
		private double sizex;
		private double sizey;
		private float resolutionx;
		private float resolutiony;
		private InDesignDocImageAnnotations annotations;
		private List<InDesignDocImageChannels> channels = new ArrayList<>();

		public void addChannel(InDesignDocImageChannels channel) {
			channels.add(channel);
		}

		@Getter
		@Setter
		public static class InDesignDocImageAnnotations implements Serializable {

			private static final long serialVersionUID = 1L;

			private String path;
			/** 1 when the page has an annotation file, 0 otherwise. */
			private int exists;
		}

		@Getter
		@Setter
		public static class InDesignDocImageChannels implements Serializable {

			private static final long serialVersionUID = 1L;

			private String name;
			private int rgb;
		}
	}
}
