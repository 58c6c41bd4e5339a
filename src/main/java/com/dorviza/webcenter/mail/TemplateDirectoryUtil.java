/*
 * Resolves paths to email template and language files under a root directory read from an
 * AppConfig object found by a JNDI lookup. getEmailDir joins that root with the "default" or
 * "custom" subdirectory. The two choose methods then append a caller-supplied notification-type
 * directory and file name, and check that the file exists. chooseTemplateFile tries the custom
 * tree before the default one, while chooseLanguageFile searches only the tree its flag selects. A
 * failed lookup, a blank directory or a missing file yields null rather than an exception.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.src.util.AppConfig;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class TemplateDirectoryUtil
{
	private static final Logger _logger = Logger.getLogger(TemplateDirectoryUtil.class.toString());

	/**
	 * Created on the first getContext call and reused by every later lookup.
	 */
	private static InitialContext _initialContext = null;

	private static final String APPCONFIGCONTEXTNAME = "webcenter.configuration.instance";

	public static final String DEFAULTDIR = "default";
	public static final String CUSTOMDIR = "custom";

	/**
	 * Looks in the custom tree when locateCustomFile is true and in the default tree otherwise,
	 * never both, so a caller that wants a fallback must call it twice. Returns the full path when
	 * the file exists and null otherwise.
	 */
	public static String chooseLanguageFile(String notificationTypeDir, String languageFileName, boolean locateCustomFile)
	{
		StringBuffer buf = new StringBuffer();
		if (locateCustomFile)
		{
			String emailDirCustom = getEmailDir(CUSTOMDIR);
			if (emailDirCustom != null && emailDirCustom.length() != 0)
			{
				// The directory from getEmailDir has no trailing separator, so notificationTypeDir
				// must start and end with one; "/mail/custom" with "/user/" and "de.xml" gives
				// "/mail/custom/user/de.xml".
				buf.append( emailDirCustom + notificationTypeDir + languageFileName );
				String customLanguageFilePath = buf.toString();
				File customLanguageFile = new File(customLanguageFilePath);
				if (customLanguageFile.exists())
				{
					_logger.log(Level.FINER, "Customized language file " + languageFileName + " found. Customized labels will be used.");
					return customLanguageFilePath;
				}
				else
				{
					_logger.log(Level.FINER, "Customized language file " + languageFileName + " not found.");
					return null;
				}
			}
			else
			{
				_logger.log(Level.FINER, "Customized Email Language Directory filepath is invalid. Cannot load customized language files.");
				return null;
			}
		}
		else
		{
			String emailDirDefault = getEmailDir(DEFAULTDIR);
			if (emailDirDefault != null && emailDirDefault.length() != 0)
			{
				buf.append( emailDirDefault + notificationTypeDir + languageFileName );
				String defaultLanguageFilePath = buf.toString();
				File defaultLanguageFile = new File(defaultLanguageFilePath);
				if (defaultLanguageFile.exists())
				{
					_logger.log(Level.FINEST, "Default language file found for " + languageFileName);
					return defaultLanguageFilePath;
				}
				else
				{
					_logger.log(Level.WARNING, "Default language file " + languageFileName
											   + " not found! Please, check filesystem for EmailNotifications directory contents.");
					return null;
				}
			}
			else
			{
				_logger.log(Level.WARNING, "Default Email Language Directory filepath is invalid. Cannot load localized labels!");
				return null;
			}
		}
	}
	/*
	 * Customized templates will always be used when found. If there's no customized template,
	 * the default template from the filesystem will be used. If the default template is not found,
	 * null is returned.
	 */
	public static String chooseTemplateFile(final String notificationTypeDir, final String templateFileName)
	{
		StringBuffer buf = new StringBuffer();
		String emailDirCustom = getEmailDir(CUSTOMDIR);
		if (emailDirCustom != null && emailDirCustom.length() != 0)
		{
			buf.append( emailDirCustom + notificationTypeDir + templateFileName );
			String customTemplateFilePath = buf.toString();
			File customTemplateFile = new File(customTemplateFilePath);
			if (customTemplateFile.exists())
			{
				_logger.log(Level.FINEST, "Customized template found for " + templateFileName +
										  ". This template will be used instead of the default one.");
				return customTemplateFilePath;
			}
		}
		else
		{
			_logger.log(Level.FINER, "Customized Email Templates Directory filepath is invalid. Will use the Default Directory.");
		}
				
		// Clears the custom path left over when the custom directory was valid but its file was
		// missing, so the default path is not appended after it.
		if (buf.length() > 0)
		{
			buf = new StringBuffer();
		}
		
		String emailDirDefault = getEmailDir(DEFAULTDIR);
		if (emailDirDefault != null && emailDirDefault.length() != 0)
		{
			buf.append( emailDirDefault + notificationTypeDir + templateFileName );
			String defaultTemplateFilePath = buf.toString();
			File defaultTemplateFile = new File(defaultTemplateFilePath);
			if (defaultTemplateFile.exists())
			{
				_logger.log(Level.FINEST, "Default template found for " + templateFileName +
										  ". Default template will be used, since no customized one was found.");
				return defaultTemplateFilePath;
			}
			else
			{
				_logger.log(Level.FINER, "Default template not found for " + templateFileName +
									   ". Please, check filesystem for EmailNotifications directory contents.");
				return null;
			}

		}
		else
		{
			_logger.log(Level.FINER, "Default Email Templates Directory filepath is invalid. Cannot load XSLT templates !");
			return null;
		}
	}

	/**
	 * The catch only rethrows, so a NamingException from the constructor reaches getEmailDir,
	 * which logs it and returns null.
	 */
	private static InitialContext getContext() throws NamingException
	{
		try
	    {
			if (_initialContext == null) {_initialContext = new InitialContext();}
		}
		catch (NamingException ex) {throw ex;}
        return _initialContext;
	}

	/**
	 * Returns null when the JNDI lookup throws or finds nothing; otherwise returns the configured
	 * root joined with dirTypePath.
	 */
	public static String getEmailDir(String dirTypePath)
	{
		AppConfig appConfig = null;
		String emailDir = null;
		try
		{
			appConfig = (AppConfig)getContext().lookup(APPCONFIGCONTEXTNAME);
			}
		catch (NamingException e)
		{
			_logger.log(Level.WARNING, "TemplateDirectoryUtil::getEmailDir() -> Raised NamingException. Details : " + e.getMessage());
			return null;
		}

		if (appConfig != null)
		{
			String emailRootDir = appConfig.getEmailnotificationsDir();
			// Adds a separator only when the root lacks one, so "/mail" and "/mail/" both give
			// "/mail/custom".
			emailDir = (emailRootDir.endsWith(File.separator)) ? emailRootDir + dirTypePath : emailRootDir + File.separator + dirTypePath;
		}
		return emailDir;
	}
}
