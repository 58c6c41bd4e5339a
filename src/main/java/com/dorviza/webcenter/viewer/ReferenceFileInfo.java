/*
 * Collects the files referenced for a viewer, along with whether the user may save. Callers add
 * ReferenceFile entries one at a time and read them back through a read-only view, while
 * noAttributeResult builds an instance with no files and saving disallowed.
 */
package com.dorviza.webcenter.viewer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Info container for reference Id and version + name of a version
 */
public class ReferenceFileInfo implements Serializable {

    private static final long serialVersionUID = -5644476505649645641L;
    private boolean userCanSave;
    private final List<ReferenceFile> files = new ArrayList<>();

    public boolean userCanSave() {
        return userCanSave;
    }

    public void setUserCanSave(boolean userCanSave) {
        this.userCanSave = userCanSave;
    }

    /**
     * The returned list is a live read-only view, so files added later through addFile show up in
     * it, while any attempt to modify it throws UnsupportedOperationException.
     */
    public List<ReferenceFile> getFiles() {
        return Collections.unmodifiableList(files);
    }

    public void addFile(ReferenceFile file) {
        files.add(file);
    }

    /**
     * The boolean field already defaults to false, so the result matches a fresh instance: no
     * files and no save permission.
     */
    public static ReferenceFileInfo noAttributeResult() {
        ReferenceFileInfo referenceFileInfo = new ReferenceFileInfo();
        referenceFileInfo.setUserCanSave(false);
        return referenceFileInfo;
    }

    public static class ReferenceFile implements Serializable {

        private static final long serialVersionUID = -8716646612436411657L;
        private final String name;
        private final String docVersionId;
        private final String documentId;
        private final boolean userCanView;

        /**
         * Arguments come as version id, name, document id, which differs from the field order, so
         * callers must pass them in this sequence.
         */
        public ReferenceFile(String docVersionId, String name, String documentId, boolean userCanView) {
            this.name = name;
            this.docVersionId = docVersionId;
            this.documentId = documentId;
            this.userCanView = userCanView;
        }

        public String getDocVersionId() {
            return docVersionId;
        }

        public String getName() {
            return name;
        }

        public String getDocumentId() {
            return documentId;
        }

        public boolean isUserCanView() {
            return userCanView;
        }

    }

}
