package com.dorviza.webcenter.jsp.docreference;

/**
 * Handed along while the document reference values of one form are executed, for the references
 * whose attribute follows the newest version of the referenced document; the form pages that fill
 * it are not in the tree.
 */
public class DocRefSmartRefDepHandler {
}
