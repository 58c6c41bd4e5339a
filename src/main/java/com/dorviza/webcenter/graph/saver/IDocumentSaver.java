/*
 * Narrows the generic entity saver to documents, adding no members.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.root.Document;

public interface IDocumentSaver extends IEntitySaver<Document> {
}
