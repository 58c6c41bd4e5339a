/*
 * Parses an inline appconfig document with a standard SAX parser and AppConfigHandler. It then
 * reads the result from the AppConfig singleton, which the handler fills as a side effect of
 * parsing.
 */
package com.dorviza.webcenter.src.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;

/** The settings of appconfig.xml that AppContext hands the beans. */
class AppConfigHandlerTest {

	@Test
	void pluginFolderAndEveryInDesignServerAreRead() throws Exception {
		// The second server url carries leading and trailing spaces, so the list check below shows
		// that values are trimmed.
		String xml = "<appconfig><sc_plugin_dir value=\"scplugins\"/>"
				+ "<indesign_server_url value=\"http://127.0.0.1:18383/\"/><indesign_server_url value=\" http://127.0.0.1:18384/ \"/></appconfig>";
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new AppConfigHandler());
		AppConfig config = AppConfig.getInstance();
		// The relative plugin folder comes back as an absolute path, resolved against the working
		// directory.
		assertEquals(new File("scplugins").getAbsolutePath(), config.getStrucuredContentPluginDir());
		// Repeated indesign_server_url elements are collected into one list in document order.
		assertEquals(List.of("http://127.0.0.1:18383/", "http://127.0.0.1:18384/"), config.getInDesignServersUrl());
	}
}
