/*
 * Wraps the process of a locally running application server and stops it over JMX rather than by
 * killing the process. exit() and KillExistingAlternate both go through getJBossServerMgr(), which
 * reads the JMX password from a properties file under ExternalApp.JBOSS_HOME. It then finds the
 * RMI port with getPort(), connects to the local JMX connector and returns a proxy for the server
 * MBean. When either config file cannot be read, the code logs the failure and carries on with a
 * default, so connecting is always attempted.
 */
package com.dorviza.webcenter.external.alternate;

import com.dorviza.webcenter.external.ExternalApp;
import com.dorviza.webcenter.external.ManagedProcess;
import com.dorviza.webcenter.external.ProcessWrapper;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.UnmarshalException;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jboss.system.server.jmx.JMXKernelMBean;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlternateProcWrap extends ProcessWrapper implements
		ManagedProcess {

	/**
	 * Public so classes that go through the static getJBossServerMgr() log to the same logger.
	 */
	public static final Logger logger = LogMgr
			.getLogger(AlternateProcWrap.class);

	/**
	 * Resolved against ExternalApp.JBOSS_HOME; the file's key equal to JMX_USER holds that user's
	 * password.
	 */
	private static final String JMX_USER_PATH = "\\server\\alternate\\conf\\props\\jmx-console-users.properties";
	private static final String JMX_USER = "bgsystem";
	/**
	 * Used as the password when the properties file lacks a JMX_USER entry or could not be read.
	 */
	private static final String DEFAULT_PASSWORD = "CHANGE_ME";

	private static final String JMX_PORT_PATH = "\\server\\alternate\\conf\\bindingservice.beans\\META-INF\\bindings-jboss-beans.xml";
	/**
	 * Returned by getPort() whenever parsing fails or yields no text.
	 */
	private static final String DEFAULT_PORT = "11090";

	public AlternateProcWrap(Process wrapped) throws IOException {
		super(wrapped);
	}

	/**
	 * Returns true when the shutdown call returns or ends in UnmarshalException, and false on any
	 * other failure, including a failed connection.
	 */
	public boolean exit() {
		try {
			final JMXKernelMBean<?, ?> alternate = getJBossServerMgr();
			alternate.shutdown();
			return true;
		} catch (UnmarshalException e) {
			logger.info("Expected UnmarshalException arrived...");
			// ok, this is expected behaviur of alternate connector
			return true;
		} catch (Exception e) {
			logger.info("recieved other exception: " + e);
			return false;
		}
	}

	/**
	 * Package-private so KillExistingAlternate can reuse it; throws when the connector cannot be
	 * reached, leaving callers to judge which exceptions count as expected.
	 */
	static JMXKernelMBean<?, ?> getJBossServerMgr() throws Exception {
		Properties props = new Properties();
		try (FileReader reader = new FileReader(new File(ExternalApp.JBOSS_HOME,
				JMX_USER_PATH))) {
			props.load(reader);
		} catch (Exception e) {
			logger.log(
					Level.SEVERE,
					"Exception while trying to read from alternate server jmx user config",
					e);
		}
		HashMap<String, Object> env = new HashMap<String, Object>();
		// The user name doubles as the property key, for example a line "bgsystem=secret" yields
		// the pair {bgsystem, secret}.
		env.put("jmx.remote.credentials", new String[] { JMX_USER,
				props.getProperty(JMX_USER, DEFAULT_PASSWORD) });
		JMXServiceURL url = new JMXServiceURL(
				"service:jmx:rmi:///jndi/rmi://localhost:" + getPort()
						+ "/jmxrmi");
		JMXConnector connection = JMXConnectorFactory.connect(url, env);
		MBeanServerConnection serverConnection = connection
				.getMBeanServerConnection();

		// The proxy sends each method call as a remote call to the MBean named
		// jboss.system:type=Server.
		return JMX.newMBeanProxy(serverConnection, new ObjectName(
				"jboss.system:type=Server"), JMXKernelMBean.class);
	}

	/**
	 * Scans the bindings XML as a SAX state machine: it enters a ServiceBindingMetadata bean,
	 * reads its serviceName property, and once that names the RMI JMX connector collects the text
	 * of the element whose name attribute is "port".
	 */
	private static String getPort() {
		try {
			SAXParserFactory factory = SecureXmlProcessingFactoryProvider.getSAXParserFactoryInstance();
			SAXParser parser = factory.newSAXParser();
			final StringBuilder sb = new StringBuilder();
			parser.parse(new File(ExternalApp.JBOSS_HOME, JMX_PORT_PATH),
					new DefaultHandler() {
						boolean serviceBinding = false;
						boolean nameProperty = false;
						boolean jmxBinding = false;
						boolean portProperty = false;

						@Override
						public void startElement(String uri, String localName,
								String qName, Attributes attributes)
								throws SAXException {
							if (!serviceBinding
									&& "bean".equals(qName)
									&& "org.jboss.services.binding.ServiceBindingMetadata"
											.equals(attributes
													.getValue("class"))) {
								// Marks that the parser is inside a binding bean; the flags below
								// only change while this is set.
								serviceBinding = true;
							} else if (serviceBinding) {
								if ("property".equals(qName)
										&& "serviceName".equals(attributes
												.getValue("name"))) {
									nameProperty = true;
								} else if (jmxBinding
										&& "port".equals(attributes
												.getValue("name"))) {
									// Reached only after the serviceName text matched, so port
									// elements of other bindings are skipped.
									portProperty = true;
								}
							}
						}

						@Override
						public void endElement(String uri, String localName,
								String qName) throws SAXException {
							if (serviceBinding) {
								if ("bean".equals(qName)) {
									serviceBinding = false;
									// Leaving the bean clears jmxBinding too, so a later bean's
									// port is not taken unless its own serviceName matches.
									jmxBinding = false;
								} else if (nameProperty
										&& "property".equals(qName)) {
									nameProperty = false;
								} else if (portProperty
										&& "property".equals(qName)) {
									portProperty = false;
								}
							}
						}

						@Override
						public void characters(char[] ch, int start, int length)
								throws SAXException {
							if (serviceBinding) {
								if (nameProperty) {
									String name = new String(ch, start, length);
									jmxBinding = "jboss.remoting:service=JMXConnectorServer,protocol=rmi"
											.equals(name);
								} else if (portProperty) {
									String port = new String(ch, start, length);
									// Appending lets text delivered in several characters() calls
									// join into one value.
									sb.append(port);
								}
							}
						}
					});
			// Trimming drops the whitespace around the element text, for example "\n  1090\n"
			// becomes "1090".
			String result = sb.toString().trim();
			if (!result.isEmpty()) {
				return result;
			} else {
				logger.log(Level.SEVERE, "port parsing returned empty result");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					"error when trying to parse port from alternate bindings", e);
		}
		return DEFAULT_PORT;
	}

}
