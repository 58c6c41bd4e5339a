/*
 * Loads DocumentDAMLink entities by id or key through the IEntityLoader contract.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.dam.DocumentDAMLink;

public interface IExternalDocumentLoader extends IEntityLoader<DocumentDAMLink> {
}
