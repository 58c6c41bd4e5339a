package com.dorviza.webcenter.jsp.wizard;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.WcStatus;

import jakarta.servlet.ServletContext;

import java.io.IOException;
import java.util.Vector;

/**
 * The image of a task status: the status name and the path of its icon in the web application's
 * status image folder (null for a status without an icon).
 */
public class StatusImage {

	public static final String STATUS_IMAGES_DIR = "wcstatuses/";

	private final String name;
	private final String path;

	public StatusImage(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	/** The images of the statuses, in their order. */
	public static Vector<StatusImage> convertWcStatusListIntoImageList(ServletContext application, Vector<WcStatus> statuses) throws IOException {
		Vector<StatusImage> images = new Vector<>();
		for (WcStatus status : statuses) {
			images.add(new StatusImage(status.getStatusName(),
					StringUtils.checkForValue(status.getIconName()) ? STATUS_IMAGES_DIR + status.getIconName() : null));
		}
		return images;
	}
}
