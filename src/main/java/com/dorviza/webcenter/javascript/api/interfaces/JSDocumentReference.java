/*
 * Exposes to scripts a link to a document version, with reference properties readable by name or
 * together.
 */
package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

@ExposeScripting
public interface JSDocumentReference
{
   public JSReferenceProperty getReferenceProperty(String name);
   
   public JSReferenceProperty[] getReferenceProperties();
   
   public JSDocumentVersion getDocumentVersion();

}
