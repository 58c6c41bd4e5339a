/*
 * Declares one call that applies a ConfigData; it takes no session id and can throw SQLException
 * rather than WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.config.ConfigData;

import java.sql.SQLException;

public interface ConfigMgrTM {
	
    public static final String JNDI_NAME = "webcenter/ejb/ConfigMgrTM";
    
    public void setConfiguration(ConfigData cfg) throws SQLException;

}
