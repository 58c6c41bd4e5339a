/*
 * Keeps an in-memory map from each workspace Folder to the documents that belong in it, then
 * mirrors that map onto a directory on disk for an InDesign run. Documents are registered through
 * the add methods, and file names clash case-insensitively within a folder. sync then materialises
 * the map. The first call adopts the artwork temp file's parent directory as the workspace root.
 * Each call regenerates the file mapping, adds the icxml doc and reconciles every folder by
 * deleting stale or unregistered files and copying missing or changed ones. The file getters
 * return null until sync has created the directory, and cleanup deletes it again.
 */
package com.dorviza.webcenter.src.root.indesign.workspace;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.indesign.InDesignServerErrorTag;
import com.dorviza.webcenter.indesign.InDesignServerMetric;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.indesign.core.scripts.InDesignServerScripts;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.textcontent.BarcodeItem;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class InDesignWorkspace {
    private static final Logger log = LogMgr.getLogger(InDesignWorkspace.class);
    private static final String FILEMAPPING_FILENAME = "filemapping.xml";
    private static final String LOGS_FILENAME = "workspace.log";
    private static final String VIEW_DATA_FILENAME = "view.jpg";
    private static final String THUMBNAIL_FILENAME = "thumbnail.jpg";
    public static final String ICXML_FILENAME = "icxml.xml";
    /**
     * Root of the folder tree; every other Folder constant is built as a child of it, so their
     * directories resolve beneath the workspace directory.
     */
    private static final Folder ROOT = new Folder();
    private static final Folder LOGS = new Folder(ROOT,"logs");
    private static final Folder OUTPUT = new Folder(ROOT,"output");
    public static final Folder ASSETS = new Folder(ROOT,"assets");
    public static final Folder FONTS = new Folder(ROOT,"document fonts");
    public static final Folder SCRIPTS = new Folder(ROOT,"scripts");
    /**
     * Null until the first sync; it is the parent directory of the artwork doc's temp file, and
     * every other file and folder is resolved against it.
     */
    private File workspaceDir;
    private InDesignWorkspaceWcrDoc artworkDoc;
    private Map<String,String> attributeMap;
    private TextContentLanguageSet allLanguages;
    /**
     * Registered documents per folder. addDocVersions looks up freshly built Folder objects, so
     * lookups rely on Folder comparing by value, not by identity. A folder with an empty list
     * still gets its directory created on sync.
     */
    private Map<Folder,List<InDesignWorkspaceDoc>> docMap = new HashMap<>();
    private InDesignWorkspaceByteDoc icxmlByteDoc;
    /**
     * Script file names already written by dumpScript, so a script is written at most once per
     * workspace instance.
     */
    private Set<String> dumpedScripts = new HashSet<>();

    /**
     * The artwork is registered in ROOT, and empty lists are put in for LOGS, OUTPUT, FONTS and
     * ASSETS so that sync creates those directories even when nothing is placed in them. SCRIPTS
     * is not put in; only dumpScript creates it.
     */
    public InDesignWorkspace(InDesignWorkspaceWcrDoc artworkDoc) {
        this.artworkDoc = artworkDoc;
        addDocument(ROOT,artworkDoc,true);
        docMap.put(LOGS,new ArrayList<>());
        docMap.put(OUTPUT,new ArrayList<>());
        docMap.put(FONTS,new ArrayList<>());
        docMap.put(ASSETS,new ArrayList<>());
    }

    public File getWorkingDir() {
        return workspaceDir;
    }

    public InDesignWorkspaceWcrDoc getArtworkDoc() {
        return artworkDoc;
    }

    public File getArtworkFile() {
        return getFile(ROOT,artworkDoc.getFileName());
    }

    public File getFileMappingFile() {
        return getFile(ROOT,FILEMAPPING_FILENAME);
    }

    public File getIcxmlFile() {
        return getFile(ROOT,ICXML_FILENAME);
    }

    public File getLogFile() {
        return getFile(LOGS,LOGS_FILENAME);
    }

    public File getViewDataFile() {
        return getFile(OUTPUT,VIEW_DATA_FILENAME);
    }
    public File getThumbnailFile() {
        return getFile(OUTPUT,THUMBNAIL_FILENAME);
    }
    /**
     * Builds the expected path even if that file has not been written yet. It returns null before
     * the first sync and after cleanup has deleted the directory.
     */
    private File getFile(Folder folder,String name) {
        if (workspaceDir != null && workspaceDir.exists()) {
            return FileUtils.safeConcat(workspaceDir,folder.getRelativePath(),name);
        } else {
            return null;
        }
    }

    public void setAttributeMap(Map<String, String> attributeMap) {
        this.attributeMap = attributeMap;
    }

    public void setAllLanguages(TextContentLanguageSet allLanguages) {
        this.allLanguages = allLanguages;
    }

    public String getAttributeValue(String attributeName) {
        // A missing map or a missing key both give "", so callers never see null.
        return attributeMap != null ? attributeMap.getOrDefault(attributeName,"") : "";
    }

    public void setIcxmlByteDoc(InDesignWorkspaceByteDoc icxmlByteDoc) {
        this.icxmlByteDoc = icxmlByteDoc;
    }

    /**
     * Selects entries whose key starts with "locale_" in any case, keeping the keys unchanged. For
     * example, "Locale_FR" is kept and "language" is dropped.
     */
    public Map<String,String> getLocaleMap() {
        if (attributeMap == null) {
            return Collections.emptyMap();
        }
        return attributeMap.entrySet().stream()
                .filter(entry -> entry.getKey().toLowerCase().startsWith("locale_"))
                .collect(Collectors.toMap(Map.Entry::getKey,Map.Entry::getValue));
    }

    /**
     * Names are compared ignoring case, so "Logo.PNG" clashes with "logo.png". With overwrite the
     * older doc is dropped and the new one is appended at the end of the list. Without overwrite a
     * WebCenterRemoteException names the existing file. Every caller in this class passes true.
     */
    private void addDocument(Folder folder, InDesignWorkspaceDoc newWorkspaceDoc, boolean overwrite) {
        List<InDesignWorkspaceDoc> workspaceDocs = docMap.computeIfAbsent(folder,key -> new ArrayList<>());
        InDesignWorkspaceDoc conflictingWorkspaceDoc = null;
        for (InDesignWorkspaceDoc workspaceDoc : workspaceDocs) {
            if (newWorkspaceDoc.getFileName().equalsIgnoreCase(workspaceDoc.getFileName())) {
                conflictingWorkspaceDoc = workspaceDoc;
                break;
            }
        }
        if (conflictingWorkspaceDoc != null) {
            if(!overwrite) {
                throw new WebCenterRemoteException(InDesignServerErrorTag.WORKSPACE_NAMING_CONFLICT.parameterize(conflictingWorkspaceDoc.getFileName()),
                        "Document '" + conflictingWorkspaceDoc.getFileName() + "' can't be added to the InDesign workspace as there is already " +
                                "a file with that name in folder '" + folder.getRelativePath() + "'.");
            } else {
                workspaceDocs.remove(conflictingWorkspaceDoc);
            }
        }
        workspaceDocs.add(newWorkspaceDoc);
    }


    /**
     * Returns the live stored list, creating and storing an empty one if the folder is unknown, so
     * edits by the caller change what the next sync writes.
     */
    public List<InDesignWorkspaceDoc> getDocsFrom(Folder folder) {
        return docMap.computeIfAbsent(folder,k -> new ArrayList<>());
    }

    /**
     * After this the folder's list is empty. syncFoldersInDocMap skips file reconciliation for
     * empty lists, so files already on disk in that folder stay there.
     */
    public void removeDocsFrom(Folder folder) {
        docMap.put(folder,new ArrayList<>());
    }

    /**
     * Collects the assets of every registered doc; docs returning Optional.empty() add nothing. It
     * then adds one attribute per attributeMap entry. A "locale_" key also gets an InDesign
     * language entry mapped from its value, or "" when no language set was provided. Entry order
     * follows HashMap iteration.
     */
    private FileMapping generateFileMapping() {
        FileMapping fileMapping = new FileMapping();
        for (Map.Entry<Folder,List<InDesignWorkspaceDoc>> entry : docMap.entrySet()) {
            Folder folder = entry.getKey();
            List<InDesignWorkspaceDoc> workspaceFolderDocs = entry.getValue();
            if (workspaceFolderDocs != null && !workspaceFolderDocs.isEmpty()) {
                for (InDesignWorkspaceDoc workspaceDoc : workspaceFolderDocs) {
                    workspaceDoc.createFileMappingAssets(folder).ifPresent(fileMapping::addAssets);
                }
            }
        }
        if (attributeMap != null) {
            attributeMap.forEach((key,value) -> {
                FileMapping.FileMappingAttribute attribute = new FileMapping.FileMappingAttribute(key,value);
                fileMapping.addAttribute(attribute);
                if (key.toLowerCase().startsWith("locale_")) {
                    String indesignLanguageValue = allLanguages != null ? allLanguages.getIndesignLanguage(value) : "";
                    FileMapping.FileMappingIndesignLanguage indesignLanguage = new FileMapping.FileMappingIndesignLanguage(key,indesignLanguageValue);
                    fileMapping.addIndesignLanguage(indesignLanguage);
                }
            });
        }
        return fileMapping;
    }

    /**
     * The sub-metric is stopped in finally, so it is closed even when sync throws.
     */
    public void sync(InDesignServerMetric metric) {
        InDesignServerMetric syncMetric = metric.startSubMetric("CREATE_WORKSPACE_SYNC");
        try {
            sync();
        } finally {
            syncMetric.stop();
        }
    }

    /**
     * Recreating the artwork temp file is also the recovery path when the directory has vanished,
     * for example after cleanup.
     */
    private void sync() {
        if (workspaceDir == null || !workspaceDir.exists()) {
            TempFile artworkFile = artworkDoc.createTempFile();
            workspaceDir = artworkFile.getFile().getParentFile();
        }
        // The mapping is rebuilt from the current docMap on every sync. It is re-added with
        // overwrite, replacing the previous mapping doc of the same name.
        InDesignWorkspaceByteDoc fileMappingDoc = generateFileMapping().asInDesignWorkspaceByteDoc();
        addDocument(ROOT,fileMappingDoc,true);
        if (icxmlByteDoc != null) {
            addDocument(ROOT,icxmlByteDoc,true);
        }
        syncFoldersInDocMap();
    }

    /**
     * Each folder key gets its directory created, including empty ones. Only folders with at least
     * one doc have their files compared and rewritten.
     */
    private void syncFoldersInDocMap() {
        for (Map.Entry<Folder,List<InDesignWorkspaceDoc>> entry : docMap.entrySet()) {
            Folder folder = entry.getKey();
            File dir = folder.getDir(workspaceDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            List<InDesignWorkspaceDoc> workspaceFolderDocs = entry.getValue();
            if (workspaceFolderDocs != null && !workspaceFolderDocs.isEmpty()) {
                syncFilesInFolder(folder,dir);
            }
        }
    }

    private void syncFilesInFolder(Folder folder,File dir) {
        // Collect a list of files in the workspace that need to be removed, i.e.  to be removed and/or be re-created
        List<File> filesToBeRemoved = new ArrayList<>();
        // Collect a list of files in the workspace that need to be (re)created
        List<InDesignWorkspaceDoc> docsToBeCreated = new ArrayList<>();

        // listFiles gives null when dir is not a readable directory, and in that case every
        // registered doc is copied without comparison.
        File[] directoryListing = dir.listFiles();
        if (directoryListing != null) {
            // The folder exists in the workspace already, and its files need to be compared
            collectFilesToRemoveAndToCreate(filesToBeRemoved,docsToBeCreated,directoryListing,folder);
        } else {
            // The folder doesn't exist yet, but it contains files that need to be created!
            docsToBeCreated.addAll(docMap.get(folder));
        }
        // Now we have a list of files to be removed and re-exported. Remove these files
        removeFiles(filesToBeRemoved);
        // Deletion runs before copying, so a stale file is replaced rather than written over.
        // After a WCR doc is copied it is marked synced, and its isDirty state then decides
        // whether a later sync copies it again.
        for (InDesignWorkspaceDoc docToBeCreated : docsToBeCreated) {
            // Create these files
            docToBeCreated.copyToFolder(dir);
            if (docToBeCreated instanceof InDesignWorkspaceWcrDoc) {
                ((InDesignWorkspaceWcrDoc)docToBeCreated).markSynced();
            }
        }
        // Done: all files are synced, both in the DocMap and in the workspace's folder!
    }

    /**
     * Disk names are matched against getFileName exactly, including case, unlike the
     * case-insensitive check in addDocument. A file on disk is deleted if no doc has its name. It
     * is deleted and recreated if its doc is a byte doc, which is always rewritten, or a dirty WCR
     * doc. It is left alone otherwise. Subdirectories are ignored here, because each is reconciled
     * through its own Folder key.
     */
    private void collectFilesToRemoveAndToCreate(List<File> filesToBeRemoved,List<InDesignWorkspaceDoc> docsToBeCreated,
                                                 File[] directoryListing,Folder folder) {
        // Create a map of the files expected to be in the folder
        Map<String,InDesignWorkspaceDoc> folderDocMap = new HashMap<>();
        for (InDesignWorkspaceDoc workspaceDoc : docMap.get(folder)) {
            folderDocMap.put(workspaceDoc.getFileName(),workspaceDoc);
        }
        // Loop over all files (not directories) in the workspace
        for (File file : directoryListing) {
            if (!file.isDirectory()) {
                InDesignWorkspaceDoc workspaceDoc = folderDocMap.get(file.getName());
                if (workspaceDoc == null) {
                    // The file isn't registered in docMap, so it must be removed
                    filesToBeRemoved.add(file);
                } else {
                    if (workspaceDoc instanceof InDesignWorkspaceByteDoc ||
                            (workspaceDoc instanceof InDesignWorkspaceWcrDoc &&
                                    ((InDesignWorkspaceWcrDoc)workspaceDoc).isDirty())) {
                        // The file needs to be updated!
                        // We do this by first removing the file and then creating it again
                        filesToBeRemoved.add(file);
                        docsToBeCreated.add(workspaceDoc);
                    }
                    // If all checks passed, then the file is still in docMap and can be kept as is
                    // and we don't have to do anything for it!
                    folderDocMap.remove(file.getName());
                }
            }
        }
        // Whatever is left in folderDocMap is a file which was expected to be there, but couldn't be found,
        // so we collect them all because they will be (re-)created!
        // This is the case either because they didn't exist in the folder yet, or because the file has
        // been removed before it was removed from the folderDocMap!
        docsToBeCreated.addAll(folderDocMap.values());
    }

    /**
     * A failed delete is logged and the loop goes on. The matching doc is still copied afterwards,
     * onto the existing file.
     */
    private void removeFiles(List<File> filesToBeRemoved) {
        for (File fileToBeRemoved: filesToBeRemoved) {
            try {
                Files.delete(fileToBeRemoved.toPath());
            } catch (Exception e) {
                log.log(Level.SEVERE,e.getMessage(),e);
            }
        }
    }

    /**
     * Builds the whole archive in memory from every regular file under the workspace, with entry
     * names relative to the root. Empty directories produce no entries. A missing workspace or any
     * I/O error gives an empty array instead of an exception.
     */
    public byte[] snapshotDebugZip() {
        try {
            if (workspaceDir == null || !workspaceDir.exists()) {
                log.log(Level.SEVERE,"Can't export a debug snapshot of the InDesign workspace because " +
                        "the workspace doesn't exist on the drive yet!");
                return new byte[0];
            }

            Path sourceFolderPath = workspaceDir.toPath();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(bos);
            Files.walkFileTree(sourceFolderPath,new SimpleFileVisitor<Path>(){

                @Override
                public FileVisitResult visitFile(Path file,BasicFileAttributes attrs) throws IOException {
                    zos.putNextEntry(new ZipEntry(sourceFolderPath.relativize(file).toString()));
                    Files.copy(file,zos);
                    zos.closeEntry();
                    return FileVisitResult.CONTINUE;
                }

            });

            zos.close();
            return bos.toByteArray();

        } catch (IOException e) {
            log.log(Level.SEVERE,e.getMessage(),e);
            return new byte[0];
        }

    }


    /**
     * Add new DocVersions to the workspace
     * @param ctx the DAO context
     * @param referencedDocVerViewList the list of referenced documents to be added to the workspace
     * @param workspaceDocType the WorkspaceDocType to be associated with this group of referenced documents
     * @param folder the Folder to be added to the docMap
     */
    public void addDocVersions(AppContext ctx, List<DocVersionView> referencedDocVerViewList,
                               FileMapping.WorkspaceDocType workspaceDocType, Folder folder) throws FileDoesNotExistException {
        // For ASSETS, each document goes into a subfolder named after the object ID of its first
        // project. A doc version "DV1" with no projects goes to "DV1 (no project)" instead.
        for (DocVersionView referencedDocVersionView : referencedDocVerViewList) {
            Folder targetFolder = folder;
            if (folder.equals(ASSETS)) {
                String folderName =  referencedDocVersionView.getProjectList().isEmpty() ?
                        referencedDocVersionView.getDocVersion().getObjectID() + " (no project)" :
                        referencedDocVersionView.getProjectList().get(0).getObjectID();
                targetFolder = new Folder(folder,folderName);
            }

            // If the same doc version is already registered in that target folder, only the extra
            // doc type is recorded on it, so the file is not added a second time.
            List<InDesignWorkspaceDoc> existingDocs = docMap.get(targetFolder);
            if (existingDocs != null) {
                InDesignWorkspaceWcrDoc existingDoc = existingDocs.stream()
                    .filter(p -> {
                        if (p instanceof InDesignWorkspaceWcrDoc) {
                            return ((InDesignWorkspaceWcrDoc) p).getDocVersionId().equals(referencedDocVersionView.getDocVersion().getObjectID());
                        } else {
                            return false;
                        }
                    })
                    .map(InDesignWorkspaceWcrDoc.class::cast)
                    .findAny()
                    .orElse(null);
                if (existingDoc != null) {
                    existingDoc.addExtraDocType(workspaceDocType);
                    continue;
                }
            }

            // The file is resolved through the file API now. Adding it with overwrite replaces any
            // doc in the same folder whose name matches ignoring case.
            InDesignWorkspaceWcrDoc workspaceDoc = new InDesignWorkspaceWcrDoc(referencedDocVersionView,workspaceDocType,
                    ctx.fileAPI().getDocVersionFile(referencedDocVersionView.getDocVersion()));

            addDocument(targetFolder,workspaceDoc,true);
        }
    }

    /**
     * Add added barcodes to the workspace
     * @param barcodeItems the list of BarcodeItem objects that need to be added/
     */
    public void addBarcodeDocuments(List<BarcodeItem> barcodeItems) {
        // Barcodes go straight into ASSETS, not into project subfolders, and replace any asset
        // there with the same name ignoring case.
        for (BarcodeItem barcodeItem : barcodeItems) {
            InDesignWorkspaceBarcodeDoc workspaceDoc = new InDesignWorkspaceBarcodeDoc(barcodeItem);
            addDocument(ASSETS,workspaceDoc,true);
        }
    }

    /**
     * Overwrites DocVersions in the docMap according to the provides overrides
     * @param ctx current AppContext
     * @param docVersionOverrides the override DocVersion objects
     */
    public void addDocVersionOverrides(AppContext ctx, Map<String, DocVersion> docVersionOverrides)
            throws FileDoesNotExistException {
        // Every WCR doc in every folder is visited, the artwork doc included. Docs without an
        // entry are reset to their own ID with no file, which clears an override set by an earlier
        // call.
        for (List<InDesignWorkspaceDoc> docs : docMap.values()) {
            for (InDesignWorkspaceDoc doc : docs) {
                // Only WCR docs can be overridden
                if (!(doc instanceof InDesignWorkspaceWcrDoc)) {
                    continue;
                }
                InDesignWorkspaceWcrDoc wcrDoc = (InDesignWorkspaceWcrDoc) doc;
                DocVersion overrideDocVersion = docVersionOverrides.get(wcrDoc.getDocVersionId());
                if (overrideDocVersion != null) {
                    wcrDoc.setOverride(overrideDocVersion.getObjectID(),ctx.fileAPI().getDocVersionFile(overrideDocVersion));
                } else {
                    wcrDoc.setOverride(wcrDoc.getDocVersionId(),null);
                }
            }
        }
    }

    /**
     * workspaceDir is kept after deletion, so the getters return null and the next sync recreates
     * the directory from a new artwork temp file.
     */
    public void cleanup() {
        File rootDir = ROOT.getDir(workspaceDir);
        try {
            org.apache.commons.io.FileUtils.deleteDirectory(rootDir);
        } catch (IOException e) {
            log.log(Level.SEVERE, e, () -> "Exception while cleaning up workspace directory " + workspaceDir);
        }
    }

    /**
     * Remote scripts are never written. A name is recorded only after a successful write, so a
     * script that failed to write is tried again on the next call.
     */
    public void dumpScript(InDesignServerScripts.InDesignScript script) {
        if (script.isRemote() || dumpedScripts.contains(script.getScriptFileName())) {
            return;
        }

        File scriptsDir = SCRIPTS.getDir(workspaceDir);

        File scriptFile = new File(scriptsDir, script.getScriptFileName());

        if (!scriptsDir.exists()) {
            scriptsDir.mkdirs();
        }

        try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(scriptFile))) {
            IOUtils.write(InDesignServerScripts.getScriptText(script), os, StandardCharsets.UTF_8);
            dumpedScripts.add(script.getScriptFileName());
        } catch (IOException ex) {
            log.warning(() -> "Unable to write script content to " + scriptFile.getAbsolutePath());
        }
    }
}
