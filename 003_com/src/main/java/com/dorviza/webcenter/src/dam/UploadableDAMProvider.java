/*
 * Extends the DAM provider contract with an upload operation that takes a DAMDocumentUpload and
 * returns a string.
 */
package com.dorviza.webcenter.src.dam;

public interface UploadableDAMProvider extends DAMProvider
{
    String doUpload(DAMDocumentUpload damDocumentUpload) throws Exception;
}
