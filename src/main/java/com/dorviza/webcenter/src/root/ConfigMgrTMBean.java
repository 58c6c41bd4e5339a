/*
 * Stateless EJB whose one operation passes the given configuration data straight to
 * ConfigMgrUtil.setConfiguration, with no user check, context setup or connection handling.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.config.ConfigMgrUtil;

import java.sql.SQLException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;

@Stateless(mappedName = "webcenter/ejb/ConfigMgrTM")
@LocalBean
@Remote(ConfigMgrTM.class)
public class ConfigMgrTMBean implements ConfigMgrTM {

	/**
	 * Default constructor. 
	 */
	public ConfigMgrTMBean() {
	}

	/**
	 * Set the WebCenter configuration data
	 * 
	 * @param config
	 *            configuration data
	 * @throws SQLException 
	 */
	@Override
	public void setConfiguration(ConfigData config) throws SQLException {
		// An SQLException from the static helper reaches the caller unchanged; nothing is caught
		// or wrapped here.
		ConfigMgrUtil.setConfiguration(config);	  
	}

}
