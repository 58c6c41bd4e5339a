/*
 * Holds the state of one deep-copy planning pass: the root document and which documents are
 * handled, to be created or placed in folders, plus replace and remove operations. Code building
 * the tree records its decisions through the add methods. It checks isDocHandled to avoid
 * revisiting documents. It consults hasTargetFolderPermissions against the map set by
 * setTargetProjectPermissions. toJson then writes the plan, naming the root document "root".
 * setTargetProjectPermissions must be called before hasTargetFolderPermissions, since the
 * permission map starts out null.
 */
package com.dorviza.webcenter.renderfw.deepcopyloading;

import com.dorviza.webcenter.search.model.instanceconfig.types.SourceSavedSearchInstanceConfig;
import com.dorviza.webcenter.src.root.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeepCopyTreeData {

    public final boolean isTargetProjectCreation;
    public final String targetProjectSourceId;
    public final String destinationFolderName;
    public final SourceSavedSearchInstanceConfig.CopyOperationType copyOperationType;

    public DeepDoc rootDoc;

    public String rootDocFolderName;

    private Map<String, Permission> targetProjectPermissions;

    /**
     * A list, so contains relies on DeepDoc.equals and scans every entry.
     */
    private List<DeepDoc> handledDocs;

    /* DeepDoc is in the map if it's supposed to be copied to a new project */
    public final Map<DeepDoc, String> toCreate = new HashMap<>();

    /* DeepDoc is in the map if it's supposed to be copied to folder from a different project */
    public final Map<DeepDoc, String> toCreateInFolders = new HashMap<>();

    /* DeepCopyTreeReplacements */
    public final List<DeepCopyTreeReplaceOperation> replaceOps = new ArrayList<>();

    /* DeepCopyTreeRemovals */
    public final List<DeepCopyTreeRemoveOperation> removeOps = new ArrayList<>();

    public List<String> localProjectIds = new ArrayList<>();

    private String documentTemplateLibraryId;

    public DeepCopyTreeData(boolean isTargetProjectCreation, String targetProjectSourceId,
                            String destinationFolderName, SourceSavedSearchInstanceConfig.CopyOperationType copyOperationType) {

        this.isTargetProjectCreation = isTargetProjectCreation;
        this.targetProjectSourceId = targetProjectSourceId;
        this.destinationFolderName = destinationFolderName;
        this.copyOperationType = copyOperationType;

        handledDocs = new ArrayList<>();
    }

    /**
     * Adding the same document again replaces its earlier version ID.
     */
    public void addCreateDoc(DeepDoc doc, String docVersionId) {
        toCreate.put(doc,docVersionId);
    }

    /**
     * Adding the same document again replaces its earlier folder.
     */
    public void addCreateInFolders(DeepDoc doc, String folder) {
        toCreateInFolders.put(doc,folder);
    }

    public void addReplaceOperation(DeepCopyTreeReplaceOperation replaceOp) {
        // Deduplicates by equals, so an equal operation recorded twice is kept once.
        if (!replaceOps.contains(replaceOp)) {
            replaceOps.add(replaceOp);
        }
    }

    public void addRemoveOperation(DeepCopyTreeRemoveOperation removeOp) {
        if (!removeOps.contains(removeOp)) {
            removeOps.add(removeOp);
        }
    }

    public Map<DeepDoc, String> getToCreate() {
        return toCreate;
    }

    public Map<DeepDoc, String> getToCreateInFolders() {
        return toCreateInFolders;
    }

    public List<DeepCopyTreeReplaceOperation> getReplaceOperations() {
        return replaceOps;
    }

    public List<DeepCopyTreeRemoveOperation> getRemoveOperations() {
        return removeOps;
    }

    public SourceSavedSearchInstanceConfig.CopyOperationType getCopyOperationType() {
        return copyOperationType;
    }

    public void addLocalProject(String projectId) {
        localProjectIds.add(projectId);
    }

    public List<String> getLocalProjectIds() {
        return localProjectIds;
    }

    public void addHandledDoc(DeepDoc doc) {
        handledDocs.add(doc);
    }

    public boolean isDocHandled(DeepDoc doc) {
        return handledDocs.contains(doc);
    }

    public void setRootDoc(DeepDoc rootDoc) {
        // The root is marked handled at once, so a traversal never queues it again.
        this.rootDoc = rootDoc;
        handledDocs.add(this.rootDoc);
    }

    public String getDocumentTemplateLibraryId() {
        return documentTemplateLibraryId;
    }

    public void setDocumentTemplateLibraryId(String documentTemplateLibraryId) {
        this.documentTemplateLibraryId = documentTemplateLibraryId;
    }

    public void setTargetProjectPermissions(Map<String, Permission> targetProjectPermissions) {
        this.targetProjectPermissions = targetProjectPermissions;
    }

    /**
     * Keys are folder names, with "" for the project root, matching loadTargetProjectPermissions.
     * Returns true only if the folder has an entry and every requested bit is set. For example,
     * bits a and b with only a set give false. With no bits given, any known folder gives true.
     */
    public boolean hasTargetFolderPermissions(String folder, short... permissionBits) {
        Permission permission = this.targetProjectPermissions.get(folder);
        if (permission == null) {
            return false;
        }

        for (short permBit : permissionBits) {
            if (! permission.getValueByPosition(permBit)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares with equals, so a document equal to the root is also reported as "root".
     */
    public String convertToOutputIdentifier(DeepDoc doc) {
        if (doc.equals(rootDoc)) {
            return "root";
        } else {
            return doc.toString();
        }
    }

    /**
     * Produces an object with "toCreate" and "toCreateInFolders" maps keyed by output identifier.
     * It also holds a "usages" array with replace operations first, then remove operations. Each
     * operation serialises itself with this object, so it can use convertToOutputIdentifier.
     */
    public JSONObject toJson() {
        final JSONObject myResponse = new JSONObject();

        JSONObject toCreateJson = new JSONObject();
        for (Map.Entry<DeepDoc,String> entry : this.toCreate.entrySet()) {
            toCreateJson.put(convertToOutputIdentifier(entry.getKey()), entry.getValue());
        }
        myResponse.put("toCreate",toCreateJson);

        JSONObject toCreateInFoldersJson = new JSONObject();
        for (Map.Entry<DeepDoc,String> entry : this.toCreateInFolders.entrySet()) {
            toCreateInFoldersJson.put(convertToOutputIdentifier(entry.getKey()), entry.getValue());
        }
        myResponse.put("toCreateInFolders",toCreateInFoldersJson);

        JSONArray usagesJson = new JSONArray();
        // The op lists are public, so entries may be added without addReplaceOperation's check.
        // distinct() removes such duplicates here.
        List<DeepCopyTreeReplaceOperation> replaceOpsDeduplicated = this.replaceOps.stream().distinct().collect(Collectors.toList());
        for (DeepCopyTreeReplaceOperation replaceOp : replaceOpsDeduplicated) {
            usagesJson.put(replaceOp.toJson(this));
        }

        List<DeepCopyTreeRemoveOperation> removeOpsDeduplicated = this.removeOps.stream().distinct().collect(Collectors.toList());
        for (DeepCopyTreeRemoveOperation removeOp : removeOpsDeduplicated) {
            usagesJson.put(removeOp.toJson(this));
        }

        myResponse.put("usages",usagesJson);

        return myResponse;
    }
}
