/*
 * Saves, loads and soft-deletes characteristic records through CharacteristicDB and
 * CharacteristicMgrDB, using bean-managed JDBC transactions, and asks the injected
 * IndexModifierBean to refresh projects linked to a characteristic. Each public method first
 * checks the user identity, then opens a context through the shared _setupUtil, and validates the
 * user's permission (findById skips this step). It then runs its database work, committing
 * explicitly or rolling back on failure, and calls releaseConnections in a finally block. save and
 * markAsDeletedForce open a second context after the commit to read project-characteristic links
 * and update each project in the index; failures there are only logged. _setupUtil holds the
 * current context and connection from setupWebCenterContext until releaseConnections, so every
 * exit path must release it.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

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
 * Stateless session bean to manage Characteristics with bean-managed transactions.
 */
@Stateless(mappedName="webcenter/ejb/CharacteristicTM")
@LocalBean
@Remote(CharacteristicTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class CharacteristicTMBean implements CharacteristicTM
{
  /**
   * Holds the context and connection opened by setupWebCenterContext; each method must call
   * releaseConnections on every exit path, including early failures, before the next setup.
   */
  protected EjbSetup _setupUtil=new EjbSetup();

  /**
   * Handles single-record load, insert and update; _characteristicMgrDB below handles the two
   * delete-marking variants.
   */
  protected CharacteristicDB _characteristicDB=new CharacteristicDB();
  protected CharacteristicMgrDB _characteristicMgrDB=new CharacteristicMgrDB();
  

  
  /**
   * <p>EJB Constructor.</p>
   * 
   * @exception  jakarta.ejb.CreateException.
   */
  @PostConstruct
  public void ejbCreate()
    throws CreateException
  {  
    try
    {
      // Runs once after the container constructs the bean; a failure is rethrown as an unchecked
      // EJBException, not the declared CreateException, so bean creation fails.
      _setupUtil.setupEnvironment();
    }
    catch(Exception ex)
    {
      System.out.println("While creating Bean "+ex.getMessage());
      throw new EJBException(ex);
    }
  }

  
  /**
   * <p>Assigns {@link Characteristic Characteristic} the next available ID, 
   * and saves new object reference to database. If available ID is already supplied, 
   * object reference will be updated to database.</p>
   *
   * @param userIdentity User Identity.
   *
   * @param object Characteristic data represented by object.
   *
   * @return Characteristic object.
   *
   * @exception com.valvonex.wc.ejb.WebCenterRemoteException.
   *
   * @see Characteristic
   */
  public Characteristic save(String userIdentity, Characteristic object)
    throws WebCenterRemoteException
  {
    // Rejected before any context is opened, so no connection needs releasing on this path.
    if( null==userIdentity || 0==userIdentity.length() )
      throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
    
    try
    {
      // A partial setup may still hold resources, so they are released before the failure is
      // reported as CONNECTIONFAILURE_TAG.
      _setupUtil.setupWebCenterContext();
    }
    catch( SQLException ex )
    {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
    }
    
    try
    {
      // The permission check uses a different second code for an already loaded object (update)
      // than for a new one (insert), so the required right depends on which branch runs below.
      if( object.isLoaded() )
        _setupUtil.validateUser(userIdentity,(short) 20,(short) 3);
      else
        _setupUtil.validateUser(userIdentity,(short) 20,(short) 2);
    }
    catch( WebCenterRemoteException ex )
    {
      // The transaction block's finally is not reached from here, so connections are released
      // explicitly before rethrowing.
      _setupUtil.releaseConnections();
      throw ex;
    }

    // Set only in the catch blocks, so the finally block rolls back only after a failure and a
    // committed change is left alone.
    boolean doRollback=false;
    try
    {
      String newId="";
      // Only new objects get an ID from the site's generator; for loaded objects newId stays empty
      // and only update is called.
      if( !object.isLoaded() )
        newId=_setupUtil.getWebCenterContext().getIdGenerator().getNextCharacteristicID(_setupUtil.getWebCenterContext().getSiteID());
      // Turning autocommit off makes the insert or update and the commit below one transaction
      // that rollback can undo.
      _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
      if( object.isLoaded() )
        _characteristicDB.update(_setupUtil.getWebCenterContext(), object);
      else
        _characteristicDB.insert(_setupUtil.getWebCenterContext(), newId, object);
      object.successfulUpdate();
      _setupUtil.getWebCenterContext().getConnection().commit();
    }
    catch( IllegalArgumentException ex )
    {
      doRollback=true;
      throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage());
    }
    catch( SQLException ex )
    {
      doRollback=true;
      LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "save", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
    }
    catch( Exception ex )
    {
      doRollback=true;
      LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "save", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
    }
    finally
    {
      // Rollback errors are logged and swallowed so the exception already being thrown reaches the
      // caller; connections are released in every case.
      if( doRollback )
      {
        try
        {
          _setupUtil.getWebCenterContext().getConnection().rollback();
        }
        catch(Exception ex2)
        {
          LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "save", ex2.getMessage());
        }
      }
      _setupUtil.releaseConnections();
    }

    try
    {
      // Index work runs on a fresh context after the save has committed and been released, so a
      // failure here is logged and the saved object is still returned.
      _setupUtil.setupWebCenterContext();

      // Mark projects with this characteristic for updating in the index
      ProjectCharacteristicMgrDB lProjCharMgrDB = new ProjectCharacteristicMgrDB();
      Vector lProjCharList = new Vector();
      // Fills lProjCharList with every project-characteristic link for this characteristic's ID.
      lProjCharMgrDB.loadCharacteristicsByCharId(_setupUtil.getWebCenterContext(), object.getObjectID(), lProjCharList);

      for (int i = 0; i < lProjCharList.size(); i++)
      {
        // Each linked project is passed to updateProject with flags false and true; an empty list
        // means no index calls.
        indexModifier.updateProject(this._setupUtil.getWebCenterContext(), ((ProjectCharacteristic) lProjCharList.elementAt(i)).getProjectID(), false, true);
      }
    }
    catch (Exception e)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "save", e.getMessage());
    }
    finally
    {
      _setupUtil.releaseConnections();
    }

    // Returns the same instance the caller passed in, after successfulUpdate has run on it.
    return object;
  }

  /**
   * Injected by the container; used only after commits, in save and markAsDeletedForce.
   */
  @EJB
  private IndexModifierBean indexModifier;

  /**
   * <p>Finds Characteristic by ID, and returns it to client.</p>
   *
   * @param userIdentity User Identity.
   *
   * @param objectId Characteristic databse ID.
   *
   * @return Characteristic object.
   *
   * @exception com.valvonex.wc.ejb.WebCenterRemoteException.
   *
   * @see com.valvonex.wc.ejb.WebCenterRemoteException
   * @see Characteristic
   */
  public Characteristic findById(String userIdentity, String objectId)
    throws WebCenterRemoteException
  {
    // Only the identity is checked here; unlike the write methods, findById performs no permission
    // validation.
    UserIdUtils.userIdCheck(userIdentity);
    
    // An empty object that load fills in; its isLoaded flag afterwards decides between returning
    // it and returning null.
    Characteristic object=new Characteristic();
    try
    {
      _setupUtil.setupWebCenterContext();
    }
    catch( SQLException ex )
    {
      _setupUtil.releaseConnections();
      LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "findById", ex.getMessage());
      throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
    }
    try
    {
      // Read only, so autocommit is left unchanged and there is no commit or rollback.
      _characteristicDB.load(_setupUtil.getWebCenterContext(),objectId,object);
    }
    catch( IllegalArgumentException ex )
    {
      LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "findById", ex.getMessage());
      throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage());
    }
    catch( SQLException ex )
    {
      LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "findById", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
    }
    catch( Exception ex )
    {
      LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "findById", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
    }
    finally
    {
      _setupUtil.releaseConnections();
    }
    // A missing record is reported as null, not as an exception.
    if( object.isLoaded() )
      return object;

    return null;
  }

  /**
   * <p>Marks Characteristic with specified ID as deleted and saves change to database,
   * unless Characteristic is referenced by a Project.</p>
   *
   * @param userIdentity User Identity.
   *
   * @param objectId Characteristic database ID.
   *
   * @return void.
   *
   * @exception com.valvonex.wc.ejb.WebCenterRemoteException.
   *
   * @see com.valvonex.wc.ejb.InUseException
   * @see com.valvonex.wc.ejb.WebCenterRemoteException
   */
  public void markAsDeleted(String userIdentity, String objectId)
    throws WebCenterRemoteException
  {
    if( null==userIdentity || 0==userIdentity.length() )
    {
      LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "markAsDeleted", "Invalid User Identity parameter");
      throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
    }

    try
    {
      _setupUtil.setupWebCenterContext();
    }
    catch( SQLException ex )
    {
      _setupUtil.releaseConnections();
      LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "markAsDeleted", ex.getMessage());
      throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
    }

    boolean doRollback=false;
    try
    {
      // Deletion requires the same permission codes here and in markAsDeletedForce.
      _setupUtil.validateUser(userIdentity,(short) 20,(short) 4);
    }
    catch( WebCenterRemoteException ex )
    {
      _setupUtil.releaseConnections();
      throw ex;
    }
    
    try
    {
      _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
      _characteristicMgrDB.markAsDeleted(_setupUtil.getWebCenterContext(),objectId);
      _setupUtil.getWebCenterContext().getConnection().commit();
    }
    catch( IllegalArgumentException ex )
    {
      doRollback=true;
      LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "markAsDeleted", ex.getMessage());
      throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage());
    }
    catch( SQLForeignKeyException ex )
    {
      // This catch precedes the SQLException and Exception catches, so a foreign-key failure is
      // reported as InUseException with CHARINUSE_TAG, telling the caller the characteristic is
      // still referenced.
      doRollback=true;
      LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "markAsDeleted", ex.getMessage());
      throw new InUseException("CHARINUSE_TAG",ex.getMessage());
    }
    catch( SQLException ex )
    {
      doRollback=true;
      LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "markAsDeleted", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
    }
    catch( Exception ex )
    {
      doRollback=true;
      LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "markAsDeleted", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
    }
    finally
    {
      if( doRollback )
      {
        try
        {
          _setupUtil.getWebCenterContext().getConnection().rollback();
        }
        catch(Exception ex2)
        {
          LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "markAsDeleted", ex2.getMessage());
        }
      }
      _setupUtil.releaseConnections();
    }
  }

  /**
   * <p>Marks Characteristic with specified ID as deleted and saves change to database.</p>
   *
   * @param userIdentity User Identity.
   *
   * @param objectId Characteristic database ID.
   *
   * @return void.
   *
   * @exception com.valvonex.wc.ejb.WebCenterRemoteException.
   *
   * @see com.valvonex.wc.ejb.WebCenterRemoteException
   */
  public void markAsDeletedForce(String userIdentity, String objectId)
    throws WebCenterRemoteException
  {
    if( null==userIdentity || 0==userIdentity.length() )
      throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");

    try
    {
      _setupUtil.setupWebCenterContext();
    }
    catch( SQLException ex )
    {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
    }

    boolean doRollback=false;
    try
    {
      _setupUtil.validateUser(userIdentity,(short) 20,(short) 4);
    }
    catch( WebCenterRemoteException ex )
    {
      _setupUtil.releaseConnections();
      throw ex;
    }

    // Project links are read before the forced delete runs, so the list reflects the links as they
    // were before deletion; this read happens while autocommit is still on.
    Vector lProjCharList = null;
    try
    {
      // Mark projects with this characteristic for updating in the index
      ProjectCharacteristicMgrDB lProjCharMgrDB = new ProjectCharacteristicMgrDB();
      lProjCharList = new Vector();
      lProjCharMgrDB.loadCharacteristicsByCharId(_setupUtil.getWebCenterContext(), objectId, lProjCharList);

      _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
      _characteristicMgrDB.markAsDeletedForce(_setupUtil.getWebCenterContext(),objectId);
      _setupUtil.getWebCenterContext().getConnection().commit();
    }
    catch( IllegalArgumentException ex )
    {
      doRollback=true;
      throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage());
    }
    catch( SQLException ex )
    {
      doRollback=true;
      LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "markAsDeletedForce", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
    }
    catch( Exception ex )
    {
      doRollback=true;
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
    }
    finally
    {
      if( doRollback )
      {
        try
        {
          _setupUtil.getWebCenterContext().getConnection().rollback();
        }
        catch(Exception ex2)
        {
          LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "markAsDeletedForce", ex2.getMessage());
        }
      }
      _setupUtil.releaseConnections();
    }

    // Reaching this point means the block above completed, so lProjCharList is non-null; index
    // failures are logged and never undo the committed delete.
    try
    {
      _setupUtil.setupWebCenterContext();
      for (int i = 0; i < lProjCharList.size(); i++)
      {
        indexModifier.updateProject(this._setupUtil.getWebCenterContext(), ((ProjectCharacteristic) lProjCharList.elementAt(i)).getProjectID(), false, true);
      }
    }
    catch (Exception e)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicTMBean", "markAsDeletedForce", e.getMessage());
    }
    finally
    {
      _setupUtil.releaseConnections();
    }
  }

}
