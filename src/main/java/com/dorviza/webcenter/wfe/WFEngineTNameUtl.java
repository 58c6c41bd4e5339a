/*
 * Fills a T_TName bag with string values for projects, customers, locations, task specifications
 * and document attributes, and loads related records such as projects, users, groups, statuses and
 * connections by ID. Each fill step first defines a key with Define and then assigns it with
 * SetValue. Attribute keys join a prefix constant to an attribute ID: "spec." for task
 * specifications, "att." for project attributes and "docatt." for document attributes. The plain
 * fill methods store dates as millisecond numbers. The human-readable methods write formatted text
 * under some of the same keys, so calling them after the plain fill replaces those values.
 */
package com.dorviza.webcenter.wfe;

import com.barco.bg.core.server.templatenames.T_EIncompatibleTypeException;
import com.barco.bg.core.server.templatenames.T_ENoSuchKeyException;
import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EmailLanguageMgr;
import com.dorviza.webcenter.mail.xml.NotificationXMLUtil;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationMgrDB;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.PushThroughconfigDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusMgrDB;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class WFEngineTNameUtl {
    
    private  static  Logger sLogger = LogMgr.getLogger(WFEngineTNameUtl.class);
    /**
     * Key names for callers to use; this class never reads these lists. Seven of the nine names
     * (all but projmanager and projsalesmgr) are keys that the project and customer fill methods
     * set.
     */
    public static final ArrayList<String> sProjectInfoKeys = new ArrayList<String>();
    /**
     * The three keys in this list hold user IDs: the project manager, the salesperson and the task
     * owner.
     */
    public static final ArrayList<String> sEmailKeys = new ArrayList<String>();
	public static final ArrayList<String> sURLKeys = new ArrayList<String>();
    public static final String sSpecPrefix = "spec.";
    public static final String sAttriPrefix = "att.";
    public static final String sDocAttriPrefix = "docatt.";
	
    /**
     * Runs once at class load. The lists are final references but stay mutable ArrayLists, so any
     * caller can still change them.
     */
    static 
    {
        sProjectInfoKeys.add("projname");
        sProjectInfoKeys.add("projdescr");
        sProjectInfoKeys.add("projmanager");
        sProjectInfoKeys.add("projsalesmgr");
        sProjectInfoKeys.add("compname");
        sProjectInfoKeys.add("compLegalName");
        sProjectInfoKeys.add("compShortName");
        sProjectInfoKeys.add("comploc");
        sProjectInfoKeys.add("projduedate");
        sEmailKeys.add("projmanagerid");
        sEmailKeys.add("projsalesmgrid");
        sEmailKeys.add("taskownerid");
        sURLKeys.add("tname.webcenterurl");
    }
    
    /**
     * Defines the task ID, the owner ID and one "spec." key for every specification of the task's
     * type. Stored task values supply the text, and specifications with no stored value get an
     * empty placeholder. As a result, the key set depends only on the task type and not on which
     * values were saved.
     */
    public static void fillBagWithTaskInfo(T_TName pTNIn,
                                           ProjectWcTask taskIn,
                                           AppContext context)
        throws Exception 
    {
        // When the owner ID is null or empty, no taskownerid key is defined at all.
        if (taskIn.getOwnerID() != null && taskIn.getOwnerID().length() > 0) {
    		pTNIn.Define("taskownerid", T_TName.sName, T_TName.sTable);
    		pTNIn.SetValue("taskownerid", taskIn.getOwnerID());
    	}
    	
        pTNIn.Define("taskid", T_TName.sName, T_TName.sTable);
        pTNIn.SetValue("taskid", taskIn.getObjectID());
        ProjectWcTaskSpecificationMgrDB db = 
            new ProjectWcTaskSpecificationMgrDB();
        
        Vector<AttributeValueView> taskAttributeList =
            db.loadAttributesViewByTask(context,
                                        taskIn.getProjectID(),
                                        taskIn.getObjectID(),
                                        taskIn.getTaskTypeID(), null);
        // Indexes the stored values by attribute object ID so that each specification can find its
        // value. If an ID appears twice, the later entry wins.
        HashMap<String, AttributeValueView> attributeValues =
            new HashMap<String, AttributeValueView>();
        if (taskAttributeList != null && taskAttributeList.size() > 0) {
            for (AttributeValueView attVal : taskAttributeList) {
                attributeValues.put(attVal.getAttribute().getObjectID(),
                                    attVal);
            }
        }
        WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
        
        Vector<WcTaskTypeSpecificationView> specificationList =
            new Vector<WcTaskTypeSpecificationView>();
        taskTypeDB.loadSpecifications(context, taskIn.getTaskTypeID(),
                                      specificationList, null);
        if (specificationList != null) {
            for (WcTaskTypeSpecificationView specView : specificationList) {
                String attrID = specView.getSpecification().getObjectID();
                AttributeValueView taskAttrView =
                    attributeValues.get(attrID);

                // A specification with no stored value gets a new ProjectWcTaskSpecification.
                // Example: the type has specifications A and B, but the task stored only A, so
                // "spec.B" is still defined with the placeholder's string value.
                if (taskAttrView == null) {
                    taskAttrView = new AttributeValueView();
                    taskAttrView.setAttribute(specView.getSpecification());
                    ProjectWcTaskSpecification spec = 
                        new ProjectWcTaskSpecification();
                    spec.setAttributeID(specView.getSpecification().getObjectID());
                    taskAttrView.setValue(spec);
                    attributeValues.put(attrID, taskAttrView);
                }
                String name = sSpecPrefix + attrID;
                pTNIn.Define(name, T_TName.sName,
                             T_TName.sName);
                // A failure on one specification key is logged, and the loop goes on with the next
                // specification.
                try {
                    pTNIn.SetValue(name,
                                   taskAttrView.getValue()
                                   .getValueAsString(true)); 
                } catch (T_ENoSuchKeyException ex) {
                    sLogger.log(Level.SEVERE, ex.getMessage(), ex);
                } catch (T_EIncompatibleTypeException ex) {
                    sLogger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }
    }
    
    /**
     * Returns an empty string, not null, when no task with that ID loads.
     */
    public static String getProjectIDFromTaskID(String pTaskID,
                                                AppContext context)
        throws Exception 
    {
        
        String projectID = "";
        ProjectWcTaskDB db = new ProjectWcTaskDB();
        
        ProjectWcTask task = new ProjectWcTask();
        if(db.load(context,pTaskID,task))
        {
            projectID = task.getProjectID();
        }
        return projectID;    
    }
    
    /**
     * Returns null when the project does not load. This differs from getProjectIDFromTaskID, which
     * returns an empty string.
     */
    public static Project getProjectFromProjectID(String projectID,
                                                  AppContext context)
        throws Exception 
    {
        
        Project p = new Project();
        ProjectDB db = new ProjectDB();
        
        if (!db.load(context,projectID,p)) {
            p = null;
        }
        return p;    
    }

    /**
     * Uses the "docatt." prefix and writes empty values as well.
     */
    public static void fillBagWithDocumentInfo(T_TName pTName,
                                               DocVersion docVersion,
                                               AppContext context)
        throws Exception {
        fillBagWithDocumentInfo(pTName, docVersion, true, context);
    }

    public static void fillBagWithDocumentInfo(T_TName pTName,
                                               DocVersion docVersion,
                                               boolean includeEmpty,
                                               AppContext context)
        throws Exception {
        fillBagWithDocumentInfo(pTName, docVersion, sDocAttriPrefix,
                                includeEmpty, context);
    }
    
    /**
     * Writes each attribute value of the document version's category under prefix plus attribute
     * ID. A null version leaves the bag unchanged.
     */
    public static void fillBagWithDocumentInfo(T_TName pTName,
                                               DocVersion docVersion,
                                               String prefix,
                                               boolean includeEmpty,
                                               AppContext context) throws Exception {
        if (docVersion == null) return;
        DocVerAttrMgrDB atDB = new DocVerAttrMgrDB();
        Vector<DocVerAttrValue> atts = 
            atDB.loadAttributesByCategory(context, docVersion.getDocumentID(),
                                          docVersion.getObjectID(),
                                          docVersion.getAttributeCategoryID());
        
        if(atts != null)
        {
            for(int i=0; i<atts.size(); i++)
            {
                DocVerAttrValue attribute = atts.get(i);
                String objID = prefix + attribute.getAttributeID();
                // A key that is already defined is reused instead of being redefined, so the same
                // bag can be filled more than once.
                if(!pTName.IsDefined(objID))
                    pTName.Define(objID,T_TName.sName,T_TName.sTable);
                String value = attribute.getValueAsString(true);
                // When includeEmpty is false, an empty value is skipped. The key is still defined,
                // but any value it held before stays in place.
                if (includeEmpty || !value.equals("")) {
                    try {
                        pTName.SetValue(objID, value);
                    } catch (T_ENoSuchKeyException e) {
                        sLogger.log(Level.SEVERE, e.getMessage(), e);
                    } catch (T_EIncompatibleTypeException e) {
                        sLogger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            }
        }
    
    }
    
    /**
     * Fills both the project/customer/location keys and the "att." attribute keys.
     */
    public static void fillBagWithProjectInfo(T_TName pTName,
                                              String pProjectID,
                                              AppContext context) throws Exception
    {
        fillBagWithProjectInfo(pTName, pProjectID, true, true, context);    
    }

    public static User getUser(String uid, AppContext context) throws SQLException {
        // An ID in the wrong format returns null without a database load, the same as an ID that
        // is not found.
        if (IdGenerator.isIDFormat(uid)) {
            UserDB userDB = new UserDB();
            User u = new User();
            if (userDB.load(context,uid,u)) {
                return u;
            }
        }
        return null;
    }

    public static Group getGroup(String gid, AppContext context) throws SQLException {
        if (IdGenerator.isIDFormat(gid)) {
            GroupDB groupDB = new GroupDB();
            Group g = new Group();
            if (groupDB.load(context,gid,g)) {
                return g;
            }
        }
        return null;
    }

    /**
     * bJobInfo loads the project, customer and location and fills their keys. bAttri fills one
     * "att." key per project attribute. Missing job records throw WFEngineNodeExecutionException
     * with a code string.
     */
    public static void fillBagWithProjectInfo(T_TName pTName,
                                              String pProjectID,
                                              boolean bJobInfo,
                                              boolean bAttri,
                                              AppContext context)
        throws Exception
    {
        ProjectDB db = new ProjectDB();
        Project p = new Project();
        
        if(bJobInfo)
        {
            //fetch project
            if(!db.load(context,pProjectID,p))
            {
                throw new WFEngineNodeExecutionException("PROJECT_NOT_FOUND");
            }            
            //fetch customer info
            String custID = p.getCustomerID();
            Company c = null;
            // An empty customer ID leaves c null, so the company keys become empty strings. A
            // non-empty ID that fails to load throws CUST_NOT_FOUND.
            if(!custID.equals(""))
            {
                CompanyDB cdb = new CompanyDB();
                c = new Company();
                if(!cdb.load(context,custID,c))
                {
                    throw new WFEngineNodeExecutionException("CUST_NOT_FOUND");
                }
            }
            
        
            //fetch location info
            String locID = p.getLocationID();
            Location loc = new Location();
            // An empty location ID passes a new Location that was never loaded, not null, so
            // comploc gets that object's name.
            if(!locID.equals(""))
            {
                LocationDB ldb = new LocationDB();
                if(!ldb.load(context,locID,loc))
                {
                    throw new WFEngineNodeExecutionException("LOCATION_NOT_FOUND");
                }
            }
            fillBagWithProjectInfo(pTName,p,c,loc);
        }
        
        if(bAttri)
        {
            ProjectAttributeMgrDB d = new ProjectAttributeMgrDB();
            // When bJobInfo is false the project is not loaded yet. Loading it here supplies the
            // category ID that the attribute query needs.
            if (!p.isLoaded()) {
                db.load(context,pProjectID,p);
            }
            
            //fetch attributes!
            Vector<ProjectAttribute> attributes =
                d.loadAttributesByCategory(context, pProjectID, p.getCategoryID());
            if(attributes != null)
            {
                for(int i=0; i<attributes.size(); i++)
                {
                    ProjectAttribute attribute = attributes.get(i);
                    String objID = sAttriPrefix+attribute.getAttributeID();
                    // Unlike the document fill, this defines every key each time and also writes
                    // empty values.
                    pTName.Define(objID,T_TName.sName,T_TName.sTable);
                    String value = attribute.getValueAsString(true);
                    try {
                        pTName.SetValue(objID, value);
                    } catch (T_ENoSuchKeyException e) {
                        sLogger.log(Level.SEVERE, e.getMessage(), e);
                    } catch (T_EIncompatibleTypeException e) {
                        sLogger.log(Level.SEVERE, e.getMessage(), e);
                    }

                }
            }
        }
    }

    /**
     * Writes the project due date as text formatted for the user's language under "projduedate"
     * and "tname.projectduedate". It then writes formatted text for each project attribute whose
     * unit type matches the fixed ID below, replacing the millisecond values the plain fill
     * stored.
     */
    public static void fillBagWithHumanReadableProjectDateInfo(T_TName tn, Project project, String userLanguage, AppContext ctx) throws Exception {
        tn.Define("projduedate", T_TName.sName, T_TName.sTable);
        tn.SetValue("projduedate", NotificationXMLUtil.getFormattedDateAndTime(project.getDueDate(), EmailLanguageMgr.getInstance(), userLanguage));
        tn.Define("tname.projectduedate", T_TName.sName, T_TName.sTable);
        tn.SetValue("tname.projectduedate", NotificationXMLUtil.getFormattedDateAndTime(project.getDueDate(), EmailLanguageMgr.getInstance(), userLanguage));
        ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
        Vector<ProjectAttribute> projAttrs = projectAttributeMgrDB.loadAttributesByCategory(ctx, project.getObjectID(), project.getCategoryID());
        if(projAttrs != null)
        {
            for(ProjectAttribute projAttr : projAttrs)
            {
                Attribute attribute = projAttr.getAttribute();
                // Only attributes with this exact unit type ID have their stored value treated as
                // a millisecond timestamp.
                if (projAttr.getAttribute().getUnitTypeID().equals("00001_0000000020")) {
                    String objID = sAttriPrefix + attribute.getObjectID();
                     try {
                         String value = projAttr.getValueAsString();
                         // A value that StringUtils.checkForValue rejects is skipped, so the key
                         // keeps whatever it held before.
                         if (StringUtils.checkForValue(value)) {
                             // The stored text must be a whole number of milliseconds. Example:
                             // "12abc" throws NumberFormatException, which is logged, and that key
                             // is left untouched.
                             long timestamp = Long.parseLong(value);
                             tn.Define(objID, T_TName.sName, T_TName.sTable);
                             tn.SetValue(objID, NotificationXMLUtil.getFormattedDateAndTime(new Timestamp(timestamp),
                                     EmailLanguageMgr.getInstance(), userLanguage));
                         }
                     } catch (NumberFormatException ex) {
                         sLogger.log(Level.SEVERE, ex.getMessage(), ex);
                     }
                }
            }
        }
    }

    /**
     * Loads the document version by ID and writes formatted timestamps for its attributes that
     * match the fixed unit type, under "docatt." keys. A malformed ID, a version that does not
     * load, or a failed definition lookup leaves the bag unchanged.
     */
    public static void fillBagWithHumanReadableDocumentDateInfo(T_TName tn, String docVersionID, String userLanguage, AppContext ctx) throws Exception {
        AttributeDB attributeDB = new AttributeDB();
        DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
        DocVersionDB docVersionDB = new DocVersionDB();
        DocVersion docVersion = new DocVersion();
        if (IdGenerator.isIDFormat(docVersionID) && docVersionDB.load(ctx, docVersionID, docVersion)) {
            Vector<DocVerAttrValue> docVersionAttributes = docVerAttrMgrDB.loadAttributesByCategory(ctx, docVersion.getDocumentID(),
                    docVersion.getObjectID(), docVersion.getAttributeCategoryID());
            if(docVersionAttributes != null) {
                // Collects distinct attribute IDs so that one loadByIds call fetches all the
                // definitions. Document values carry only the ID, and the unit type lives in the
                // definition.
                Set<String> attributeIDs = new HashSet<String>();
                for (DocVerAttrValue docVerAttrValue : docVersionAttributes) {
                    attributeIDs.add(docVerAttrValue.getAttributeID());
                }
                Map<String, Attribute> attributes = new HashMap<String, Attribute>();
                if (attributeDB.loadByIds(ctx, attributeIDs, attributes)) {
                    for (DocVerAttrValue docVerAttrValue : docVersionAttributes) {
                        Attribute attribute = attributes.get(docVerAttrValue.getAttributeID());
                        if (attribute != null) {
                            if (attribute.getUnitTypeID().equals("00001_0000000020")) {
                                String objID = sDocAttriPrefix + attribute.getObjectID();
                                try {
                                    String value = docVerAttrValue.getValueAsString();
                                    if (StringUtils.checkForValue(value)) {
                                        long timestamp = Long.parseLong(value);
                                        tn.Define(objID, T_TName.sName, T_TName.sTable);
                                        tn.SetValue(objID, NotificationXMLUtil.getFormattedDateAndTime(new Timestamp(timestamp),
                                                EmailLanguageMgr.getInstance(), userLanguage));
                                    }
                                } catch (NumberFormatException ex) {
                                    sLogger.log(Level.SEVERE, ex.getMessage(), ex);
                                }
                            }
                        } else {
                            // A value whose definition is missing is logged and skipped, and the
                            // other values are still processed.
                            sLogger.log(Level.WARNING, "Attribute with id " + docVerAttrValue.getAttributeID() + " not found.");
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the current time, the task due date and the task start date as text formatted for the
     * user's language. It then writes formatted "spec." values for specifications of the fixed
     * unit type. Unlike fillBagWithTaskInfo, only stored values are used and no placeholders are
     * created.
     */
    public static void fillBagWithHumanReadableTaskDateInfo(T_TName tn, ProjectWcTask task, String userLanguage, AppContext ctx) throws Exception {
        tn.Define("now", T_TName.sName, T_TName.sTable);
        tn.SetValue("now", NotificationXMLUtil.getFormattedDateAndTime(new Timestamp(System.currentTimeMillis()), EmailLanguageMgr.getInstance(), userLanguage));
        tn.Define("tname.taskduedate", T_TName.sName, T_TName.sTable);
        tn.SetValue("tname.taskduedate", NotificationXMLUtil.getFormattedDateAndTime(task.getDueDate(), EmailLanguageMgr.getInstance(), userLanguage));
        tn.Define("tname.taskstartdate", T_TName.sName, T_TName.sTable);
        tn.SetValue("tname.taskstartdate", NotificationXMLUtil.getFormattedDateAndTime(task.getStartedDate(), EmailLanguageMgr.getInstance(), userLanguage));

        ProjectWcTaskSpecificationMgrDB projectWcTaskSpecificationMgrDB = new ProjectWcTaskSpecificationMgrDB();
        Vector<AttributeValueView> specifications = projectWcTaskSpecificationMgrDB.loadAttributesViewByTask(ctx, task.getProjectID(),
                task.getObjectID(), task.getTaskTypeID(), null);
        if(specifications != null)
        {
            for(AttributeValueView attributeValueView : specifications)
            {
                Attribute attribute = attributeValueView.getAttribute();
                if (attributeValueView.getAttribute().getUnitTypeID().equals("00001_0000000020")) {
                    String objID = sSpecPrefix + attribute.getObjectID();
                     try {
                         String value = attributeValueView.getValue().getValueAsString();
                         if (StringUtils.checkForValue(value)) {
                             long timestamp = Long.parseLong(value);
                             tn.Define(objID, T_TName.sName, T_TName.sTable);
                             tn.SetValue(objID, NotificationXMLUtil.getFormattedDateAndTime(new Timestamp(timestamp),
                                    EmailLanguageMgr.getInstance(), userLanguage));
                         }
                     } catch (NumberFormatException ex) {
                         sLogger.log(Level.SEVERE, ex.getMessage(), ex);
                     }
                }
            }
        }
    }

    //Fill TNAME with project info
    public static void fillBagWithProjectInfo(T_TName pTName,
                                              Project p,
                                              Company c,
                                              Location loc)
    {
        // One try block covers all the project keys. If one SetValue fails, the keys after it and
        // the customer fill call are skipped. The failure is only logged, so the caller never sees
        // it.
        try {
            pTName.Define("projname",T_TName.sName,T_TName.sTable);    
            pTName.SetValue("projname",p.getName());
            
            pTName.Define("projdescr",T_TName.sName,T_TName.sTable);
            pTName.SetValue("projdescr",p.getDescription());
            
            pTName.Define("projid",T_TName.sName,T_TName.sTable);
            pTName.SetValue("projid",p.getObjectID());

            pTName.Define("projduedate",T_TName.sName,T_TName.sTable);
            // The due date is stored as raw epoch milliseconds in text form.
            // fillBagWithHumanReadableProjectDateInfo replaces it with formatted text.
            pTName.SetValue("projduedate",""+p.getDueDate().getTime());

            pTName.Define("projmanagerid",T_TName.sName,T_TName.sTable);
            pTName.SetValue("projmanagerid", p.getManagerID());

            pTName.Define("projsalesmgrid",T_TName.sName,T_TName.sTable);
            pTName.SetValue("projsalesmgrid", p.getSalespersonID());

            fillBagWithCustomerInfo(pTName, c, loc);
        } catch (T_ENoSuchKeyException ex) {
            sLogger.log(Level.SEVERE, ex.getMessage(), ex);
        } catch (T_EIncompatibleTypeException ex) {
            sLogger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    //Fill TNAME with customer and location info
    public static void fillBagWithCustomerInfo(T_TName pTName,
                                               Company c,
                                               Location loc)
    {
        // A null company or location gives empty strings, so the four keys are always defined
        // unless Define or SetValue fails.
        try {
            pTName.Define("compname",T_TName.sName,T_TName.sTable);    
            // Combines the two company names. Example: legal name "L" and short name "S" give "L
            // (S)".
            pTName.SetValue("compname", 
                           c != null  ? c.getLegalName()+" ("+c.getName()+")" : "");
            
            pTName.Define("compLegalName",T_TName.sName,T_TName.sTable);    
            pTName.SetValue("compLegalName", c != null ? c.getLegalName() : "");
            
            pTName.Define("compShortName",T_TName.sName,T_TName.sTable);
            pTName.SetValue("compShortName", c != null ? c.getName() : "");
            
            pTName.Define("comploc",T_TName.sName,T_TName.sTable);    
            pTName.SetValue("comploc", loc != null ? loc.getName() : "");
        } catch (T_ENoSuchKeyException ex) {
            sLogger.log(Level.SEVERE, ex.getMessage(), ex);
        } catch (T_EIncompatibleTypeException ex) {
            sLogger.log(Level.SEVERE, ex.getMessage(), ex);
        }        
    }
    
    public static Vector<CustomProjectStatus> getProjectStatusses(AppContext ctx) throws Exception {
        ProjectStatusesDB db = new ProjectStatusesDB();
        return db.getAllCustomProjectStatuses(ctx);
    }
    
    /**
     * The loader fills a new vector and receives null as its third argument. The result is never
     * null.
     */
    public static Vector<WcStatus> getTaskStatuses(AppContext ctx) throws Exception
    {
        Vector<WcStatus> list = new Vector<WcStatus>();
        WcStatusMgrDB mgrDB = new WcStatusMgrDB();
        mgrDB.loadStatusList(ctx, list, null);
        
        return list;
    }
	
	/**
	 * Returns a newly filled vector on each call, so callers cannot share or change any cached
	 * list through it.
	 */
	public static Vector<PushThroughconfig> getWorkflowConnections(AppContext ctx) throws Exception {
		Vector<PushThroughconfig> retval = new Vector<PushThroughconfig>();
		PushThroughconfigDB db = new PushThroughconfigDB();
		db.loadList(ctx, retval, true);
		return retval;
	}

	public static Vector<DAMConnection> getDAMConnections(AppContext ctx) throws Exception {
		Vector<DAMConnection> retval = new Vector<DAMConnection>();
		new DAMConnectionDB().loadList(ctx, retval);
		return retval;
	}

}
