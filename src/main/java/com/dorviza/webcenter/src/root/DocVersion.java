/*
 * Holds one document version's row fields as a mutable bean, and every setter marks the object
 * changed through the inherited _Modified flag. Derived answers come from a few stored fields:
 * approval state from the cycle and status, document kind from _DocTypeID, and ROMD presence from
 * the inline and remote ROMD values. compareTo checks the stored fields one by one, and
 * clone(source) copies a version while giving the copy a separate attribute vector. No setter
 * validates its input.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.enums.ApprovalStatuses;
import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.src.util.IdGenerator;
import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * A version of a document (Doc_Versions): its file, type, author, revision and approval cycle state.
 */
public class DocVersion extends BaseObject implements Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts at -1, which matches none of the cycle checks below (0, 1 or 2), so a new version
     * reports no approval state at all.
     */
    protected short _ApprovalCycle = -1;
    /**
     * An id resolved through ApprovalStatuses.getByID in isApproved; any id that getByID does not
     * resolve makes isApproved false.
     */
    protected String _ApprovalStatus = "";
    protected String _AttributeCategoryID = "";
    /**
     * The getter hands out this same vector, so callers that change it change this version;
     * setAttributeList can also leave it null.
     */
    protected Vector<DocVerAttrValue> _AttributeList = new Vector<>();
    protected String _AuthorID = "";
    protected String _Comments = "";
    protected Timestamp _CreatedDate = null;
    protected String _DelegateId = "";
    protected String _DocTypeID = "";
    protected String _DocumentDataRemoteID = "";
    protected String _DocumentID = "";
    protected String _EncodedName = "";
    protected double _FileSize = 0;
    protected boolean _Has3DView = false;
    protected String _OrigFileName = "";
    protected short _PDFForProofing = 0;
    protected String _ROMD = "";
    protected String _ROMDRemoteID = "";
    /**
     * Stored as a number and turned into letters only by getRevisionLetter, so revision 2 is shown
     * as "C".
     */
    protected int _Revision = 0;
    protected String _SourceID = "";
    protected short _VersionCounter = 0;

    public short getApprovalCycle() {
        return _ApprovalCycle;
    }
    public void setApprovalCycle(short value) {
        _ApprovalCycle = value;
        _Modified = true;
    }
    public String getApprovalStatus() {
        return _ApprovalStatus;
    }
    public void setApprovalStatus(String value) {
        _ApprovalStatus = value;
        _Modified = true;
    }
    public String getAttributeCategoryID() {
        return _AttributeCategoryID;
    }
    public void setAttributeCategoryID(String value) {
        _AttributeCategoryID = value;
        _Modified = true;
    }
    public Vector<DocVerAttrValue> getAttributeList() {
        return _AttributeList;
    }
    public void setAttributeList(List<DocVerAttrValue> value) {
        // A Vector argument is kept as the same instance, so later changes by the caller show
        // through here; any other list is copied into a new Vector, and null stays null.
        _AttributeList = value == null ? null : value instanceof Vector ? (Vector<DocVerAttrValue>) value : new Vector<>(value);
        _Modified = true;
    }
    public String getAuthorID() {
        return _AuthorID;
    }
    public void setAuthorID(String value) {
        _AuthorID = value;
        _Modified = true;
    }
    public String getComments() {
        return _Comments;
    }
    public void setComments(String value) {
        _Comments = value;
        _Modified = true;
    }
    public Timestamp getCreatedDate() {
        return _CreatedDate;
    }
    public void setCreatedDate(Timestamp value) {
        _CreatedDate = value;
        _Modified = true;
    }
    /**
     * The value set here is read back through getDelegateID, whose name is spelled differently.
     */
    public void setDelegateId(String value) {
        _DelegateId = value;
        _Modified = true;
    }
    public String getDocTypeID() {
        return _DocTypeID;
    }
    public void setDocTypeID(String value) {
        _DocTypeID = value;
        _Modified = true;
    }
    public String getDocumentDataRemoteID() {
        return _DocumentDataRemoteID;
    }
    public void setDocumentDataRemoteID(String value) {
        _DocumentDataRemoteID = value;
        _Modified = true;
    }
    public String getDocumentID() {
        return _DocumentID;
    }
    public void setDocumentID(String value) {
        _DocumentID = value;
        _Modified = true;
    }
    public String getEncodedName() {
        return _EncodedName;
    }
    public void setEncodedName(String value) {
        _EncodedName = value;
        _Modified = true;
    }
    public double getFileSize() {
        return _FileSize;
    }
    public void setFileSize(double value) {
        _FileSize = value;
        _Modified = true;
    }
    public boolean getHas3DView() {
        return _Has3DView;
    }
    public void setHas3DView(boolean value) {
        _Has3DView = value;
        _Modified = true;
    }
    public String getOrigFileName() {
        return _OrigFileName;
    }
    public void setOrigFileName(String value) {
        _OrigFileName = value;
        _Modified = true;
    }
    public short getPDFForProofing() {
        return _PDFForProofing;
    }
    public void setPDFForProofing(short value) {
        _PDFForProofing = value;
        _Modified = true;
    }
    public String getROMD() {
        return _ROMD;
    }
    public void setROMD(String value) {
        _ROMD = value;
        _Modified = true;
    }
    public String getROMDRemoteID() {
        return _ROMDRemoteID;
    }
    public void setROMDRemoteID(String value) {
        _ROMDRemoteID = value;
        _Modified = true;
    }
    public int getRevision() {
        return _Revision;
    }
    public void setRevision(int value) {
        _Revision = value;
        _Modified = true;
    }
    public String getSourceID() {
        return _SourceID;
    }
    public void setSourceID(String value) {
        _SourceID = value;
        _Modified = true;
    }
    public short getVersionCounter() {
        return _VersionCounter;
    }
    public void setVersionCounter(short value) {
        _VersionCounter = value;
        _Modified = true;
    }

    /**
     * The version's data file: its remote ID is stored in the row, and its name as the version's
     * encoded name (the name the readers, the viewer and the NDL copy take the file's type from).
     */
    public void setDocumentDataFile(RemoteFile file) {
        // A null file clears both the remote id and the encoded name to empty strings, and each
        // setter call marks the version modified even when the value is unchanged.
        setDocumentDataRemoteID(file == null ? "" : file.getRemoteID());
        setEncodedName(file == null ? "" : file.getFileName());
    }

    /** The version's ROMD file: its remote ID is stored in the row. */
    public void setROMDFile(RemoteFile file) {
        // A null file stores an empty remote id; the inline ROMD text is left as it is.
        setROMDRemoteID(file == null ? "" : file.getRemoteID());
    }

    public String getDelegateID() {
        return _DelegateId;
    }

    /**
     * Returns the same field as getCreatedDate.
     */
    public Timestamp getCreatedTimestamp() {
        return _CreatedDate;
    }

    /** The version number shown to users: the version counter. */
    public String getDocumentVersionNumber() {
        // Built from the counter alone, so it does not depend on _Revision; a counter of 3 gives
        // "3".
        return String.valueOf(_VersionCounter);
    }

    /** Revision 0 is "A", 25 is "Z", 26 is "AA". */
    public static String getRevisionLetter(int revision) {
        StringBuilder letters = new StringBuilder();
        // Negative revisions are clamped to 0, so -5 gives "A".
        int value = Math.max(revision, 0);
        do {
            // Letters are built from the right: each step's remainder picks the letter, and
            // insert(0, ...) puts it at the front.
            letters.insert(0, (char) ('A' + value % 26));
            // Subtracting 1 after the division makes each higher digit start at "A" rather than at
            // an empty place. For 27, the remainder 1 gives "B", then 27/26-1 = 0 gives "A", then
            // -1 stops the loop, giving "AB". For 702 the result is "AAA".
            value = value / 26 - 1;
        } while (value >= 0);
        return letters.toString();
    }

    public void incrementRevision() {
        // There is no upper bound; at Integer.MAX_VALUE the int wraps to a negative value, which
        // getRevisionLetter then clamps to "A".
        _Revision++;
        _Modified = true;
    }

    public boolean hasROMD() {
        // Either source is enough: inline ROMD text that passes StringUtils.checkForValue, or a
        // remote id that IdGenerator.isIDFormat accepts.
        return StringUtils.checkForValue(_ROMD) || IdGenerator.isIDFormat(_ROMDRemoteID);
    }

    public void clearROMD() {
        // Both sources that hasROMD reads are reset together, so neither a stale inline value nor
        // a stale remote id is left behind.
        _ROMD = "";
        _ROMDRemoteID = "";
        _Modified = true;
    }

    /**
     * True when both versions have the same id, deleted flag and the fields stored in their row;
     * the attribute list, saved as sub-items, takes no part.
     */
    public boolean compareTo(DocVersion version) {
        // The checks short-circuit from the left. Objects.equals treats two nulls as equal but a
        // null and an empty string as different, and the numeric fields, including the double file
        // size, are compared with ==.
        return super.compareTo(version)
                && Objects.equals(_DocumentID, version.getDocumentID())
                && Objects.equals(_EncodedName, version.getEncodedName())
                && Objects.equals(_DocumentDataRemoteID, version.getDocumentDataRemoteID())
                && Objects.equals(_Comments, version.getComments())
                && Objects.equals(_AttributeCategoryID, version.getAttributeCategoryID())
                && Objects.equals(_AuthorID, version.getAuthorID())
                && Objects.equals(_DelegateId, version.getDelegateID())
                && Objects.equals(_ROMD, version.getROMD())
                && Objects.equals(_ROMDRemoteID, version.getROMDRemoteID())
                && _VersionCounter == version.getVersionCounter()
                && Objects.equals(_DocTypeID, version.getDocTypeID())
                && Objects.equals(_OrigFileName, version.getOrigFileName())
                && Objects.equals(_SourceID, version.getSourceID())
                && _PDFForProofing == version.getPDFForProofing()
                && _FileSize == version.getFileSize()
                && _ApprovalCycle == version.getApprovalCycle()
                && Objects.equals(_ApprovalStatus, version.getApprovalStatus())
                && _Revision == version.getRevision()
                && _Has3DView == version.getHas3DView();
    }

    /** Approval cycle 0: a rule applies and the cycle has not started. */
    public boolean isApprovalNeeded() {
        return _ApprovalCycle == 0;
    }

    /** Approval cycle 1: a stage is running. */
    public boolean isApprovalOngoing() {
        return _ApprovalCycle == 1;
    }

    /** Approval cycle 2: the cycle has ended. */
    public boolean isApprovalFinalized() {
        return _ApprovalCycle == 2;
    }

    public boolean isApproved() {
        // Needs cycle 2 as well as one of the four approved statuses, so a version in cycle 1
        // whose status is already APPROVED still returns false.
        return isApprovalFinalized() && ApprovalStatuses.getByID(_ApprovalStatus)
                .map(s -> s == ApprovalStatuses.APPROVED || s == ApprovalStatuses.FORCED_APPROVED
                        || s == ApprovalStatuses.APPROVED_COMMENTS || s == ApprovalStatuses.FORCED_APPROVED_COMMENTS)
                .orElse(false);
    }

    /**
     * This and the next type check go through DocTypeIdUtils; the later ones each match a single
     * DocumentTypes entry. All of them read only _DocTypeID, so their answers follow setDocTypeID.
     */
    public boolean isArtiosCADDocument() {
        return DocTypeIdUtils.isArtiosCADDocument(_DocTypeID);
    }

    public boolean isGraphicDocument() {
        return DocTypeIdUtils.isGraphics(_DocTypeID);
    }

    public boolean isPageListDocument() {
        return DocumentTypes.PAGE_LIST.isId(_DocTypeID);
    }

    public boolean isChiliDocument() {
        return DocumentTypes.CHILI_PACKAGE.isId(_DocTypeID);
    }

    public boolean isTextContentDocument() {
        return DocumentTypes.TEXT_CONTENT.isId(_DocTypeID);
    }

    public boolean isComponentDocument() {
        return DocumentTypes.COMPONENT.isId(_DocTypeID);
    }

    public boolean isStructuredContentDocument() {
        return DocumentTypes.STRUCTURED_CONTENT.isId(_DocTypeID);
    }

    /**
     * A copy of source with its own attribute list; the attribute values themselves are shared.
     */
    public DocVersion clone(DocVersion source) {
        try {
            // The receiver is not used; only source is read, so any instance can be used to call
            // this method.
            DocVersion copy = (DocVersion) source.clone();
            // Without a new vector, the copy and the source would share one list, and adding or
            // removing attributes on one would change the other; a null list stays null.
            copy._AttributeList = source._AttributeList == null ? null : new Vector<>(source._AttributeList);
            return copy;
        } catch (CloneNotSupportedException e) {
            // The checked exception is rethrown unchecked, so callers of clone(source) need no try
            // block of their own.
            throw new IllegalStateException(e);
        }
    }
}
