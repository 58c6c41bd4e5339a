package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.log.LogMgr;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The settings of the web pages, read once from webconfig.properties on the class path, and the
 * part of them the web application hands to the server (ConfigUtils).
 */
public class ConfigurationMgr {

	private static final Logger log = LogMgr.getLogger(ConfigurationMgr.class);

	private static final ConfigurationMgr instance = new ConfigurationMgr();

	private final Properties settings = new Properties();

	private final ConfigData configData = new ConfigData();

	private ConfigurationMgr() {
		try (InputStream in = ConfigurationMgr.class.getResourceAsStream("/webconfig.properties")) {
			if (in != null) {
				settings.load(in);
			}
		} catch (IOException e) {
			log.log(Level.SEVERE, "Cannot read webconfig.properties", e);
		}
		configData.setViewGenerationTicket(get("view_generation_ticket", "Default"));
		configData.setSupportedDesktopGraphicsList(getList("supported_desktop_graphics"));
		configData.setDigitalFilmExtensionsList(getList("digital_film_extensions"));
		Map<String, String> viewableOther = new LinkedHashMap<>();
		for (String entry : getList("viewable_other_extensions")) {
			String[] extensionTicket = entry.split("=", 2);
			viewableOther.put(extensionTicket[0].trim(), extensionTicket.length > 1 ? extensionTicket[1].trim() : getViewGenerationTicket());
		}
		configData.setViewableOtherExtensionsMap(viewableOther);
		configData.setNrViewFilesToKeep(getInt("nr_view_files_to_keep", 1));
	}

	public static ConfigurationMgr getInstance() {
		return instance;
	}

	private String get(String key, String defaultValue) {
		return settings.getProperty(key, defaultValue).trim();
	}

	private int getInt(String key, int defaultValue) {
		return Integer.parseInt(get(key, Integer.toString(defaultValue)));
	}

	private Vector<String> getList(String key) {
		Vector<String> list = new Vector<>();
		Arrays.stream(get(key, "").split(",")).map(String::trim).filter(s -> !s.isEmpty()).forEach(list::add);
		return list;
	}

	/** The configuration the server is handed (view generation and the document kinds). */
	public ConfigData getConfigData() {
		return configData;
	}

	public String getTempfilesRelDir() {
		return get("tempfiles_rel_dir", "/tempfiles");
	}

	public String getWcTaskTypeImagesDir() {
		return get("wctasktype_images_dir", "images/wctasktypes");
	}

	public String getSaveSearchTemplatesPath() {
		return get("save_search_templates_path", "config/searchtemplates");
	}

	/** The time of day ("HH:mm") a due date without a time gets. */
	public String getDefaultDueDateTime() {
		return get("default_due_date_time", "17:00");
	}

	/** The most items a filtered list page shows. */
	public int getFilteredListMaxCount() {
		return getInt("filtered_list_max_count", 500);
	}

	/** Above this many search results an Excel download is written without rich text. */
	public int getSearchMaxRichTextRowCount() {
		return getInt("search_max_rich_text_row_count", 1000);
	}

	/** Whether a download is named after the version's original file name. */
	public boolean useDocVersionDownloadName() {
		return Boolean.parseBoolean(get("use_doc_version_download_name", "false"));
	}

	/** The languages the pages are offered in. */
	public Vector<String> getLanguages() {
		return getList("languages");
	}

	/** The character set of file names in zip files for users of the language. */
	public String getLanguageZipEncoding(String langKey) {
		return get("zip_encoding." + langKey, get("zip_encoding", "UTF-8"));
	}

	public String getViewGenerationTicket() {
		return configData.getViewGenerationTicket();
	}

	public Vector<String> getSupportedDesktopGraphicsList() {
		return configData.getSupportedDesktopGraphicsList();
	}

	public Vector<String> getDigitalFilmExtensionsList() {
		return configData.getDigitalFilmExtensionsList();
	}

	public Map<String, String> getViewableOtherExtensionsMap() {
		return configData.getViewableOtherExtensionsMap();
	}

	/** Whether the file is one of the viewable other documents (its extension is configured). */
	public boolean isViewableOther(String fileSpec) {
		int dot = fileSpec == null ? -1 : fileSpec.lastIndexOf('.');
		return dot >= 0 && getViewableOtherExtensionsMap().keySet().stream()
				.anyMatch(key -> key.replaceFirst("^\\.", "").equalsIgnoreCase(fileSpec.substring(dot + 1)));
	}
}
