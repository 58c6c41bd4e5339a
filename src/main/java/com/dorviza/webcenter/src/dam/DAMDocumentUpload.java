/*
 * Describes an uploaded document through getters only: its content as a stream, local file, remote
 * file or content URI, its name and ids, JSON properties, attributes, and two DAMConnection
 * values.
 */
package com.dorviza.webcenter.src.dam;

import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.DocVerAttrValue;

import java.io.File;
import java.io.InputStream;
import java.util.Vector;

import org.json.JSONObject;

public interface DAMDocumentUpload {
	public InputStream getInputStream();
	public File getFile();
	public String getName();
	public String getExternalDocumentId();
	public String getInternalId();
	public DAMConnection getSourceDAMConnection();
	public JSONObject getJSONProperties();
	public DAMConnection getDAMConnection();
	public Vector<DocVerAttrValue> getAttributes();
	public String getContentURI();
	public RemoteFile getRemoteFile();
}
