/*
 * Exposes create, update, lookup and delete operations for Attribute objects as a stateless
 * session bean that manages its own transactions, handing the SQL work to an AttributeDB instance.
 * Each public method rejects an empty user identity, sets up a web-center context through the
 * shared EjbSetup helper, checks the caller's rights, runs the database work, and releases the
 * context's connections on every exit path. The writing methods turn off auto-commit, then commit
 * on success or roll back in a finally block before releasing the connection. Database and
 * argument failures are logged and rethrown as WebCenterRemoteException carrying an error tag. The
 * forced delete also refreshes the search index for every project, document version and task that
 * held a value for the removed attribute.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;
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
* AttributeTMBean is the Stateless Session Facade BMO for the Attribute Object.
* It manages accesses to the AttributeDB and manages the validation of the
* requesting user's credentials.
*/
@Stateless(mappedName="webcenter/ejb/AttributeTM")
@LocalBean
@Remote(AttributeTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class AttributeTMBean implements AttributeTM
{
   /**
    * Per-instance helper holding the context and connections opened by setupWebCenterContext;
    * every method releases it before returning, so state does not carry over between calls on a
    * pooled instance.
    */
   protected EjbSetup _setupUtil = new EjbSetup();
   /**
    * Data-access object used by every lookup and write below; it receives the context from
    * _setupUtil as an argument, or in getAttribute's case none at all.
    */
   protected AttributeDB _attributeDB = new AttributeDB();

   /**
    * Class logger used by findByNames and the forced-delete path; other methods log through
    * LogMgr.getLogger directly.
    */
   private static final Logger _logger = LogMgr.getLogger(AttributeTMBean.class);

   /**
    * Container-injected index updater, called only after a forced delete to refresh the affected
    * projects, document versions and tasks.
    */
   @EJB
   private IndexModifierBean indexModifier;

  /**
   * Sets up the bean's environment.
   */
   @PostConstruct
   public void ejbCreate() throws CreateException
{
	   // Runs once per bean instance when the container builds it, before any business method.
	   try
	   {
		_setupUtil.setupEnvironment();
	   }
	   catch (Exception ex)
	     {
	         System.out.println("While creating Bean " + ex.getMessage());
	         // Wrapping in EJBException makes the container's creation of this instance fail
	         // rather than leaving a bean with no environment.
	         throw new EJBException(ex);
	     }

   }

  /**
   * Save the given Attribute Object after checking that the given userIdentity
   * has the appropriate permissions: 1) if the Attribute Object is new (not
   * loaded) it is assigned an ID and inserted into the database.<br> 2) if it
   * is already loaded, it is updated in the database.
   *
   * @param userIdentity String representing the user's ID
   * @param object Attribute Object to store in the DB
   * @return the saved Attribute Object
   * @throws WebCenterRemoteException
   */
  @Override
  public Attribute save(String userIdentity, Attribute object) throws WebCenterRemoteException
  {
    // A null or zero-length identity is refused before any connection is opened, so nothing needs
    // releasing here.
    if (null == userIdentity || 0 == userIdentity.length())
    {
      LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "save", "Invalid User Identity parameter");
      throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
    }

    // A connection failure releases whatever was partly opened before it is rethrown with the
    // connection-failure tag.
    try
    {
      _setupUtil.setupWebCenterContext();
    }
    catch (SQLException ex)
    {
      _setupUtil.releaseConnections();
      LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "save", ex.getMessage());
      throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
    }

    try
    {
      // The permission check depends on the save mode: a loaded object is validated with 3 as the
      // final argument (update), a new one with 2 (insert).
      if (object.isLoaded())
      {
         _setupUtil.validateUser(userIdentity, (short) 16, (short) 3);
      }
      else
      {
         _setupUtil.validateUser(userIdentity, (short) 16, (short) 2);
      }
    }
    catch (WebCenterRemoteException ex)
    {
      // Validation failures happen outside the transactional try below, so its finally block never
      // runs and the connections must be released here.
      _setupUtil.releaseConnections();
      throw ex; // re-throw the exception
    }

    // Set by every catch branch so the finally block knows to roll back; on the success path it
    // stays false and the commit has already run.
    boolean doRollback = false;
    try
    {
      // With auto-commit off, the update or the ID assignment plus insert become one unit that the
      // later commit or rollback settles.
      _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false); // Turn on transactions;

      if (object.isLoaded())
      {
         _attributeDB.update(_setupUtil.getWebCenterContext(), object);
      }
      else
      {
         // New objects get the next attribute ID for the current site from the context's
         // generator; an object whose isLoaded is false always takes this branch, whatever ID it
         // carries.
         String id = _setupUtil.getWebCenterContext().getIdGenerator().getNextAttributeID(_setupUtil.getWebCenterContext().getSiteID());
         _attributeDB.insert(_setupUtil.getWebCenterContext(), id, object);
      }
      // The object is flagged as saved before commit, so the returned instance reports loaded on
      // the next save and then takes the update branch.
      object.successfulUpdate(); // mark the object as saved
      _setupUtil.getWebCenterContext().getConnection().commit();
    }
    catch (IllegalArgumentException | NameConflictException ex)
    {
      doRollback = true;
      LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "save", ex.getMessage());
      throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
    }
    catch (SQLException ex)
    {
      doRollback = true;
      LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "save", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
    }
    catch (Exception ex)
    {
      doRollback = true;
      LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "save", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
    }
    finally
    {
      // Rollback failures are only logged so that the exception already being thrown from the
      // catch branch is not replaced.
      if (doRollback)
      {
        try
        {
          _setupUtil.getWebCenterContext().getConnection().rollback();
        }
        catch (Exception ex)
        {
          LogMgr.getLogger().logp(Level.SEVERE, "DownloadFormatTMBean", "synchronize", ex.getMessage());
        }
      }

      // Connections are released on every outcome, after any rollback has used them.
      _setupUtil.releaseConnections();
    }

    return object;
  }

  /**
   * Merges the incoming values into the stored attribute when the caller passes an unloaded object
   * that carries an existing ID, optionally toggles the Tasks type flag, and then delegates to the
   * two-argument save for permissions and the transaction.
   */
  @Override
  public Attribute save(String userIdentity, Attribute object, HistoryVersionComment comment, Boolean makeTaskSpec) throws WebCenterRemoteException
  {
    Attribute attribute = object;
    // An unloaded object whose ID matches the generator's format is treated as an edit of a stored
    // attribute; otherwise the object is saved as given, which inserts it if it is unloaded.
    if (!object.isLoaded() && IdGenerator.isIDFormat(object.getObjectID()))
    {
      // findById validates the caller and returns null when no loaded attribute exists, which is
      // reported below as an invalid parameter.
      attribute = findById(userIdentity, object.getObjectID());
      if (attribute == null)
      {
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Attribute not found");
      }
      attribute.setName(object.getName());
      attribute.setDescription(object.getDescription());
      attribute.setLanguageTag(object.getLanguageTag());
      attribute.setRestrictedSetID(object.getRestrictedSetID());
      attribute.setDefaultExpression(object.getDefaultExpression());
      // Reference mode and reference category are copied only when the stored attribute is a
      // document-reference type; the stored type decides, not the incoming object's.
      if (attribute.isDocReferenceType())
      {
        attribute.setDocReferenceMode(object.getDocReferenceMode());
        attribute.setReferenceCategoryID(object.getReferenceCategoryID());
      }
    }
    // A null flag leaves the type as it is; true sets the Tasks bit with OR, false clears it with
    // AND NOT, so repeating either call leaves the same type value.
    if (makeTaskSpec != null)
    {
      attribute.setType(makeTaskSpec ? attribute.getType() | Attribute.AttributeTypes.Tasks : attribute.getType() & ~Attribute.AttributeTypes.Tasks);
    }
    return save(userIdentity, attribute);
  }

  /**
   * Return the given Attribute Object.
   * @param userIdentity String representing the user's identity.
   * @param objectId String representing the object's ID in the system
   * @return the found object
   * @throws WebCenterRemoteException
   */
  @Override
  public Attribute findById(String userIdentity, String objectId) throws WebCenterRemoteException
  {
    // Checked first so an empty identity never reaches the static validator.
    if (null == userIdentity || 0 == userIdentity.length())
    {
      LogMgr.getLogger(this.getClass()).logp(Level.SEVERE, "AttributeTMBean", "findById", "Invalid User Identity parameter");
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
   }

   // Only the caller's account is checked here, with no object-level permission; connections are
   // released even on success because findByIdImpl opens its own context.
   try
   {
      // first validate account of caller
	   EjbSetup.validateUser(userIdentity);
   }
   finally
   {
      // release connections always
	   _setupUtil.releaseConnections();
   }

    return findByIdImpl(objectId);
  }

  /**
   * Skips the identity check entirely and goes straight to the lookup.
   */
  @Override
  public Attribute findByIdLocal(String objectId) throws WebCenterRemoteException
  {
    return findByIdImpl(objectId);
  }

  /**
   * Shared lookup for findById and findByIdLocal: opens a context, reads the attribute through
   * AttributeDB.getAttribute without passing the context, always releases the connections, and
   * maps errors to tagged exceptions.
   */
  private Attribute findByIdImpl(String objectId) throws WebCenterRemoteException
  {
     Attribute object = new Attribute();

     try
     {
    	 _setupUtil.setupWebCenterContext();
     }
     catch (SQLException ex)
     {
    	 _setupUtil.releaseConnections();

         LogMgr.getLogger(this.getClass()).logp(Level.SEVERE, "AttributeTMBean", "findById", ex.getMessage());
         throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
     }

     try
     {
         // The initial new Attribute() is replaced by whatever getAttribute returns, which may be
         // null.
         object = _attributeDB.getAttribute(objectId);
     }
     catch (IllegalArgumentException ex)
     {
         LogMgr.getLogger(this.getClass()).logp(Level.SEVERE, "AttributeTMBean", "findById", ex.getMessage());
         throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
     }
     catch (Exception ex)
     {
         LogMgr.getLogger(this.getClass()).logp(Level.SEVERE, "AttributeTMBean", "findById", ex.getMessage());
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
     }
     finally
     {
    	 _setupUtil.releaseConnections();
     }

     // A null result and an unloaded result both come back as null, so callers test for null
     // rather than catching an exception.
     if (null != object && object.isLoaded())
     {
    	 return object;
     }
     else
     {
       return null; // didn't fail but didn't find anything
    }
  }

  /**
   * Return a list of Attribute Objects.
   *
   * @param userIdentity String representing the user's identity
   * @param attributeIds Array of IDs of Attribute Objects to return
   * @return Array of all of the Attribute Objects found by the Array of ID's
   * @throws WebCenterRemoteException
   */
  @Override
  public Vector<Attribute> findByIds(String userIdentity, Vector<String> attributeIds) throws WebCenterRemoteException
  {
	    // Unlike findById, this method opens the context before validating the caller, so the
	    // validation failure path below must release it.
	    if (null == userIdentity || 0 == userIdentity.length())
	    {
	       LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "findById", "Invalid User Identity parameter");
	       throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
	    }
	
	    // Filled in place by loadByIds; if no ID matches, the caller receives this empty vector,
	    // not null.
	    Vector<Attribute> object = new Vector<Attribute>();
	
	    try
	    {
	    	_setupUtil.setupWebCenterContext();
	    }
	    catch (SQLException ex)
	    {
	    	_setupUtil.releaseConnections();
	        LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "findById", ex.getMessage());
	        throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
	    }
	
	    try
	    {
	        // first validate account of caller
		   EjbSetup.validateUser(userIdentity);
	    }
	    catch (WebCenterRemoteException ex)
	    {
	    	_setupUtil.releaseConnections();
	        throw ex; // re-throw the exception
	    }
	
	    try
	    {
	        // Every error category is mapped to its own tag, and the finally block releases the
	        // connections whether loading succeeded or not.
	        _attributeDB.loadByIds(_setupUtil.getWebCenterContext(), attributeIds, object);
	    }
	    catch (IllegalArgumentException ex)
	    {
	        LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "findByIds", ex.getMessage());
	        throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
	    }
	    catch (SQLException ex)
	    {
	        LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "findByIds", ex.getMessage());
	        throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
	    }
	    catch (Exception ex)
	    {
	        LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "findByIds", ex.getMessage());
	        throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
	    }
	    finally
	    {
	    	_setupUtil.releaseConnections();
	    }
	
	    return object;
  }

  /**
   * Return the given Attribute Object.
   * @param userIdentity String representing the user's identity.
   * @param objectName String representing the object's name in the system.
   * @param projectID The ID of the project where the caller must have access to in order to perform this operation
   * @return the found Attribute Object
   * @throws WebCenterRemoteException
   */
  @Override
  public Attribute findByName(String userIdentity, String objectName, String projectID) throws WebCenterRemoteException
  {
    // Returns one attribute by exact name, after checking the caller against the given project or,
    // with no project, only authenticating them.
    if (null == userIdentity || 0 == userIdentity.length())
    {
      LogMgr.getLogger(AttributeTMBean.class).logp(Level.SEVERE, null, "findByName", "Invalid User Identity parameter");
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    }

    Attribute object = new Attribute();

    try
    {
      _setupUtil.setupWebCenterContext();
    }
    catch (SQLException ex)
    {
    	_setupUtil.releaseConnections();

      LogMgr.getLogger(AttributeTMBean.class).logp(Level.SEVERE, null, "findByName", ex.getMessage());
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }

    try
    {
       // With a project, check read access to it; otherwise just authenticate the user.
       if ((null != projectID) && (projectID.length() > 0))
       {
          // validateProject is called with 1 as its last argument; any WebCenterRemoteException it
          // raises is rethrown unchanged after the release below.
          _setupUtil.validateProject(userIdentity, projectID, (short) 1);
       }
       else
       {
          // A null access-control object means authentication failed, which is reported as
          // permission denied.
          AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
          if (aco == null)
          {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
          }
       }
    }
    catch (WebCenterRemoteException ex)
    {
    	_setupUtil.releaseConnections();
      throw ex; // re-throw the exception
    }
    catch (Exception ex)
    {
    	// Any other failure during the access check is wrapped with the unknown-exception tag
    	// after the connections are released.
    	_setupUtil.releaseConnections();
      LogMgr.getLogger(AttributeTMBean.class).logp(Level.SEVERE, null, "findByName", ex.getMessage());
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }

    try
    {
      // The name match is always case-sensitive, so "Color" and "color" are looked up as different
      // attributes.
      boolean caseSensitive = true;
      _attributeDB.loadByName(_setupUtil.getWebCenterContext(), objectName, object, caseSensitive);
    }
    catch (IllegalArgumentException ex)
    {
      LogMgr.getLogger(AttributeTMBean.class).logp(Level.SEVERE, null, "findByName", ex.getMessage());
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, ex);
    }
    catch (SQLException ex)
    {
      LogMgr.getLogger(AttributeTMBean.class).logp(Level.SEVERE, null, "findByName", ex.getMessage());
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    catch (Exception ex)
    {
      LogMgr.getLogger(AttributeTMBean.class).logp(Level.SEVERE, null, "findByName", ex.getMessage());
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    finally
    {
    	_setupUtil.releaseConnections();
    }

    // loadByName fills the pre-built object; if it stays unloaded, no attribute has that name and
    // null is returned.
    if (object.isLoaded())
    {
      return object;
    }
    else
    {
      return null;
    }
  }

  /**
   * Return a list of Attribute Objects
   * @param userIdentity String representing the user's identity.
   * @param attributeNames collection of object names to look for in the system
   * @return the array of all Attribute Objects found by the Attribute name list
   * @throws WebCenterRemoteException
   */
  @Override
  public Vector<Attribute> findByNames(String userIdentity, Collection<String> attributeNames) throws WebCenterRemoteException
  {
	    // Same flow as findByIds, with names instead of IDs; this path throws with only the tag
	    // and no message text.
	    if (null == userIdentity || 0 == userIdentity.length())
	    {
	    	_logger.log(Level.SEVERE, "findByNames", "Invalid User Identity parameter");
	      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG);
	   }
	
	   // Filled in place by loadByNames; names that match nothing just add no entry, so the result
	   // can be shorter than the input or empty.
	   Vector<Attribute> object = new Vector<Attribute>();
	
	   try
	   {
	      _setupUtil.setupWebCenterContext();
	   }
	   catch (SQLException ex)
	   {
		   _setupUtil.releaseConnections();
	      _logger.log(Level.SEVERE, "findByNames", ex);
	      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
	   }
	
	    // Context setup comes before validation here as well, so a rejected caller still needs the
	    // release in the catch branch.
	    try
	    {
	        // first validate account of caller
	    	EjbSetup.validateUser(userIdentity);
	    }
	    catch (WebCenterRemoteException ex)
	    {
	        _setupUtil.releaseConnections();
	        throw ex; // re-throw the exception
	    }
	
	    try
	    {
	        _attributeDB.loadByNames(_setupUtil.getWebCenterContext(), attributeNames, object);
	    }
	    catch (IllegalArgumentException ex)
	    {
	      _logger.log(Level.SEVERE, "findByNames", ex);
	      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
	    }
	    catch (SQLException ex)
	    {
	    	_logger.log(Level.SEVERE, "findByNames", ex);
	    	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
	    }
	    catch (Exception ex)
	    {
	    	_logger.log(Level.SEVERE, "findByNames", ex);
	    	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	    }
	    finally
	    {
	    	_setupUtil.releaseConnections();
	    }
	
	    return object;
  }

  /**
   * Mark the given Attribute Object as deleted.
   *
   * @param userIdentity String representing the user identity
   * @param objectId String representing the object ID to delete
   * @throws WebCenterRemoteException
   */
  @Override
  public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException
  {
    // Marks one attribute deleted inside a transaction, loading it first so that a foreign-key
    // failure can produce a message fitted to the attribute's kind.
    if (null == userIdentity || 0 == userIdentity.length() )
    {
      LogMgr.getLogger(AttributeTMBean.class).logp(Level.SEVERE, "AttributeTMBean", "markAsDeleted", "Invalid User Identity parameter");
      throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
    }

    try
    {
    	_setupUtil.setupWebCenterContext();
    }
    catch (SQLException ex)
    {
    	_setupUtil.releaseConnections();
        LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "markAsDeleted", ex.getMessage());
        throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
    }

    try
    {
       // Permission is checked with 4 as the final argument, a different value from the two save
       // modes.
       _setupUtil.validateUser(userIdentity, (short) 16, (short) 4);
    }
    catch (WebCenterRemoteException ex)
    {
    	_setupUtil.releaseConnections();
      throw ex; // re-throw the exception
    }

    boolean doRollback = false;
    // Pre-built so the foreign-key handler can inspect it even when load fails before filling it.
    Attribute object = new Attribute();
    try
    {
    	_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false); // Turn on transactions;
       // The load runs before the delete so that isTaskAttribute reflects the stored attribute
       // when a foreign-key violation is caught below.
       _attributeDB.load(_setupUtil.getWebCenterContext(), objectId, object);
       _attributeDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
       _setupUtil.getWebCenterContext().getConnection().commit();
    }
    catch (IllegalArgumentException ex)
    {
      doRollback = true;
      LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "markAsDeleted", ex.getMessage());
      throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
    }
    catch (SQLForeignKeyException ex)
    {
       // A foreign-key violation means other rows still reference the attribute; the transaction
       // is rolled back and an in-use error is raised instead of a generic SQL error.
       doRollback = true;
       LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "markAsDeleted", ex.getMessage());
       String errMsg = "Attribute in use by a Project, Document, or member of a Category";
       // Task attributes get a message naming task types; all others get the project, document and
       // category message.
       if (null != object && object.isTaskAttribute())
       {
          errMsg = "Specification is in use by a Task Type";
       }
       throw new InUseException("ATTRINUSE_TAG", errMsg);
    }
    catch (SQLException ex)
    {
      doRollback = true;
      LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "markAsDeleted", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
    }
    catch (Exception ex)
    {
      doRollback = true;
      LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "markAsDeleted", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
    }
    finally
    {
      // Rolls back only when a catch branch ran; the commit inside the try has already settled the
      // success case.
      if (doRollback)
      {
        try
        {
          _setupUtil.getWebCenterContext().getConnection().rollback();
        }
        catch (Exception ex)
        {
          LogMgr.getLogger().logp(Level.SEVERE, "DownloadFormatTMBean", "synchronize", ex.getMessage());
        }
      }
      _setupUtil.releaseConnections();
    }
  }

  /**
   * Is the Specification in use by some TaskType?
   *
   * @param userIdentity String representing the user identity
   * @param objectId String representing the object ID to query for
   * @return true if in use as a Specification. False otherwise.
   * @throws WebCenterRemoteException
   */
  public boolean isInUseAsTaskSpecification(String userIdentity, String objectId) throws WebCenterRemoteException
  {
    // Answers whether the attribute is still referenced in the way isInUse checks when given 16;
    // only administrators may ask.
    if (null == userIdentity || 0 == userIdentity.length())
    {
      LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "markAsDeleted", "Invalid User Identity parameter");
      throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
    }

    try
    {
      _setupUtil.setupWebCenterContext();
    }
    catch (SQLException ex)
    {
    	_setupUtil.releaseConnections();
      LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "isInUseAsTaskSpecification", ex.getMessage());
      throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
    }

    try
    {
      // Only administrators may perform this query
    	_setupUtil.validateAdministrator(userIdentity);
    }
    catch (Exception ex)
    {
    	// Any failure from the administrator check, including unexpected ones, becomes the same
    	// permission-denied error and the original exception is not passed on.
    	_setupUtil.releaseConnections();
      throw new WebCenterRemoteException("PERMISSION_DENIED_TAG",
                                         "You do not have permission to perform this action");
    }

    try
    {
       // The finally block still releases the connections after this return value has been
       // computed.
       return _attributeDB.isInUse(_setupUtil.getWebCenterContext(), objectId, 16);
    }
    catch (SQLException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "isInUseAsTaskSpecification", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
    }
    catch (Exception ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "AttributeTMBean", "isInUseAsTaskSpecification", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
    }
    finally
    {
    	_setupUtil.releaseConnections();
    }
  }

  /**
   * Deletes an attribute even while it is referenced, then refreshes the search index for
   * everything that held a value for it.
   */
  @Override
  public void markAsDeletedForce(String userIdentity, final String attributeId) throws WebCenterRemoteException
  {
    // Both the identity and the attribute ID must hold a value before any connection is opened.
    if (!StringUtils.checkForValue(userIdentity))
    {
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    }
    
    if (!StringUtils.checkForValue(attributeId))
    {
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Attribute ID parameter");
    }
  	
    try
    {
        _setupUtil.setupWebCenterContext();
    }
    catch (SQLException ex)
    {
    	_setupUtil.releaseConnections();
    	_logger.log(Level.SEVERE, "markAsDeletedForce", ex.getMessage());
        throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }
    
    Vector<String> projectList;
    Vector<String> documentList;
    Vector<String> taskList;

    try
    {
        // Same permission check and arguments as markAsDeleted.
        _setupUtil.validateUser(userIdentity, (short) 16, (short) 4);

        projectList  = null;
        documentList = null;
        taskList = null;

        final SubTransaction t = null;
    }
    catch (WebCenterRemoteException ex)
    {
    	_setupUtil.releaseConnections();
        throw ex; // re-throw the exception
    }
    
    try
    {
        // The three lists are gathered before the forced delete so the index refresh afterwards
        // knows which projects, document versions and tasks held values for the attribute.
        ProjectAttributeMgrDB lProjAttrMgrDB = new ProjectAttributeMgrDB();
        projectList = new Vector<String>();
        lProjAttrMgrDB.loadProjectsHavingValueForAttribute(_setupUtil.getWebCenterContext(), attributeId, projectList);

        
        // Document version IDs are collected separately from project IDs because the index updater
        // takes different calls for each.
        DocVerAttrMgrDB lDocVerAttrMgrDB = new DocVerAttrMgrDB();
        documentList = new Vector<String>();
        lDocVerAttrMgrDB.loadDocVersionsHavingValueForAttribute(_setupUtil.getWebCenterContext(), attributeId, documentList);

        // Task IDs come from the project task-specification table and are later passed to the
        // index as one batch.
        ProjectWcTaskSpecificationMgrDB taskSpecDB = new ProjectWcTaskSpecificationMgrDB();
        taskList = new Vector<String>();
        taskSpecDB.loadTasksHavingValueForAttribute(_setupUtil.getWebCenterContext(), attributeId, taskList);

        final AppContext ctx = _setupUtil.getWebCenterContext();
        final String attrIdFinal = attributeId;
        // The forced delete runs through TransactionUtil.withTransaction on the context's
        // connection rather than the manual auto-commit, commit and rollback pattern used
        // elsewhere in this class.
        TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Object>()
        {
          @Override
          public String exec(SubTransaction t) throws SQLException, WebCenterRemoteException
          {
            try
            {
            	// Any failure inside the transactional code is logged and rethrown with the SQL
            	// tag, so withTransaction sees it as a WebCenterRemoteException.
            	_attributeDB.markAsDeletedForce(_setupUtil.getWebCenterContext(), attrIdFinal);
            }
            catch (Exception ex)
            {
            	_logger.log(Level.SEVERE, "markAsDeletedForce", ex.getMessage());
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            // The callback has no result to return, so the value is always null.
            return null;
          }
        });

    }
    catch (SQLException ex)
    {
    	_logger.log(Level.SEVERE, "markAsDeletedForce", ex.getMessage());
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    catch (Exception ex)
    {
    	_logger.log(Level.SEVERE, "markAsDeletedForce", ex.getMessage());
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    finally
    {
    	// The connections are released here, whether the delete succeeded or not, before a fresh
    	// context is opened for the index work.
    	_setupUtil.releaseConnections();
  	}

    try
    {
    	// A new context is required because the previous one was released in the finally block
    	// above.
    	_setupUtil.setupWebCenterContext();
    	
        // Each project is refreshed on its own; the false and true flags are passed unchanged to
        // updateProject.
        for (int i = 0; i < projectList.size(); i++)
        { 
           indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectList.elementAt(i), false, true);
        }
        
        for (int i = 0; i < documentList.size(); i++)
        {  
           // Each document version is refreshed by its version ID, with 2 passed through to the
           // index updater.
           indexModifier.updateProjectDocsByDocVersionId(_setupUtil.getWebCenterContext(), documentList.elementAt(i),
        		   2);
        }
        
        // The tasks are refreshed in one batch call, not one at a time like projects and
        // documents.
        indexModifier.modifyTasks(_setupUtil.getWebCenterContext(), taskList);
     }
     catch (Exception e)
     { 
    	// Index failures are not rethrown, so the caller sees success even though the attribute is
    	// already deleted; a failure stops the remaining index updates in this block.
    	_logger.log(Level.SEVERE, "markAsDeletedForce", e.getMessage());
    	// index update failures are only logged
     }
     finally
     {
    	 // Releases the second context whether the index refresh completed or not.
    	 _setupUtil.releaseConnections();
     }
  
  }
}
