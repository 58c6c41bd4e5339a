/*
 * Stateless session bean, reachable both remotely and locally, that reads and writes per-template
 * configuration records (document creation XML, landing page JSON and the lock project status
 * flag), links them to projects, and acts as a Cleanable that purges orphaned records. Each
 * business method runs in the same order: check the identity string and ID format, call
 * setupWebCenterContext, authenticate, take the AppContext from the shared EjbSetup helper, do the
 * database work, then call releaseConnections in a finally block. The three save methods and
 * reassignConfigTemplate do their writes inside TransactionUtil.withTransaction on the context
 * connection. Reads, deleteConfiguration and cleanup do not. Callers receive failures as
 * WebCenterRemoteException, tagged with a GeneralErrorTags value chosen by exception type.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Session Bean giving access to the template configuration setups
 * (document creation, landing page and lock project status settings).
 */
@Stateless(mappedName = "webcenter/ejb/ TemplateConfiguration")
@LocalBean()

@Remote(TemplateConfigurationTM.class)

@TransactionManagement(value = TransactionManagementType.BEAN)
public class TemplateConfigurationTMBean implements TemplateConfigurationTM, Cleanable {

   /** Session bean use only */
   protected EjbSetup _setupUtil;
   /** Session bean use only */
   protected DocTypeListDB _objectMgrDB;

   /** Class logger */
   private static final Logger _logger = LogMgr.getLogger(TemplateConfigurationTMBean.class);

   /**
    * Creates a new instance of TemplateConfigurationTMBean
    */
   public TemplateConfigurationTMBean() {
      // The EjbSetup helper is per-instance state that holds the context and connections. Each
      // business method sets it up at the start and releases it in its finally block, so no
      // connection is carried from one call to the next.
      _setupUtil = new EjbSetup();
      _objectMgrDB = new DocTypeListDB();
   }

   /**
    * Runs once per bean instance after construction, before any business method uses _setupUtil.
    */
   @PostConstruct
   public void ejbCreate() throws CreateException {
      try {
         // Environment setup must succeed before setupWebCenterContext can be used by the business
         // methods.
         _setupUtil.setupEnvironment();
      } catch (Exception ex) {
         _logger.log(Level.SEVERE, "TemplateConfigurationTMBean:ejbCreate", ex);
         // The failure is logged first, then wrapped in the unchecked EJBException, so creation of
         // the bean instance fails instead of leaving a half-initialised bean in service.
         throw new EJBException(ex);
      }
   }

