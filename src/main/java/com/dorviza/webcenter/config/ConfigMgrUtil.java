package com.dorviza.webcenter.config;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.ViewableOtherLicense;

import java.util.Map;

/**
 * Holds the configuration data the web application hands to the server through
 * ConfigMgrTM.setConfiguration, for the server code to read.
 */
public class ConfigMgrUtil {

	/**
	 * The document type of documents of no specific kind ("Other").
	 */
	private static final String OTHER_DOC_TYPE_ID = "00001_0000000005";

	private static volatile ConfigData configuration = new ConfigData();

	private ConfigMgrUtil() {
	}

	public static ConfigData getConfiguration() {
		return configuration;
	}

	public static void setConfiguration(ConfigData config) {
		configuration = config;
	}

	/**
	 * True for an "Other" document whose extension is one of the configured viewable other
	 * extensions, ignoring case and a leading dot, and only with the viewable other license.
	 */
	public static boolean isViewableOther(String docTypeID, String documentName) {
		Map<String, String> extensions = configuration.getViewableOtherExtensionsMap();
		if (!OTHER_DOC_TYPE_ID.equalsIgnoreCase(docTypeID) || !StringUtils.checkForValue(documentName)
				|| extensions == null || !ViewableOtherLicense.hasViewableOtherLicense()) {
			return false;
		}
		String extension = FileUtils.getFileExtension(documentName).substring(1);
		return !extension.isEmpty() && extensions.keySet().stream()
				.anyMatch(key -> key != null && extension.equalsIgnoreCase(key.startsWith(".") ? key.substring(1) : key));
	}
}
