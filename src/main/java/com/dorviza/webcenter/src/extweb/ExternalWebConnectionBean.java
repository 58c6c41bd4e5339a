/*
 * Stateless EJB that stores and looks up external web connection definitions and turns their URL
 * templates into concrete URLs, optionally sending the request and returning the response text.
 * Every public method follows the same order on the shared _setupUtil: set up the web center
 * context, do the database work with that context, then release connections in a finally block.
 * URL resolution gathers smart-name values into a Properties map from the caller's user and
 * company and, when a project ID is given, the project, its manager, its customer and its
 * attributes. It then URL-encodes every value, substitutes them into the template and appends any
 * extra query parameters. Checked failures reach callers as WebCenterRemoteException with an error
 * tag, while failed lookups of related records are logged and simply contribute no values.
 */
package com.dorviza.webcenter.src.extweb;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.ExternalWebConnectionResponseException;
import com.dorviza.webcenter.exceptions.ExternalWebErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserProfile;
import com.dorviza.webcenter.src.root.UserProfileDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttributeUtil;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.SmartNameResolver;
import com.dorviza.webcenter.src.util.SmartNameUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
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

@Stateless(mappedName = "webcenter/ejb/ExternalWebConnectionMgr")
@LocalBean
@Remote(ExternalWebConnectionMgr.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ExternalWebConnectionBean implements ExternalWebConnectionMgr {
   /**
    * Holds the per-call web center context; getWebCenterContext is only usable between
    * setupWebCenterContext and releaseConnections, which is why each public method brackets its
    * work with those two calls.
    */
   protected EjbSetup _setupUtil = new EjbSetup();
   private static final Logger log = LogMgr.getLogger(ExternalWebConnectionBean.class);

   /**
    * Runs once after the container creates the instance; a setup failure is rethrown as
    * EJBException so the container does not put a half-initialised bean into service.
    */
   @PostConstruct
   public void ejbCreate() throws CreateException {
      try {
         _setupUtil.setupEnvironment();
      } catch (Exception ex) {
         System.out.println("While creating Bean " + ex.getMessage());
         throw new EJBException(ex);
      }
   }
   
   @WCRUser
   @Override
   public String callExternalWebConnection(String userIdentity, String serviceName, String projectId, HashMap<String, String> options, HashMap<String, String> headers, String body, String method, String urlParams) throws WebCenterRemoteException {
      String callResponse = null;
      try {
         // The context must exist before findByName and resolveUrlSmartnames can use it.
         _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
         // Connections are released here because the finally block below belongs to the next try
         // and is not reached when setup fails.
         _setupUtil.releaseConnections();
         throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      }

      try {
         ExternalWebConnectionDB externalWebConfigDB = new ExternalWebConnectionDB();
         ExternalWebConnection externalWebConnection = externalWebConfigDB.findByName(_setupUtil.getWebCenterContext(), serviceName);
         if (externalWebConnection == null) {
            throw new WebCenterRemoteException(ExternalWebErrorTags.EXTERNAL_WEB_CONNECTION_NOT_LOADED);
         }
         // perform smartname replacement for project url
         String resolvedSmartname = resolveUrlSmartnames(_setupUtil.getWebCenterContext(), userIdentity, externalWebConnection.getUrl(), projectId, options, urlParams);
         callResponse = CallExternalWebConnection.makeExternalWebConnectionCall(resolvedSmartname, headers, body, method);
      } catch(ExternalWebConnectionResponseException ex) {
         // Errors reported by the remote call keep their own tag, separate from database and
         // generic failures.
         throw new WebCenterRemoteException(ExternalWebErrorTags.EXTERNALWEBCONNECTION_RESPONSE_ERROR_TAG, ex);
      } catch (SQLException ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
      } catch (Exception ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         // Runs on both success and failure, so every path after a successful setup frees the
         // connections.
         _setupUtil.releaseConnections();
      }
      
      return callResponse;
   }
   
   @WCRAdmin
   @Override
   public boolean testExternalWebConnection(String userIdentity, String serviceUrl) throws WebCenterRemoteException {
      try {
         _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
         _setupUtil.releaseConnections();
         throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      }

      try {
         // An empty Properties is passed, so no user, company, project or attribute values are
         // supplied to the substitution.
         String resolvedSmartname = SmartNameResolver.ResolveSmartName(serviceUrl, new Properties());
         CallExternalWebConnection.makeExternalWebConnectionCall(resolvedSmartname);
      } catch(ExternalWebConnectionResponseException ex) {
         log.log(Level.SEVERE, "External Web Connection failed", ex);
         return false;
      } catch(Exception ex) {
         log.log(Level.SEVERE, "External Web Connection failed", ex);
         return false;
      } finally {
         _setupUtil.releaseConnections();
      }
      
      return true;
   }
   
   @WCRUser
   @Override
   public String getResolvedExternalWebConnectionUrl(String userIdentity, String serviceName, String projectId, HashMap<String, String> options, String urlParams) throws WebCenterRemoteException {
      String resolvedSmartname = null;
      try {
         _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
         _setupUtil.releaseConnections();
         throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      }

      try {
         ExternalWebConnectionDB externalWebConfigDB = new ExternalWebConnectionDB();
         ExternalWebConnection externalWebConnection = externalWebConfigDB.findByName(_setupUtil.getWebCenterContext(), serviceName);
         if (externalWebConnection == null) {
            throw new WebCenterRemoteException(ExternalWebErrorTags.EXTERNAL_WEB_CONNECTION_NOT_LOADED);
         }
         // perform smartname replacement for project url
         resolvedSmartname = resolveUrlSmartnames(_setupUtil.getWebCenterContext(), userIdentity, externalWebConnection.getUrl(), projectId, options, urlParams);
      } catch (SQLException ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
      } catch (Exception ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         _setupUtil.releaseConnections();
      }
      
      return resolvedSmartname;
   }

   /**
    * The serviceName parameter receives the connection's URL template; the method fills props from
    * the caller, company and project records, encodes the values and substitutes them into that
    * template.
    */
   private String resolveUrlSmartnames(AppContext ctx, String userIdentity, String serviceName, String projectId, HashMap<String,String> options, String urlParams) throws WebCenterRemoteException {
      Properties props = new Properties();
      // The access control object derived from the identity supplies the user, company and company
      // location IDs used below.
      AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
      String userId = aco.getUserId();
      // Each lookup runs only for values in ID format, so an identity with no user or company
      // simply adds no requestor values.
      if(IdGenerator.isIDFormat(userId)) {
         addUserAndLocationInfo(ctx, userId, "requestor", props);
      }      
      String companyId = aco.getCompanyId();
      String companyLocationId = aco.getLocationId();
      if(IdGenerator.isIDFormat(companyId)) {
         addCompanyAndLocationInfo(ctx, companyId, companyLocationId, "requestor company", props);
      }
      // Without a valid project ID no project, manager, customer or attribute values are added; a
      // failed project load is logged and resolution still goes ahead with what was gathered so
      // far.
      if(IdGenerator.isIDFormat(projectId)) {
         //need to load project to read project manager/ project company/ location ids
         ProjectDB projectDB = new ProjectDB();
         Project project =  new Project();
         try {
            projectDB.load(ctx, projectId, project);
            if(project.isLoaded()) {
               Project template = null;
               // The source project is loaded only when one is referenced; otherwise template
               // stays null when handed to addProjectInfo.
               if(IdGenerator.isIDFormat(project.getSrcProjectID()))
               {
                  template = new Project();                  
                  projectDB.load(ctx, project.getSrcProjectID(), template);
               }
               SmartNameUtils.addProjectInfo(project, props, template);
               if(IdGenerator.isIDFormat(project.getManagerID())) {
                  // The manager ID refers either to a group or to a user, chosen by isGroupPM, and
                  // each case loads a different record type under the same prefix.
                  if(project.isGroupPM()) {
                     GroupDB groupDB = new GroupDB();
                     Group pmGroup =  new Group();
                     groupDB.load(ctx, project.getManagerID(), pmGroup);
                     if(pmGroup.isLoaded()) {
                        SmartNameUtils.addGroupInfo("project manager", pmGroup, props);
                     }
                  } else {
                     addUserAndLocationInfo(ctx, project.getManagerID(), "project manager", props);
                  }
               }               
               if(IdGenerator.isIDFormat(project.getCustomerID())) {
                  // The customer company is paired with the project's location ID rather than a
                  // location taken from the company record.
                  addCompanyAndLocationInfo(ctx, project.getCustomerID(), project.getLocationID(), "customer", props);
               }

               // Attribute failures are caught separately so that project, manager and customer
               // values already in props are kept.
               try {
                  addProjectAttributes(ctx, projectId, userId, props, options);
                  // resolve date smart names in the url
                  SmartNameResolver.processDatesInName(serviceName, props, false);
               } catch (SQLException e) {
                  log.log(Level.SEVERE, "error while loading project attributes", e);
               } catch (Exception e) {
                  log.log(Level.SEVERE, "error while loading project attributes", e);
               }                    
            } 
         } catch (SQLException e) {
            log.log(Level.SEVERE, "error while loading project info", e);
         }
      }
      
      // URL-encode all property values before substitution
      for ( Object prop : props.keySet() ) {
         String propVal = (String) props.get(prop);
         try {
            props.put(prop, URLEncoder.encode(propVal, "UTF-8"));
         } catch(UnsupportedEncodingException e) {
            log.log(Level.SEVERE, "error while encoding " + prop, e);
            // UTF-8 support is required of every Java runtime, so this branch is not expected to
            // run; if it did, the value would be blanked rather than left unencoded.
            props.put(prop, "");
         }
      }

      String resolvedUrl = SmartNameResolver.ResolveSmartName(serviceName, props);
      
      // urlParams is appended after substitution and without encoding, and only when both it and
      // the resolved URL pass StringUtils.checkForValue.
      if (StringUtils.checkForValue(urlParams) && StringUtils.checkForValue(resolvedUrl)) {
         // Chooses the separator from the resolved URL: /api/item?id=7 with urlParams lang=en
         // becomes /api/item?id=7&lang=en, while /api/item becomes /api/item?lang=en.
         if (resolvedUrl.indexOf('?') == -1) {
            resolvedUrl += "?";
         } else {
            resolvedUrl += "&";
         }
         resolvedUrl += urlParams;
      }

      return resolvedUrl;
   }

   /**
    * Adds the user's values and, when the user has a location ID, that location's values, both
    * under the given prefix; a failed load is logged and leaves the record unloaded so nothing is
    * added for it.
    */
   private void addUserAndLocationInfo(AppContext ctx, String userID, String prefix, Properties props) {
      UserDB userDB = new UserDB();
      User user = new User();
      try {
         userDB.load(ctx, userID, user);
      } catch (SQLException e) {
         log.log(Level.SEVERE, "error while loading user info", e);
      }
      if(user.isLoaded()) {
         SmartNameUtils.addUserInfo(prefix, user, props);
         if(IdGenerator.isIDFormat(user.getLocationID())) {
            LocationDB locationDB = new LocationDB();
            Location location =  new Location();
            try {
               locationDB.load(ctx, user.getLocationID(), location);
            } catch (SQLException e) {
               log.log(Level.SEVERE, "error while loading location info", e);
            }
            if(location.isLoaded()) {
               SmartNameUtils.addLocationInfo(prefix, location, props);
            }
         }
      }
   }

   /**
    * Adds the company's values and, when companyLocationID is in ID format, that location's values
    * under the same prefix; load failures are logged and only the records that did load contribute
    * values.
    */
   private void addCompanyAndLocationInfo(AppContext ctx, String companyID, String companyLocationID, String prefix, Properties props) {
      CompanyDB companyDB = new CompanyDB();
      Company company = new Company();
      try {
         companyDB.load(ctx, companyID, company);
      } catch (SQLException e) {
         log.log(Level.SEVERE, "error while loading user info", e);
      }
      if(company.isLoaded()) {
         SmartNameUtils.addCompanyInfo(prefix, company, props);
         if(IdGenerator.isIDFormat(companyLocationID)) {
            LocationDB locationDB = new LocationDB();
            Location location =  new Location();
            try {
               locationDB.load(ctx, companyLocationID, location);
            } catch (SQLException e) {
               log.log(Level.SEVERE, "error while loading location info", e);
            }
            if(location.isLoaded()) {
               SmartNameUtils.addLocationInfo(prefix, location, props);
            }
         }
      }
   }

   /**
    * Adds one property per project attribute whose definition loads, with the value converted to
    * the user's unit system and timezone offset; database errors propagate to the caller, which
    * logs them.
    */
   private void addProjectAttributes(AppContext ctx, String projectID, String userId, Properties props, HashMap<String, String> options)  throws SQLException, Exception {

      ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
      AttributeDB attributeDB = new AttributeDB();
      AttributeUtil attributeUtil = new AttributeUtil(ctx);
      UserProfileDB userProfileDB = new UserProfileDB();
      ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
      UserProfile userProfile = new UserProfile();
      String unitString = "";
      // The unit system falls back in three steps: the user's WC_UNIT profile value, then the site
      // default for WC_UNIT, then metric when both are empty.
      if (userProfileDB.load(ctx, userId, userProfile)) {
         unitString = userProfile.getValue("WC_UNIT");
      }
      if(unitString == null || unitString.length() == 0) {
         unitString = profileDefaultDB.loadKey(ctx, "WC_UNIT");
      }
      if (unitString == null || unitString.length() == 0) {
         unitString = "metric";
      }
      
      // The offset stays 0 when options is null, lacks timezoneoffset or holds a non-integer; a
      // value of -300 becomes the int -300 passed to the conversion.
      int timezoneOffset = 0;
      if (options != null && options.containsKey("timezoneoffset")) {
         try {
            timezoneOffset = Integer.parseInt(options.get("timezoneoffset"));
         } catch(NumberFormatException nfx) {
            log.log(Level.WARNING, "failed to parse timezoneOffSet");
         }
      }
      Vector<ProjectAttribute> projectAttributes = new Vector<ProjectAttribute>();

      // Fills the vector with this project's stored attribute values.
      projectAttributeMgrDB.loadAttributes(ctx, projectID, projectAttributes, null);
      if(projectAttributes != null) {
         for(ProjectAttribute projectAttribute : projectAttributes) {
            String value = projectAttribute.getValueAsString(true);
            String attID = projectAttribute.getAttributeID();
            Attribute attribute = new Attribute();
            // Each attribute definition is loaded individually to obtain its name and unit type;
            // attributes whose definition does not load are skipped.
            attributeDB.load(ctx, attID, attribute);
            if(attribute.isLoaded()) {
               // Converts the stored string into the display form for the chosen unit system and
               // timezone offset.
               String userUnitValue = attributeUtil.convertAttributeValueToUserSettings(ctx, value, attribute.getUnitTypeID(), unitString, timezoneOffset);
               // date unit type
               if (attribute.getUnitTypeID().equals("00001_0000000020")) {
                  props.put("attributedate:" + attribute.getName().toLowerCase(), userUnitValue);
               } else {
                  props.put("attribute:" + attribute.getName().toLowerCase(), userUnitValue);
               }
            }
         }
      }
   }

   @WCRAdmin
   @Override
   public ArrayList<ExternalWebConnection> getExternalWebConnections(String userIdentity) throws WebCenterRemoteException {
      try {
         _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
         _setupUtil.releaseConnections();
         throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      }

      ArrayList<ExternalWebConnection> configs = new ArrayList<ExternalWebConnection>();
      try {
         ExternalWebConnectionDB externalWebConfigDB = new ExternalWebConnectionDB();
         AppContext ctx = _setupUtil.getWebCenterContext();
         externalWebConfigDB.loadList(ctx, configs);
      } catch (SQLException ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
      } catch (Exception ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         _setupUtil.releaseConnections();
      }
      return configs;
   }

   @WCRUser
   @Override
   public ExternalWebConnection getExternalWebConnectionByName(String userIdentity, String configName) throws WebCenterRemoteException {
      ExternalWebConnection externalWebConnection;

      // A blank name is rejected before any database context is set up.
      if (!StringUtils.checkForValue(configName))
         throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid External Web Connection name parameter");
      
      try {
         _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
         _setupUtil.releaseConnections();
         throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      }

      externalWebConnection = null;
      try {
         ExternalWebConnectionDB externalWebConfigDB = new ExternalWebConnectionDB();
         // Whatever findByName returns is passed back, including null, which the other methods
         // here treat as not found.
         externalWebConnection = externalWebConfigDB.findByName(_setupUtil.getWebCenterContext(), configName);
      } catch (SQLException ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
      } catch (Exception ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         _setupUtil.releaseConnections();
      }
      return externalWebConnection;
   }

   
   @WCRUser
   @Override
   public ExternalWebConnection getExternalWebConnectionById(String userIdentity, String configId) throws WebCenterRemoteException {
      // IDs not in ID format are rejected before any database context is set up.
      if (!IdGenerator.isIDFormat(configId))
         throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid External Web Connection ID parameter");
      
      try {
         _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
         _setupUtil.releaseConnections();
         throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      }

      ExternalWebConnection externalWebConnection = new ExternalWebConnection();
      boolean retval = false;
      try {
         ExternalWebConnectionDB externalWebConfigDB = new ExternalWebConnectionDB();
         retval = externalWebConfigDB.load(_setupUtil.getWebCenterContext(), configId, externalWebConnection);
      } catch (SQLException ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
      } catch (Exception ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         _setupUtil.releaseConnections();
      }
      // A load that reports false yields null rather than the empty object created above.
      if ( retval ) {
         return externalWebConnection;
      } else {
         return null;
      }
   }

   @WCRAdmin
   @Override
   public boolean saveExternalWebConnection(String userIdentity, ExternalWebConnection config) throws WebCenterRemoteException {
      boolean retval = false;
      
      // Name and URL are both required; a null config is rejected by the same check before any
      // database work.
      if (config == null || !StringUtils.checkForValue(config.getName()) || !StringUtils.checkForValue(config.getUrl())) {
         throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid External Web Connection parameter");
      }

      try {
         _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
         _setupUtil.releaseConnections();
         throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      }

      try {
         ExternalWebConnectionDB externalWebConfigDB = new ExternalWebConnectionDB();
         AppContext ctx = _setupUtil.getWebCenterContext();
         // An object ID not in ID format marks a new connection, which is inserted under a freshly
         // generated ID for this site; otherwise the existing row is updated.
         if (!IdGenerator.isIDFormat(config.getObjectID())) {
            String newId = ctx.getIdGenerator().getNextExternalWebConnectionIndex(ctx.getSiteID());
            externalWebConfigDB.insert(ctx, newId, config);
         } else {
            externalWebConfigDB.update(ctx, config);
         }
         // The method therefore either returns true or throws.
         retval = true;
      } catch (SQLException ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
      } catch (Exception ex) {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      } finally {
         _setupUtil.releaseConnections();
      }
      return retval;
   }

   @WCRAdmin
   @Override
   public boolean deleteExternalWebConnections(String userIdentity, String[] externalWebConnectionIds) throws WebCenterRemoteException {
      boolean retval = false;
      try {
         _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
         _setupUtil.releaseConnections();
         throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      }

      try {
         ExternalWebConnectionDB externalWebConfigDB = new ExternalWebConnectionDB();
         if (externalWebConnectionIds != null) {
            for (String externalWebConnectionId : externalWebConnectionIds) {
               try {
                  // The first failing ID stops the loop and is thrown, so IDs after it are not
                  // processed.
                  externalWebConfigDB.markAsDeleted(_setupUtil.getWebCenterContext(), externalWebConnectionId);
               } catch (SQLException ex) {
                  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
               } catch (Exception ex) {
                  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
               }
            }
         }
         // Reached only when every ID in the array was marked without an exception.
         retval = true;
      } finally {
         _setupUtil.releaseConnections();
      }
      return retval;
   }

}
