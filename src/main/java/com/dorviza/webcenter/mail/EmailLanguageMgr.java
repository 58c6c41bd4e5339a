package com.dorviza.webcenter.mail;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The localized label strings of the e-mail notifications. For each language the default file
 * "&lt;language&gt;.properties" of the e-mail language directory is read and the keys of the
 * customized file of the same name, when there is one, replace the default values
 * (TemplateDirectoryUtil.chooseLanguageFile).
 */
public class EmailLanguageMgr implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final Logger _logger = Logger.getLogger(EmailLanguageMgr.class.getName());

	public static final String LANGUAGEDIR = "\\languages\\";
	public static final String LANGUAGEFILEEXT = ".properties";

	private static final EmailLanguageMgr _instance = new EmailLanguageMgr();

	private final Map<String, Properties> _languages = new Hashtable<>();

	public static EmailLanguageMgr getInstance()
	{
		return _instance;
	}

	/**
	 * All labels of the language; empty when no language file is found.
	 */
	public Properties getEmailLangStrings(String language)
	{
		String lang = language == null ? "" : language;
		Properties labels = _languages.get(lang);
		if (labels == null)
		{
			labels = new Properties();
			String fileName = lang + LANGUAGEFILEEXT;
			load(labels, TemplateDirectoryUtil.chooseLanguageFile(LANGUAGEDIR, fileName, false));
			load(labels, TemplateDirectoryUtil.chooseLanguageFile(LANGUAGEDIR, fileName, true));
			_languages.put(lang, labels);
		}
		return labels;
	}

	/**
	 * The label of the key in the language; "" when the key is not defined.
	 */
	public String getEmailLangString(String language, String key)
	{
		return getEmailLangStrings(language).getProperty(key, "");
	}

	private static void load(Properties labels, String filePath)
	{
		if (filePath == null)
		{
			return;
		}
		try (InputStream in = new FileInputStream(filePath); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8))
		{
			labels.load(reader);
		}
		catch (IOException e)
		{
			_logger.log(Level.WARNING, "Email language file " + filePath + " could not be read", e);
		}
	}
}
