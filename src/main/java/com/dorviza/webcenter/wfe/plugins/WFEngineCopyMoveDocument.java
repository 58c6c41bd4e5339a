/*
 * Workflow task that copies, moves or links every file carried in the token into a project chosen
 * by name, optionally into a named folder, and passes the resulting versions downstream.
 * getParameterClasses and getParameterKeys describe the node's settings: a copy/move radio whose
 * copy choice carries a link checkbox, which in turn holds boolean options whose set depends on
 * the raise-revision and PCM features. ExecuteAsync reads those settings, resolves project, folder
 * and file names, and calls copyOrMoveDocumentToProject once per file. For copies it can then
 * rewrite document references through updateDocumentReferences and
 * updateDocRefDocVersionAttributes. Execute runs the same path synchronously, publishes the result
 * on "wfoutput.ok" and consumes the token.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.documentreference.DocRefDependency;
import com.dorviza.webcenter.src.documentreference.DocRefDependencyItems;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrDB;
import com.dorviza.webcenter.src.root.DocumentReferenceAttributeDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.view.ProjectDocFolderView;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WFEngineCopyMoveDocument extends WFEngineAbstractTaskExecuter
{

    private static final Logger log = LogMgr.getLogger(WFEngineAbstractTaskExecuter.class);

    /**
     * Keys under which the node's settings are declared and later read with getParameter; sCopy
     * and sMove are also the values the copy-or-move radio setting is compared against in
     * ExecuteAsync.
     */
    private static String sProjectName = "select.projectname";
    private static String sFolderName = "select.foldername";
    private static String sCopyMove = "copymove.copyormove";
    private static String sCopy = "copymove.copy";
    private static String sMove = "copymove.move";
    private static String sResultFilename = "copymove.resultfilename";
    private static String sLink = "copymove.link";
    private static String sNewVersionIfExists = "copymove.newversionifexists";
    private static String sNewRevisionIfExists = "copymove.newrevisionifexists";
    private static String sCopyAnnotations = "copymove.copyAnnotations";
    private static String sUpdateReference = "copymove.updateReference";
    private static String sKeepTextContElementStatus = "copymove.keepTextContentElementStatus";

    @Override
    public String getType()
    {
        return "copymovetask";
    }

    @Override
    public String getIcon()
    {
        return "/workflow/images/AutomaticTask-Copy-Move-Document.png";
    }

    @Override
    public boolean isTransparent()
    {
        return false;
    }

    @Override
    public Object[] getParameterClasses()
    {
        // Builds the option tree for the copy/move radio: sCopy maps to a single link checkbox
        // carrying the extra options, while sMove maps to an empty array and so offers none.
        Hashtable<String, WFEngineParameterWrapper[]> copymove = new Hashtable<String, WFEngineParameterWrapper[]>();
        WFEngineParameterWrapper newversion = new WFEngineParameterWrapper(sNewVersionIfExists, "Boolean", Boolean.valueOf(false));
        WFEngineParameterWrapper copyAnnotations = new WFEngineParameterWrapper(sCopyAnnotations, "Boolean", Boolean.valueOf(false));
        WFEngineParameterWrapper updateReference = new WFEngineParameterWrapper(sUpdateReference, "Boolean", Boolean.valueOf(false));
        Hashtable<String, WFEngineParameterWrapper[]> subComponentsLink = new Hashtable<String, WFEngineParameterWrapper[]>();
        // The hidden option group depends on two feature switches. With raise revision on and PCM
        // off, it holds newversion, newrevision, updateReference and copyAnnotations; turning PCM
        // on adds keepTextContElementStatus as a fifth entry. With raise revision off, newrevision
        // is left out.
        if (isRaiseRevisionEnabled())
        {
            WFEngineParameterWrapper newrevision = new WFEngineParameterWrapper(sNewRevisionIfExists, "Boolean", Boolean.valueOf(false));
            if (isPCMEnabled())
            {
                WFEngineParameterWrapper keepTextContElementStatus = new WFEngineParameterWrapper(sKeepTextContElementStatus, "Boolean", Boolean.valueOf(false));
                subComponentsLink.put("invisible", new WFEngineParameterWrapper[] { newversion, newrevision, updateReference, copyAnnotations,
                        keepTextContElementStatus });
            }
            else
            {
                subComponentsLink.put("invisible", new WFEngineParameterWrapper[] { newversion, newrevision, updateReference, copyAnnotations });
            }
        }
        else
        {
            if (isPCMEnabled())
            {
                WFEngineParameterWrapper keepTextContElementStatus = new WFEngineParameterWrapper(sKeepTextContElementStatus, "Boolean", Boolean.valueOf(false));
                subComponentsLink.put("invisible", new WFEngineParameterWrapper[] { newversion, updateReference, copyAnnotations, keepTextContElementStatus });
            }
            else
            {
                subComponentsLink.put("invisible", new WFEngineParameterWrapper[] { newversion, updateReference, copyAnnotations });
            }
        }
        // The link checkbox value pairs the sub-option table, stored under the key "invisible",
        // with the checkbox default of false.
        Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean> linkCheckBox = new Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean>(
                subComponentsLink, false);
        WFEngineParameterWrapper linkCheckBoxWrapper = new WFEngineParameterWrapper(sLink, "Boolean", linkCheckBox);
        copymove.put(sCopy, new WFEngineParameterWrapper[] { linkCheckBoxWrapper });
        copymove.put(sMove, new WFEngineParameterWrapper[0]);
        // Defaults line up by position with getParameterKeys: the copy/move tree, the project name
        // smart name, an empty folder name and the file name smart name.
        return new Object[] { copymove, "<projname/>", "", "<filename/>" };
    }

    @Override
    public String[] getParameterKeys()
    {
        // The order must match the defaults returned by getParameterClasses, since the two arrays
        // are paired by index.
        return new String[] { sCopyMove, sProjectName, sFolderName, sResultFilename };
    }

    @Override
    public String[] getParameterTypes()
    {
        return new String[] { "radio", "String", "String", "String", "Boolean" };
    }

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception
    {
        // Runs the same logic as the asynchronous path with no trigger, then hands the output to
        // the "wfoutput.ok" exit.
        WFEngineTokenData outData = ExecuteAsync(task, null);
        task.addOutData("wfoutput.ok", outData);
        task.getWFToken().setConsumed();
    }

    @Override
    public WFEngineTokenData ExecuteAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception
    {
        String projectName = (String) getParameter(task, sProjectName);
        ProjectDB pdb = new ProjectDB();
        Project p = new Project();
        // A project name that cannot be found aborts the whole task before any file is touched.
        if (!pdb.findByName(getWebCenterContext(), projectName, p))
        {
            throw new WFEngineNodeExecutionException("wferror.projectnotfound");
        }
        String copyormove = (String) getParameter(task, sCopyMove);
        // Boolean.parseBoolean yields false for null or any text other than "true", so a setting
        // that is absent reads as false.
        boolean link = Boolean.parseBoolean((String) getParameter(task, sLink));
        boolean copyAnnotations = Boolean.parseBoolean((String) getParameter(task, sCopyAnnotations));
        boolean makenewversion = Boolean.parseBoolean((String) getParameter(task, sNewVersionIfExists));
        boolean makenewrevision = Boolean.parseBoolean((String) getParameter(task, sNewRevisionIfExists));
        boolean makeupdateReference = Boolean.parseBoolean((String) getParameter(task, sUpdateReference));
        boolean keepTextContElementStatus = Boolean.parseBoolean((String) getParameter(task, sKeepTextContElementStatus));

        // Feature switches override the stored values, so an option saved while a feature was on
        // is ignored once the feature is off.
        if (!isRaiseRevisionEnabled())
        {
            makenewrevision = false;
        }

        if (!isPCMEnabled())
        {
            keepTextContElementStatus = false;
        }

        // Order matters here. A new revision implies a new version, and linking then clears all
        // four options, so link=true with newrevision=true ends with both revision and version
        // false.
        if (makenewrevision)
        {
            makenewversion = true;
        }
        if (link)
        {
            makenewrevision = false;
            makenewversion = false;
            copyAnnotations = false;
            makeupdateReference = false;
        }
        String resultfilename = getRawParameter(task, sResultFilename);
        // Removes every smart-name tag non-greedily, so "proof_<filename/>" leaves "proof_". The
        // remainder is used only to decide whether the pattern itself supplies an extension.
        String resultWithoutSmartnames = resultfilename.replaceAll("<.*?/>", "");
        WFEngineTokenData outdata = new WFEngineTokenData(iData, true);
        // Folder names are upper-cased so the lookup below ignores case. Two folders with the same
        // name collide and the later one wins. If loadDocuments fails, the map stays empty and any
        // named target folder leads to targetFolderNotFound.
        Hashtable<String, String> foldermappings = new Hashtable<String, String>();
        Vector<ProjectDocFolderView> objectList = new Vector<ProjectDocFolderView>();
        if (pdb.loadDocuments(getWebCenterContext(), p.getObjectID(), objectList, null))
        {
            for (int i = 0; i < objectList.size(); i++)
            {
                ProjectDocFolderView folderView = objectList.get(i);

                foldermappings.put(folderView.getFolder().getName().toUpperCase(), folderView.getFolder().getObjectID());
            }
        }
        // The file ids and iData.getFileNames() are parallel lists read with the same index.
        Vector<String> files = iData.getFiles();
        for (int i = 0; i < files.size(); i++)
        {
            String fileID = files.get(i);
            ProjectDocMgrDB db = new ProjectDocMgrDB();
            Vector<ProjectDoc> docs = new Vector<ProjectDoc>();
            // A file id with no project-document rows is skipped without error and adds nothing to
            // the output.
            if (db.loadByDocVersionId(getWebCenterContext(), fileID, docs))
            {
                // A version linked into several projects can only be moved if one of its links is
                // in the target project; that link is kept as the source. If none matches, the
                // move is refused. For a copy, the first row is used.
                if ((docs.size() > 1) && (!copyormove.equals(sCopy)))
                {
                    for (ProjectDoc doc : docs)
                    {
                        if (doc.getProjectID().equals(p.getObjectID()))
                        {
                            docs.clear();
                            docs.add(doc);
                            break;
                        }
                    }
                    if (docs.size() > 1)
                    {
                        throw new WFEngineNodeExecutionException("wferror.cannotmovelinkeddocument");
                    }
                }
                ProjectDoc doc = docs.get(0);

                String fileName = iData.getFileNames().get(i);

                String newfilename = resultfilename;

                String foldername = getRawParameter(task, sFolderName);

                newfilename = resolveFileSmartName(newfilename, fileName, fileID);

                // For a pattern such as "proof_<filename/>", the remainder has no dot, so the
                // source's last extension (".pdf" from "a.b.pdf") is appended after resolution. A
                // pattern like "<filename/>.pdf" suppresses the append.
                if (!resultWithoutSmartnames.contains("."))
                {
                    int extIndex = fileName.lastIndexOf(".");
                    if (extIndex >= 0)
                    {
                        newfilename = newfilename + fileName.substring(extIndex, fileName.length());
                    }
                }
                // The folder name is resolved per file, so smart names can send different files to
                // different folders.
                if (!T_TName.IsFullyResolved(foldername))
                {
                    foldername = resolveFileSmartName(foldername, fileName, fileID);
                }
                String folderid = "";
                // An empty folder setting leaves folderid as "" and skips the lookup; a non-empty
                // name that has no match aborts the task.
                if (StringUtils.checkForValue(foldername))
                {
                    String folderIdFromName = foldermappings.get(foldername.toUpperCase());
                    if (folderIdFromName == null)
                    {
                        throw new WFEngineNodeExecutionException("wferror.targetFolderNotFound");
                    }
                    folderid = folderIdFromName;
                }
                Vector<Document> documents = new Vector<Document>();
                DocumentMgrDB ddb = new DocumentMgrDB();
                Vector<String> docids = new Vector<String>();
                docids.add(doc.getDocumentID());
                ddb.loadListByIds(getWebCenterContext(), docids, documents);
                AttrValuesContainer attributes = new AttrValuesContainer();
                // The source document supplies the description given to the new document.
                Document document = documents.get(0);

                // The "textcontent" attribute is set only when the option is on, PCM is enabled
                // and the file is text content.
                if (keepTextContElementStatus && isTextContentFile(fileID))
                {
                    attributes.putProperty("textcontent", "true");
                }

                // Every value other than sMove is treated as a copy. The source project is the one
                // owning the chosen link, the target is the named project, and the version and
                // revision flags decide what happens when the target already holds the document.
                DocVersionPair newdoc = copyOrMoveDocumentToProject(!copyormove.equals(sMove), link, doc.getProjectID(), p.getObjectID(),
                        doc.getDocumentID(), fileID, folderid, newfilename, document.getDescription(), attributes, makenewversion, makenewrevision,
                        copyAnnotations, "New version uploaded by the Workflow Engine");
                // A null result stops the task at this file with copyMoveDocFailed.
                if (newdoc == null)
                {
                    throw new WFEngineNodeExecutionException("wferror.copyMoveDocFailed");
                }
                String docId = newdoc.getDocID();
                DocumentDB documentDB = new DocumentDB();
                Document newDocument = new Document();

                // The new document is reloaded to get its name for the output entry; if it cannot
                // be loaded, the task aborts.
                documentDB.load(getWebCenterContext(), docId, newDocument);

                if (!newDocument.isLoaded())
                {
                    throw new WFEngineNodeExecutionException("wferror.docnotfound");
                }

                // Only copies update references, and a failed update is only logged, so the task
                // carries on.
                if (copyormove.equals(sCopy) && makeupdateReference)
                {
                    if (!updateDocumentReferences(document, fileID, newDocument, newdoc.getVersionID()))
                    {
                        log.log(Level.INFO, "No Document Reference found for the docVersionId " + " " + fileID);
                    }
                }

                // The output lists the new version ids, so downstream nodes work on the copies
                // rather than the originals.
                outdata.addFile(newdoc.getVersionID(), newDocument.getName());
            }
        }

        return outdata;
    }

    @Override
    public String getHelpTopic()
    {
        return "common/wc/reference/re_wc_CopyMoveNode";
    }

    @Override
    public WFEngineAbstractTaskExecuter getNewAsyncInstance()
    {
        return new WFEngineCopyMoveDocument();
    }

    /**
     * Rewrites reference attributes only when the original document has non-blocking dependencies
     * in its first dependency group. Any exception is logged and turned into false, so reference
     * problems never fail the task.
     */
    private boolean updateDocumentReferences(Document originallDoc, String originalDocVersionId, Document newDoc, String newDocVersionId)
    {

        boolean isDocRefUpdated = false;

        try
        {
            DocRefDependency docRefDependencies = DocRefDependency.getDependencies(getWebCenterContext(), originallDoc, false, false, true, false, true);

            if ((docRefDependencies != null) && (docRefDependencies.hasDependencies()))
            {
                DocRefDependencyItems docDependencies = docRefDependencies.getDependencyItems(0);
                Vector<DocRefDependencyItems.DocRefDependencyItem> docRefDependencyItems = docDependencies.getNonBlockingDependencies();
                if (!docRefDependencyItems.isEmpty())
                {
                    isDocRefUpdated = updateDocRefDocVersionAttributes(originalDocVersionId, newDocVersionId);
                }
            }
        }
        catch (Exception ex)
        {
            isDocRefUpdated = false;
            log.log(Level.SEVERE, "Error while loading document Dependency for the DocVersionId" + " " + originalDocVersionId, ex);
        }
        return isDocRefUpdated;

    }

    /**
     * Loads the new and original versions and checks whether their revisions are equal, passing
     * that flag to the reference attribute update. Only SQLException is caught here; other
     * exceptions reach the caller's catch.
     */
    private boolean updateDocRefDocVersionAttributes(String originalDocVersionId, String newDocVersionId)
    {

        boolean isDocRefUpdated = false;
        DocVersion orgDocVersion = new DocVersion();
        DocVersion newDocVersion = new DocVersion();
        DocVersionDB docVersionDB = new DocVersionDB();

        try
        {
            docVersionDB.load(getWebCenterContext(), newDocVersionId, newDocVersion);
            docVersionDB.load(getWebCenterContext(), originalDocVersionId, orgDocVersion);

            boolean sameRevision = orgDocVersion.getRevision() == newDocVersion.getRevision();
            DocumentReferenceAttributeDB.updateDocRefDocVersionAttributes(getWebCenterContext(), orgDocVersion, newDocVersion, sameRevision, null);
            isDocRefUpdated = true;
        }
        catch (SQLException ex)
        {
            isDocRefUpdated = false;
            log.log(Level.SEVERE, "Error while Updating Document Reference Doc Version Attributes for the original DocVersionId" + " "
                    + originalDocVersionId + " " + "and new DocVersionId" + " " + newDocVersionId, ex);

        }

        return isDocRefUpdated;
    }
}
