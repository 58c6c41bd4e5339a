/*
 * Declares remote template configuration calls: listing document creation templates, resolving a
 * project's configuration, and saving per-template settings. Every call takes a session id first
 * and may throw WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface TemplateConfigurationTM {
    String JNDI_NAME = "webcenter/ejb/ TemplateConfiguration";

    Vector<TemplateConfigSetupExt> getDocumentCreationTemplates(String sessionId) throws WebCenterRemoteException;

    /**
     * Takes the same arguments as resolveProjectDocumentConfigSetup but returns a String where
     * that returns a TemplateConfigSetupExt.
     */
    String resolveProjectDocumentConfigXML(String sessionId, String projectId) throws WebCenterRemoteException;

    TemplateConfigSetupExt resolveProjectDocumentConfigSetup(String sessionId, String projectId) throws WebCenterRemoteException;

    void deleteConfiguration(String sessionId, String configurationId) throws WebCenterRemoteException;

    void reassignConfigTemplate(String sessionId, String templateID, String configTemplateID) throws WebCenterRemoteException;

    TemplateConfigSetupExt getTemplate(String sessionId, String templateId) throws WebCenterRemoteException;

    /**
     * The three save calls each set one setting for a template id: the landing page as a JSON
     * string, document creation as a string, and the project status lock as a boolean.
     */
    void saveLandingPageConfiguration(String sessionId, String templateID, String landingPageJSON) throws WebCenterRemoteException;

    void saveDocCreationConfiguration(String sessionId, String templateID, String docCreation) throws WebCenterRemoteException;

    void saveLockProjectStatusConfiguration(String sessionId, String templateID, boolean lockProjectStatus) throws WebCenterRemoteException;
}
