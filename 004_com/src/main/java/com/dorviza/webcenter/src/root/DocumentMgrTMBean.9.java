package com.dorviza.webcenter.src.root;

import appx.util.GUID;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.GraphicFileAssets;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean with bean-managed transactions: the container does not wrap these methods in a
 * transaction, so updateProjectDocToVersion turns auto-commit off, then commits or rolls back
 * itself.
 */
@Stateless(mappedName="webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote(DocumentMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable
{
	protected EjbSetup _setupUtil = new EjbSetup ();
	protected ProjectDB _projectDB = new ProjectDB ();
	private static final Logger _logger = LogMgr.getLogger(DocumentMgrTMBean.class);
	@EJB
	private IndexModifierBean indexModifier;

	@EJB
	private ProjectWcTaskMgr projectTaskMgr;

	@EJB
	private EventBusBean eventBus;

	@EJB
	EventBusBean eventBusBean;

	/**
	 * Returns the projects that use the document and pass both the level-1 and the level-5 check.
	 * The check is made on every folder holding the document, or on the project when it has no
	 * such folder. Callers get an empty vector when nothing matches.
	 */
	public Vector< Project > getDocumentCheckoutProjectList ( String userIdentity, String documentId )
			throws WebCenterRemoteException
	{
		if ( null == userIdentity || 0 == userIdentity.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid user Identity parameter" );
		}

		// Document ids must be exactly 16 characters; null or any other length is rejected before
		// any connection is opened.
		if ( null == documentId || 16 != documentId.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid document id parameter" );
		}
		Vector< Project > list = new Vector< Project > ( 5, 5 );
		final Vector< Project > finalList = new Vector< Project > ();

		try
		{
			_setupUtil.setupWebCenterContext ();
			_setupUtil.validateDocCombined ( userIdentity, documentId, ( short ) 1 );
		}
		catch ( WebCenterRemoteException ex )
		{
			// The second try block's finally has not been entered yet, so connections must be
			// released here before rethrowing.
			_setupUtil.releaseConnections ();
			throw ex;
		}
		catch ( Exception ex )
		{
			_setupUtil.releaseConnections ();
			throw new WebCenterRemoteException ( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}

		try
		{
			ProjectMgrDB pdm = new ProjectMgrDB ();
			final FetchHandler fh = new FetchHandler ();
			// Every permission check below reports its errors to this shared result, which
			// loadAllAndGet receives at the end.
			final FetchResult<Void> fetchResult = FetchResult.nop ();
			final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder ();
			pdm.loadProjectsUsingDocument ( _setupUtil.getWebCenterContext (), documentId, list, null );
			if ( list != null && list.size () > 0 )
			{
				for ( int i = 0; i < list.size (); i++ )
				{
					final Project project = list.elementAt ( i );
					ProjectDocMgrDB projDocDB = new ProjectDocMgrDB ();
					Vector< ProjectDoc > folderList = new Vector< ProjectDoc > ();
					projDocDB.loadFoldersByDocument ( _setupUtil.getWebCenterContext (), documentId, project.getObjectID (), folderList );
					// When the document is in no folder of this project, project-level checks are
					// used instead of folder-level ones.
					if ( folderList != null && folderList.size () > 0 )
					{
						for ( int j = 0; j < folderList.size (); j++ )
						{
							String folderId = folderList.elementAt ( j ).getFolderID ();
							// Both checks are only queued on fh here; neither consumer runs until
							// loadAllAndGet.
							final FetchResult< Boolean > validFolderView = _setupUtil.isValidFolder ( fh, userIdentity, project.getObjectID (),
									folderId, ( short ) 1 ).errorsBubbleTo ( fetchResult );
							final FetchResult< Boolean > validFolderCheckout = _setupUtil.isValidFolder ( fh, userIdentity, project.getObjectID (), folderId,
									( short ) 5 ).errorsBubbleTo ( fetchResult );
							// The slot is taken in loop order, before the checks resolve. A
							// project whose document sits in several folders passes through here
							// once per folder, each time with its own slot.
							final FetchSideEffectOrder.InOrder inOrder = loopOrder.next ();
							validFolderView.consume ( new FetchConsumer< Boolean > ()
							{
								@Override
								public void withResult ( final Boolean validFolderView ) throws Exception
								{
									validFolderCheckout.consume ( new FetchConsumer< Boolean > ()
									{
										@Override
										public void withResult ( Boolean validFolderCheckout ) throws Exception
										{
											// The project is kept only if both levels pass; one
											// failing check is enough to drop it.
											if ( validFolderView && validFolderCheckout )
											{
												inOrder.add ( finalList, project, fetchResult );
											}

											// Runs whether or not the project was added, so every
											// slot taken with next() is closed.
											inOrder.markUsed ();
										}
									} );
								}
							} );
						}
					}
					else
					{
						final FetchResult< Boolean > validProjectView = _setupUtil.isValidProject ( fh, userIdentity, project.getObjectID (),
								( short ) 1 ).errorsBubbleTo ( fetchResult );
						final FetchResult< Boolean > validProjectCheckout = _setupUtil.isValidProject ( fh, userIdentity, project.getObjectID (),
								( short ) 5 ).errorsBubbleTo ( fetchResult );
						final FetchSideEffectOrder.InOrder inOrder = loopOrder.next ();
						validProjectView.consume ( new FetchConsumer< Boolean > ()
						{
							@Override
							public void withResult ( final Boolean validProjectView ) throws Exception
							{
								validProjectCheckout.consume ( new FetchConsumer< Boolean > ()
								{
									@Override
									public void withResult ( Boolean validProjectCheckout ) throws Exception
									{
										if ( validProjectView && validProjectCheckout )
										{
											inOrder.add ( finalList, project, fetchResult );
										}

										inOrder.markUsed ();
									}
								} );
							}
						} );
					}
				}
			}
			// All queued checks resolve here, and the nested consumers fill finalList. Anything
			// read from finalList before this line is incomplete.
			fh.loadAllAndGet ( fetchResult );
		}
		catch ( IllegalArgumentException ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch ( SQLException ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch ( WebCenterRemoteException ex )
		{
			throw ex;
		}
		catch ( Exception ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally
		{
			_setupUtil.releaseConnections ();
		}
		return finalList;
	}

	/**
	 * Only an administrator may list another user's checkouts in a project. userID and projectID
	 * are checked for a value only, not for length.
	 */
	public Vector< DocVersionCheckoutView > getUserDocVersionCheckoutsListInProject ( String userIdentity, String userID, String projectID ) throws
			WebCenterRemoteException
	{
		if ( !StringUtils.checkForValue ( userIdentity ) )
		{
			throw new InvalidRemoteParameterException ( "Invalid user Identity parameter" );
		}

		if ( !StringUtils.checkForValue ( userID ) )
		{
			throw new InvalidRemoteParameterException ( "Invalid User ID parameter" );
		}

		if ( !StringUtils.checkForValue ( projectID ) )
		{
			throw new InvalidRemoteParameterException ( "Invalid Project ID parameter" );
		}

		Vector< DocVersionCheckoutView > list = new Vector< DocVersionCheckoutView > ( 5, 5 );

		try
		{
			_setupUtil.setupWebCenterContext ();
			EjbSetup.validateAdministrator ( userIdentity );

		}
		catch ( WebCenterRemoteException ex )
		{
			_setupUtil.releaseConnections ();
			throw ex;
		}
		catch ( Exception ex )
		{
			_setupUtil.releaseConnections ();
			throw new WebCenterRemoteException ( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}

		try
		{
			DocumentMgrDB docMgrDB = new DocumentMgrDB ();
			docMgrDB.getUserCheckoutsDocListInProject ( _setupUtil.getWebCenterContext (), userID, projectID, list );
		}
		catch ( IllegalArgumentException ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch ( SQLException ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch ( WebCenterRemoteException ex )
		{
			throw ex;
		}
		catch ( Exception ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally
		{
			_setupUtil.releaseConnections ();
		}
		return list;
	}

	/**
	 * Same flow as getDocumentCheckoutProjectList, but over templates and with the level-1 check
	 * only.
	 */
	public Vector< Project > getDocumentTemplateList ( String userIdentity, String documentId ) throws WebCenterRemoteException
	{
		if ( null == userIdentity || 0 == userIdentity.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid user Identity parameter" );
		}
		if ( null == documentId || 16 != documentId.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid document id parameter" );
		}
		Vector< Project > list = new Vector< Project > ( 5, 5 );
		final Vector< Project > finalList = new Vector< Project > ();

		try
		{
			_setupUtil.setupWebCenterContext ();
			_setupUtil.validateDocCombined ( userIdentity, documentId, ( short ) 1 );
		}
		catch ( WebCenterRemoteException ex )
		{
			_setupUtil.releaseConnections ();
			throw ex;
		}
		catch ( Exception ex )
		{
			_setupUtil.releaseConnections ();
			throw new WebCenterRemoteException ( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}

		try
		{
			ProjectMgrDB pdm = new ProjectMgrDB ();
			final FetchHandler fh = new FetchHandler ();
			final FetchResult<Void> fetchResult = FetchResult.nop ();
			final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder ();
			pdm.loadTemplatesUsingDocument ( _setupUtil.getWebCenterContext (), documentId, list, null );

			if ( list != null && list.size () > 0 )
			{
				for ( int i = 0; i < list.size (); i++ )
				{
					final Project project = list.elementAt ( i );
					ProjectDocMgrDB projDocDB = new ProjectDocMgrDB ();
					Vector< ProjectDoc > folderList = new Vector< ProjectDoc > ();
					projDocDB.loadFoldersByDocument ( _setupUtil.getWebCenterContext (), documentId, project.getObjectID (), folderList );

					if ( folderList != null && folderList.size () > 0 )
					{
						for ( int j = 0; j < folderList.size (); j++ )
						{
							String folderId = folderList.elementAt ( j ).getFolderID ();
							final FetchSideEffectOrder.InOrder inOrder = loopOrder.next ();
							_setupUtil.isValidFolder ( fh, userIdentity, project.getObjectID (), folderId, ( short ) 1 ).errorsBubbleTo (
									fetchResult ).consume ( new FetchConsumer< Boolean > ()
							{
								@Override
								public void withResult ( Boolean isValidFolder ) throws Exception
								{
									if ( isValidFolder )
									{
										inOrder.add ( finalList, project, fetchResult );
									}

									inOrder.markUsed ();
								}
							} );
						}
					}
					else
					{
						final FetchSideEffectOrder.InOrder inOrder = loopOrder.next ();
						_setupUtil.isValidProject ( fh, userIdentity, project.getObjectID (), ( short ) 1 ).errorsBubbleTo ( fetchResult ).consume (
								new FetchConsumer< Boolean > ()
								{
									@Override
									public void withResult ( Boolean isValidProject ) throws Exception
									{
										if ( isValidProject )
										{
											inOrder.add ( finalList, project, fetchResult );
										}

										inOrder.markUsed ();
									}
								} );
					}
				}
			}
			fh.loadAllAndGet ( fetchResult );
		}
		catch ( IllegalArgumentException ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch ( SQLException ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch ( WebCenterRemoteException ex )
		{
			throw ex;
		}
		catch ( Exception ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally
		{
			_setupUtil.releaseConnections ();
		}
		return finalList;
	}

	/**
	 * Always pushes the document through to the folder destination.
	 */
	public void updateProjectDocToVersion ( String userIdentity, String projectId, String documentID, String versionID ) throws WebCenterRemoteException
	{
		updateProjectDocToVersion ( userIdentity, projectId, documentID, versionID, true );
	}

	/**
	 * Points the project's copy of the document at versionID inside one manual transaction. Search
	 * index updates run afterwards in a separate connection, and their failures are only logged.
	 */
	public void updateProjectDocToVersion ( String userIdentity, String projectId, String documentID, String versionID, boolean pushThrough )
			throws WebCenterRemoteException
	{
		if ( null == userIdentity || 0 == userIdentity.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid user Identity parameter" );
		}
		if ( null == projectId || 16 != projectId.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid project id parameter" );
		}

		if ( null == documentID || 16 != documentID.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid document id parameter" );
		}
		if ( null == versionID || 16 != versionID.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid version id parameter" );
		}

		ProjectDoc lProjectDoc = new ProjectDoc ();
		ProjectDocDB lProjectDocDB = new ProjectDocDB ();
		String folderId = "";
		DocVersionDB docVersionDB = new DocVersionDB ();
		DocVersion docVersionInProject = new DocVersion();
		boolean deleteVersionAction = false;

		try
		{
			_setupUtil.setupWebCenterContext ();

			lProjectDocDB.load ( _setupUtil.getWebCenterContext (), projectId, documentID, lProjectDoc );
			DocVersion newDocVersion = new DocVersion();
			docVersionDB.load ( _setupUtil.getWebCenterContext (), versionID, newDocVersion );


			folderId = lProjectDoc.getFolderID ();
			String docVersionID = lProjectDoc.getVersionID();
			docVersionDB.load ( _setupUtil.getWebCenterContext (), docVersionID, docVersionInProject );
			// Moving to an older version of the same document counts as a delete. Example: project
			// holds counter 3, versionID has counter 2, so deleteVersionAction is true and level 4
			// is required instead of 5.
			if(docVersionInProject.getVersionCounter() > newDocVersion.getVersionCounter() && docVersionInProject.getDocumentID().equalsIgnoreCase(newDocVersion.getDocumentID())){
				deleteVersionAction = true;
			}
			// Level 1 on the project is always required, on top of the folder- or project-level
			// check below.
			_setupUtil.validateProject ( userIdentity, projectId, ( short ) 1 );

			// Folder-level rights apply only when the stored folder id has the generated id
			// format; otherwise the project's rights are used.
			if ( IdGenerator.isIDFormat ( folderId ) )
			{
				if ( deleteVersionAction ) {
					_setupUtil.validateFolder ( userIdentity, projectId, folderId, ( short ) 4 );
				} else {
					_setupUtil.validateFolder ( userIdentity, projectId, folderId, ( short ) 5 );
				}

			}
			else
			{
				if ( deleteVersionAction ) {
					_setupUtil.validateProject ( userIdentity, projectId, ( short ) 4 );
				} else {
					_setupUtil.validateProject ( userIdentity, projectId, ( short ) 5 );
				}
			}

		}
		catch ( WebCenterRemoteException ex )
		{
			_setupUtil.releaseConnections ();
			throw ex;
		}
		catch ( Exception ex )
		{
			_setupUtil.releaseConnections ();
			throw new WebCenterRemoteException ( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}
		String lFromVersion = null;
		// index actions: 1 = add, 2 = update, 4 = delete
		int lFromVersionIndexAction = 4;
		int lToVersionIndexAction = 1;
		boolean doRollback = false;

		try
		{
			ProjectDocMgrDB lProjMgrDB = new ProjectDocMgrDB ();
			// From here until commit every write shares one transaction. Any exception sets
			// doRollback, and the finally undoes the writes.
			_setupUtil.getWebCenterContext ().getConnection ().setAutoCommit ( false );

			//Get the previous version id
			Vector< String > docIdList = new Vector< String > ();
			Vector< ProjectDoc > projDocResults = new Vector< ProjectDoc > ();
			docIdList.addElement ( documentID );
			lProjMgrDB.loadProjDocGivenProjIdDocId ( _setupUtil.getWebCenterContext (), projectId, docIdList, projDocResults );
			// If no project doc matches, get(0) throws, and the generic catch rolls back.
			lFromVersion = projDocResults.get ( 0 ).getVersionID ();

			Vector< ProjectDoc > lProjDocList = new Vector< ProjectDoc > ();
			lProjMgrDB.loadByDocVersionId ( _setupUtil.getWebCenterContext (), versionID, lProjDocList );
			// The target version is indexed as an update (2) if some project already references
			// it; otherwise it is an add (1).
			if ( lProjDocList.size () > 0 )
			{
				lToVersionIndexAction = 2;
			}
			ProjectMgrDB pmDB = new ProjectMgrDB ();
			pmDB.updateProjectDocToVersion ( _setupUtil.getWebCenterContext (), projectId, documentID, lFromVersion, versionID );


			if ( deleteVersionAction ) {
				// A JPEG already in the target version's viewer data is copied as the document
				// thumbnail under a fresh GUID name, so an existing file is not overwritten.
				String viewLocation = new File(_setupUtil.getWebCenterContext().getViewerDataLocation(versionID), versionID).getAbsolutePath();
				String jpgFileUnc = GraphicFileAssets.FindFileWithExtension(null, viewLocation, "jpg", true);
				if ( StringUtils.checkForValue(jpgFileUnc) ) {
					File thumbnailDir = new File ( _setupUtil.getWebCenterContext ().getDocumentThumbnailsDir ( documentID ) );
					if ( !thumbnailDir.exists () )
					{
						thumbnailDir.mkdirs ();
					}
					String guid = GUID.getGUID ( new Object () );
					String thumbFileName = FileUtils.safeExtensionConCat ( guid, "jpg");

					File docfile = new File ( thumbnailDir, thumbFileName );
					FileUtils.copyFile ( jpgFileUnc, docfile.getAbsolutePath () );
					DocumentDB documentDB = new DocumentDB ();

					documentDB.setThumbnailUrl ( _setupUtil.getWebCenterContext (), documentID, thumbFileName );
				} else {
					try {
						// A failed thumbnail rebuild is only logged and does not roll back the
						// version change.
						pmDB.recreateThumbnail(_setupUtil.getWebCenterContext(), projectId, documentID, versionID);
					} catch (Exception e) {
						_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "updateProjectDocToVersion - deleteVersionAction", e.getMessage());
					}
				}
			}


			if ( folderId != null && pushThrough )
			{
				DocVersion docVersion = new DocVersion ();
				docVersionDB.load ( _setupUtil.getWebCenterContext (), versionID, docVersion );
				DocumentDB documentDB = new DocumentDB ();
				Document document = new Document ();
				documentDB.load ( _setupUtil.getWebCenterContext (), documentID, document );
				docVersionDB.load ( _setupUtil.getWebCenterContext (), versionID, docVersion );

				pmDB.copyDocumentToDestinationUNC ( _setupUtil.getWebCenterContext (), folderId, projectId, docVersion, document.getName () );
			}

			Project project = new Project ();
			_projectDB.load ( _setupUtil.getWebCenterContext (), projectId, project );

			// Fallback operator used when the caller's identity does not authenticate.
			Operator operator = new Operator ( "00001_0000000001" );
			AccessControlObject aco = AccessControlMgr.getInstance ().authenticate ( userIdentity );
			if ( aco != null )
			{
				operator = new Operator ( aco );
			}

			if ( deleteVersionAction ) {
				// The event carries the version the project held before the change, not versionID.
				eventBus.submitEvent ( new DocVersionRemovedEvent ( _setupUtil.getWebCenterContext (), operator, projectId, docVersionInProject ));
			} else {
				DocVersion newDocVersion = new DocVersion();
				docVersionDB.load ( _setupUtil.getWebCenterContext (), versionID, newDocVersion );
				eventBusBean.submitEvent ( new DocVersionUploadEvent ( _setupUtil.getWebCenterContext (), operator, projectId, folderId, newDocVersion ));
			}
			// Tasks start only when moving forward. The doc type comes from the version the
			// project held before.
			if (!deleteVersionAction) {
				projectTaskMgr.startTaskOnDocumentUpload ( _setupUtil.getWebCenterContext (), versionID, docVersionInProject.getDocTypeID(), projectId, operator, false );
			}

			_setupUtil.getWebCenterContext ().getConnection ().commit ();
			// updateModifiedDate runs after the commit with auto-commit back on, so it is not part
			// of the rolled-back unit.
			_setupUtil.getWebCenterContext ().getConnection ().setAutoCommit ( true );
			_projectDB.updateModifiedDate ( _setupUtil.getWebCenterContext (), projectId );

			// This is checked after the commit so the count reflects the new links. Example: if no
			// project still uses lFromVersion, the action stays 4 and the old version is removed
			// from the index.
			lProjDocList.removeAllElements ();
			lProjMgrDB.loadByDocVersionId ( _setupUtil.getWebCenterContext (), lFromVersion, lProjDocList );
			if ( lProjDocList.size () > 0 )
			{
				lFromVersionIndexAction = 2;
			}
		}
		catch ( IllegalArgumentException ex )
		{
			doRollback = true;
			throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch ( SQLException ex )
		{
			doRollback = true;
			_logger.logp ( Level.SEVERE, "DocumentMgrTMBean", "updateProjectDocToVersion", ex.getMessage () );
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch ( Exception ex )
		{
			doRollback = true;
			_logger.logp ( Level.SEVERE, "DocumentMgrTMBean", "updateProjectDocToVersion", ex.getMessage () );
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally
		{
			// Rollback errors are only logged, so the original exception still reaches the caller.
			if ( doRollback )
			{
				try
				{
					_setupUtil.getWebCenterContext ().getConnection ().rollback ();
				}
				catch ( Exception ex2 )
				{
					_logger.logp ( Level.SEVERE, "DocumentMgrTMBean", "updateProjectDocToVersion", ex2.getMessage () );
				}
			}
			_setupUtil.releaseConnections ();
		}

		try
		{
			// Connections were released above, so a new context is needed for the index work.
			_setupUtil.setupWebCenterContext ();
			// 4 deletes the old version from the index; any other value updates it with that
			// action.
			if ( lFromVersionIndexAction == 4 ) {
				indexModifier.deleteDocVersionByIDAndDocumentId(_setupUtil.getWebCenterContext (), documentID, lFromVersion);
			} else{
				indexModifier.updateDocVersionByIDAndDocumentId ( _setupUtil.getWebCenterContext (), documentID, lFromVersion, lFromVersionIndexAction );
			}
			indexModifier.updateDocVersionByIDAndDocumentId ( _setupUtil.getWebCenterContext (), documentID, versionID, lToVersionIndexAction );

			indexModifier.updateProject ( _setupUtil.getWebCenterContext (), projectId, false, false );
			indexModifier.updateProject ( _setupUtil.getWebCenterContext (), projectId, false, false );
		}
		catch ( Exception e )
		{
			_logger.logp ( Level.SEVERE, "DocumentMgrTMBean", "updateProjectDocToVersion", e.getMessage () );
		}
		finally
		{
			_setupUtil.releaseConnections ();
		}
	}

}
