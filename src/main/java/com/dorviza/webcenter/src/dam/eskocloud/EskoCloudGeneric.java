/*
 * Cloud connection type with no behaviour of its own: it gives empty template and form properties,
 * no logout URL and a null service URL.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.webcenter.src.dam.DAMConnection;

import java.util.Optional;
import java.util.Properties;

public class EskoCloudGeneric extends EskoCloudImpl
{
	private static final long serialVersionUID = 1L;

	@Override
	protected Properties getTemplateProperties(DAMConnection damConn, Properties connProps) { return new Properties(); }

	@Override
	protected String getServiceURL(String cloudURL, Properties template) { return null; }

	@Override
	public Properties processConfigFormImpl(final Properties props, DAMConnection damConn) { return new Properties(); }

	@Override
	protected Optional<String> getLogoutURL(String cloudURL, Properties connProps) { return Optional.empty(); }
}
