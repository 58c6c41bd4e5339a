package com.dorviza.webcenter.src.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that copies appconfig.xml into the AppConfig instance. Each setting is an element
 * with a value attribute, e.g. &lt;document_dir value="documents"/&gt;; a folder is made absolute
 * against the working directory. Elements it does not know are skipped.
 */
public class AppConfigHandler extends DefaultHandler {

	public static final String VALUE_ATTR_TAG = "value";

	private final Map<String, Consumer<String>> settings = new HashMap<>();

	public AppConfigHandler() {
		AppConfig config = AppConfig.getInstance();
		settings.put("database_type", config::setDatabaseType);
		settings.put("database_charset", config::setDatabaseCharset);
		settings.put("database_name", config::setDatabaseName);
		settings.put("datasource_name", config::setDatasourceName);
		settings.put("site_id", v -> config.setSiteId(Integer.parseInt(v)));
		dir("document_dir", config::setDocumentDir);
		dir("document_thumbnails_dir", config::setDocumentThumbnailsDir);
		dir("document_perspectives_dir", config::setDocumentPerspectivesDir);
		dir("temp_dir", config::setTempDir);
		dir("thumbnail_dir", config::setThumbnailDir);
		dir("viewer_dir", config::setViewerDataLocation);
		dir("migration_dir", config::setMigrationDir);
		dir("index_dir", config::setIndexDir);
		dir("doctype_dir", config::setDoctypeDir);
		dir("wcstatuses_dir", config::setWcstatusesDir);
		dir("emailnotifications_dir", config::setEmailnotificationsDir);
		settings.put("cleanupconfig_filename", config::setCleanupconfigFilename);
		settings.put("cadxconfig_filename", config::setCadxconfigFilename);
		settings.put("index_lang", config::setIndexLang);
		dir("sc_plugin_dir", config::setStructuredContentPluginDir);
		// one element per InDesign server: each adds its URL to the list of servers
		settings.put("indesign_server_url", url -> {
			if (config.getInDesignServersUrl() == null) {
				config.setInDesignServersUrl(new ArrayList<>());
			}
			config.setInDesignServerUrl(url);
		});
	}

	private void dir(String tag, Consumer<String> setter) {
		settings.put(tag, v -> setter.accept(new File(v).getAbsolutePath()));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		Consumer<String> setter = settings.get(qName.toLowerCase());
		String value = atts.getValue(VALUE_ATTR_TAG);
		if (setter != null && value != null) {
			setter.accept(value.trim());
		}
	}
}
