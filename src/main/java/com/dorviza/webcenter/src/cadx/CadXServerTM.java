/*
 * Declares remote calls for board tables, standard menus, running a standard and resetting a
 * password. All four return void and can throw WebCenterRemoteException, so none returns a value
 * to the caller.
 */
package com.dorviza.webcenter.src.cadx;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Hashtable;

public interface CadXServerTM {

    public static final String JNDI_NAME = "webcenter/ejb/CadXServerTM";

    public void getBoardTable(String sessionId, String codeTableName, String locale) throws WebCenterRemoteException;
    public void getStandardMenus(String sessionId, String szOption, int menuType, String afsl, boolean bNoBrowsable, short sCodetableWidth, short sCodetableHeight, String socket) throws WebCenterRemoteException;
    /**
     * htParameters is a raw Hashtable, so its key and value types are not checked at compile time.
     */
    public void runStandard(String sessionId, String szOption, int menuType, String afsl, boolean vanaLaunch, Hashtable htParameters, String socket, String afs, short width, short height, boolean browser) throws WebCenterRemoteException;
    public void resetCadxPassword() throws WebCenterRemoteException;	
}
