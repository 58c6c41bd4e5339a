/*
 * Builds an in-memory DOM configuration document under a Configuration root. Executer factories,
 * submitter factories and project, email and URL attribute names are appended to it, each under
 * its own section element. getElement creates a section the first time it is used, so each section
 * is made once and reused. Callers read the result through getDocument or
 * getDefaultWorkflowSubmitterFactory.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.wfe.submitter.WFEngineSubmitterFactory;

import java.io.File;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WFEngineConfig {
    private static Logger log = LogMgr.getLogger(WFEngineConfig.class);
    private Document iDoc;

    /**
     * The root must exist before any add or register call, because getElement appends sections to
     * the document element.
     */
    public WFEngineConfig() {
        this.registerNewDoc();
        Element root = this.iDoc.createElement("Configuration");
        this.iDoc.appendChild(root);
    }

    private void registerFile(File configFile, File configFolder) {
        // Replaces the whole document with the one parsed from configFile, dropping anything built
        // up so far.
        this.iDoc = WFEngineUtl.XMLFile2Doc(configFile, WFEngineUtl.getDocBuilder());
    }

    private void registerNewDoc() {
        this.iDoc = WFEngineUtl.getDocBuilder().newDocument();
    }

    public Document getDocument() {
        return this.iDoc;
    }

    public Element getTaskExecuterFactoriesNode() {
        return this.getElement("TaskExecuterFactories");
    }

    public String getDefaultWorkflowSubmitterFactory() {
        // Takes the first WorkFlowSubmitterFactory in document order, which is the first one
        // added, and returns null when none is registered. Calling this creates an empty
        // WorkFlowSubmitterFactories section if it is missing.
        Element wsf = (Element)this.getWorkFlowSubmitterFactoriesNode().getElementsByTagName("WorkFlowSubmitterFactory").item(0);
        String retval = null;
        if (wsf != null) {
            // Expects a type child, which setTypeAndClass always adds to entries built by this
            // class.
            retval = wsf.getElementsByTagName("type").item(0).getTextContent();
        }

        return retval;
    }

    private Element getWorkFlowSubmitterFactoriesNode() {
        return this.getElement("WorkFlowSubmitterFactories");
    }

    public void addTaskExecuter(WFEngineAbstractTaskExecuter taskExec) {
        Element tef = this.iDoc.createElement("TaskExecuterFactory");
        // The class recorded is the executer's factory class, whereas a submitter entry records
        // the submitter's own class.
        this.setTypeAndClass(tef, taskExec.getType(), taskExec.getTaskExecuterFactory());
        Element configInline = this.iDoc.createElement("config-inline");
        // The executer writes its own settings into config-inline before the entry is attached to
        // the section.
        taskExec.toXML(configInline);
        tef.appendChild(configInline);
        this.getTaskExecuterFactoriesNode().appendChild(tef);
    }

    public void addWorkFlowSubmitterFactory(WFEngineSubmitterFactory subm) {
        Element wsf = this.iDoc.createElement("WorkFlowSubmitterFactory");
        this.setTypeAndClass(wsf, subm.getType(), subm.getClass());
        this.getWorkFlowSubmitterFactoriesNode().appendChild(wsf);
    }

    /**
     * Adds a type element and then a class element holding the fully qualified class name.
     */
    private void setTypeAndClass(Element el, String ty, Class cl) {
        Node type = this.iDoc.createElement("type");
        Node cla = this.iDoc.createElement("class");
        type.setTextContent(ty);
        cla.setTextContent(cl.getName());
        el.appendChild(type);
        el.appendChild(cla);
    }

    private Element getElement(String el) {
        // getElementsByTagName searches all descendants, not only direct children, and the first
        // match wins. When there is no match, a new section is appended to the root, so later
        // calls return that same element.
        Element retval = (Element)this.iDoc.getDocumentElement().getElementsByTagName(el).item(0);
        if (retval == null) {
            retval = this.iDoc.createElement(el);
            this.iDoc.getDocumentElement().appendChild(retval);
        }

        return retval;
    }

    /**
     * Nothing checks for duplicates; registering the same name twice adds two entries. The same
     * holds for email and URL attributes.
     */
    public void registerProjectAttribute(String projAttr) {
        Element projAttrEl = this.iDoc.createElement("ProjectAttribute");
        projAttrEl.setTextContent(projAttr);
        this.getElement("ProjectAttributes").appendChild(projAttrEl);
    }

    public void registerEmailAttribute(String emailAttr) {
        Element emailAttrEl = this.iDoc.createElement("EmailAttribute");
        emailAttrEl.setTextContent(emailAttr);
        this.getElement("EmailAttributes").appendChild(emailAttrEl);
    }

    public void registerURLAttribute(String urlAttr) {
        Element urlAttrEl = this.iDoc.createElement("URLAttribute");
        urlAttrEl.setTextContent(urlAttr);
        this.getElement("URLAttributes").appendChild(urlAttrEl);
    }
}
