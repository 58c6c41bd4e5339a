package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.Attribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the referenced content documents attached to an attribute.
 */
public class DocumentReferenceContents implements Iterable<ReferencedContentDocument>, Serializable {
    /** uid. */
    private static final long serialVersionUID = -5383888828551140482L;

    /** Reference to the attribute object to which these documents are attached. */
    private Attribute attribute = null;

    /** A list containing each referenced document. */
    private List<ReferencedContentDocument> referencedDocs = new ArrayList<ReferencedContentDocument>();

    /**
     * Set the attribute to which this set of referenced documents is attached.
     * 
     * @param attrObj  Attribute object
     */
    public void setAttribute(final Attribute attrObj) {
        // Replaces any attribute set before; until this is called the attribute is null.
        this.attribute = attrObj;
    }

    /**
     * Get the attribute to which this set of referenced documents is attached.
     * 
     * @return Attribute object
     */
    public Attribute getAttribute() {
        return this.attribute;
    }

    /**
     * Add a Referenced Document to the set.
     * 
     * @param referencedDoc  referenced content document
     */
    public void addReferencedDocument(final ReferencedContentDocument referencedDoc) {
        // Keeps insertion order and does not reject duplicates or null entries.
        this.referencedDocs.add(referencedDoc);
    }

    /**
     * The referenced documents in the order they were added; the live list.
     */
    public List<ReferencedContentDocument> getReferencedDocuments() {
        return this.referencedDocs;
    }

    /**
     * Iterate over the collection.
     * 
     * @see java.lang.Iterable#iterator()
     * @return  An iterator.
     */
    @Override
    public Iterator<ReferencedContentDocument> iterator() {
        // The returned iterator runs over the live list, so its remove call changes this set.
        return this.referencedDocs.iterator();
    }
}