   /**
    * Returns the loader's vector as is, without filtering. The only precondition is a non-empty
    * identity, and no template or project ID is involved.
    */
   public java.util.Vector<TemplateConfigSetupExt> getDocumentCreationTemplates(String sUserIdentity) throws WebCenterRemoteException {
      // Validation happens before the try block, so a rejected call never sets up a context and
      // never reaches the releaseConnections call in the finally block.
      if (StringUtils.checkForValue(sUserIdentity) == false) {
         throw new InvalidRemoteParameterException("Invalid user Identity parameter");
      }

      try {
         _setupUtil.setupWebCenterContext();
         // A null access control object means the identity did not authenticate. The resulting
         // exception is thrown inside the try and is passed on unchanged by the
         // WebCenterRemoteException clause below.
         AccessControlObject aco = AccessControlMgr.getInstance().authenticate(sUserIdentity);
         if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action.");
         }
         AppContext ctx = _setupUtil.getWebCenterContext();
         TemplateConfigSetupMgrDB templateConfigSetupMgrDB = new TemplateConfigSetupMgrDB();
         // The context must come from getWebCenterContext after setupWebCenterContext; the loader
         // reads through that context.
         return templateConfigSetupMgrDB.loadDocumentCreationTemplates(ctx);
      } catch (IllegalArgumentException ex) {
         // IllegalArgumentException is caught before the generic Exception clause, so it keeps its
         // own tag instead of UNKNOWN_EXCEPTION.
         throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
      } catch (WebCenterRemoteException ex) {
         // Rethrowing here keeps the permission-denied tag set above; without this clause the
         // generic catch would rewrap it as UNKNOWN_EXCEPTION.
         throw ex;
      } catch (Exception ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         // Runs on success and on every exception that is thrown after the try starts.
         _setupUtil.releaseConnections();
      }
   }


   /**
    * Unlike its siblings, this method reports bad parameters as WebCenterRemoteException with
    * INVALIDPARAMETER_TAG rather than InvalidRemoteParameterException. It returns whatever the
    * loader finds for the ID, which may be null.
    */
   public TemplateConfigSetupExt getTemplate(String sUserIdentity, String templateID) throws WebCenterRemoteException {
      if (StringUtils.checkForValue(sUserIdentity) == false) {
         throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
      }
      if (IdGenerator.isIDFormat(templateID) == false) {
         throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Template ID parameter");
      }

      try {
         _setupUtil.setupWebCenterContext();
         // Resolves the identity through the static EjbSetup.getAccessControlObject, whereas the
         // other methods call AccessControlMgr.authenticate. A null result is treated the same
         // way.
         AccessControlObject aco = EjbSetup.getAccessControlObject(sUserIdentity);
         if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action");
         }
         AppContext ctx = _setupUtil.getWebCenterContext();
         TemplateConfigSetupMgrDB templateConfigSetupMgrDB = new TemplateConfigSetupMgrDB();
         // Passes false as the third argument, while the save methods pass true for the same
         // lookup.
         return templateConfigSetupMgrDB.loadConfigByTemplateID(ctx, templateID, false);
      } catch (IllegalArgumentException ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
      } catch (WebCenterRemoteException ex) {
         throw ex;
      } catch (Exception ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         _setupUtil.releaseConnections();
      }
   }

   /**
    * Upsert of the landing page JSON for one template. An existing record is updated in place;
    * otherwise a new record is inserted under a freshly generated ID. Both paths run in one
    * transaction.
    */
   public void saveLandingPageConfiguration(String sUserIdentity, final String templateID, final String landingPageJSON) throws WebCenterRemoteException {
      if (StringUtils.checkForValue(sUserIdentity) == false) {
         throw new InvalidRemoteParameterException("Invalid user Identity parameter");
      }
      if (IdGenerator.isIDFormat(templateID) == false) {
         throw new InvalidRemoteParameterException("Invalid templateID parameter");
      }
      try {
         _setupUtil.setupWebCenterContext();

         AccessControlObject aco = AccessControlMgr.getInstance().authenticate(sUserIdentity);
         if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action.");
         }
         // Declared final so the anonymous WTCode below can capture it; templateID and
         // landingPageJSON are final parameters for the same reason.
         final AppContext ctxInTrans = _setupUtil.getWebCenterContext();
         // Everything in exec runs as a single unit on the context's connection.
         TransactionUtil.withTransaction(_logger, ctxInTrans.getConnection(), new WTCode<Object>() {
            @Override
            public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
               TemplateConfigSetupMgrDB templateConfigSetupMgrDB = new TemplateConfigSetupMgrDB();
               try {
                  // Passes true as the third argument, so this lookup can differ from the
                  // two-argument form used by the read and delete methods.
                  TemplateConfigSetupExt templateConfig = templateConfigSetupMgrDB.loadConfigByTemplateID(ctxInTrans, templateID, true);
                  TemplateConfigSetupDB templateConfigSetupDB = new TemplateConfigSetupDB();
                  if (templateConfig != null) {
                     // Clears the mark that markAsDeleted sets, so a template whose config was
                     // deleted gets a live record back when it is saved again.
                     templateConfig.setDeleted(false);
                     // Only the landing page field is replaced. For example, a record that already
                     // holds creation XML keeps that XML and its lock flag, because the whole
                     // loaded object is written back.
                     templateConfig.setLandingPageJSON(landingPageJSON);
                     templateConfigSetupDB.update(ctxInTrans, templateConfig);
                  } else {

                     // The new record ID comes from the context's generator and is scoped by the
                     // current site ID.
                     String newID = ctxInTrans.getIdGenerator().getNextTemplateConfSetupIndex(ctxInTrans.getSiteID());
                     templateConfig = new TemplateConfigSetupExt();
                     templateConfig.setTemplateID(templateID);
                     templateConfig.setLandingPageJSON(landingPageJSON);
                     // A new record carries only the template ID and landing JSON; every other
                     // field keeps the default of a freshly constructed TemplateConfigSetupExt.
                     templateConfigSetupDB.insert(ctxInTrans, newID, templateConfig);
                  }
                  // WTCode<Object> needs a return value, and this save produces none.
                  return null;
               } catch (SQLException ex) {
                  // SQL failures inside the unit get the SQL-specific tag before they leave exec.
                  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
               } catch (WebCenterRemoteException ex) {
                  // Keeps exceptions that are already tagged from being rewrapped by the generic
                  // clause below.
                  throw ex;
               } catch (Exception ex) {
                  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
               }
            }

         });
      } catch (IllegalArgumentException ex) {
         // Handles exceptions that escape withTransaction or the setup steps before it.
         throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
      } catch (WebCenterRemoteException ex) {
         throw ex;
      } catch (Exception ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         // The connection is released after withTransaction has returned or thrown.
         _setupUtil.releaseConnections();
      }
   }

   /**
    * Same upsert as the landing page save, but it stores the document creation XML and then also
    * updates project links inside the same transaction.
    */
   public void saveDocCreationConfiguration(String sUserIdentity, final String templateID, final String docCreation) throws WebCenterRemoteException {
      if (StringUtils.checkForValue(sUserIdentity) == false) {
         throw new InvalidRemoteParameterException("Invalid user Identity parameter");
      }
      if (IdGenerator.isIDFormat(templateID) == false) {
         throw new InvalidRemoteParameterException("Invalid templateID parameter");
      }
      try {
         _setupUtil.setupWebCenterContext();

         AccessControlObject aco = AccessControlMgr.getInstance().authenticate(sUserIdentity);
         if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action.");
         }
         final AppContext ctxInTrans = _setupUtil.getWebCenterContext();
         TransactionUtil.withTransaction(_logger, ctxInTrans.getConnection(), new WTCode<Object>() {
            @Override
            public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
               TemplateConfigSetupMgrDB templateConfigSetupMgrDB = new TemplateConfigSetupMgrDB();
               try {
                  TemplateConfigSetupExt templateConfig = templateConfigSetupMgrDB.loadConfigByTemplateID(ctxInTrans, templateID, true);
                  TemplateConfigSetupDB templateConfigSetupDB = new TemplateConfigSetupDB();
                  if (templateConfig != null) {
                     // Saving creation XML also revives a record that was marked deleted.
                     templateConfig.setDeleted(false);
                     // Only the creation setup is changed. The landing JSON and lock flag on an
                     // existing record are written back unchanged.
                     templateConfig.setCreationSetupXML(docCreation);
                     templateConfigSetupDB.update(ctxInTrans, templateConfig);
                  } else {

                     // The ID is generated only on the insert path, so updates never use up a new
                     // index.
                     String newID = ctxInTrans.getIdGenerator().getNextTemplateConfSetupIndex(ctxInTrans.getSiteID());
                     templateConfig = new TemplateConfigSetupExt();
                     templateConfig.setTemplateID(templateID);
                     templateConfig.setCreationSetupXML(docCreation);
                     templateConfigSetupDB.insert(ctxInTrans, newID, templateConfig);
                  }
                  // Runs after both the update and the insert, passing the template ID as both ID
                  // arguments. Because it sits inside the transaction, a failure here also fails
                  // the save.
                  templateConfigSetupMgrDB.updateTemplateConfigIDForProject(ctxInTrans, templateConfig.getTemplateID(), templateConfig.getTemplateID());
                  return null;
               } catch (SQLException ex) {
                  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
               } catch (WebCenterRemoteException ex) {
                  throw ex;
               } catch (Exception ex) {
                  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
               }
            }

         });
      } catch (IllegalArgumentException ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
      } catch (WebCenterRemoteException ex) {
         throw ex;
      } catch (Exception ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         _setupUtil.releaseConnections();
      }
   }

   /**
    * Lock project status configuration setup.
    *
    * @param sUserIdentity
    * @param templateID
    * @param lockProjectStatus
    */
   public void saveLockProjectStatusConfiguration(String sUserIdentity, final String templateID, final boolean lockProjectStatus) throws WebCenterRemoteException {
      // Third upsert variant. It stores the boolean as given, and both true and false are written,
      // so saving false on a new template still creates a record.
      if (StringUtils.checkForValue(sUserIdentity) == false) {
         throw new InvalidRemoteParameterException("Invalid user Identity parameter");
      }
      if (IdGenerator.isIDFormat(templateID) == false) {
         throw new InvalidRemoteParameterException("Invalid templateID parameter");
      }
      try {
         _setupUtil.setupWebCenterContext();

         AccessControlObject aco = AccessControlMgr.getInstance().authenticate(sUserIdentity);
         if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action.");
         }
         final AppContext ctxInTrans = _setupUtil.getWebCenterContext();
         TransactionUtil.withTransaction(_logger, ctxInTrans.getConnection(), new WTCode<Object>() {
            @Override
            public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
               TemplateConfigSetupMgrDB templateConfigSetupMgrDB = new TemplateConfigSetupMgrDB();
               try {
                  TemplateConfigSetupExt templateConfig = templateConfigSetupMgrDB.loadConfigByTemplateID(ctxInTrans, templateID, true);
                  TemplateConfigSetupDB templateConfigSetupDB = new TemplateConfigSetupDB();
                  if (templateConfig != null) {
                     // As in the other saves, the deleted mark is cleared on any existing record.
                     templateConfig.setDeleted(false);
                     // Only the lock flag changes. The landing JSON and creation XML of an
                     // existing record stay as loaded.
                     templateConfig.setLockProjectStatus(lockProjectStatus);
                     templateConfigSetupDB.update(ctxInTrans, templateConfig);
                  } else {

                     String newID = ctxInTrans.getIdGenerator().getNextTemplateConfSetupIndex(ctxInTrans.getSiteID());
                     templateConfig = new TemplateConfigSetupExt();
                     templateConfig.setTemplateID(templateID);
                     templateConfig.setLockProjectStatus(lockProjectStatus);
                     // A new record starts with only the template ID and lock flag set.
                     templateConfigSetupDB.insert(ctxInTrans, newID, templateConfig);
                  }
                  return null;
               } catch (SQLException ex) {
                  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
               } catch (WebCenterRemoteException ex) {
                  throw ex;
               } catch (Exception ex) {
                  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
               }
            }

         });
      } catch (IllegalArgumentException ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
      } catch (WebCenterRemoteException ex) {
         throw ex;
      } catch (Exception ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         _setupUtil.releaseConnections();
      }
   }

   /**
    * Looks up a project's linked configuration and returns only its creation setup XML. It returns
    * null when the project's template config ID fails the format check or no config is found for
    * it.
    */
   public String resolveProjectDocumentConfigXML(String sUserIdentity, String projectID) throws WebCenterRemoteException {
      if (StringUtils.checkForValue(sUserIdentity) == false) {
         throw new InvalidRemoteParameterException("Invalid user Identity parameter");
      }
      if (IdGenerator.isIDFormat(projectID) == false) {
         throw new InvalidRemoteParameterException("Project ID is not valid");
      }
      // Stays null unless both the format check and the lookup succeed; it is returned after the
      // finally block.
      String configXML = null;
      try {
         _setupUtil.setupWebCenterContext();
         AccessControlObject aco = AccessControlMgr.getInstance().authenticate(sUserIdentity);
         if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action.");
         }
         AppContext ctx = _setupUtil.getWebCenterContext();
         ProjectDB projectDB = new ProjectDB();
         Project project = new Project();

         // Fills the supplied Project object rather than returning one. The link ID is read from
         // that object afterwards.
         projectDB.load(ctx, projectID, project);
         String templateConfigID = project.getTemplateConfigID();
         // Guards the config lookup. An empty or malformed link ID skips the lookup, so the method
         // returns null instead of raising an error.
         if (IdGenerator.isIDFormat(templateConfigID) == true) {
            TemplateConfigSetupMgrDB templateConfigSetupMgrDB = new TemplateConfigSetupMgrDB();
            TemplateConfigSetup templateConfig = templateConfigSetupMgrDB.loadConfigByTemplateID(ctx, templateConfigID);
            if (templateConfig != null) {
               // Returns the XML as a string. A found config whose creation setup is empty still
               // yields whatever this getter returns, not necessarily null.
               configXML = templateConfig.getCreationSetupXMLString();
            }
         }
      } catch (IllegalArgumentException ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
      } catch (WebCenterRemoteException ex) {
         throw ex;
      } catch (Exception ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         _setupUtil.releaseConnections();
      }
      // Runs only when no exception escaped, after connections were released.
      return configXML;
   }

   /**
    * Same resolution path as resolveProjectDocumentConfigXML, but returns the whole configuration
    * object, or null when the link ID is malformed or nothing is found.
    */
   public TemplateConfigSetupExt resolveProjectDocumentConfigSetup(String sUserIdentity, String projectID) throws WebCenterRemoteException {
      if (StringUtils.checkForValue(sUserIdentity) == false) {
         throw new InvalidRemoteParameterException("Invalid user Identity parameter");
      }
      if (IdGenerator.isIDFormat(projectID) == false) {
         throw new InvalidRemoteParameterException("Project ID is not valid");
      }
      // Null unless the project's link ID passes the format check and the lookup finds a config.
      TemplateConfigSetupExt templateConfigSetupExt = null;
      try {
         _setupUtil.setupWebCenterContext();
         AccessControlObject aco = AccessControlMgr.getInstance().authenticate(sUserIdentity);
         if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action.");
         }
         AppContext ctx = _setupUtil.getWebCenterContext();
         ProjectDB projectDB = new ProjectDB();
         Project project = new Project();

         // The project ID was format-checked before the try, but a project being present is not
         // checked before its link ID is read.
         projectDB.load(ctx, projectID, project);
         String templateConfigID = project.getTemplateConfigID();
         // If the link ID fails the format check, no lookup runs and null is returned.
         if (IdGenerator.isIDFormat(templateConfigID) == true) {
            TemplateConfigSetupMgrDB templateConfigSetupMgrDB = new TemplateConfigSetupMgrDB();
            templateConfigSetupExt = templateConfigSetupMgrDB.loadConfigByTemplateID(ctx, templateConfigID);
         }
      } catch (IllegalArgumentException ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
      } catch (WebCenterRemoteException ex) {
         throw ex;
      } catch (Exception ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         _setupUtil.releaseConnections();
      }
      return templateConfigSetupExt;
   }

   /**
    * Soft-deletes a template's configuration and clears project links to it. Unlike the save
    * methods, it runs without withTransaction.
    */
   public void deleteConfiguration(String sUserIdentity, String templateID) throws WebCenterRemoteException {
      if (StringUtils.checkForValue(sUserIdentity) == false) {
         throw new InvalidRemoteParameterException("Invalid user Identity parameter");
      }
      if (IdGenerator.isIDFormat(templateID) == false) {
         throw new InvalidRemoteParameterException("Invalid templateID parameter");
      }

      try {
         _setupUtil.setupWebCenterContext();
         AccessControlObject aco = AccessControlMgr.getInstance().authenticate(sUserIdentity);
         if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action.");
         }
         AppContext ctx = _setupUtil.getWebCenterContext();
         TemplateConfigSetupMgrDB templateConfigSetupMgrDB = new TemplateConfigSetupMgrDB();
         TemplateConfigSetupExt templateConfigExt = templateConfigSetupMgrDB.loadConfigByTemplateID(ctx, templateID);
         // No config for this template is not an error; the project link update below still runs.
         if (templateConfigExt != null) {
            //mark the template config as deleted for later cleanup
            if (templateConfigExt.hasLandingPageSetup() == false) {
               TemplateConfigSetupDB templateConfigSetupDB = new TemplateConfigSetupDB();
               // Marks by the record's object ID, not by template ID. For example, a config that
               // has a landing page setup is kept, while one without it is marked.
               templateConfigSetupDB.markAsDeleted(ctx, templateConfigExt.getObjectID());
            }

         }

         // Runs whether the config was found, marked or kept, passing null as the replacement ID.
         templateConfigSetupMgrDB.updateTemplateConfigIDForProject(ctx, templateID, null);

      } catch (IllegalArgumentException ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
      } catch (WebCenterRemoteException ex) {
         throw ex;
      } catch (Exception ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         _setupUtil.releaseConnections();
      }
   }

   /**
    * Remove the associated template configuration and replace with the specified template configuration ID making sure
    * to copy to all associated templates and projects
    *
    * @param sUserIdentity
    * @param templateID
    * @param configTemplateID
    * @throws WebCenterRemoteException
    */
   public void reassignConfigTemplate(String sUserIdentity, final String templateID, final String configTemplateID) throws WebCenterRemoteException {
      // Transactional reassignment. It soft-deletes the template's own config unless it has a
      // landing page, points the template project at configTemplateID, and replaces the old ID in
      // the other stored links. Only templateID is format-checked; configTemplateID is used as
      // given.
      if (StringUtils.checkForValue(sUserIdentity) == false) {
         throw new InvalidRemoteParameterException("Invalid user Identity parameter");
      }
      if (IdGenerator.isIDFormat(templateID) == false) {
         throw new InvalidRemoteParameterException("Invalid templateID parameter");
      }

      try {
         _setupUtil.setupWebCenterContext();
         AccessControlObject aco = AccessControlMgr.getInstance().authenticate(sUserIdentity);
         if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action.");
         }
         final AppContext ctxInTrans = _setupUtil.getWebCenterContext();
         // Final copies, so the anonymous WTCode can capture them.
         final String templateIDTrans = templateID;
         final String configTemplateIDTrans = configTemplateID;
         TransactionUtil.withTransaction(_logger, ctxInTrans.getConnection(), new WTCode<Object>() {
            @Override
            public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
               TemplateConfigSetupMgrDB templateConfigSetupMgrDB = new TemplateConfigSetupMgrDB();
               TemplateConfigSetupDB templateConfigSetupDB = new TemplateConfigSetupDB();
               try {
                  // Uses the two-argument lookup, like deleteConfiguration, rather than the form
                  // the save methods use.
                  TemplateConfigSetupExt templateConfigExt = templateConfigSetupMgrDB.loadConfigByTemplateID(ctxInTrans, templateIDTrans);
                  if (templateConfigExt != null) {
                     //mark the template config as deleted if there is no landing page configured for this template,
                     //otherwise retain this template config
                     if (templateConfigExt.hasLandingPageSetup() == false) {
                        // The same landing page rule as deleteConfiguration, but here the mark is
                        // part of the transaction and fails with the other steps.
                        templateConfigSetupDB.markAsDeleted(ctxInTrans, templateConfigExt.getObjectID());
                     }
                  }

                  ProjectDB projectDB = new ProjectDB();
                  Project template = new Project();
                  projectDB.load(ctxInTrans, templateIDTrans, template);
                  // The template is loaded as a project. When no project row exists for the ID,
                  // the update is skipped and the rest of the reassignment still runs.
                  if (template.isLoaded()) {
                     // Writes configTemplateID exactly as passed; it is never format-checked in
                     // this method.
                     template.setTemplateConfigID(configTemplateIDTrans);
                     projectDB.update(ctxInTrans, template);
                  }

                  // Runs whether or not the template project loaded, replacing templateID with
                  // configTemplateID in the stored links.
                  templateConfigSetupMgrDB.replaceTemplateConfigID(ctxInTrans, templateIDTrans, configTemplateIDTrans);
                  // No result; the WTCode contract needs a return value.
                  return null;
               } catch (SQLException ex) {
                  // SQL errors inside the unit are mapped to the SQL tag, as in the save methods.
                  throw new WebCenterRemoteException(
                          GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
               } catch (WebCenterRemoteException ex) {
                  throw ex;
               } catch (Exception ex) {
                  throw new WebCenterRemoteException(
                          GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
               }
            }

         });
      } catch (IllegalArgumentException ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
      } catch (WebCenterRemoteException ex) {
         throw ex;
      } catch (Exception ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         _setupUtil.releaseConnections();
      }
   }

   /**
    * Cleanup any orphaned template config setups.
    *
    * @param age
    * @param running
    * @throws WebCenterRemoteException
    */
   @Override
   public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {
      // Set only by the catch clauses, so the finally block rolls back on failure but not after a
      // successful commit.
      boolean doRollback = false;
      try {
         // Setup has its own try, because a failure here must release connections and report a
         // connection error rather than an unknown one.
         _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
         try {
            // Rollback is attempted even though setup failed. Any error it raises is logged and
            // swallowed so the connection failure is what reaches the caller.
            _setupUtil.getWebCenterContext().getConnection().rollback();
         } catch (Exception ex2) {
            _logger.log(Level.SEVERE, "TemplateConfigurationTMBean:cleanup", ex2);
         }
         _setupUtil.releaseConnections();
         // Reported with CONNECTIONFAILURE_TAG after the connections have been released.
         throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      }

      try {
         // Autocommit is turned off so that the cleanup work and the commit below form one unit
         // that the finally block can roll back.
         _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
         // Receives age and running unchanged from the caller; how they are interpreted is up to
         // TemplateConfigSetupMgrDB.cleanup.
         TemplateConfigSetupMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
         // The commit is reached only if cleanup returned normally.
         _setupUtil.getWebCenterContext().getConnection().commit();
      } catch (IllegalArgumentException ex) {
         doRollback = true;
         // With no WebCenterRemoteException clause in this method, a tagged exception from cleanup
         // is rewrapped by the generic clause below as UNKNOWN_EXCEPTION.
         throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
      } catch (Exception ex) {
         doRollback = true;
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         if (doRollback) {
            try {
               // Rollback runs before releaseConnections, so the uncommitted work is discarded on
               // the same connection. A rollback error is only logged, so the original exception
               // still propagates.
               _setupUtil.getWebCenterContext().getConnection().rollback();
            } catch (Exception ex2) {
               _logger.log(Level.SEVERE, "TemplateConfigurationTMBean:cleanup", ex2);
            }
         }
         // Always runs last, after any commit or rollback.
         _setupUtil.releaseConnections();
      }

   }

   /**
    * The "name" of the items this class handles (used in logging only).
    */
   @Override
   public String getLoggingName() {
      // A fixed label that identifies this Cleanable in log messages.
      return "template config";
   }

}
