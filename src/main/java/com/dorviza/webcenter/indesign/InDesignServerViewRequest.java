/*
 * Holds the settings for one page view (page number, pixel size, viewport rectangle, and optional
 * layer and channel sets), writes them as a ViewRequest XML string, and hashes that string with
 * SHA-1. The scale factor compares the pixel size with the viewport's extent. size and vp must be
 * set before getScaleFactor, toXml or getHash is called, since each of these reads their elements
 * directly.
 */
package com.dorviza.webcenter.indesign;

import java.io.Serializable;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;

public class InDesignServerViewRequest implements Serializable {

	private static final long serialVersionUID = 327459313319705242L;

	private int pageNum = 1;
	private Set<String> layers;
	private Set<String> channels;
	private int[] size;
	private double[] vp;

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public Set<String> getLayers() {
		return layers;
	}

	public void setLayers(Set<String> layers) {
		this.layers = layers;
	}

	public Set<String> getChannels() {
		return channels;
	}

	public void setChannels(Set<String> channels) {
		this.channels = channels;
	}

	public int[] getSize() {
		return size;
	}

	public void setSize(int[] size) {
		this.size = size;
	}

	public double[] getViewPort() {
		return vp;
	}

	public void setViewPort(double[] vp) {
		this.vp = vp;
	}

	/**
	 * The viewport is read as x1, y1, x2, y2, the same order toXml writes. For example, size {800,
	 * 600} and vp {0, 0, 200, 100} give 800 / 755.9 = 1.058 and 600 / 377.95 = 1.588, so the
	 * result is 1.058 and the whole viewport fits.
	 */
	public double getScaleFactor() {
		// 3.7795275591 = pixels per millimetre at 96 dpi
		double scaleX = size[0] / ((vp[2] - vp[0]) * 3.7795275591);
		double scaleY = size[1] / ((vp[3] - vp[1]) * 3.7795275591);
		return Math.min(scaleX, scaleY);
	}

	public String toXml() {
		String xml = "<ViewRequest>" +
				"<PageNum>" + pageNum + "</PageNum>" +
				"<Size><Width>" + size[0] + "</Width><Height>" + size[1] + "</Height></Size>" +
				"<ViewPort><X1>" + vp[0] + "</X1><Y1>" + vp[1] + "</Y1><X2>" + vp[2] + "</X2><Y2>" + vp[3]
						+ "</Y2></ViewPort>";
		// A null set leaves the element out. An empty set still writes an empty Layers element, so
		// the two cases produce different XML and different hashes.
		if (layers != null) {
			xml += "<Layers>";
			xml += layers.stream().map(layer -> "<Layer>" + escapeXml(layer) + "</Layer>").collect(Collectors.joining());
			xml += "</Layers>";
		}
		if (channels != null) {
			xml += "<Channels>";
			xml += channels.stream().map(channel -> "<Channel>" + escapeXml(channel) + "</Channel>")
					.collect(Collectors.joining());
			xml += "</Channels>";
		}
		xml += "</ViewRequest>";
		return xml;
	}

	/**
	 * The hash follows the exact XML text, so it depends on the iteration order of the layer and
	 * channel sets as well as on their contents.
	 */
	public String getHash() {
		return DigestUtils.sha1Hex(toXml());
	}

	/**
	 * Ampersands are replaced first, so the entities added for angle brackets are not escaped a
	 * second time. A null entry is written as the text "null".
	 */
	private static String escapeXml(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
