/*
 * Hands out direct JDBC connections that bypass the container's data source, using the data source
 * definition in the server's deploy folder. On first use, checkInit scans that folder for XML
 * files that mention the configured data source name. It reads the URL, driver class, credentials
 * and validation SQL with XPath and keeps, in static fields, the first registered driver that
 * accepts the URL. When that fails, getConnection falls back to the looked-up data source, whereas
 * the username overload throws.
 */
package com.dorviza.webcenter.jboss;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.EjbSetup;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class JBossDBConnectionWorkaround {

	private static final Logger log = LogMgr.getLogger(JBossDBConnectionWorkaround.class);

	private static final String PASSWORD = "password";
	private static final String USER = "user";
	private static Properties props = null;
	private static String url = null;
	/**
	 * Assigned last, after url and props, so a thread that sees it as non-null in the unlocked
	 * check of checkInit also sees those values.
	 */
	private static volatile Driver driver = null;
	private static String checkValidConnectionSql = null;
	private static final Object GUARD = new Object();

	
	public static final String LOOPBACK_WCR_INSTANCE = System.getProperty("esko.wcr.loopbackinstance", "http://localhost:8081/wcr-web");

	public static String getLoopbackURL() {
		String loopbackURL = LOOPBACK_WCR_INSTANCE;
		// Appends a slash only when it is missing; a value that already ends in / is returned
		// unchanged.
		if (!loopbackURL.endsWith("/")) {
			loopbackURL = loopbackURL + "/";
		}
		return loopbackURL;
	}
	
	
	public static Connection getConnection() throws SQLException {
		if (checkInit()) {
			try {
				Connection out = driver.connect(url, props);
				log.info("instantiated non wrapped connection");
				return out;
			}
			catch(Exception e) {
				log.log(Level.SEVERE, "Failed to connect to DB.", e);
				// Records the database as down through EjbSetup and rethrows; once initialised, a
				// connect failure does not fall back to the data source.
				EjbSetup.setDBWasDown();
				throw e;
			}
		}
		// Reached only when initialisation failed; because driver stays null, checkInit scans the
		// files again on every such call.
		log.log(Level.WARNING, "failed to instantiate non wrapped connection, will fall back to wrapped connection");
		try {
			return EjbSetup.lookUpDataSource().getConnection();
		}
		catch(Exception e) {
			EjbSetup.checkIfDBWasDown(e);
			throw e;
		}
	}
	
	public static Connection getConnection(String username, String password) throws SQLException {
		if (checkInit()) {
			// Uses the same driver and URL with a fresh property set, leaving the shared props
			// untouched.
			Properties otherUsernameProps = new Properties();
			otherUsernameProps.setProperty(USER, username);
			otherUsernameProps.setProperty(PASSWORD, password);
	
			Connection out = driver.connect(url, otherUsernameProps);
			log.warning("instantiated non wrapped connection with username: " + username);
			return out;
		}
		String msg = "failed to instantiate non wrapped connection with username: " + username;
		log.log(Level.SEVERE, msg);
		throw new SQLException(msg);
	}

	public static String getCheckValidConnectionSql() {
		if (checkInit()) {
			// Returns the validation SQL taken from the definition; it is an empty string when
			// that element is absent.
			return checkValidConnectionSql;	
		}
		log.log(Level.WARNING, "failed to instantiate non wrapped connection, to standard statement");
		return "select '1' from webcenter.onerow_table";
	}
	
	/** 
	 * if not already initialised, try to do so.
	 * logs all issues and returns false on failure
	 * 
	 */
	private static boolean checkInit() {
		// Fast path without locking; the check is repeated under GUARD so that only one thread
		// performs the scan.
		if (driver != null) {
			return true;
		}
		synchronized (GUARD) {
			if (driver != null) {
				return true;
			}
			try {
	
				String dsName = AppConfig.getInstance().getDatasourceName();
				// A missing server property makes new File throw NullPointerException, which the
				// outer catch logs before returning false.
				File root = new File(System.getProperty("jboss.server.base.dir"));
				File named = new File(root, System.getProperty("jboss.server.name"));
				File deploy = new File(named, "deploy");
	
				File[] dsFiles = deploy.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						if (!pathname.getName().endsWith(".xml")) {
							return false;
						}
						return FileUtils.fileContainsString(pathname, dsName, "UTF-8");
					}
				});
				if (dsFiles == null || dsFiles.length == 0) {
					log.log(Level.SEVERE, "unabled to find datasource file in JBoss Deploy folder");
					return false;
				}
	
				DocumentBuilderFactory factory = DocumentBuilderFactoryHelper.getFactoryNoCache();
	
				// setup xpath
				XPathFactory xPathfactory = XPathFactory.newInstance();
				XPath xpath = xPathfactory.newXPath();
	
				// Selects any child of the datasources root whose jndi-name equals the configured
				// name; the other expressions are evaluated relative to each match.
				XPathExpression nodeSelect = xpath.compile("/datasources/*[jndi-name='" + dsName + "']");
				XPathExpression connectionURLSelect = xpath.compile(".//connection-url/text()");
				XPathExpression driverClassSelect = xpath.compile(".//driver-class/text()");
				XPathExpression userNameSelect = xpath.compile(".//user-name/text()");
				XPathExpression passwordSelect = xpath.compile(".//password/text()");
				XPathExpression valConSelect = xpath.compile(".//check-valid-connection-sql/text()");
				for (File f : dsFiles) {
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(f);
	
						// extract
						NodeList nl = (NodeList) nodeSelect.evaluate(doc, XPathConstants.NODESET);
						for (int i = 0; i < nl.getLength(); i++) {
							Node n = nl.item(i);
	
							// Missing elements evaluate to empty strings, not null.
							String connectionURL = (String) connectionURLSelect.evaluate(n, XPathConstants.STRING);
							String driverClass = (String) driverClassSelect.evaluate(n, XPathConstants.STRING);
							String userName = (String) userNameSelect.evaluate(n, XPathConstants.STRING);
							String password = (String) passwordSelect.evaluate(n, XPathConstants.STRING);
							// Overwritten for every matching node, so it holds the value from the
							// last node examined, even when no driver is chosen.
							checkValidConnectionSql = (String) valConSelect.evaluate(n, XPathConstants.STRING);
	
							if (connectionURL == null || driverClass == null || userName == null || password == null) {
								continue;
							}
	
							// The class is loaded only for the instance test; the driver that is
							// used must already be registered with DriverManager.
							Class<Driver> c = (Class<Driver>) Class.forName(driverClass);
							Enumeration<Driver> enumer = DriverManager.getDrivers();
							while (enumer.hasMoreElements()) {
								Driver d = enumer.nextElement();
								// The first registered driver of that class that accepts the URL
								// wins, and the method returns at once, skipping the remaining
								// nodes and files.
								if (c.isInstance(d)) {
									try {
										if (d.acceptsURL(connectionURL)) {
											url = connectionURL;
											props = new Properties();
											props.setProperty(USER, userName);
											props.setProperty(PASSWORD, password);
											driver = d;
	
											return true;
										}
										else {
											log.log(Level.SEVERE, "provider url and driver match; driver: " + driverClass + "; url: " + connectionURL);
										}
									}
									catch (SQLException e) {
										log.log(Level.SEVERE, "", e);
									}
								}
							}
						}
					}
					catch (ParserConfigurationException e) {
						// A failure while handling one file is logged and the scan moves on to the
						// next file.
						log.log(Level.SEVERE, "", e);
					}
					catch (SAXException e) {
						log.log(Level.SEVERE, "", e);
					}
					catch (IOException e) {
						log.log(Level.SEVERE, "", e);
					}
					catch (ClassNotFoundException e) {
						log.log(Level.SEVERE, "", e);
					}
				}
			}
			catch (XPathExpressionException e) {
				log.log(Level.SEVERE, "", e);
			}
			catch (Exception e) {
				log.log(Level.SEVERE, "", e);
			}
			// Reached when no definition yields a usable driver; driver stays null, so the next
			// call scans again.
			return false;//default no op
		}
	}

}
