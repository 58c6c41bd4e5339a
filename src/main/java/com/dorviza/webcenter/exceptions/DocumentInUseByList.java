package com.dorviza.webcenter.exceptions;

import jakarta.ejb.ApplicationException;

/**
 * Checked; a document cannot be removed while a list uses it.
 */
@ApplicationException
public class DocumentInUseByList extends Exception {

    private static final long serialVersionUID = 1L;

    private final String _listName;
    private final String _docName;

    public DocumentInUseByList(String listName, String docName) {
        super("Document \"" + docName + "\" is in use by list \"" + listName + "\".");
        _listName = listName;
        _docName = docName;
    }

    /**
     * Names the document and the list that uses it.
     */
    public String getDetailedMessage() {
        return "The document \"" + _docName + "\" is in use by the list \"" + _listName + "\".";
    }
}
