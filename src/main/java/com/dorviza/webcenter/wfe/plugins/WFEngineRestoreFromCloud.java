/*
 * Restores archived document files from a cloud-archiving DAM connection into the file store as an
 * automatic workflow task, and can optionally delete the cloud copies. getParameterCustomData
 * limits the connection picker to one provider and sets layout hints. checkParameterStringValue
 * resolves the connection value with a "damconnection." prefix. Execute checks the connection and
 * asks EskoCloudArchiveService which of the task's files have archived links. It downloads each
 * distinct external file once, then submits a single DocumentsRestoredFromCloudEvent listing every
 * version it handled. The task is enabled only while the cloud connection license is present.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.cache.CloudConnectionLicense;
import com.dorviza.webcenter.eventbus.event.document.DocumentsRestoredFromCloudEvent;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.src.dam.DocumentDAMLinkDB;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudArchiveService;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.w3c.dom.Element;

public class WFEngineRestoreFromCloud extends WFEngineAbstractTaskExecuter implements IAsyncNodeTrait {

    private static final String DAMCONPARAMETER = "restorefromcloud.damconnection";
    private static final String REMOVEFROMCLOUDPARAMETER = "restorefromcloud.removefromcloud";

    @Override
    public String getType() {
        return "restorefromcloud";
    }

    @Override
    public String[] getParameterKeys() {
        return new String[] { DAMCONPARAMETER, REMOVEFROMCLOUDPARAMETER };
    }

    @Override
    public Object[] getParameterClasses(String menu) {
        // Defaults line up with getParameterKeys: an empty connection and true for removing from
        // the cloud. The menu argument is ignored.
        return new Object[] { "", true };
    }

    @Override
    public String[] getParameterTypes(String menu) {
        return new String[] { "DAMConnection", "Boolean" };
    }

    @Override
    public Map<String, Collection<Element>> getParameterCustomData(Element root) {
        Map<String, Collection<Element>> customData = new HashMap<>();

        // The damProviders element holds a JSON array with a single provider name and is attached
        // to the connection parameter only.
        Element damProviders = root.getOwnerDocument().createElement("damProviders");
        JSONArray json = new JSONArray();
        json.put("EskoCloud-Archiving");
        damProviders.setTextContent(json.toString());

        Collection<Element> damProviderElements = new HashSet<Element>();
        damProviderElements.add(damProviders);

        Element labelOnTopElement = root.getOwnerDocument().createElement("labelOnTop");
        labelOnTopElement.setTextContent("1");
        damProviderElements.add(labelOnTopElement);

        customData.put(DAMCONPARAMETER, damProviderElements);

        Collection<Element> generalElements = new HashSet<Element>();
        final Element KeepLeftAligned = root.getOwnerDocument().createElement("keepLeftAligned");
        KeepLeftAligned.setTextContent("1");
        generalElements.add(KeepLeftAligned);

        customData.put(REMOVEFROMCLOUDPARAMETER, generalElements);

        return customData;
    }

    @Override
    protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
        // Only the connection parameter is resolved with the "damconnection." prefix. All other
        // parameters fall through to the superclass check.
        if (Objects.equals(name, DAMCONPARAMETER)) {
            resolveAndSetParameterValueOnly(nodeParameters, name, value, "damconnection.", logger);
        } else {
            super.checkParameterStringValue(nodeParameters, name, value, logger);
        }
    }

    @Override
    public String getIcon() {
        return "workflow/images/AutomaticTask-RestoreFromCloud.png";
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_restore_from_esko_cloud";
    }

    @Override
    public boolean isEnabled() {
        return CloudConnectionLicense.hasLicense();
    }

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception {
        // get dam connection id
        String damConnectionID = (String) getParameter(task, DAMCONPARAMETER);
        // The flag is read as a String, and Boolean.parseBoolean yields false for null or for
        // anything other than "true" in any letter case.
        boolean removeFromCloud = Boolean.parseBoolean((String) getParameter(task, REMOVEFROMCLOUDPARAMETER));

        DAMConnection damConn = new DAMConnection();
        // The checks short-circuit, so an ID in the wrong format is never loaded. A bad format, a
        // failed load or a deleted connection all lead to the "wferror.damconnectionnotfound"
        // exception.
        if (IdGenerator.isIDFormat(damConnectionID)
                && new DAMConnectionDB().load(getWebCenterContext(), damConnectionID, damConn)
                && !damConn.isDeleted()) {

            EskoCloudArchiveService service = new EskoCloudArchiveService();
            List<DocumentDAMLink> documentsToRestore = service.getDocumentsToRestore(getWebCenterContext(), iData.getFiles());

            DocVersionDB docVersionDB = new DocVersionDB();
            DocumentDB documentDB = new DocumentDB();
            DocumentDAMLinkDB damLinkDB = new DocumentDAMLinkDB();
            Operator operator = new Operator("00001_0000000004");

            // Caches Documents by ID so versions of the same document share one load. The
            // DocVersion itself is still loaded on every iteration.
            Map<String, Document> docCache = new HashMap<>();
            List<DocVersionView> docVersionViews = new ArrayList<>();
            Set<String> restoredExternalIDs = new HashSet<>();

            for (DocumentDAMLink archivedDoc : documentsToRestore) {
                DocVersion docVersion = new DocVersion();
                docVersionDB.load(getWebCenterContext(), archivedDoc.getDocVersionId(), docVersion);
                String documentID = docVersion.getDocumentID();

                Document doc = docCache.get(documentID);
                if (doc == null) {
                    doc = new Document();
                    documentDB.load(getWebCenterContext(), documentID, doc);
                    docCache.put(documentID, doc);
                }

                DocVersionView curDocVerView = new DocVersionView();
                curDocVerView.setDoc(doc);
                curDocVerView.setDocVersion(docVersion);
                docVersionViews.add(curDocVerView);

                String externalID = archivedDoc.getExternalDocId();
                // Set.add returns false for an external ID already seen, so the download and the
                // cloud removal happen only for the first link with that ID. Example: links (v1,
                // X) and (v2, X) download X once into v1's file, yet both versions get a view in
                // the event.
                if (restoredExternalIDs.add(externalID)) {
                    RemoteFile filestoreFile = getWebCenterContext().fileAPI().getDocVersionFile(docVersion);
                    service.downloadArchivedFile(externalID, damConn, filestoreFile);
                    if (removeFromCloud) {
                        // The cloud deletion is deferred to the connection's afterTransaction
                        // hook, while the link rows below are marked deleted right away in the
                        // current work.
                        getWebCenterContext().getConnection().afterTransaction(() -> service.removeNodePathFromCloud(externalID, damConn));
                        // Marks every link with the same DAM ID and external ID as deleted, not
                        // only the link currently being processed.
                        for (DocumentDAMLink linkedDDL : damLinkDB.findByDamConnectionAndExternalID(getWebCenterContext(), archivedDoc.getDAMId(), externalID)) {
                            damLinkDB.markAsDeleted(getWebCenterContext(), linkedDDL.getObjectID());
                        }
                    }
                }

            }
            // The event is submitted even when documentsToRestore is empty, in which case it
            // carries an empty view list.
            this.getEventBus().submitEvent(new DocumentsRestoredFromCloudEvent(getWebCenterContext(), operator, getCurrentProjectID(), docVersionViews, removeFromCloud));
        } else {
            throw new WFEngineNodeExecutionException("wferror.damconnectionnotfound");
        }
    }

}
