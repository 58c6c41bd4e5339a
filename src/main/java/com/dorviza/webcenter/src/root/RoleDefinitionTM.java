package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Roledefinition manager
 *
 * @ejb.bean name="RoleDefinitionTM"
 * type="Stateless"
 * jndi-name="webcenter/ejb/RoleDefinitionTM"
 * view-type="remote"
 * transaction-type="Container"
 * @ejb.transaction type = "Required"
 * @ejb.permission role-name="ADMIN"
 */
public interface RoleDefinitionTM {
    /**
     * This constant must equal the jndi-name in the ejb.bean tag above; changing one without the
     * other breaks lookups at run time. The tags declare a stateless remote bean limited to the
     * ADMIN role, with container-managed Required transactions. Saving creates the role definition
     * when none is found.
     */
    public static final String JNDI_NAME = "webcenter/ejb/RoleDefinitionTM";

    /**
     * Saves the {@link RoleDefinition} to the DB, creating if not found
     *
     * @param sessionKey    the session key
     * @param aRoleDefinition the {@link RoleDefinition} to be saved
     * @return the saved {@link RoleDefinition}
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public RoleDefinition save(String sessionKey, RoleDefinition aRoleDefinition) throws WebCenterRemoteException;

    /**
     * Returns the {@link RoleDefinition} having the specified <tt>id</tt>
     *
     * @param sessionKey the session key
     * @param id         the id of the {@link RoleDefinition} to be loaded
     * @return the {@link RoleDefinition} having the specified <tt>id</tt>
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public RoleDefinition findById(String sessionKey, String id) throws WebCenterRemoteException;

    /**
     * Marks as deleted the{@link RoleDefinition} having the specified <tt>id</tt>
     *
     * @param sessionKey   the session key
     * @param id the id of the {@link RoleDefinition} to be marked as deleted
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public void markAsDeleted(String sessionKey, String id) throws WebCenterRemoteException;
}
