package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.document.DocumentAutonamingSettings;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;

/**
 * <p>The DocVersionPair holder class safely stores and maintains a pair of strings,
 * a DocID and a VersionID. They are commonly used together to specify
 * a particular <em>version of a document</em> in certain API calls.</p>
 */
public class DocVersionPair implements Serializable {

    /**
     * Fixed version ID; changing it stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The document ID.
     *
     * @serial
     */
    protected String _DocID = "";

    /**
     * The document version ID.
     *
     * @serial
     */
    protected String _VersionID = "";

    /**
     * The autonaming settings related with this document version.
     */
    private DocumentAutonamingSettings documentAutonamingSettings;

    // constructor and other methods

    /**
     * Default constructor for DocVersionPair.
     */
    public DocVersionPair() {
    }

    /**
     * Construction for DocVersionPair, sets the member variables
     * to the specified values.
     *
     * @param _DocID     the ID of the document.
     * @param _VersionID the ID of the version.
     */
    public DocVersionPair(String _DocID, String _VersionID) {
        // Stores the values as given. The default constructor uses empty strings, but nulls passed
        // here are kept, and equals calls equalsIgnoreCase on them.
        this._DocID = _DocID;
        this._VersionID = _VersionID;
    }

    /** Clears the contents of the object (sets the IDs to empty
      * strings and drops the autonaming settings).
      */
    public void clear() {
        _DocID = "";
        _VersionID = "";
        documentAutonamingSettings = null;
    }

    // get and set methods

    /**
     * Gets the document ID.
     *
     * @return the document ID
     */
    public String getDocID() {
        return _DocID;
    }

    /**
     * Gets the document version ID.
     *
     * @return the version ID
     */
    public String getVersionID() {
        return _VersionID;
    }

    /**
     * Sets the document ID.
     *
     * @param docId the document identifier
     */
    public void setDocID(String docId) {
        _DocID = docId;
    }

    /**
     * Sets the version ID.
     *
     * @param versionId the version identifier
     */
    public void setVersionID(String versionId) {
        _VersionID = versionId;
    }

    /**
     * Sets both IDs from a string of the form "versionId,docId".
     * Without a comma, both IDs are set to the whole value.
     *
     * @param selDocVerDocID the combined version and document ID
     */
    public void setDocVersionPairID(java.lang.String selDocVerDocID) {
        // Version comes first and the document second, and the split is at the first comma. For
        // example, "v1,d1" gives version "v1" and doc "d1", while "a,b,c" gives version "a" and
        // doc "b,c". A null argument throws.
        _VersionID = selDocVerDocID;
        _DocID = selDocVerDocID;
        int commaPos = selDocVerDocID.indexOf(",");
        if (commaPos != -1) {
            _VersionID = selDocVerDocID.substring(0,commaPos);
            _DocID = selDocVerDocID.substring(commaPos+1);
        }
    }

    /**
	 * Extracts the DocIDs from a list of DocVersionPairs.
	 *
	 * @param originalList
	 *            the original list of DocVersionPairs
	 * @return a vector of strings containing the results
	 */
	public static Vector<String> getDocumentIDsList(Vector<DocVersionPair> originalList) {
		// A null list returns null, not an empty vector; elements are not checked for null.
		if (originalList == null) {
			return null;
		}

		Vector<String> result = new Vector<String>(originalList.size());
		for (DocVersionPair curDocVersionPair : originalList) {
			result.add(curDocVersionPair.getDocID());
		}

		return result;
	}

	/**
	 * Extracts the VersionIDs from a list of DocVersionPairs.
	 *
	 * @param originalList
	 *            the original list of DocVersionPairs
	 * @return a vector of strings containing the results
	 */
	public static Vector<String> getDocVersionIDsList(Vector<DocVersionPair> originalList) {
		if (originalList == null) {
			return null;
		}

		Vector<String> result = new Vector<String>(originalList.size());
		for (DocVersionPair curDocVersionPair : originalList) {
			result.add(curDocVersionPair.getVersionID());
		}

		return result;
	}

	/**
	 * Iterates through a vector of DocVersionPairs and returns the pair that matches
	 * a specific document version ID.
	 *
	 * @param originalList the original list of DocVersionPairs
	 * @param docVersionID the ID of the document version to be found
	 * @return the pair that matches the given document version ID, or null
	 */
	public static DocVersionPair getDocVersionPairByDocVersionID(
			Vector<DocVersionPair> originalList, String docVersionID) {
		DocVersionPair result = null;

		// A null or empty list, or an ID that fails StringUtils.checkForValue, returns null. The
		// match is exact and case-sensitive, and the first match wins.
		if (!VectorUtils.isEmptyOrNull(originalList) && StringUtils.checkForValue(docVersionID)) {
			for (DocVersionPair curDocVersionPair : originalList) {
				if (docVersionID.equals(curDocVersionPair.getVersionID())) {
					result = curDocVersionPair;
					break;
				}
			}
		}

		return result;
	}

    @Override
    public boolean equals(Object o)  {
        if (o == null) {
            return false;
        } else if (o == this) {
            return true;
        } else if (!(o instanceof DocVersionPair)) {
            return false;
        } else {
            DocVersionPair orig = (DocVersionPair) o;
            // IDs are compared ignoring case; the autonaming settings are compared with
            // Objects.equals, so two nulls are equal.
            if (this.getDocID().equalsIgnoreCase(orig.getDocID()) &&
                    this.getVersionID().equalsIgnoreCase(orig.getVersionID()) &&
                    Objects.equals(documentAutonamingSettings, orig.documentAutonamingSettings)) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(StringUtils.hashCodeIgnoreCase(_DocID), StringUtils.hashCodeIgnoreCase(_VersionID), documentAutonamingSettings);
    }

    /**
     * Sets the autonaming settings.
     *
     * @param documentAutonamingSettings the autonaming settings
     */
    public void setDocumentAutonamingSettings(DocumentAutonamingSettings documentAutonamingSettings) {
        this.documentAutonamingSettings = documentAutonamingSettings;
    }

    /**
     * Gets the autonaming settings.
     *
     * @return the autonaming settings
     */
    public Optional<DocumentAutonamingSettings> getDocumentAutonamingSettings() {
        // Null settings come back as an empty Optional, never as null.
        return Optional.ofNullable(documentAutonamingSettings);
    }
}
