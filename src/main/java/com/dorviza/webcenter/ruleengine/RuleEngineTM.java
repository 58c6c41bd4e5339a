/*
 * Declares the remote operations on rule sets: saving one from its serialized form together with
 * its project, name, description, version and two flags; deleting rules; reading and exporting a
 * whole rule set or selected rules; importing from a file; and reporting dependencies. Every call
 * except getNumberOfDependentProjects can throw WebCenterRemoteException.
 */
package com.dorviza.webcenter.ruleengine;

import com.dorviza.webcenter.migration.ExternalReferenceTypeEnum;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Map;
import java.util.Set;

public interface RuleEngineTM {

    public static final String JNDI_NAME = "webcenter/ejb/RuleEngineTM";

    /**
     * The only method keyed by a user ID rather than a session ID; it returns a String.
     */
    public String save(String userId, String serializedRuleSet, String rulesetId, String projectNo, String rulesetName, String rulesetDescription, int rulesetVersion, boolean rulesetEnabled, boolean runEventRules) throws WebCenterRemoteException;
    public void deleteRules(String sessionId, String[] rulesIdsToDelete, String updateTime) throws WebCenterRemoteException;
    public String getRuleSet(String sessionId, String rulesetId) throws WebCenterRemoteException;
    public String exportRuleSet(String sessionId, String rulesetId) throws WebCenterRemoteException;
    public String exportSelectedRules(String sessionId, String rulesetId, String[] ruleIds) throws WebCenterRemoteException;
    public String exportRuleSetOwner(String sessionId, String rulesetId) throws WebCenterRemoteException;
    public String importFromFile(String sessionId, String serializedRuleSet, String fileName) throws WebCenterRemoteException;
    public Map<ExternalReferenceTypeEnum, Set<String>> getAllRuleSetDependencies(String sessionId, String ruleSetID) throws WebCenterRemoteException;
    /**
     * Declares no checked exception, so callers need no WebCenterRemoteException handler here.
     */
    public int getNumberOfDependentProjects(String sessionId, String rulesetId);
}
