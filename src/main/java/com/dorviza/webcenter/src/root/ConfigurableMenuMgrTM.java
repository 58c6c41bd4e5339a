/*
 * Declares listing of menus through a Vector of Criteria filters and lookup of one menu by name,
 * each taking the session id first.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface ConfigurableMenuMgrTM {
	
	static final String JNDI_NAME = "webcenter/ejb/ConfigurableMenuMgrTM";
		
	@SuppressWarnings("unchecked")
	public Vector<Menu> loadList(String sessionId, Vector<Criteria> filterList) throws WebCenterRemoteException;
	
	public Menu loadMenuByName(String sessionId, String strName) throws WebCenterRemoteException;
}
