package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean with bean-managed transactions. Each public method sets up the WebCenter context
 * on _setupUtil and releases its connections before returning or throwing. Callers may only assume
 * the connection is held for the duration of one call.
 */
@Stateless(mappedName="webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote(DocumentMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable {

	private static final Logger _logger = LogMgr
			.getLogger(DocumentMgrTMBean.class);

	protected EjbSetup _setupUtil = new EjbSetup();

	/**
	 * Load docVersionView List by recordIDs and some other parameter.
	 *
	 * @param userIdentity
	 * @param projectID
	 * @param includeDetails
	 *
	 * @return [Vector] List of docVersionViews
	 *
	 * @throws WebCenterRemoteException
	 */
	@Override
	public Vector<DocVersionView> loadDocVersionViewListByProjectId(String userIdentity,
			String projectID, boolean includeDetails) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");



		if(null == projectID || projectID.length() == 0)
			throw new InvalidRemoteParameterException(
					"Invalid project id parameter");


		Vector<DocVersionView> finalList = new Vector<DocVersionView>();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (Exception ex) {
			// The second try's finally is not reached on this path, so connections must be
			// released here.
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		AppContext ctx = _setupUtil.getWebCenterContext();

		try {
			//check the ACOs and keep the list so we can filter by the details too
			List<String> finalVersionIdList = DocumentCadSupport
					.filterDocVersionsWithPermission(userIdentity, _setupUtil, projectID, null,
							(short) 1);

			// With no readable version, an empty vector is returned and no detail queries run.
			if (!finalVersionIdList.isEmpty()) {
				//get Main Doc Version data

					finalList.addAll(DocumentCadSupport.getDocVersionTable(ctx,
							finalVersionIdList).values());
				

				// Detail tables are loaded once for the whole list. Attribute and sub-version
				// tables are keyed by version id, and characteristics by document id.
				if (includeDetails) {
					// A Set, so versions of the same document query its characteristics only once.
					Set<String> documentIDs = DocVersionView.getDocumentIDsFromList(finalList);
					//after filter and validation
					Hashtable<String, Vector<DocVerAttrValue>> docAttrTable = DocumentCadSupport
							.getDocVersionAttrTable(ctx, finalVersionIdList);
					Hashtable<String, Vector<DocumentCharacteristic>> docCharTable = DocumentCadSupport
							.getDocCharTable(ctx, documentIDs);

					Hashtable<String, Vector<DocSubVersionAttrValue>> docSubVersionAttrTable = null;
					Hashtable<String, Vector<DocSubVersionCharacteristic>> docSubVersionCharTable = null;
					Hashtable<String, DocSubVersionStorage> docSubVersionStorageTable = null;
					//for any feature that involves sub versions
					final boolean isAllowSubversion = _setupUtil.getWebCenterContext().isAllowSubversion();

					// The sub-version tables stay null unless sub-versions are allowed. The loop
					// reads them only under the same flag.
					if(isAllowSubversion)
					{
						//get the AccessControlObject for the current user
						AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
						// Sub-version data is per owner, so all three lookups are filtered by the
						// current user's id.
						String userID = aco.getUserId();
						docSubVersionAttrTable = DocumentCadSupport.getDocSubVersionAttrTable(ctx, userID, finalVersionIdList);
						docSubVersionCharTable = DocumentCadSupport.getDocSubVersionCharTable(ctx, userID, finalVersionIdList);

						docSubVersionStorageTable = DocumentCadSupport.getDocSubVersionBlobTable(ctx,
								"00001_0000000002", userID, finalVersionIdList,false);
					}

					//fill returned data by logic
					for(DocVersionView docVerView :finalList)
					{
						String docVersionID = docVerView.getDocVersion().getObjectID();
						String docID = docVerView.getDoc().getObjectID();

						// Hashtable.get returns null for a version missing from the table, so such
						// a version gets a null attribute list. Characteristics, by contrast, are
						// set only when non-empty.
						if(!docAttrTable.isEmpty())
						{
							Vector<DocVerAttrValue> attrValueList = docAttrTable.get(docVersionID);
							docVerView.getDocVersion().setAttributeList(attrValueList);
						}
						if(!docCharTable.isEmpty())
						{
							Vector<DocumentCharacteristic> charList = docCharTable.get(docID);
							if(charList != null && charList.size() > 0)
								docVerView.getDoc().setDocCharList(charList);
						}

						//if the romd is not empty then get the blob data
						if(docVerView.getDocVersion().getROMD().length() > 0)
						{
							DocVersionMgrDB verMgr = new DocVersionMgrDB();
							String romdData = verMgr.getRomdDataStringNoDeclaration(_setupUtil.getWebCenterContext(), docVerView.getDocVersion());
							if(romdData != null && romdData.length() > 0)
							{
								docVerView.setRomdString(romdData);
							}
						}

						if(isAllowSubversion)
						{


							// The stored sub-version is set first, so the attribute and
							// characteristic steps below attach to it. They create an empty
							// DocSubVersionStorage only when this version has no stored one.
							if(!docSubVersionStorageTable.isEmpty() && docSubVersionStorageTable.size() > 0)
							{
								DocSubVersionStorage curSubVersion = docSubVersionStorageTable.get(docVersionID);
								if (curSubVersion != null)
								{									
									docVerView.setDocSubVersionStorage(curSubVersion);
								}
							}

							if(!docSubVersionAttrTable.isEmpty() && docSubVersionAttrTable.size() > 0)
							{
								//Sub Version Attribute List
								Vector<DocSubVersionAttrValue> attrValueList = docSubVersionAttrTable.get(docVersionID);
								if(attrValueList != null && attrValueList.size() > 0)
								{																			
									if(docVerView.getDocSubVersionStorage()==null)
										docVerView.setDocSubVersionStorage(new DocSubVersionStorage());
									docVerView.getDocSubVersionStorage().setAttributeList(attrValueList);
								}
							}

							if(!docSubVersionCharTable.isEmpty() && docSubVersionCharTable.size() > 0)
							{
								//Sub Version Characteristic List
								Vector<DocSubVersionCharacteristic> charList = docSubVersionCharTable.get(docVersionID);
								if(charList != null && charList.size() > 0)							
								{
									if(docVerView.getDocSubVersionStorage()==null)
										docVerView.setDocSubVersionStorage(new DocSubVersionStorage());
									docVerView.getDocSubVersionStorage().setCharacteristicList(charList);
								}
							}



						}
					}

				}
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			// Runs on success and on every failure path after setup succeeded.
			_setupUtil.releaseConnections();
		}
		return finalList;
	}


	/**
	 * Finds a DocVersionPerspective based on the docVersionID and perspectiveTypeID.
	 *
	 * @param userIdentity
	 * @param docVersionID
	 * @param perspectiveTypeID 
	 * @return [DocVersionStorage] The found DocVersionStorage or null if nothing was
	 *         found
	 * @throws WebCenterRemoteException
	 */
	@Override
	public DocVersionStorage findDocVersionPerspectiveByVersionId(
			String userIdentity, 
			String docVersionID, 
			String perspectiveTypeID) 
					throws WebCenterRemoteException {

		if( null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");

		// Version ids must be exactly 16 characters, the same length as "00001_0000000002".
		if( null == docVersionID || 16 != docVersionID.length())
			throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");

		DocVersionStorageDB docVerStorageDB = new DocVersionStorageDB();	
		DocVersionStorage object = null;
		try
		{
			_setupUtil.setupWebCenterContext();
			// The permission check shares this try, so a denied user is also reported with
			// CONNECTIONFAILURE_TAG.
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);

		}
		catch( Exception ex )
		{
			_setupUtil.releaseConnections();

			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}

		try
		{
			//check blob flag in context
			boolean isBlob = _setupUtil.getWebCenterContext().isFileBlob(); 
			// Outside blob mode nothing is read, and the method returns null.
			if(isBlob)
			{
				object = new DocVersionStorage();
				boolean applyDeletedFlag = true;
				object = docVerStorageDB.findByVersionIDPerspectiveTypeID(_setupUtil.getWebCenterContext(), docVersionID, perspectiveTypeID, applyDeletedFlag);
			}
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally{
			_setupUtil.releaseConnections();
		}

		// Null covers both "no row" and a row that was not loaded.
		return (object != null && object.isLoaded()) ? object : null;		
	}

	
	/**
	 * Get docVersion Storage BLOB Timestamp
	 * 
	 * @return [Timestamp] modification timestamp
	 *
	 * @throws WebCenterRemoteException
	 */
	public Timestamp getDocVersionBlobTimestamp(String userIdentity, String docVersionID, String perspectiveTypeID) throws WebCenterRemoteException
	{
		if( null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");

		if( null == docVersionID || 16 != docVersionID.length())
			throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");

		DocVersionStorageDB docVerStorageDB = new DocVersionStorageDB();	
		DocVersionStorage object = null;
		Timestamp blobTimestamp = null;
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);

		}
		catch( Exception ex )
		{
			_setupUtil.releaseConnections();

			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}

		try
		{
			//check blob flag in context
			boolean isBlob = _setupUtil.getWebCenterContext().isFileBlob(); 
			if(isBlob)
			{
				object = new DocVersionStorage();				
				boolean applyDeletedFlag = true;
				// The NoBlob variant is enough here because only the modification timestamp is
				// used.
				object = docVerStorageDB.findByVersionIDPerspectiveTypeIDNoBlob(_setupUtil.getWebCenterContext(), docVersionID, perspectiveTypeID, applyDeletedFlag);
				if(object != null && object.isLoaded())
					blobTimestamp = object.getModTimeStamp();
			}
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally{
			_setupUtil.releaseConnections();
		}

		return blobTimestamp;



	}


	/**
	 * Get docSubVersion Storage BLOB Timestamp
	 * 	
	 * @return [Timestamp] modification timestamp
	 *
	 * @throws WebCenterRemoteException
	 */
	public Timestamp getDocSubVersionBlobTimestamp(String userIdentity, String docVersionId) throws WebCenterRemoteException
	{
		if( null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");

		if( null == docVersionId || 16 != docVersionId.length())
			throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");


		DocSubVersionStorageDB docSubVersionDB = new DocSubVersionStorageDB();	
		DocSubVersionStorage object = new DocSubVersionStorage();
		Timestamp blobTimestamp = null;

		try
		{
			_setupUtil.setupWebCenterContext();			
			//check read permissions
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 1);
		}
		catch( Exception ex )
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}

		try
		{		
			// The caller is authenticated again to get the owner id, because sub-version storage
			// is looked up per owner.
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			//get Accesss Control Object for the current user ID
			String ownerId = aco.getUserId();
			//get with no blob
			boolean applyDeletedFlag = false;
			// Passes false for applyDeletedFlag, unlike the version-level lookups above.
			object = docSubVersionDB.findByVersionIDPerspectiveTypeIDOwnerIDNoBlob(
					_setupUtil.getWebCenterContext(), docVersionId, "00001_0000000002",
					ownerId, applyDeletedFlag);
			if(object != null && object.isLoaded())
				blobTimestamp = object.getModTimeStamp();

		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally{
			_setupUtil.releaseConnections();
		}

		return blobTimestamp;

	}

	/**
	 * Migrate original and thumbnail blob file to fix missed database record.
	 *
	 * @return [boolean] true if execute successfully
	 *
	 * @throws WebCenterRemoteException
	 */
	public boolean migrateBlobFiles(String userIdentity) throws WebCenterRemoteException 
	{
		if(null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");

		AppContext ctx = _setupUtil.getWebCenterContext();
		boolean isBlobMode = ctx.isFileBlob();
		// Returns false rather than throwing when storage is not in blob mode.
		if(!isBlobMode)
		{
			return false;
		}
		
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateUser(userIdentity, (short) 24, (short) 2);
		}
		catch( Exception ex )
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}


		Vector<DocVersionView> finalList = new Vector<DocVersionView>();

		boolean res = true;
		DocVersionStorageDB docVersionStorageDB = new DocVersionStorageDB();

		try
		{
			// pageNumber runs 1, 2, 3, … with 200 passed on every call, and the loop stops at the
			// first call that returns an empty list. For example, 450 views give calls of 200, 200
			// and 50, and a fourth empty call ends the loop.
			int pageNumber =1;
			do
			{
				finalList = loadDocVersionViewList(userIdentity, null, pageNumber++, 200);
				for(int i = 0; i < finalList.size(); i++)
				{
					//check blob for original data
					DocVersionView docVerView = finalList.get(i);
					String docID = docVerView.getDoc().getObjectID();
					String docVersionID = docVerView.getDocVersion().getObjectID();

					try
					{	
						// If the version already has a "00001_0000000002" row, the whole view is
						// skipped. Its thumbnail, ROMD and perspectives are then not checked
						// either.
						boolean isDocVersionBlobExist = docVersionStorageDB.isDocVersionPerspectiveBlobExist(ctx, docVersionID, "00001_0000000002", true);
						//record exists in blob DB
						if(isDocVersionBlobExist)
							continue;

						boolean doRoollback = false;
						DocVersionStorageDB dvStoreDB = new DocVersionStorageDB();
						DocumentStorageDB docStorageDB = new DocumentStorageDB();


						//start transaction for migrating one item
						try 
						{
							// Each view is migrated in its own transaction. All inserts for one
							// version commit together or none do.
							ctx.getConnection().setAutoCommit(false);
							//migrate Original file from the real file system to database
							//original version file
							if (StringUtils.checkForValue(docVerView.getDocVersion().getEncodedName()))
							{
								File tmpFile = ctx.getDocVersionFile(docVerView.getDocVersion());
								if (tmpFile.exists() && tmpFile.isFile()) {
									//insert blob Original in blob Table Doc_Version_Storage table

									InputStream versionFileInputStream = new FileInputStream(tmpFile);
									// A new store id is drawn for every inserted row, so each blob
									// row gets its own id.
									String perspectiveStoreID = ctx.getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
									dvStoreDB.insertImage(ctx,
											"Doc_Version_Storage",
											"Doc_version_id",
											perspectiveStoreID,
											docVersionID,
											"00001_0000000002",
											versionFileInputStream);
									versionFileInputStream.close();
								}
							}

							//migrate Thumbnail file to the Document_Storage blob table
							if (StringUtils.checkForValue(docVerView.getDoc().getEncodedThumbnailUrl()))
							{
								DocumentStorage docStorageObject = new DocumentStorage();
								//check if the same doc ID already has the blob field for image data
								boolean isThumbnailBlobExist = docStorageDB.isDocPerspectiveBlobExist(ctx, docID, "00001_0000000001",docStorageObject);

								if(!isThumbnailBlobExist)
								{
									File tmpFile = ctx.getDocumentThumbnailFile(docVerView.getDoc());
									if (tmpFile.exists() && tmpFile.isFile()) {
										InputStream thumbFile = new FileInputStream(tmpFile);
										String thumbStoreID =  ctx.getIdGenerator().getNextDocStoreIndex(ctx.getSiteID());
										docStorageDB.insertImage(ctx, "Document_Storage",
												"Doc_Id",
												thumbStoreID,
												docID,
												"00001_0000000001",
												thumbFile);
										thumbFile.close();
									}
								}

							}

							//migrate Romd file from the real file system to database
							if(StringUtils.checkForValue(docVerView.getDocVersion().getROMD()))
							{
								boolean isRomdBlobExist = docVersionStorageDB.isDocVersionPerspectiveBlobExist(ctx, docVersionID, "00001_0000000008", true);

								if(!isRomdBlobExist)
								{
									File tmpFile = ctx.getDocVersionROMDFile(docVerView.getDocVersion());
									if (tmpFile.exists() && tmpFile.isFile()) {
										InputStream romdFileInputStream = new FileInputStream(tmpFile);
										String perspectiveStoreID = _setupUtil.getWebCenterContext().getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
						

										dvStoreDB.insertImage(ctx, 
												"Doc_Version_Storage",
												"Doc_version_id",
												perspectiveStoreID,
												docVersionID,
												"00001_0000000008",
												romdFileInputStream);
										//insert blob ROMD in blob Table Doc_Version_Storage
										romdFileInputStream.close();
									}
								}

							}



							//migrate perspective files
							PerspectiveMgrDB perspectiveDB = new PerspectiveMgrDB();
							Vector<Perspective> perspectiveList = new Vector<Perspective>();
							perspectiveList.removeAllElements();
							perspectiveDB.getDocPerspectivesByDocVersionID(ctx, docVersionID, true, perspectiveList);
							if(perspectiveList != null && perspectiveList.size() > 0)
							{
								for(int ind = 0; ind < perspectiveList.size(); ind++)
								{
									Perspective perspective = perspectiveList.get(ind);
									// The perspective type id is looked up by name for each
									// perspective, and that id is used both for the existence
									// check and for the insert.
									String perspectiveType = PerspectiveTypeDB.getPerspectiveTypeIDByName(ctx,perspective.getName());
									boolean isPerspectiveBlobExist = docVersionStorageDB.isDocVersionPerspectiveBlobExist(ctx, docVersionID, perspectiveType, true);

									if(isPerspectiveBlobExist)
										continue;


									//migrate from local file system
									File tmpFile = ctx.getPerspectiveFile(perspective);
									if (tmpFile.exists() && tmpFile.isFile()) {
										//insert blob in blob Table Doc_Version_Storage
										InputStream perspectiveFileInputStream = new FileInputStream(tmpFile);
										String perspectiveStoreID = _setupUtil.getWebCenterContext().getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
								

										dvStoreDB.insertImage(ctx, 
												"Doc_Version_Storage",
												"Doc_version_id",
												perspectiveStoreID,
												docVersionID,
												perspectiveType,
												perspectiveFileInputStream);
										perspectiveFileInputStream.close();
									}
								}
							}

							// Commits only this view's inserts. Views committed before a later
							// failure stay committed.
							ctx.getConnection().commit();
						}
						catch(Exception ex)
						{
							//Migrating one item failed!
							//rollback transaction
							doRoollback = true;							
						}
						//close transaction
						finally{
							// A failed item is rolled back and the loop moves on to the next view.
							// It does not change the returned value.
							if (doRoollback) {
								try {
									ctx.getConnection().rollback();
								} catch (Exception ex2) {
									// A rollback failure is only logged and does not stop the
									// migration.
									_logger.logp(Level.SEVERE, "DocumentMgrTMBean",
											"migrageBlobFiles",
											ex2.getMessage());
								}
							}

						}


					}
					catch (SQLException x)
					{
						//skip this item
					}
				}
			}
			while(finalList.size()>0);


		}
		catch (WebCenterRemoteException ex)
		{
			//Migrating failed!
			res = false;
			throw ex;
		}
		catch (IllegalArgumentException ex)
		{
			//Migrating failed!
			res = false;
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch (Exception ex)
		{
			//Migrating failed!
			res = false;
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally
		{
			_setupUtil.releaseConnections();
		}




		return res;
	}


	@Override
	public Vector<String> getLuceneUpdateList(String userIdentity, String typeId, Timestamp timestamp) throws WebCenterRemoteException {
		if(null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid User Identity parameter");

		// A null typeId is treated like an empty one, which means both supported types.
		if(typeId == null)
			typeId = "";

		// Only an empty id or one of these two ids, compared case-insensitively, is accepted.
		// Anything else is rejected before any connection is opened.
		if(typeId.equals("") || typeId.equalsIgnoreCase("00001_0000000001") || typeId.equalsIgnoreCase("00001_0000000002"))
		{
			//supported type
		}
		else throw new InvalidRemoteParameterException("Unsupported document type");


		PerspectiveDB perspectiveDB = new PerspectiveDB();
		Vector<String> resultList = new Vector<String>();

		try
		{

			_logger.logp(Level.INFO, "DocumentMgrTMBean", "getLuceneUpdateList", "Entering function execute");
			_setupUtil.setupWebCenterContext();		
			// The administrator check runs after setup, so a failure here is still released in
			// finally.
			EjbSetup.validateAdministrator(userIdentity);

			// With an empty typeId both queries run and append to the same list,
			// "00001_0000000001" results first.
			if(typeId.equals("") || typeId.equalsIgnoreCase("00001_0000000001"))
			{
				perspectiveDB.getLucenePerspectives(_setupUtil.getWebCenterContext(), timestamp, "00001_0000000001",resultList);

			}

			if(typeId.equals("") || typeId.equalsIgnoreCase("00001_0000000002"))
			{
				perspectiveDB.getLucenePerspectives(_setupUtil.getWebCenterContext(), timestamp, "00001_0000000002",resultList);
			}

		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally{
			_setupUtil.releaseConnections();
		}

		// Logged only on success, since every failure throws before this line.
		_logger.logp(Level.INFO, "DocumentMgrTMBean", "getLuceneUpdateList", "Done");

		return resultList;
	}

	
	
}
