/*
 * Serves folder operations for projects as a stateless bean: saving, creating and soft-deleting
 * folders, managing push-through configurations, and loading folders, folder documents and folder
 * permissions for a user. Most remote methods follow one path: reject an empty identity, set up
 * the per-call context held by _setupUtil, check permissions, call the DB managers, and release
 * connections in a finally block. Reads check project access at level 1; on failure, project
 * templates fall back to a project-manager check. Writes run in a sub-transaction, submit folder
 * or document events to the event bus, and register a listener that updates the search index only
 * after a real commit. saveFolder, getOrCreateFolder and deleteFolderIfEmpty work on a context and
 * operator the caller supplies, and they run no permission check.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.cache.ConnectionWorkflowCache;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.discussions.DiscussionUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderEvent;
import com.dorviza.webcenter.exceptions.DocumentInUseByList;
import com.dorviza.webcenter.exceptions.ListErrorTags;
import com.dorviza.webcenter.license.LicenseFactory;
import com.dorviza.webcenter.licensing.LicenseTMBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflowDB;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.FolderGroupPermissionView;
import com.dorviza.webcenter.src.root.view.FolderUserPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * The Class FolderTMBean.
 */
@Stateless(mappedName="webcenter/ejb/FolderTM")
@LocalBean
@Remote(FolderTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class FolderTMBean implements FolderTM, Cleanable{
	
	/** _logger. */
	private static final Logger _logger = LogMgr.getLogger(FolderTMBean.class);
	
	/** _setup util. */
	protected EjbSetup _setupUtil  = new EjbSetup();

	/** _folder mgr db. */
	protected FolderMgrDB _folderDB           = new FolderMgrDB();
	
	/** _folder user perm mgr db. */
	protected FolderUserPermissionMgrDB _folderUserPermDB  = new FolderUserPermissionMgrDB();
	
	/** _project db. */
	protected ProjectDB _projectDB             = new ProjectDB();	

	/** _doc mgr db. */
	protected DocumentMgrDB _docMgrDB = new DocumentMgrDB();
	
	/** _push through folder db. */
	protected PushThroughconfigDB _pushThroughFolderDB = new PushThroughconfigDB();
	
	/** index modifier. */
	@EJB
	private IndexModifierBean indexModifier;
	
	/** license tmbean. */
	@EJB
	private LicenseTMBean licenseTMBean;
	
	/**
	 * Receives folder and document events. Every write path submits to it inside the transaction,
	 * before the commit happens.
	 */
	@EJB
	private EventBusBean eventBus;

	/**
	 * Sets up the environment after construction.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		// A setup failure is printed and rethrown as an EJBException. The container then sees a
		// system exception and does not bring this instance into service.
		try {
			_setupUtil.setupEnvironment();
		}
		catch(Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	/**
	 * Save.
	 *
	 * @param userIdentity
	 *           - the User identity requesting this method
	 * @param folder
	 *           - the Folder that is being updated
	 * @return the Folder that was saved
	 * @throws WebCenterRemoteException
	 *            the web center remote exception
	 */
	public Folder save(String userIdentity, final Folder folder)
			throws WebCenterRemoteException
			{
		
		// An empty or null identity is rejected before any context is opened. Nothing needs
		// releasing on this path.
		if(null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");		

		try {
			// The context is set up first and captured as a final local. This lets the anonymous
			// WTCode and its listener use the same context and connection.
			_setupUtil.setupWebCenterContext();
			final AppContext ctx = _setupUtil.getWebCenterContext();
			
			// withTransaction runs exec inside a sub-transaction on the context's connection.
			// SQLException and WebCenterRemoteException from exec reach the catch blocks at the
			// bottom of this method.
			return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Folder>() {
				
				@Override
				public Folder exec(SubTransaction t) throws SQLException,
						WebCenterRemoteException { try{
				
				// The project is loaded so that validateProjectMgr can check against it. An update
				// of a loaded folder passes level 3 and a new folder passes level 2, so the two
				// cases are checked at different levels.
				Project project = new Project();
				ProjectDB projectDB = new ProjectDB();
				projectDB.load(ctx,
						folder.getProjectID(), project);

				if (folder.isLoaded())
					_setupUtil.validateProjectMgr(userIdentity, folder
							.getProjectID(), (short) 3,
							project);
				else
					_setupUtil.validateProjectMgr(userIdentity, folder
							.getProjectID(), (short) 2,
							project);

				// The ID stays empty for updates. Only a new folder draws a fresh ID from the
				// site's generator, and it does so before any row is written.
				String id = "";
				if (!folder.isLoaded()) 
				{
					id = ctx.getIdGenerator().getNextProjectFolderID(
							ctx.getSiteID());
				}
				
				// The operator is built from the authenticated identity. The folder event created
				// below records who made the change.
				Operator operator = new Operator(AccessControlMgr.getInstance().authenticate(userIdentity));
				FolderEvent folderChangedEvent = null;
				
				if (folder.isLoaded())
				{
					// The stored state is loaded before the update. This lets FolderChangedEvent
					// carry both the old folder and the new one.
					Folder oldFolder = new Folder();
					_folderDB.load(ctx, folder.getObjectID(), oldFolder);
					_folderDB.update(ctx, folder);
					folderChangedEvent = new FolderChangedEvent(ctx, operator, folder.getProjectID(), oldFolder, folder);
				}
				else
				{
					_folderDB.insert(ctx, id, folder);					
					folderChangedEvent = new FolderAddedEvent(ctx, operator, folder.getProjectID(), folder);
				}
				// This call runs only after insert or update has returned without throwing.
				folder.successfulUpdate();
				
				// The event goes out inside the transaction, before the commit.
				eventBus.submitEvent(folderChangedEvent);
				
				//update project in db
				_projectDB.updateModifiedDate(ctx, folder
						.getProjectID());

				// Reindexing is deferred to this listener. Because interest returns only COMMIT,
				// the search index is touched after the folder write has committed and not before.
				t.addListener(new TransactionEventListener() {

					@Override
					public Type[] interest() {
						return new Type[] { Type.COMMIT };
					}

					@Override
					public void commitEvent(CommitInfo info) {
						// Commit notifications for which real() is false are ignored. Only a real
						// commit triggers reindexing.
						if (!info.real())
							return;

            try {
              // The listener pairs its own context setup with the release in its finally. That way
              // the index update has a context of its own.
              _setupUtil.setupWebCenterContext();
              
              indexModifier
                  .updateProject(ctx, folder
                      .getProjectID(), true, true);
            } catch (IllegalArgumentException ex) {
              // An IllegalArgumentException from the index update is rethrown with a tag. Any
              // other failure is only logged, so a failed reindex does not undo the committed
              // save.
              throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
            } catch (Exception e) {
              _logger.log(Level.SEVERE, "FolderTMBean:save", e);
            } finally {
              _setupUtil.releaseConnections();
            }
					}

					// Nothing is done on exception notifications, since the only declared interest
					// is COMMIT.
					@Override
					public void exception(CommitInfo info, Exception e) {

					}

				});
				
				// The caller's folder instance is returned, the same object that was inserted or
				// updated.
				return folder;
				} catch (WebCenterRemoteException | SQLException e) {
					throw e;
				} catch (Exception e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,e);
				}
				}
			});
		} catch (SQLException e) {
			// SQL failures from the transaction are logged and tagged UNKNOWNSQLEXCEPTION_TAG. The
			// finally block releases connections on every exit.
			_logger.log(Level.SEVERE, "FolderTMBean:save", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,e);
		} catch (WebCenterRemoteException e) {
			_logger.log(Level.SEVERE, "FolderTMBean:save", e);
			throw e;
		} finally {
			_setupUtil.releaseConnections();
		}
			}

	/**
	 * Saves the folder on the caller's context and connection for the given operator, with no
	 * permission check (local callers check first). A name already used in the project throws
	 * NameConflictException; the project is reindexed once the transaction commits.
	 */
	public Folder saveFolder(final AppContext ctx, Operator operator, final Folder folder)
			throws SQLException, NameConflictException, Exception {
		// The sub-transaction is opened on the caller's connection. It is committed only after
		// every step below succeeds, and close runs on every path, including a thrown
		// NameConflictException.
		final SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
		try {
			FolderEvent folderChangedEvent;
			if (folder.isLoaded()) {
				Folder oldFolder = new Folder();
				_folderDB.load(ctx, folder.getObjectID(), oldFolder);
				_folderDB.update(ctx, folder);
				folderChangedEvent = new FolderChangedEvent(ctx, operator, folder.getProjectID(), oldFolder, folder);
			} else {
				// A new folder draws its ID and is inserted in one step. An update instead loads
				// the stored folder first, so the changed event can carry old and new values.
				_folderDB.insert(ctx, ctx.getIdGenerator().getNextProjectFolderID(ctx.getSiteID()), folder);
				folderChangedEvent = new FolderAddedEvent(ctx, operator, folder.getProjectID(), folder);
			}
			folder.successfulUpdate();
			eventBus.submitEvent(folderChangedEvent);
			_projectDB.updateModifiedDate(ctx, folder.getProjectID());

			transaction.addListener(new TransactionEventListener() {
				@Override
				public Type[] interest() {
					return new Type[] { Type.COMMIT };
				}

				@Override
				public void commitEvent(CommitInfo info) {
					if (!info.real())
						return;
					// Unlike save, this listener neither sets up nor releases connections; it
					// reindexes with the caller's context as it is. Failures are only logged.
					try {
						indexModifier.updateProject(ctx, folder.getProjectID(), true, true);
					} catch (Exception e) {
						_logger.log(Level.SEVERE, "FolderTMBean:saveFolder", e);
					}
				}

				@Override
				public void exception(CommitInfo info, Exception e) {
				}
			});
			// Committing here is what lets the COMMIT listener registered above fire. An exception
			// before this line skips the commit and goes straight to close.
			transaction.commit();
			return folder;
		} finally {
			transaction.close();
		}
	}

	/**
	 * Saves the new folder for the given operator, as saveFolder does, on a context of its own;
	 * when the project already holds a folder of that name, that folder is returned instead.
	 */
	public Folder getOrCreateFolder(Operator operator, final Folder folder) {
		// withContext runs the lambda with a context and returns its result. A name conflict is
		// turned into a lookup of the folder that already holds the name in that project.
		return EjbSetup.withContext(ctx -> {
			try {
				return saveFolder(ctx, operator, folder);
			} catch (NameConflictException e) {
				// Returns null when the lookup by name and project also finds nothing.
				return _folderDB.loadByFolderNameAndProject(ctx, folder.getName(), folder.getProjectID()).orElse(null);
			}
		});
	}
  
  /**
   * Saves a push-through configuration; only an administrator may do so. On failure, the
   * validation phase releases connections itself and rethrows. The write phase rolls back on
   * failure and, in every case, refreshes the tunnel connection count and releases connections.
   */
  public PushThroughconfig savePushThroughFolder(String userIdentity, PushThroughconfig object) throws WebCenterRemoteException {

    if (null == userIdentity || 0 == userIdentity.length())
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

    try {
      _setupUtil.setupWebCenterContext();
      EjbSetup.validateAdministrator(userIdentity);

      // The license is checked only when the config becomes a tunnel. For example, a new tunnel
      // config gives true. A stored non-tunnel config saved as a tunnel gives true && !false =
      // true. A stored tunnel saved again as a tunnel gives true && !true = false, so re-saving is
      // not checked again.
      boolean checkLicense = object.isTunnel();
      if (object.isLoaded() && object.isTunnel()) {
        PushThroughconfig orgConfig = new PushThroughconfig();
        _pushThroughFolderDB.load(_setupUtil.getWebCenterContext(),
            object.getObjectID(), orgConfig);
        checkLicense = object.isTunnel() && !orgConfig.isTunnel();
      }

      if (checkLicense) {
        // The return value is not used, so this call can stop the save only by throwing.
        licenseTMBean.canCreateWorkflowConnection();
      }
    } catch (WebCenterRemoteException ex) {
      _logger.log(Level.SEVERE, ex.getMessage(), ex);
      _setupUtil.releaseConnections();
      throw ex;
    } catch (Exception ex) {
      _logger.log(Level.SEVERE, ex.getMessage(), ex);
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }

    // Each catch below sets doRollback. The finally block then rolls back the context's connection
    // before the count is refreshed.
    boolean doRollback = false;
    try {
      if (object.isLoaded()) {
        _pushThroughFolderDB.update(_setupUtil.getWebCenterContext(), object);
      } else {
        // Name uniqueness is checked only for new configs. The IllegalArgumentException thrown
        // here lands in the catch below, which rolls back and tags the error
        // ILLEGALARGUMENTEXCEPTION_TAG.
        if (_pushThroughFolderDB.findByName(_setupUtil.getWebCenterContext(), object.getName()) != null)
          throw new IllegalArgumentException("Connection with this name already exists. ");

        String id = _setupUtil.getWebCenterContext().getIdGenerator().getNextPushThroughFolderID(_setupUtil.getWebCenterContext().getSiteID());
        _pushThroughFolderDB.insert(_setupUtil.getWebCenterContext(), id, object);

        // After a new config is inserted, two attributes must exist by name. Each one is looked up
        // and created with a fixed type and unit type ID only if the lookup finds nothing.
        AttributeDB attributeDB = new AttributeDB();
        Attribute attribute = new Attribute();
        // make sure the order ID attributes exist
        if (!attributeDB
            .loadByName(_setupUtil.getWebCenterContext(), "AE_OrderID",
                attribute)) {
          attribute.setName("AE_OrderID");
          attribute.setType(12);
          attribute.setUnitTypeID("00001_0000000001");
          String AttId = _setupUtil.getWebCenterContext().getIdGenerator().getNextAttributeID(_setupUtil.getWebCenterContext().getSiteID());
          attributeDB.insert(_setupUtil.getWebCenterContext(), AttId, attribute);
        }
        // The attribute is cleared so that the second lookup and a possible insert start from an
        // empty object, not from the first attribute's fields.
        attribute.clear();
        if (!attributeDB.loadByName(_setupUtil.getWebCenterContext(), "AE_SubOrderID", attribute)) {
          attribute.setName("AE_SubOrderID");
          attribute.setType(12);
          attribute.setUnitTypeID("00001_0000000001");
          String AttId = _setupUtil.getWebCenterContext().getIdGenerator().getNextAttributeID(_setupUtil.getWebCenterContext().getSiteID());
          attributeDB.insert(_setupUtil.getWebCenterContext(), AttId, attribute);
        }
      }
    } catch (IllegalArgumentException ex) {
      doRollback = true;
      _logger.log(Level.SEVERE, ex.getMessage(), ex);
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      doRollback = true;
      _logger.log(Level.SEVERE, ex.getMessage(), ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      doRollback = true;
      _logger.log(Level.SEVERE, ex.getMessage(), ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      if (doRollback) {
        try {
          _setupUtil.getWebCenterContext().getConnection().rollback();
        } catch (Exception ex2) {
          _logger.log(Level.SEVERE, ex2.getMessage(), ex2);
        }
      }
      // The workflow-connection-over-tunnel count is refreshed on success and on failure alike,
      // before the connections are released.
      LicenseFactory.createLicenseMgr().refreshNumWorkflowConnectionOverTunnel(_setupUtil.getWebCenterContext());
      _setupUtil.releaseConnections();
    }
    return object;
  }

	/**
	 * Soft-deletes a push-through configuration; only an administrator may do so. The delete is
	 * refused while any folder still references the configuration.
	 */
	public void deletePushThroughFolder(String userIdentity, String pushThroughFolderID)
			throws WebCenterRemoteException {
		
		if(null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		
		try{			
		
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
			
			Vector<Folder> folders = new  Vector<Folder>();
			_folderDB.loadFoldersWithPushThroughConfigID(_setupUtil.getWebCenterContext(),pushThroughFolderID, folders);
			// The vector is created just above, so only the emptiness test decides here. A single
			// referencing folder blocks the delete.
			if(folders != null && !folders.isEmpty()) 
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, 
						"The Pushthrough config you are trying to delete is in use a project.");
			
			_pushThroughFolderDB.markAsDeleted(_setupUtil.getWebCenterContext(), pushThroughFolderID);
		
		} catch(WebCenterRemoteException ex) {
			// An already tagged remote exception is rethrown as is, and anything else is wrapped.
			// In both cases the finally block refreshes the tunnel count and releases connections.
			throw ex;
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		} finally {
		  LicenseFactory.createLicenseMgr().refreshNumWorkflowConnectionOverTunnel(_setupUtil.getWebCenterContext());
		  _setupUtil.releaseConnections();
		}		
	}

	/**
	 * Lists push-through configurations. Only the identity format is checked, not administrator
	 * rights. loadWorkflow is passed straight to the DB layer.
	 */
	public Vector<PushThroughconfig> loadPushThroughFolders(
			String userIdentity, boolean loadWorkflow) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		try{
			_setupUtil.setupWebCenterContext();
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		Vector<PushThroughconfig> list = new Vector<PushThroughconfig>();
		boolean retval = false;
		try {
			retval = _pushThroughFolderDB.loadList(_setupUtil.getWebCenterContext(), list, loadWorkflow);
		} catch (IllegalArgumentException  ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		// Returns null whenever loadList reports false; otherwise the filled vector is returned.
		if (retval)
			return list;
		return null;
	}

	/**
	 * Always returns a PushThroughconfig object, even when no row matched the ID. Callers must
	 * check isLoaded to tell a hit from a miss.
	 */
	public PushThroughconfig findPushThroughFolderByID(String userIdentity, String ID)
			throws WebCenterRemoteException {
		
		UserIdUtils.userIdCheck(userIdentity);
		try{
			_setupUtil.setupWebCenterContext();
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		
		PushThroughconfig object = new PushThroughconfig();
		try{
			_pushThroughFolderDB.load(_setupUtil.getWebCenterContext(), ID, object);
		}
		catch (IllegalArgumentException  ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,ex);
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
		finally{
			_setupUtil.releaseConnections();
		}
		
		return object;
	}
	
	/**
	 * Find by id.
	 *
	 * @param userIdentity
	 *           - the User identity requesting this method
	 * @param objectId
	 *           - the ID of the object you would like to search for
	 * @return the folder object with the given ID, or null if not found
	 * @throws WebCenterRemoteException
	 *            the web center remote exception
	 */
	public Folder findById(String userIdentity, String objectId)
	throws WebCenterRemoteException
	{
		// Returns the folder only if the user may read its project. For project templates, passing
		// the project-manager check is enough.
		if(null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");		
		
		Folder object = new Folder();
		try
		{
			_setupUtil.setupWebCenterContext();
		}
		catch(Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try
		{
			// The folder is loaded first because the project to validate comes from the folder
			// itself. The project is checked at level 1.
			_folderDB.load(_setupUtil.getWebCenterContext(), objectId, object);
			// Also check for project READ-Permission
			_setupUtil.validateProject(userIdentity, object
					.getProjectID(), (short) 1);
		}
		catch (IllegalArgumentException  ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,ex);
		}
		catch (WebCenterRemoteException ex) {	
			// Fallback used by all read methods here: a failed project check is forgiven only when
			// the project is a template and the user passes validateProjectMgr. In that case
			// execution continues to the finally and the return. Otherwise the original exception
			// is rethrown.
			try {
				TemplateDB templateDB = new TemplateDB();
				if(templateDB.isProjectTemplate(_setupUtil
						.getWebCenterContext(), object
						.getProjectID()))
					_setupUtil.validateProjectMgr(userIdentity);
				else 
				{	
					_setupUtil.releaseConnections();
					throw ex;
				}					
			} catch(WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch(SQLException x) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch(Exception x) {					
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,x);					
			}				
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);			
		} finally {
			_setupUtil.releaseConnections();
		}

		// A folder that did not load yields null rather than an empty object.
		if(object.isLoaded())
			return object;	
		return null;
	}

	/**
	 * Load by folder name and project.
	 *
	 * @param userIdentity
	 *           - the User identity requesting this method
	 * @param folderName
	 *           - the name of the folder being searched for
	 * @param projectId
	 *           - the Project ID where the folder should be found
	 * @return the folder with the given name and project ID, or null if not found
	 * @throws WebCenterRemoteException
	 *            the web center remote exception
	 */
	public Folder loadByFolderNameAndProject(String userIdentity,
			String folderName, String projectId)
			throws WebCenterRemoteException {
		if(null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");		
		
		Folder object = new Folder();
		try
		{
			_setupUtil.setupWebCenterContext();
		}
		catch(Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} 
		try
		{
			// The Optional becomes null when nothing matches. The project check runs only for a
			// found folder, so a miss returns null without any permission check.
			object = _folderDB.loadByFolderNameAndProject(_setupUtil.getWebCenterContext(), folderName, projectId).orElse(null);
			if(object != null && object.isLoaded())
				_setupUtil.validateProject(userIdentity, object.getProjectID(), (short) 1);
		}
		catch (IllegalArgumentException  ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,ex);
		}
		catch (WebCenterRemoteException ex) {	
			// validateProject runs only on a found folder, so object is the loaded folder when the
			// template fallback reads its project ID.
			try {
				TemplateDB templateDB = new TemplateDB();
				if(templateDB.isProjectTemplate(_setupUtil
						.getWebCenterContext(), object
						.getProjectID()))
					_setupUtil.validateProjectMgr(userIdentity);
				else 
				{	
					_setupUtil.releaseConnections();
					throw ex;
				}					
			} catch(WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch(SQLException x) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch(Exception x) {					
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,x);					
			}				
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (object != null &&  object.isLoaded())
			return object;
		return null;
	}
	
	/**
	 * loads PushThroughFolders by PushThroughConfigID
	 *
	 * @param userIdentity
	 *           - the User identity requesting this method
	 * @param pushThroughConfigID
	 *           - the configID of the PushThroughConfig being searched for
	 * @return the list of the folders
	 * @throws WebCenterRemoteException
	 *            the web center remote exception
	 */
	public Vector<Folder> loadFoldersByPushThroughConfigID(String userIdentity,
			String pushThroughConfigID) 
			throws WebCenterRemoteException {
		// Lists the folders that use one push-through configuration; only an administrator may
		// call it. A failed admin check is caught by the generic catch, so even a tagged remote
		// exception is rewrapped as UNKNOWN_EXCEPTION.
		if(null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");		

		Vector<Folder> list = new Vector<Folder>();
		try
		{
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
		}
		catch(Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try
		{
			_folderDB.loadFoldersWithPushThroughConfigID(_setupUtil.getWebCenterContext(), pushThroughConfigID, list);
		}
		catch (IllegalArgumentException  ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		// An empty vector, not null, is returned when no folder uses the configuration.
		return list;
	}
	

	/**
	 * Mark the folder as deleted.
	 *
	 * @param userIdentity
	 *           - the User identity requesting this method
	 * @param folderID
	 *           - the folder ID of the folder that is being deleted
	 * @throws WebCenterRemoteException
	 *            the web center remote exception
	 */
	public void markAsDeleted(String userIdentity, final String folderID)
			throws WebCenterRemoteException
	{
		// Soft-deletes a folder. It first checks manager rights and the workflow document folder.
		// Then, in one transaction, it builds a removal event for each document in the folder,
		// marks the folder deleted, submits the events, and defers index cleanup to commit.
		if(null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		
		try {
			_setupUtil.setupWebCenterContext();

			final AppContext ctx = _setupUtil.getWebCenterContext();
			
			// The folder and its project are loaded outside the transaction. The manager check and
			// the workflow test both need them before anything is written.
			Folder folder = new Folder();
			_folderDB.load(_setupUtil.getWebCenterContext(), folderID,
					folder);

			Project project = new Project();
			ProjectDB projectDB = new ProjectDB();
			projectDB.load(_setupUtil.getWebCenterContext(), folder
					.getProjectID(), project);

			_setupUtil.validateProjectMgr(userIdentity, folder.getProjectID(),
					(short) 3, project);
			
			// do not delete the folder if it is configured as the document folder of the project workflow
			if (isWorkflowDocFolder(_setupUtil.getWebCenterContext(), project.getObjectID(), folderID))
				throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG,
					"The folder you are trying to delete is in use by this project's workflow connection.");
			
			// Everything from event building to the modified-date update runs in one
			// sub-transaction.
			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
				
				@Override
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException 
				{
					try
					{						
						 // A fixed operator ID is used unless the identity authenticates, in which
						 // case the authenticated object replaces it.
						 Operator operator = new Operator("00001_0000000001");
						 AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
						 if(aco != null)
						 {
							 operator = new Operator(aco);
						 }
				
						/**
						 * Build the document removal events first, then delete the folder and submit them
						 * */ 
						ProjectDocMgrDB lProjDocMgrDB = new ProjectDocMgrDB();
						// The folder's project docs are collected while they are still linked. The
						// indexing info taken from them is what the commit listener later uses to
						// remove them from the index.
						Vector<ProjectDoc> lList = new Vector<ProjectDoc>();
						lProjDocMgrDB.loadByFolderId(_setupUtil.getWebCenterContext(),folderID, lList);
						Map<String, Vector<String>> docIndexingInformation = indexModifier.getUpdateInfoForProjectDocs(_setupUtil
		                  .getWebCenterContext(), lList);
						Vector<String> folderDocIDs = ProjectDoc.getDocIDsFromList(lList);
		                // The vector is sized to the number of document IDs. loadListByIds then
		                // fills it with the matching documents.
		                Vector<Document> folderDocs  = new Vector<Document>(folderDocIDs.size());
		                _docMgrDB.loadListByIds(_setupUtil
		                        .getWebCenterContext(), folderDocIDs, folderDocs);
		                
		                //for faster processing of eventing, put the documentID => associated ProjDocVerID map in a hash table
		                Map<String, String> docIDToDocVerIDMap = new HashMap<String, String>();
		                for(ProjectDoc projDoc : lList)
		                {
		                	docIDToDocVerIDMap.put(projDoc.getDocumentID(), projDoc.getVersionID());
		                }
		                List<DocumentRemovedEvent> projDocDeletedEvents = new ArrayList<DocumentRemovedEvent>();
		                // Builds one DocumentRemovedEvent for each loaded document, using the
		                // mapped version ID and this folder ID. The event is then given the IDs of
		                // the document's discussion threads.
		                for(Document curFolderDoc : folderDocs)
		                {
		                	DocumentRemovedEvent docDeletedEvent = new DocumentRemovedEvent(_setupUtil.getWebCenterContext(), operator, folder.getProjectID(), 
		                			curFolderDoc, docIDToDocVerIDMap.get(curFolderDoc.getObjectID()), folderID);
							//add thread info to event
							List<DiscussionThread> docThreads =
                new DiscussionThreadMgrDB().loadDiscussionThreadsForContext(ctx, curFolderDoc.getObjectID(),
															DiscussionThread.ThreadContextType.DOCUMENT);
							docDeletedEvent.setThreadIDs(
									DiscussionUtils.getThreadIDsFromThreadList(docThreads));
		                	projDocDeletedEvents.add(docDeletedEvent);
		                }
						// The delete runs after every event has been built and before any is
						// submitted. If a step throws, no document or folder event goes out.
						_folderDB.markAsDeleted(_setupUtil.getWebCenterContext(), folderID);
		                for(DocumentRemovedEvent docRemovedEvent : projDocDeletedEvents)
		                {
		                	eventBus.submitEvent(docRemovedEvent);
		                }
		                // The folder event is submitted after all document removal events.
		                eventBus.submitEvent(new FolderDeletedEvent(ctx, operator, folder.getProjectID(), folder));
		                		
					
						//update project in db
						_projectDB.updateModifiedDate(_setupUtil.getWebCenterContext(), folder.getProjectID());

						t.addListener(new TransactionEventListener() {

							@Override
							public Type[] interest() {
								return new Type[] { Type.COMMIT };
							}

							@Override
							public void commitEvent(CommitInfo info) {
								if (!info.real())
									return;

                try {
                  // Index entries for the folder's documents are removed using info gathered
                  // before the delete, and then the project is reindexed. Failures are only
                  // logged, and connections are released afterwards.
                  indexModifier.deleteProjectDocs(ctx, docIndexingInformation);
                  indexModifier.updateProject(ctx, folder.getProjectID(),
                      false, false);
                } catch (Exception e) {
                  _logger.log(Level.SEVERE, e.getMessage(), e);
                } finally {
                  _setupUtil.releaseConnections();
                }
							}

							@Override
							public void exception(CommitInfo info, Exception e) {

							}

						});
						
						return null;
					}
					catch (IllegalArgumentException ex) {
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLException ex) {
						throw ex;
					} catch (DocumentInUseByList ex) {
						_logger.log(Level.SEVERE, ex.getMessage(), ex);
						// The error is reported with a tag that carries the folder's name.
						throw new WebCenterRemoteException(ListErrorTags.LIST_DELFOLDER_DOCINUSE.parameterize(new Object[] {folder.getName()}), ex);
					} catch (WebCenterRemoteException ex) {
						throw ex;
					} catch (Exception ex) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
				}
			});
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "FolderTMBean:markAsDeleted", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,e);
		} catch (WebCenterRemoteException e) {
			_logger.log(Level.SEVERE, "FolderTMBean:markAsDeleted", e);
			throw e;
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "FolderTMBean:markAsDeleted", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Whether the folder is configured as the document folder of the project's workflow
	 * connection.
	 */
	private static boolean isWorkflowDocFolder(AppContext ctx, String projectID, String folderID) throws SQLException
	{
		// When no workflow configurations exist, the answer is false without loading the project's
		// workflow.
		if (!ConnectionWorkflowCache.workflowConfigsExist(ctx))
			return false;
		ProjectWorkflow projectWorkflow = new ProjectWorkflowDB().loadByProjectID(ctx, projectID, true);
		// The configured document folder ID must be in ID format before it is compared, and the
		// comparison ignores case.
		return projectWorkflow != null && IdGenerator.isIDFormat(projectWorkflow.getDocFolderID())
				&& projectWorkflow.getDocFolderID().equalsIgnoreCase(folderID);
	}

	/**
	 * Marks the folder as deleted when no document is in it, in the caller's context, as markAsDeleted
	 * does for a folder without documents; returns whether it was deleted.
	 */
	public boolean deleteFolderIfEmpty(AppContext ctx, Operator operator, Folder folder) throws Exception
	{
		// Only project doc links in this folder are counted. A single link makes the method return
		// false without writing anything.
		Vector<ProjectDoc> folderDocs = new Vector<ProjectDoc>();
		new ProjectDocMgrDB().loadByFolderId(ctx, folder.getObjectID(), folderDocs);
		if (!folderDocs.isEmpty()) {
			return false;
		}
		// do not delete the folder if it is configured as the document folder of the project workflow
		if (isWorkflowDocFolder(ctx, folder.getProjectID(), folder.getObjectID())) {
			return false;
		}
		// Same sub-transaction pattern as saveFolder, but only a FolderDeletedEvent is submitted,
		// since the folder holds no documents.
		final SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
		try {
			_folderDB.markAsDeleted(ctx, folder.getObjectID());
			eventBus.submitEvent(new FolderDeletedEvent(ctx, operator, folder.getProjectID(), folder));
			_projectDB.updateModifiedDate(ctx, folder.getProjectID());

			transaction.addListener(new TransactionEventListener() {
				@Override
				public Type[] interest() {
					return new Type[] { Type.COMMIT };
				}

				@Override
				public void commitEvent(CommitInfo info) {
					if (!info.real())
						return;
					try {
						indexModifier.updateProject(ctx, folder.getProjectID(), false, false);
					} catch (Exception e) {
						_logger.log(Level.SEVERE, "FolderTMBean:deleteFolderIfEmpty", e);
					}
				}

				@Override
				public void exception(CommitInfo info, Exception e) {
				}
			});
			transaction.commit();
		} finally {
			transaction.close();
		}
		return true;
	}

	/**
	 * Load project user members folder permissions.
	 *
	 * @param userIdentity
	 *           - the User identity requesting this method
	 * @param projectID
	 *           - the ID of the project where the folder to be manipulated resides
	 * @param folderID
	 *           - the folder ID with the permissions to be loaded
	 * @return the list of FolderUserPermissionView objects representing the requested permissions, null if none were found
	 * @throws WebCenterRemoteException
	 *            the web center remote exception
	 */
	@SuppressWarnings("unchecked")
	public Vector<FolderUserPermissionView> loadProjectUserMembersFolderPermissions(String userIdentity, String projectID, String folderID)
			throws WebCenterRemoteException
	{
		if(null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		
		// Read access to the project, at level 1, is required, with the template and
		// project-manager fallback used throughout this class.
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		catch(WebCenterRemoteException ex)
		{
			try
			{
				TemplateDB templateDB = new TemplateDB();
				if(templateDB.isProjectTemplate(_setupUtil
						.getWebCenterContext(), projectID))
					_setupUtil.validateProjectMgr(userIdentity);
				else 
				{	
					_setupUtil.releaseConnections();
					throw ex;
				}									
			}
			catch(WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw x;
			}
			catch(SQLException x)
			{
				_setupUtil.releaseConnections();
				throw ex;
			}
			catch(Exception x)
			{	
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,x);
			}
		}
		catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
		ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();


		Vector<ProjectUserMemberView> usermembers = null;
		
		boolean retval = false;
		Vector<FolderUserPermissionView> list = new Vector<FolderUserPermissionView>();
		try
		{
			// When the DB layer reports false, list is replaced by null, which is what the caller
			// receives.
			retval = _folderDB.loadProjectUserMemberListFolderPermissions(_setupUtil.getWebCenterContext(), projectID, folderID, list);
			if(retval)
			{
				usermembers = new Vector<ProjectUserMemberView>();
				// The project's user members are loaded with their role groups so that each
				// permission row can be matched to its member.
				memberMgrDB.getProjectUserMemberViews(_setupUtil.getWebCenterContext(), projectID, usermembers, null, false);

				/* Apply the role of the matching user member to each permission object */
				for (FolderUserPermissionView permObject : list) {
					// Each permission takes the role of the first member whose object ID equals
					// the permission's member ID. A permission with no matching member keeps its
					// role unset.
					for(ProjectUserMemberView projectUserMemberView: usermembers){
						if(permObject.getUserPerm().getMemberID().equals(projectUserMemberView.getProjectUserMember().getObjectID()))
						{
							permObject.setRole(projectUserMemberView.getRoleGroup());
							break;
						}								
					}
				}
			}
			else
				list = null;
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return list;
	}


	/**
	 * Returns the IDs of user members who have view permission on the folder. The project access
	 * check is the same as for the other read methods.
	 */
	public Vector<String> loadUserViewPermissions(String userIdentity,
			String projectID, String folderID) throws WebCenterRemoteException {

		if(null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		catch(WebCenterRemoteException ex)
		{
			try
			{
				TemplateDB templateDB = new TemplateDB();
				if(templateDB.isProjectTemplate(_setupUtil
						.getWebCenterContext(), projectID))
					_setupUtil.validateProjectMgr(userIdentity);
				else 
				{	
					_setupUtil.releaseConnections();
					throw ex;
				}									
			}
			catch(WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw x;
			}
			catch(SQLException x)
			{
				_setupUtil.releaseConnections();
				throw ex;
			}
			catch(Exception x)
			{	
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,x);
			}
		}
		catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}

		Vector<String> userIDs = new Vector<String>();
		ProjectUserMemberMgrDB projectUserMemberMgrDB =  new ProjectUserMemberMgrDB();
		try
		{
			projectUserMemberMgrDB.getUserMemberIDsWithFolderViewPermission(_setupUtil.getWebCenterContext(), projectID, folderID, userIDs);
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);		
		}		
		finally{
			_setupUtil.releaseConnections();
		}
		
		// An empty result is returned as null, never as an empty vector.
		if(!VectorUtils.isEmptyOrNull(userIDs))
			return userIDs;
		return null;
	}


	/**
	 * Load project group members folder permissions.
	 *
	 * @param userIdentity
	 *           - the User identity requesting this method
	 * @param projectID
	 *           - the Project ID of the project containing the folder to be manipulated
	 * @param folderID
	 *           - the ID of the folder with the permissions to be loaded
	 * @return the list of FolderGroupPermissionView objects containing the requested permissions, null if none were found
	 * @throws WebCenterRemoteException
	 *            the web center remote exception
	 */
	@SuppressWarnings("unchecked")
	public Vector<FolderGroupPermissionView> loadProjectGroupMembersFolderPermissions(String userIdentity, String projectID, String folderID)
			throws WebCenterRemoteException
	{
		
		// Check params
		if(null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		
		// Project read access, with the template fallback, is required before group permissions
		// are loaded.
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		catch(WebCenterRemoteException ex)
		{
			try
			{
				TemplateDB templateDB = new TemplateDB();
				if(templateDB.isProjectTemplate(_setupUtil
						.getWebCenterContext(), projectID))
					_setupUtil.validateProjectMgr(userIdentity);
				else 
				{	
					_setupUtil.releaseConnections();
					throw ex;
				}									
			}
			catch(WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw x;
			}
			catch(SQLException x)
			{
				_setupUtil.releaseConnections();
				throw ex;
			}
			catch(Exception x)
			{	
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,x);
			}
		}
		catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
		ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();

		boolean retval = false;
		Vector<FolderGroupPermissionView> list = new Vector<FolderGroupPermissionView>();
		try
		{
			// A false result from the DB layer turns list into null.
			retval = _folderDB.loadProjectGroupMemberListFolderPermissions(_setupUtil.getWebCenterContext(), projectID, folderID, list);
			if(retval)
			{
				Vector<ProjectGroupMemberView> groupmembers = new Vector<ProjectGroupMemberView>();
				// Group members are loaded with their roles so that each group permission can be
				// matched by member ID.
				projGroupMemberMgrDB.getProjectGroupMembersWithRoles(_setupUtil.getWebCenterContext(), projectID, groupmembers, null, true);

				/* Apply the role of the matching group member to each permission object */
				for (FolderGroupPermissionView permObject : list) {
					for(ProjectGroupMemberView projectGroupMemberView: groupmembers){
						if(permObject.getGroupPerm().getMemberID().equals(projectGroupMemberView.getProjectGroupMember().getObjectID()))
						{
							permObject.setRole(projectGroupMemberView.getRoleGroup());
							// Besides the role, the member group's isRole flag is copied onto the
							// permission's group, for the first match only.
							permObject.getGroup().setIsRole(projectGroupMemberView.getGroup().isRole());
							break;
						}								
					}
				}
			}
			else
				list = null;
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}

		return list;
	}

	/**
	 * Load effective folder permissions a given user has on a given project.
	 *
	 * @param userIdentity 
	 *           - the User identity requesting this method
	 * @param projectID 
	 *           - the Project ID for the project where the user should be checked
	 * @return the list of FolderUserPermission objects representing the resulting permissions, empty if none found
	 * @throws WebCenterRemoteException 
	 *           - the web center remote exception
	 */
	public Vector<FolderUserPermission> loadEffectiveFolderPermissions(String userIdentity, final String projectID)
			throws WebCenterRemoteException {

		// Computes the user's own permission on every folder of the project. It returns one entry
		// per folder where a permission exists, in folder order, and an empty vector when there
		// are none.
		if(null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		// The template status is found before validateProject, so the fallback can use it without
		// another query. If that lookup itself fails, the generic catch wraps the error.
		boolean isTemplate= false;
		try
		{		
			_setupUtil.setupWebCenterContext();
			TemplateDB templateDB = new TemplateDB();
			isTemplate = templateDB.isProjectTemplate(_setupUtil
					.getWebCenterContext(), projectID);
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		catch(WebCenterRemoteException ex){
			try{								
				
				if(isTemplate) 				
					_setupUtil.validateProjectMgr(userIdentity);
				else 
				{	
					_setupUtil.releaseConnections();
					throw ex;
				}							
			}
			catch(WebCenterRemoteException x){
				_setupUtil.releaseConnections();
				throw x;
			}
			catch(SQLException x){
				_setupUtil.releaseConnections();
				throw ex;
			}
			catch(Exception x){				
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,x);
			}
		}
		catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}


		// Final copy so that the anonymous consumer below can read it.
		final boolean finalIsTemplate = isTemplate;
		Vector<Folder> folderList = new Vector<Folder>();
		Vector<FolderUserPermission> list = new Vector<FolderUserPermission>();
		try
		{
			// Verify that the user exists in the system.
			final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (null == aco) {
				_logger.log(Level.SEVERE, "Identity tag not valid");
				throw new InvalidIdentityRemoteException("Identity tag not valid");
			}

			// Permission lookups are registered on the FetchHandler in the loop and resolved in
			// loadAllAndGet. Errors from each lookup bubble into fetchResult.
			final FetchHandler fh = new FetchHandler();
			FetchResult<Void> fetchResult = FetchResult.nop();

			FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();

			final ProjectDB projDB = new ProjectDB();
			projDB.loadFolders(_setupUtil.getWebCenterContext(), projectID, folderList, null);
			if (folderList != null && folderList.size() > 0)
			{
				for(int i =0; i < folderList.size(); ++i)
				{
					final Folder folder = folderList.elementAt(i);

					// Each folder takes its InOrder slot in loop order, and its row is added
					// through that slot. markUsed runs for every folder, so a folder with no
					// permission still settles its slot.
					FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
					_setupUtil.getFolderPermission(fh,aco,projectID, folder.getObjectID()).errorsBubbleTo(fetchResult).consume(new FetchConsumer<Permission>() {
						@Override
						public void withResult(Permission perm) throws Exception {
							// A null permission adds no row for that folder.
							if (perm != null) {
								FolderUserPermission folderPerm = new FolderUserPermission();
								folderPerm.setProjectID(projectID);
								folderPerm.setFolderName(folder.getName());
								folderPerm.setFolderID(folder.getObjectID());
								folderPerm.setLanFolder(folder.getLanFolder());
								folderPerm.setPushThroughSetting(folder.getLanConfig());
								folderPerm.setUserID(aco.getUserId());
								
								/*
								 * for a project template, a project manager
								 * always gets view permission on the folder
								 */
								if(finalIsTemplate && _setupUtil.isProjectMgr(userIdentity)&& ( !perm.isView() ) )
									perm.setView(true);
							
								folderPerm.setPerm(perm);
								// The thumbnail URL is copied only when it is non-empty.
								if (folder.getEncodedThumbnailUrl() != null && folder.getEncodedThumbnailUrl().length() >0)
								{
									folderPerm.setThumbnailUrl(folder.getEncodedThumbnailUrl());
								}

								inOrder.add(list,folderPerm,fetchResult);
							}

							inOrder.markUsed();
						}
					});
				}
			}

			// The lookups registered in the loop are resolved here, so list is filled only once
			// this call has completed. Errors collected in fetchResult surface from this call.
			fh.loadAllAndGet(fetchResult);
		}
		catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally{
			_setupUtil.releaseConnections();
		}
		return list;
	}

	/**
	 * Load project folders for uploading by a given user.
	 *
	 * @param userIdentity
	 *           - the User identity requesting this method
	 * @param projectID
	 *           - the Project ID of the project contained the folders to be tested
	 * @return the Vector<Folder> object containing the folders accessible by the current user to upload to, empty if none
	 * are found
	 * @throws WebCenterRemoteException
	 *            the web center remote exception
	 */
	public Vector<Folder> loadProjectFoldersForUploadingByUser( String userIdentity, final String projectID) throws WebCenterRemoteException
  {
    // Both the identity and the project ID must have a value.
    if( !StringUtils.checkForValue( userIdentity ) )
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    if( !StringUtils.checkForValue( projectID ) )
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

    try
    {
      _setupUtil.setupWebCenterContext();
      // Project read access is needed, with the same template fallback used by the other loaders.
      _setupUtil.validateProject( userIdentity, projectID, (short) 1 );
    }
    catch( WebCenterRemoteException ex )
    {
      try
      {
        TemplateDB templateDB = new TemplateDB();
        if( templateDB.isProjectTemplate( _setupUtil.getWebCenterContext(), projectID ) )
          _setupUtil.validateProjectMgr(userIdentity);
        else
        {
          _setupUtil.releaseConnections();
          throw ex;
        }
      }
      catch( WebCenterRemoteException x )
      {
        _setupUtil.releaseConnections();
        throw x;
      }
      catch( SQLException x )
      {
        _setupUtil.releaseConnections();
        throw ex;
      }
      catch( Exception x )
      {
        _setupUtil.releaseConnections();
        throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, x );
      }
    }
    catch( Exception ex )
    {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
    }
    Vector<Folder> folderList = new Vector<Folder>();
    final Vector<Folder> finalList = new Vector<Folder>();
    try
    {
      // Verify that the user exists in the system.
      final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
      if( null == aco )
      {
        _logger.log(Level.SEVERE, "Identity tag not valid");
        throw new InvalidIdentityRemoteException( "Identity tag not valid" );
      }

      ProjectDB projDB = new ProjectDB();
      projDB.loadFolders( _setupUtil.getWebCenterContext(), projectID, folderList, null );
      FetchHandler fh = new FetchHandler();
      FetchResult<Void> fetchResult = FetchResult.nop();
      FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
      if( !VectorUtils.isEmptyOrNull(folderList) )
      {
        // get the permissions for each folder and see if the current user is able to upload to them
        for( final Folder folder : folderList )
        {
          final Folder newFolder = new Folder(); // need to distinctly initialize a Folder for the Async callback
          FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
          // One permission lookup is registered per folder. The consumer adds the folder through
          // its InOrder slot, so finalList keeps the order of folderList.
          _setupUtil.getFolderPermission( fh, aco, projectID, folder.getObjectID() ).errorsBubbleTo( fetchResult ).consume( new FetchConsumer<Permission>()
          {
            @Override
            public void withResult( Permission perm ) throws Exception
            {
              // if the user can add AND view this specific folder
              if( perm != null && perm.isAdd() && perm.isView() )
                inOrder.add( finalList, newFolder.clone( folder ), fetchResult ); // add the folder associated with the Async callback (found above)
              inOrder.markUsed();
            }
          } );
        }
      }
      // The lookups registered above are resolved here; a lookup error surfaces as an exception
      // and is wrapped by the catches below.
      fh.loadAllAndGet(fetchResult); // get the permissions
    }
    catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    }
    catch (SQLException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    finally{
      _setupUtil.releaseConnections();
    }
    return finalList; // returns the list of folders updated in the Async callback
  }
	
	
	/**
	 * Load folder doc list.
	 *
	 * @param userIdentity
	 *           - the User identity requesting this method
	 * @param projectID
	 *           - the Project ID of the project to be searched for
	 * @param folderID
	 *           - the ID of the folder to examine
	 * @param filterList
	 *           - the list of Criterias to filter by
	 * @return the doc list
	 * @throws WebCenterRemoteException
	 *            the web center remote exception
	 */

	@SuppressWarnings("unchecked")
	public Vector<DocVersionPair> loadFolderDocList(String userIdentity,
			String projectID, String folderID,
			Vector<Criteria> filterList)
	throws WebCenterRemoteException {

		// Project read access, with the template fallback, is required before the folder's
		// documents are listed.
		if(null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		catch(WebCenterRemoteException ex)
		{
			try
			{
				TemplateDB templateDB = new TemplateDB();
				if(templateDB.isProjectTemplate(_setupUtil
						.getWebCenterContext(), projectID))
					_setupUtil.validateProjectMgr(userIdentity);
				else 
				{	
					_setupUtil.releaseConnections();
					throw ex;
				}									
			}
			catch(WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw x;
			}
			catch(SQLException x)
			{
				_setupUtil.releaseConnections();
				throw ex;
			}
			catch(Exception x)
			{	
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,x);
			}
		}
		catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}

		Vector<DocVersionPair> list = new Vector<DocVersionPair>();
		boolean retval = false;
		try
		{
			// filterList is passed straight to the DB layer, and a false result makes the method
			// return null.
			retval = _folderDB.loadFolderDocList(_setupUtil.getWebCenterContext(), projectID, folderID, list, filterList);
		}
		catch (IllegalArgumentException  ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,ex);
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
		finally {
			_setupUtil.releaseConnections();
		}
		if (retval)
			return list;
		return null;
	}
	
    /**
     * Loads all project documents inside the specified folderID or all project
     * documents for the projectID if a blank folderID is supplied
     * 
     * @param userIdentity
     *            - identifier for the user requesting this method
     * @param projectID
     *            - the ID of the project to be searched
     * @param folderID
     *            - the id of the folder to search in
     * @param folderPermissions 
     *            - if using a blank folderID, the folder permissions to use
     * @return a Vector<Document> object containing all documents inside the
     *         passed in folderID, null if no documents are found
     * @throws WebCenterRemoteException
     *            - generic remote exception thrown when things go bad
     */
    @Override
    public Vector< Document > loadFolderDocuments( String userIdentity, String projectID, String folderID,
      Vector<FolderUserPermission> folderPermissions )
    {
      if( !StringUtils.checkForValue( userIdentity ) )
        throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
      if( !StringUtils.checkForValue( projectID ) )
        throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter" );
      // A folderID in ID format is checked on that folder alone. Any other value switches to
      // project-wide mode, which checks project access and later builds the folder list from
      // folderPermissions.
      boolean filterVisibleFolders = false;
      boolean templateManager = false;
      
      // Connections are released in the finally only when validation failed. On success the
      // context stays open for the load phase, which releases it itself.
      boolean validationSuceeded=false;    
      try
      {
        _setupUtil.setupWebCenterContext();
        if( IdGenerator.isIDFormat( folderID ) )
          _setupUtil.validateFolder( userIdentity, projectID, folderID, (short) 1 );
        else
        {
          filterVisibleFolders = true;
          _setupUtil.validateProject( userIdentity, projectID, (short) 1 );
        }
        validationSuceeded=true;    
      }
      catch( WebCenterRemoteException ex )
      {
        try
        {
          TemplateDB templateDB = new TemplateDB();
          if( templateDB.isProjectTemplate( _setupUtil.getWebCenterContext(), projectID ) )
          {
            _setupUtil.validateProjectMgr( userIdentity );
            // Marks a template manager, who then skips the per-folder view checks when the folder
            // list is built.
            templateManager = true;
          }
          else
            throw ex;
          // Reached only when the template fallback passed, since the non-template branch throws.
          validationSuceeded=true;    
          
        }
        catch( WebCenterRemoteException x )
        {
          throw x;
        }
        catch( SQLException x )
        {
          throw ex;
        }
        catch( Exception x )
        {
          throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, x );
        }
      }
      catch( Exception ex )
      {
        throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
      }
      finally
      {
        if (!validationSuceeded){
          _setupUtil.releaseConnections();
        }
      }

      Vector<Document> list = new Vector<Document>();
      boolean retval = false;
      try
      {
        Vector< String > folderIDs = new Vector<String>();
        if( filterVisibleFolders )
        {
          // The ID "0" is always added first, so the project-wide query never receives an empty
          // folder list.
          folderIDs.add( "0" );
          // A folder is added only if its permission exists, has view, and either the caller is a
          // template manager or validateFolder passes. Example: with permissions A (view, passes),
          // B (view, fails) and C (no view), folderIDs becomes ["0", A].
          if( !VectorUtils.isEmptyOrNull( folderPermissions ) )
            for( FolderUserPermission curFUP : folderPermissions )
              if( curFUP.getPerm() != null && curFUP.getPerm().isView()
                  && ( templateManager || hasFolderViewPermission( userIdentity, projectID, curFUP.getFolderID() ) ) )
                folderIDs.add( curFUP.getFolderID() );
        }
        else
          folderIDs.add( folderID );
        retval = _folderDB.loadFolderDocuments( _setupUtil.getWebCenterContext(), projectID, folderIDs, list );
      }
      catch( IllegalArgumentException ex )
      {
        throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
      }
      catch( SQLException ex )
      {
        throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
      }
      catch( Exception ex )
      {
        throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
      }
      finally
      {
        _setupUtil.releaseConnections();
      }
      if( retval )
        return list;
      return null;
    }
    
    /**
     * A value not in ID format returns false without any lookup. A failed folder validation also
     * returns false, and other exceptions propagate to the caller.
     */
    private boolean hasFolderViewPermission( String userIdentity, String projectID, String folderID ) throws Exception
    {
      if( !IdGenerator.isIDFormat( folderID ) )
        return false;
      try
      {
        _setupUtil.validateFolder( userIdentity, projectID, folderID, (short) 1 );
        return true;
      }
      catch( WebCenterRemoteException ex )
      {
        return false;
      }
    }
    
    /**
     * Check the Destination UNCs accessibility to ensure they exist and can be accessed.
     *
     * @param folderUNC the UNC used by a folder
     * @param createIfNotExists flag for indicating to create UNC
     * @return true if the UNC exists/was created, false otherwise
     */
    public boolean checkDestinationUNCsAccessibility(String folderUNC, boolean createIfNotExists) {

      // Delegates directly to the file utility with the same arguments.
      return FileUtils.checkDestinationUNCsAccessibility(folderUNC, createIfNotExists);
    }

  /**
   * Runs the folder and push-through cleanups in one transaction with auto-commit turned off,
   * committing only after both succeed. The running flag and age are passed straight to both.
   */
  @Override
  public void cleanup( int age, AtomicBoolean running ) throws WebCenterRemoteException
  {
    try
    {
      _setupUtil.setupWebCenterContext();
    }
    catch( SQLException ex )
    {
      try
      {
        // When context setup fails, a rollback is still attempted, connections are released, and
        // the failure is tagged CONNECTIONFAILURE_TAG.
        _setupUtil.getWebCenterContext().getConnection().rollback();
      }
      catch( Exception ex2 )
      {
        _logger.log( Level.SEVERE, ex2.getMessage(), ex2 );
      }
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
    }
    boolean doRollback = false;
    try
    {
      _setupUtil.getWebCenterContext().getConnection().setAutoCommit( false );
      FolderMgrDB.cleanup( _setupUtil.getWebCenterContext(), age, running );
      PushThroughconfigDB.cleanup( _setupUtil.getWebCenterContext(), age, running );
      // Both cleanups are committed together, so the second one failing rolls back the first as
      // well.
      _setupUtil.getWebCenterContext().getConnection().commit();
    }
    catch( IllegalArgumentException ex )
    {
      doRollback = true;
      throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
    }
    catch( Exception ex )
    {
      doRollback = true;
      throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
    }
    finally
    {
      if( doRollback )
      {
        try
        {
          _setupUtil.getWebCenterContext().getConnection().rollback();
        }
        catch( Exception ex2 )
        {
          _logger.log( Level.SEVERE, ex2.getMessage(), ex2 );
        }
      }
      // The tunnel connection count is refreshed after every cleanup, successful or not, since
      // push-through configs may have been removed.
      LicenseFactory.createLicenseMgr().refreshNumWorkflowConnectionOverTunnel(_setupUtil.getWebCenterContext());
      _setupUtil.releaseConnections();
    }
  }

  @Override
  public String getLoggingName()
  {
    // A constant name reported through the Cleanable interface.
    return "folder";
  }

}
