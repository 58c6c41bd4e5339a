/*
 * Carries one document version bound for a DAM system: its JSON properties, the external id, the
 * target and source connections, and the content as either a local file or a file store file with
 * a content URI. The provider's upload reads what it needs through the getters. The version's file
 * store file and its attribute values are fetched when first asked for, not in the constructor.
 * The second constructor leaves the local file null, so content then comes from getRemoteFile and
 * getContentURI.
 */
package com.dorviza.webcenter.src.dam;

import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.EjbSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DAMDocumentUploadImpl implements DAMDocumentUpload {

	final protected static Logger sLogger = LogMgr.getLogger(DAMDocumentUploadImpl.class);
	
	private JSONObject dataObject = null; 
	private String externalDocID = null;
	private DAMConnection targetConnection = null;
	private DAMConnection sourceConnection = null;
	private File file = null;
	private Document doc = null;
	private DocVersion docVersion = null;
	private String contentURI = null;
	private RemoteFile remoteFile = null;
	
	public DAMDocumentUploadImpl( JSONObject dataObject, String externalDocID, DAMConnection targetConnection, DAMConnection sourceConnection, File file, Document doc, DocVersion docVersion ) {
		this.dataObject = dataObject;
		this.externalDocID = externalDocID;
		this.targetConnection = targetConnection;
		this.sourceConnection = sourceConnection;
		this.file = file;
		this.doc = doc;
		this.docVersion = docVersion;
	}

	/**
	 * For content that goes to a given URI: the file store file to send is handed in instead of a
	 * local file.
	 */
	public DAMDocumentUploadImpl( JSONObject dataObject, String externalDocID, DAMConnection targetConnection, DAMConnection sourceConnection, RemoteFile remoteFile, Document doc, DocVersion docVersion, String contentURI ) {
		// Chains to the local-file constructor with a null file, then sets the two fields that
		// constructor does not take.
		this( dataObject, externalDocID, targetConnection, sourceConnection, (File) null, doc, docVersion );
		this.remoteFile = remoteFile;
		this.contentURI = contentURI;
	}

	@Override
	public JSONObject getJSONProperties() {
		return this.dataObject;
	}

	@Override
	public String getExternalDocumentId() {
		return this.externalDocID;
	}

	@Override
	public DAMConnection getDAMConnection() {
		// The target connection wins, and the source connection is used only when no target was
		// given; when both are null the result is null.
		return this.targetConnection == null ? this.sourceConnection : this.targetConnection;
	}

	@Override
	public InputStream getInputStream() {
		try {
			// Each call opens a new stream on the local file, which the caller must close; a
			// missing file is logged and yields null rather than an exception.
			return new FileInputStream( this.file );
		} catch (FileNotFoundException e) {
			sLogger.log( Level.SEVERE, "could not find file for upload" );
			return null;
		}
	}

	@Override
	public String getName() {
		// The document name is preferred, and the version's original file name is used only when
		// no document was given.
		return this.doc != null ? this.doc.getName() : this.docVersion.getOrigFileName();
	}

	public String getInternalId() {
		return this.docVersion.getObjectID();
	}

	@Override
	public DAMConnection getSourceDAMConnection() {
		return this.sourceConnection;
	}
	
	@Override
	public File getFile() {
		return this.file;
	}

	@Override
	public String getContentURI() {
		return this.contentURI;
	}

	/** The file store file of the version, unless one was handed in. */
	@Override
	public RemoteFile getRemoteFile() {
		if (this.remoteFile == null) {
			// Looked up through the version's file store entry and cached in the field, so later
			// calls skip the lookup; a file handed to the second constructor also skips it.
			this.remoteFile = EjbSetup.withContext( ctx -> ctx.fileAPI().getDocVersionFile( this.docVersion ) );
		}
		return this.remoteFile;
	}

	public Document getDocument() {
		return this.doc;
	}

	public DocVersion getDocumentVersion() {
		return this.docVersion;
	}

	@Override
	public Vector<DocVerAttrValue> getAttributes() {
		EjbSetup _setupUtil = new EjbSetup();
		DocVersionDB _docVersionDB = new DocVersionDB();
		String docId = this.docVersion.getDocumentID();
		String versionId = this.docVersion.getObjectID();
		Vector<DocVerAttrValue> list = this.docVersion.getAttributeList();
		try {
			// Hands the version's own attribute list to loadAttributeValues together with its
			// document and version ids, and that same list object is returned, so every call goes
			// to the database again.
			_docVersionDB.loadAttributeValues( _setupUtil.getWebCenterContext(), docId, versionId, list );
		} catch (SQLException ex) {
			sLogger.log( Level.SEVERE, "could not load attribute values", ex );
			// The SQL failure is logged and then rethrown unchecked, with the cause kept.
			throw new IllegalStateException( "could not load attribute values", ex );
		}
		return list;
	}

}
