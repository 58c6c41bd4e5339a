package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * RoleDefinition manager
 *
 * @ejb.bean name="RoleDefinitionMgrTM"
 * type="Stateless"
 * jndi-name="webcenter/ejb/RoleDefinitionMgrTM"
 * view-type="remote"
 * transaction-type="Container"
 * @ejb.transaction type = "Required"
 * @ejb.permission role-name="ADMIN"
 */
public interface RoleDefinitionMgrTM {
    /**
     * This constant must equal the jndi-name in the ejb.bean tag above. The tags restrict the bean
     * to the ADMIN role with Required transactions. loadList takes its filter as a raw Vector.
     */
    public static final String JNDI_NAME = "webcenter/ejb/RoleDefinitionMgrTM";

    /**
     * Returns the whole list of non-deleted {@link RoleDefinition}'s
     * If <tt>filter</tt> is not <tt>null</tt> and is not empty
     * then returns the list of filtered {@link RoleDefinition}'s
     * @param sessionKey   the session key
     * @param aFilter 
     * @return the list of non-deleted {@link RoleDefinition}'s
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public Vector loadList(String sessionKey, Vector aFilter) throws WebCenterRemoteException;
}
