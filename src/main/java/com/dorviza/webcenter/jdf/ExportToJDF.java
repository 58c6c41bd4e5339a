/*
 * Builds JDF job tickets and JMF messages for WebCenter projects and sends them to the destination
 * of a workflow connection. exportProjectToJDF gathers project fields, attributes and selected
 * documents into a ticket. It then either writes the ticket as a .jdf file into a folder
 * destination or submits it over HTTP. launchWorkflow builds a task ticket with an optional
 * delivery node and returns the queue entry ID from the server's reply; abortQueueEntry and
 * getQueueEntryStatus later act on that entry through a JMF document prepared by getJDFDoc. Shared
 * static state lets a caller hold back exports: StartJoiningProjectExports must come first, and
 * the matching FlushProjectExports then sends at most one export for the project.
 */
package com.dorviza.webcenter.jdf;

import com.dorviza.jdf.jmf.sender.JMFSender;
import com.dorviza.jdf.jmf.sender.JMFSenderConnectionConfigurator;
import com.dorviza.jm.core.JM_TUtl;
import com.dorviza.jm.documents.JM_TBackStageJob;
import com.dorviza.jm.nodes.JM_TBSTaskNode;
import com.dorviza.jm.nodes.JM_TDigitalDelivery;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.hacks.ResolverHack;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.migration.export.ExportUtils;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflowDB;
import com.dorviza.webcenter.security.SecureJDFParser;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.PushThroughconfigDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.SmartNameResolver;
import com.dorviza.webcenter.util.VersionUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cip4.jdflib.auto.JDFAutoDeviceFilter;
import org.cip4.jdflib.auto.JDFAutoNotification;
import org.cip4.jdflib.auto.JDFAutoQueueEntry;
import org.cip4.jdflib.core.JDFAudit;
import org.cip4.jdflib.core.JDFComment;
import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.core.JDFElement;
import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.VElement;
import org.cip4.jdflib.jmf.JDFDeviceInfo;
import org.cip4.jdflib.jmf.JDFJMF;
import org.cip4.jdflib.jmf.JDFMessage;
import org.cip4.jdflib.jmf.JDFQueue;
import org.cip4.jdflib.jmf.JDFQueueEntry;
import org.cip4.jdflib.jmf.JDFQueueEntryDef;
import org.cip4.jdflib.jmf.JDFQueueFilter;
import org.cip4.jdflib.jmf.JDFResponse;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.pool.JDFAuditPool;
import org.cip4.jdflib.resource.JDFDevice;
import org.cip4.jdflib.resource.JDFNotification;
import org.cip4.jdflib.resource.JDFResource;
import org.cip4.jdflib.resource.process.JDFRunList;
import org.xml.sax.SAXException;

/**
 * The class ExportToJDF is used to create a JDF message (job) for certain
 * events (project CRUD or lifecycle..) and sends this ticket to a given JDF
 * server URL (where published jdf-files should be put). <br>
 */
public class ExportToJDF {

	/**
	 * Servlet name that exportProjectToJDF appends to the WebCenter host URL to form the default
	 * return URL for JMF replies.
	 */
	public final static String JMFServlet = "JMFServlet.wcr";
	/**
	 * Author, version and agent strings written into every ticket and into the authentication
	 * element; wcAgent is also the SenderID of every JMF query built here.
	 */
	public final static String wcAuthor = "WebCenter";
	public final static String wcVersion = VersionUtils.webcenterVersionMajor;
	public final static String wcAgent = "WebCenter JDF Producer";

	private static final Logger log = LogMgr.getLogger(ExportToJDF.class);
	
	/**
	 * Cached value of the profile key WC_JDF_SPLIT_PER_EVENT, shared by all callers and filled
	 * lazily by getSplitJDFPerEvent; null means it has not been loaded yet or the last load
	 * failed.
	 */
	private static String SPLIT_JDF_PER_EVENT = null; 

	/**
	 * Projects whose exports are joined: the export is postponed until the flush.
	 * The value tells whether an export was requested in the meantime.
	 */
	private static Hashtable<String, Boolean> joinedProjectExport = new Hashtable<>();
	
	/**
	 * Registers the project with false, so that exports requested before the flush only set the
	 * flag. An existing entry is left alone, so a repeated start call does not reset a pending
	 * true.
	 */
	public static void StartJoiningProjectExports(AppContext ctx, String projectID) {
		if (!joinedProjectExport.containsKey(projectID))
			joinedProjectExport.put(projectID, false);
	}

	/**
	 * Flush with a fixed event ID and a creation detail text; it does nothing unless joining was
	 * started for the project.
	 */
	public static void FlushProjectExportsAfterProjectCreation(AppContext ctx, String projectID) throws Exception {
		FlushProjectExports(ctx, projectID, "00001_0000000001", "Sync after project creation");
	}
	
	public static void FlushProjectExports(AppContext ctx, String projectID, String eventId, String eventDetails) throws Exception {
		// The entry is removed before exporting, because exportProjectToJDF would otherwise find
		// the key, only set the flag again and send nothing. Unregistered projects are ignored.
		if (joinedProjectExport.containsKey(projectID)) {
			Boolean needsToBeSynced = joinedProjectExport.get(projectID);
			joinedProjectExport.remove(projectID);
			
			// False means no export was requested while joining, so nothing is sent; if the
			// project cannot be loaded, nothing is sent either.
			if (needsToBeSynced) {
				ProjectDB projectDB = new ProjectDB();
				Project project = new Project();
				// A null workflow makes the export load it, a null filter exports all category
				// attributes, and errors are logged rather than thrown.
				if (projectDB.load(ctx, projectID, project))
					exportProjectToJDF(ctx, project, null, null, eventId, eventDetails, null, null, false);
			}					
		}
	}

	/**
	 * Creates a JDF ticket of the project settings (attributes, name,
	 * description, due date and so on) and the documents to export for the
	 * event. If the destination of the workflow connection is not an http
	 * address, the ticket is written as a file into that folder; otherwise it
	 * is submitted to the JMF service.
	 *
	 * @param projectWorkflow
	 *            if null, the workflow of the project is loaded
	 * @param projectAttributeIDFilter
	 *            if != null, only these attributes are added as parameters
	 * @param returnURL
	 *            if null, the JMF servlet of this WebCenter is used
	 * @param throwOnError
	 *            rethrow exceptions instead of logging them
	 * @return true if the ticket was submitted or the export was postponed
	 * @throws Exception 
	 */
	public static boolean exportProjectToJDF(AppContext ctx, Project project, ProjectWorkflow projectWorkflow, String docVersionID, String eventId, String eventDetails,
			Collection<String> projectAttributeIDFilter, URL returnURL, boolean throwOnError) throws Exception {
		try {
			String projectID = project.getObjectID();
			// While joining is active, the request is only recorded and reported as success; the
			// ticket is built later by FlushProjectExports.
			if (joinedProjectExport.containsKey(projectID)) {
				joinedProjectExport.put(projectID, true);
				return true;
			}
			
			// Without a given workflow, the project's own workflow is loaded; a project with none
			// exports nothing and returns false.
			if (projectWorkflow == null) {
				ProjectWorkflowDB projectWorkflowDB = new ProjectWorkflowDB();
				projectWorkflow = projectWorkflowDB.loadByProjectID(ctx, projectID, true);
				if (projectWorkflow == null)
					return false;
			}
				
			String connectionID = projectWorkflow.getWorkflowID();

			// loading connection
			PushThroughconfigDB pushThroughconfigDB = new PushThroughconfigDB();
			PushThroughconfig pushThroughconfig = new PushThroughconfig();
			// The connection is looked up by the workflow's ID; an object ID that is not in ID
			// format, or an inactive connection, ends the export with false.
			pushThroughconfigDB.load(ctx, connectionID, pushThroughconfig);
			if (pushThroughconfig == null || !IdGenerator.isIDFormat(pushThroughconfig.getObjectID()) || pushThroughconfig.isActive() == false) {
				return false;
			}

			// The destination is either a folder path or an http(s) URL; the check near the end
			// picks the delivery branch from it.
			String jmfServiceURL = pushThroughconfig.getDestinationUNC();

			// create Message
			JM_TBackStageJob jdfTicket = new JM_TBackStageJob(wcAuthor, wcVersion, wcAgent);
			jdfTicket.setDescriptiveName(project.getName());
			jdfTicket.setProjectID(project.getObjectID());
			jdfTicket.setDescription(project.getDescription());

			JDFNode jdfnode = jdfTicket.getJDFRoot();
			// The event name and ID go onto the root node as custom attributes, with the details
			// only when given.
			jdfnode.setAttribute("eg:WebCenterEvent", WcEvent.getEventName(eventId));
			jdfnode.setAttribute("eg:WebCenterID", eventId);
			if (eventDetails != null) {
				jdfnode.setAttribute("eg:WebCenterDetails", eventDetails);
			}
			// dueDate
			Timestamp ts = project.getDueDate();
			// Due dates at or below one day after the epoch (86,400,000 ms) count as unset; for
			// example, a stored timestamp of 0 leaves the ticket without a due date.
			if ((ts != null) && (ts.getTime() > (24*60*60*1000))) {
				Date date = new Date();
				date.setTime(ts.getTime());
				jdfTicket.setDueDate(date);
			}

			// CSR has pm's name and email
			String managerID = project.getManagerID();
			// For a group manager, the group name goes in the last-name slot with empty first name
			// and email; otherwise the user's name and email are used.
			if (project.isGroupPM()) {
				jdfTicket.setCSR(managerID, "", getGroupName(ctx, managerID), "Product Manager Group", "");
			} else {
				User pmUser = getUser(ctx, managerID);
				jdfTicket.setCSR(managerID, pmUser.getFirstName(), pmUser.getLastName(), "Product Manager", pmUser.getEmail());
			}
			// Cat1 has category name
			String catID = project.getCategoryID();
			jdfTicket.setCat1(getAttCategoryName(ctx, catID));

			// Project Attributes
			Properties attributeValues = new Properties();
			
			//set the general WC smartname attribs
			attributeValues.setProperty("project name", project.getName());
			// The left value is the display name and the right value the customer ID; both are
			// empty strings when the company cannot be loaded.
			Pair<String, String> customerInfo = getCustomerNameAndID(ctx, project.getCustomerID(), project.getLocationID(), projectWorkflow.isSplitCompanyLocationID());
			String customerName = customerInfo.getLeft();
			attributeValues.setProperty("customer name", customerName);
			attributeValues.setProperty("project id", project.getObjectID());
			
			//set the WC attribs and the custom project attribs
			Collection<String> processedAttIDs = new HashSet<>();
			ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
			
			//category level
			Vector<ProjectAttribute> projAttrs = projectAttributeMgrDB.loadAttributesByCategory(ctx, project.getObjectID(), project.getCategoryID());
			if (projAttrs != null ) {
				for (int i = 0; i < projAttrs.size(); i++) {
					ProjectAttribute attValue = projAttrs.elementAt(i);
					String typeID = attValue.getAttribute().getUnitTypeID();
					String value = attValue.getValueAsString(true);
					// For attributes of this unit type, the stored value is read as epoch
					// milliseconds and reformatted in the default time zone, e.g. "0" becomes
					// something like "Jan 01, 1970 00:00" in UTC.
					if (typeID.equalsIgnoreCase("00001_0000000020") && value != null && value.length() > 0) {
						Date date = new Date(new Long(value).longValue());
						DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy HH:mm");
						value = formatter.format(date);
					}
			
					String key = attValue.getAttribute().getName();
					if (key != null && value != null && key.length() > 0) {
						// The filter only limits which attributes become ticket parameters; every
						// named attribute with a value still feeds smart-name resolution.
						if ( projectAttributeIDFilter == null
								|| projectAttributeIDFilter.contains(attValue.getAttribute().getObjectID())) {
							jdfTicket.addParameter(key, value);
						}
						// also put it in the hashmap used for smartname resolving (don't override project/customer or project id tags!)
						if (!key.equalsIgnoreCase("project name") && !key.equalsIgnoreCase("customer name") && !key.equalsIgnoreCase("project id")) {
							attributeValues.setProperty(key.toLowerCase(), value);
						}
					}
					// The ID is recorded even when the key or value was empty, so such an
					// attribute is skipped by the project-level loop as well.
					processedAttIDs.add(attValue.getAttribute().getObjectID());

				}
			}
			
			//project level that isnt linked to a category
			Attribute attribute = new Attribute();
			Vector<ProjectAttribute> projectAtts = new Vector<>();
			projectAttributeMgrDB.loadAttributes(ctx, project.getObjectID(), projectAtts);
			if (projectAtts != null) {
				for (int i = 0; i < projectAtts.size(); i++) {
					ProjectAttribute attValue = projectAtts.elementAt(i);
					// Project-level attributes only go into the resolution table and never become
					// ticket parameters.
					if (!processedAttIDs.contains(attValue.getAttributeID())) {// don't reexport actual category-level attributes !!
						attribute = AttributeDB.getAttribute(attValue.getAttributeID());
						String typeID = attribute.getUnitTypeID();
						String value = attValue.getValueAsString(true);
						if (typeID.equalsIgnoreCase("00001_0000000020") && value != null && value.length() > 0) {
							Date date = new Date(new Long(value).longValue());
							DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy HH:mm");
							value = formatter.format(date);
						}
						
						String key = attribute.getName();

						if (key != null && value != null && key.length() > 0) {
							attributeValues.setProperty(key.toLowerCase(), value);											
						}
						
					}
				}		
			}

			// All done, now compare with template name / refid if available
			if (projectWorkflow.getTemplate() != null && projectWorkflow.getTemplate().length() > 0) {
				// A template that resolves to a non-empty string becomes the RelatedJobID, made
				// valid for JDF; otherwise none is set.
				String template = SmartNameResolver.ResolveSmartName(projectWorkflow.getTemplate(), attributeValues);
				if (template != null && template.length() > 0) {
					jdfnode.setRelatedJobID(JM_TUtl.getValidJDFString(template));
				}
			}

			String suborderID = "";
			if (projectWorkflow.getSubOrderID() != null && projectWorkflow.getSubOrderID().length() > 0) {
				suborderID = SmartNameResolver.ResolveSmartName(projectWorkflow.getSubOrderID(), attributeValues);
			}
			// The suborder ID has invalid file-name characters replaced; an unset or unresolved
			// pattern gives an empty JobPartID.
			if (suborderID != null && suborderID.length() > 0)
				jdfTicket.setSubOrderID(FileUtils.replaceInvalidCharacters(suborderID));
			else
				jdfTicket.setSubOrderID("");

			//by default the orderID will be the project name; then check refid; if refid isnt set then use project name.
			//so you orderID will always be something, and if you set a refid and the template cant be resolved you get the default
			String orderID = project.getName();
			if (projectWorkflow.getOrderID() != null && projectWorkflow.getOrderID().length() > 0) {
				String resolvedOrderID = SmartNameResolver.ResolveSmartName(projectWorkflow.getOrderID(), attributeValues);
				if (resolvedOrderID != null && resolvedOrderID.length() > 0) {
					orderID = resolvedOrderID;
				}				
			}			
			// The clipped order ID is used for the JobID and reused for the customer element and
			// the authentication code, so all three carry the same value.
			orderID = getClippedOrderID(orderID);
			setOrderID(jdfTicket.getJDFRoot(), orderID);

			// Customer has customer name and id
			if (project.getCustomerID() != null) {
				jdfTicket.addCustomer(customerInfo.getRight(), customerName, "", orderID);
			}
			// Set authentication code
			String secCode = CalcMessageAuthenticationCode(orderID, project.getObjectID());
			jdfTicket.addWebCenterMAC(wcAuthor, wcVersion, wcAgent, secCode);

			/** Append Files **/
			ProjectWcTaskMgrDB projectWcTaskMgrDB = new ProjectWcTaskMgrDB();
			Vector<ProjectWcTaskView> resultTaskViewList = new Vector<>();
			projectWcTaskMgrDB.loadProjectWcTasks(ctx, project.getObjectID(), resultTaskViewList, null);
			// The documents to attach are chosen by ExportUtils from the connection, workflow,
			// event and document version; a null list attaches no files.
			Vector<ProjectDoc> docList = ExportUtils.getDocumentListToArchive(ctx, pushThroughconfig, projectWorkflow, eventId, docVersionID);
			if (docList != null) {
				for (ProjectDoc projectDoc : docList) {
					DocumentDB documentDB = new DocumentDB();
					Document document = new Document();
					documentDB.load(ctx, projectDoc.getDocumentID(), document);

					DocVersionDB docVersionDB = new DocVersionDB();
					DocVersion docVersionToBeExported = new DocVersion();
					docVersionDB.load(ctx, projectDoc.getVersionID(), docVersionToBeExported);

					String folderID = projectDoc.getFolderID();
					String folderName = "";
					// A folder name is looked up only for a folder ID in ID format; otherwise the
					// file is added with an empty folder name.
					if (IdGenerator.isIDFormat(folderID)) {
						FolderDB folderDB = new FolderDB();
						Folder folder = new Folder();
						folderDB.load(ctx, folderID, folder);
						folderName = folder.getName();
                    }
					
					jdfTicket.addUploadFile(ctx.fileAPI().getDocVersionFile(docVersionToBeExported), document.getName(), folderName);					
				}
			}
			
			// With an empty destination, the fully built ticket is dropped and the method returns
			// false.
			if (!StringUtils.checkForValue(jmfServiceURL))
				return false;

			// The scheme test ignores case; any other destination, such as a UNC or local path, is
			// treated as a folder. This branch falls through to the final return, so a written
			// file yields false; only the HTTP branch returns true.
			if (!jmfServiceURL.toLowerCase().startsWith("http:") && !jmfServiceURL.toLowerCase().startsWith("https:")) {

				// The JDF ticket is written as a file into the destination folder

				File jdfFile = null;
				// An existing file with the same name is deleted first. When deletion fails, the
				// loop sleeps 10 ms and retries, up to 1000 attempts (about 10 seconds of
				// sleeping). After the last attempt, the write is still tried.
				int nrAttempts = 0;
				boolean wait;
				boolean interupted = false;
				do {
					nrAttempts += 1;
					wait = false;
					// The file name is "wcdocument_<versionID>" when a version ID is given, else
					// "wcproject_<projectID>", plus "_<eventId>" when splitting is on. For
					// example, project P with event E and splitting on gives "wcproject_P_E.jdf";
					// without splitting, each export replaces the last one.
					String docName = IdGenerator.isIDFormat(docVersionID) ? "wcdocument_" + docVersionID : "wcproject_" + project.getObjectID();
					String splitByEvent = getSplitJDFPerEvent(ctx) ? ("_" + eventId) : "";					
					jdfFile = new File(jmfServiceURL, docName + splitByEvent + ".jdf");
					if (jdfFile.exists()) {
						try {
							if (!jdfFile.delete()) {
								throw new IOException(jdfFile.getPath());
							}
						} catch (Exception e) {
							log.logp(Level.SEVERE, "ExportToJDF", "exportProjectToJDF - cannot delete original ticket (nr attempts = " + nrAttempts + ")", e.getMessage());
							wait = true;
							try {
								Thread.sleep(10);
							} catch (InterruptedException ex) {
								interupted = true;
								log.logp(Level.SEVERE, "ExportToJDF", "exportProjectToJDF - sleep interrupted", ex.getMessage());
							}

						}
					}
				} while (wait && nrAttempts < 1000);
				// An interrupt does not stop the retry loop, so the thread's interrupt flag is
				// restored afterwards for callers to see.
				if (interupted) {
					Thread.currentThread().interrupt();
				}
				if (jdfFile != null) {
					jdfTicket.writeJDFFile(jdfFile);
				}

			} else {
				// Message is sent directly to the server, and
				// return message files are found at WebCenter

				ProfileDefaultDB pdb = new ProfileDefaultDB();
				// The internal host URL is preferred; when it is missing or empty, the public
				// WC_HOST_URL is used.
				String weburl = pdb.loadKey(ctx, "WC_HOST_URL_INTERNAL");  
				if ((weburl == null) || weburl.equals("")) 
					weburl = pdb.loadKey(ctx, "WC_HOST_URL");
				
				if (returnURL == null) {
					returnURL = new URL(weburl + "/" + JMFServlet);

				}
	            if (log.isLoggable(Level.FINE))
	            	log.log(Level.FINE, jdfTicket.jdf2String());

	            // A tunnel URL is resolved to its real address; when the destination resolves to a
	            // tunnel, the submission is told to include the files in the JDF.
	            URL jmfService = resolveTunnels(jmfServiceURL);
 		        boolean includeFilesInJDF = isThroughTunnel(jmfServiceURL);
				JDFDoc result = jdfTicket.submitToBackStage(jmfService, returnURL, includeFilesInJDF);
                // The reply is only logged, not inspected, so any completed submission returns
                // true.
                log.log(Level.INFO, result.toString());
                return true;
			}

		} catch (Exception ex) {
			// Any failure, including a failed ticket build or submission, is rethrown only on
			// request; otherwise it is logged and false is returned.
			if (throwOnError)
				throw ex;
			log.log(Level.SEVERE, "Export Project to JDF failed", ex);
		}
		return false;
	}


	/**
	 * Builds the display name "LegalName (LocationName)" and the customer ID. The location counts
	 * only when it is found among the company's locations. With splitting, the ID gets "
	 * (<locationID>)". When clipping applies, the first six characters of the location ID are
	 * dropped, e.g. "LOC123456789" becomes "456789", giving "C1 (456789)" for company C1.
	 */
	private static Pair<String, String> getCustomerNameAndID(AppContext ctx, String companyID, String locationID, boolean splitCompanyLocation)
			throws SQLException, Exception {
		CompanyDB db = new CompanyDB();
		Company comp = new Company();
		Location location = new Location();
		List<Location> locations = new ArrayList<>();

        if (companyID != null && companyID.length() > 0)
			db.load(ctx, companyID, comp);
		
		if (locationID != null && locationID.length() > 0) {
			db.loadLocations(ctx, companyID, locations);
			Optional<Location> locOptional = locations.stream()
			.filter(l -> Objects.equals(l.getObjectID(), locationID))
			.findFirst();
			if (locOptional.isPresent()) {
				location = locOptional.get();
			}			
			
		}
		
		String company = "";
		String id = ""; 
		
		ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
		String clipLocationFlag = profileDefaultDB.loadKey(ctx, "WC_JDF_CLIP_LOCATION");
		// Clipping needs more than one location and a WC_JDF_CLIP_LOCATION value other than "0"; a
		// missing key therefore enables clipping.
		boolean clipLocation = (locations.size() > 1) && !Objects.equals(clipLocationFlag, "0");
		
		// If the company did not load, both name and ID stay empty, even when a location was
		// found.
		if (comp.isLoaded()) {
			company = company + comp.getLegalName();
			id = companyID;
			if (location.isLoaded()) {
				company = company + " (" + location.getName()+ ")";
				if (splitCompanyLocation) {
					if (clipLocation) {
						id = id + " (" + location.getObjectID().substring(6) + ")";
					} else {
						id = id + " (" + location.getObjectID() + ")";
					}
				}
			}
		}
		
		return new Pair<String, String>(company, id);
	}

	/**
	 * Returns the name of the category loaded into a fresh object; used for the ticket's Cat1
	 * field.
	 */
	private static String getAttCategoryName(AppContext ctx, String objectID) throws SQLException, Exception {
		CategoryDB db = new CategoryDB();
		Category category = new Category();

		db.load(ctx, objectID, category);

		return category.getName();
	}

	/**
	 * Returns the name of the group loaded into a fresh object; used when the project manager is a
	 * group.
	 */
	private static String getGroupName(AppContext ctx, String groupID) throws SQLException, Exception {
		GroupDB groupDB = new GroupDB();
		Group group = new Group();

		groupDB.load(ctx, groupID, group);

		return group.getName();
	}

	/**
	 * Returns the user loaded into a fresh object, from which the CSR name and email are read.
	 */
	private static User getUser(AppContext ctx, String userID) throws SQLException, Exception {
		UserDB userDB = new UserDB();
		User user = new User();

		userDB.load(ctx, userID, user);

		return user;
	}

	// MD5 checksum over job and project ID, written into the ticket as WebCenter MAC
	private static String CalcMessageAuthenticationCode(/* jobticket */String jobId, String projId) {
		// Returned unchanged, as a single space, if anything in the digest fails.
		String retval = " ";

		DigestOutputStream dio = null;
		OutputStreamWriter dao = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
			dio = new DigestOutputStream(bout, md);
			// Digesting is off while the writer is created and on only while the text is written,
			// so only the written characters reach the digest.
			dio.on(false);
			dao = new OutputStreamWriter(dio, "UTF-8");
			dio.on(true);

			// The digest input is jobId, projId, the fixed text, projId and jobId, in that order,
			// encoded as UTF-8; for job "J" and project "P" that is the string "JPAE-WCRPJ".
			dao.write(jobId);
			dao.write(projId);
			dao.write("AE-WCR");
			dao.write(projId);
			dao.write(jobId);
			// The flush pushes the writer's buffered characters into the digest stream before the
			// digest is read; without it, part of the input could be missing.
			dao.flush();

			dio.on(false);

			// MD5 yields 16 bytes, which become a 32-character lower-case hex string.
			byte[] checkSum = md.digest();
			retval = calcHexString(checkSum);

			dao.flush();
			dio.flush();

		} catch (Throwable t) {
			log.logp(Level.INFO, "ExportToJDF", "CalcMessage", t.getMessage());
		}
		return retval;
	}

	/**
	 * Lower-case hex digits, indexed by nibble value 0 to 15.
	 */
	final static byte[] HEX_CHAR_TABLE = { (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6',
			(byte) '7', (byte) '8', (byte) '9', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f' };

	/**
	 * Each byte becomes two characters, high nibble first. The mask turns negative bytes into 0 to
	 * 255, so 0x3C gives "3c" and -1 gives "ff". Returns null if the ASCII conversion fails.
	 */
	private static String calcHexString(byte[] raw) {
		String retval = null;

		byte[] hex = new byte[2 * raw.length];
		int index = 0;

		for (byte b : raw) {
			int v = b & 0xFF;
			hex[index++] = HEX_CHAR_TABLE[v >>> 4];
			hex[index++] = HEX_CHAR_TABLE[v & 0xF];
		}

		try {
			retval = new String(hex, "ASCII");
		} catch (Throwable e) {

		}
		return retval;
	}

	/** analyzeResponse without treating a JDF in status Setup as success. */
	public static void analyzeResponse(Hashtable<String, String> results, byte[] response) throws org.xml.sax.SAXException, java.io.IOException {
		analyzeResponse(results, response, false);
	}

	/**
	 * Get status and possible error message of a JDF or JMF response.
	 *
	 * @param results
	 * @param response
	 * @param allowSetupStatus
	 *            also treat a JDF in status Setup as success
	 * @exception org.xml.sax.SAXException
	 * @exception java.io.IOException
	 */
	public static void analyzeResponse(Hashtable<String, String> results, byte[] response, boolean allowSetupStatus) throws org.xml.sax.SAXException, java.io.IOException {

		// Parses the reply and fills results. For JMF, "type" is set once per message, so the last
		// message's type wins. For JDF, "output" is set to success or fail, and on failure "error"
		// collects notices from the root audit pool and from the nodes returned by getvJDFNode. A
		// document with neither root leaves results untouched.
		try (ByteArrayInputStream input = new ByteArrayInputStream(response)) {
			JDFDoc doc = new SecureJDFParser().parseStream(input);
			if (log.isLoggable(Level.FINE))
				log.log(Level.FINE, JM_TUtl.jdfDoc2String(doc));
			if (doc.getJMFRoot() != null) {
				// JMF Message return
				JDFJMF jmf = doc.getJMFRoot();
				VElement nodesOfJMF = jmf.getMessageVector(null, null);
				for (int i = 0; i < nodesOfJMF.size(); i++) {
					JDFMessage jdfmsg = (JDFMessage) nodesOfJMF.item(i);
					String type = null;
					try {
						type = jdfmsg.getAttribute("Type");
					} catch (Exception ex) {
						type = ""; // Type is missing
					}
					results.put("type", type);
				}
			} else if (doc.getJDFRoot() != null) {
				// JDF Message return
				JDFNode jdf = doc.getJDFRoot();
				// Completed always counts as success; Setup counts only when allowSetupStatus is
				// true.
				if ((jdf.getStatus() == JDFElement.EnumNodeStatus.Completed) || (allowSetupStatus && (jdf.getStatus() == JDFElement.EnumNodeStatus.Setup))) {
					results.put("output", "success");
				} else {
					results.put("output", "fail");

					JDFAuditPool ap = jdf.getAuditPool();
					analyseError(ap, results);

					VElement element = jdf.getvJDFNode(null, null, false);
					for (int i = 0; i < element.size(); i++) {
						JDFNode node = (JDFNode) element.get(i);
						analyseError(node.getAuditPool(), results);
					}
				}
			}
		}
	}

	/**
	 * Appends the first comment of each Fatal, Error or Warning notification to "error". If the
	 * text so far ends with ".", a space is added, otherwise ". ". For example, "Disk full" then
	 * "Timeout." gives "Disk full. Timeout.", and a further "x" gives "Disk full. Timeout. x". A
	 * null pool adds nothing.
	 */
	private static void analyseError(JDFAuditPool auditPool, Hashtable<String, String> results) {
		if (auditPool == null)
			return;

		VElement audits = auditPool.getAudits(JDFAudit.EnumAuditType.Notification, null, null);
		for (int i = 0; i < audits.size(); i++) {
			JDFNotification notif = (JDFNotification) audits.get(i);
			if ((notif.getClassJDF() == JDFAutoNotification.EnumClass.Fatal) || (notif.getClassJDF() == JDFAutoNotification.EnumClass.Warning)
					|| (notif.getClassJDF() == JDFAutoNotification.EnumClass.Error)) {
				JDFComment comment = notif.getComment(0);
				if (comment != null) {
					String error = results.get("error");
					if (error == null) {
						error = "";
					} else if (!error.endsWith(".")) {
						error = error + ". ";
					} else {
						error = error + " ";
					}
					error = error + comment.getText();
					results.put("error", error);
				}
			}
		}
	}

	/**
	 * Add a file of a document version to the digital delivery of a JDF message
	 *
	 *
	 * @param ctx
	 * @param dd
	 * @param docname
	 * @param folder
	 * @param docVersion
	 */
	public static void addFileToTicket(AppContext ctx, JM_TDigitalDelivery dd, String docname, String folder, DocVersion docVersion)throws Exception {
		// Adds the version file's URI together with the display name, folder and version ID to the
		// delivery node.
		dd.addFile(ctx.fileAPI().getDocVersionFile(docVersion).getURI(), docname, folder, docVersion.getObjectID());
	}

	/**
	 * Builds a ProcessGroup ticket with a task node for the given ticket and, when documents are
	 * given, a delivery node whose output feeds the task. Submits it to the connection's HTTP URL
	 * and returns the queue entry ID from the SubmitQueueEntry response. Throws when the
	 * connection is missing or inactive, the URL is not http(s), or the reply has no response, a
	 * non-zero code or no queue entry.
	 */
	public static String launchWorkflow(AppContext ctx, Vector<String> docversionids, String projectid, String orderid, String suborderid,
			String containerfolder, String ticket, String connectionID, URL returnURL, Hashtable<String, String> publicParams, Integer priority,
			String previousVersionSuffix) throws Exception {

		JM_TBackStageJob jdfTicket = new JM_TBackStageJob(JDFNode.EnumType.ProcessGroup, wcAuthor, VersionUtils.webcenterVersionMajor, "WFEngine");

		// The order ID is clipped and cleaned first; a null order ID removes JobID from the root,
		// and a null suborder ID removes JobPartID.
		orderid = getClippedOrderID(orderid);
		if (orderid == null) {
			jdfTicket.getJDFRoot().removeAttribute("JobID");			
		}
		if (suborderid == null) {
			jdfTicket.getJDFRoot().removeAttribute("JobPartID");
		} else {
			suborderid = FileUtils.replaceInvalidCharacters(suborderid);
		}

		// extract connection info
		PushThroughconfig pushThrough = getPushTroughConfig(ctx, connectionID);
		if (pushThrough == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load Workflow Connection with ID " + connectionID
					+ ". Check if it is an active and existing connection.");
		}

		String aeURL = pushThrough.getDestinationUNC();
		if (!aeURL.startsWith("http://") && !aeURL.startsWith("https://")) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Failed to launch workflow on invalid URL " + aeURL);
		}

		// add task node
		JM_TBSTaskNode task = new JM_TBSTaskNode(jdfTicket.getJDFRoot(), ticket);
		task.getNode().setJobPartID(suborderid == null ? "" : JM_TUtl.getValidJDFString(suborderid));
		setOrderID(task.getNode(), orderid);
		task.getNode().setProjectID(projectid);
		// Without documents, a given container folder is linked to the task as an input RunList,
		// its path encoded per RFC 2396. With neither documents nor folder, the task has no input.
		if (docversionids.isEmpty()) {
			if (containerfolder != null) {
				// if no docs but a folder path is set -> connect the task to the
				// folder!
				JDFRunList inputRunList = (JDFRunList) task.getNode().addResource("RunList", JDFResource.EnumResourceClass.Parameter,
						JDFResourceLink.EnumUsage.Input, null, null, null, null);
				inputRunList.addRun(JM_TUtl.encodePathRFC2396(containerfolder), 0, 0).setRun("0");
			}
		} else {
			// add delivery node
			JM_TDigitalDelivery dd = new JM_TDigitalDelivery(jdfTicket.getJDFRoot());
			if (orderid == null) {
				dd.getNode().removeAttribute("JobID");
			} else {
				setOrderID(dd.getNode(), orderid);
			}
			if (suborderid == null) {
				dd.getNode().removeAttribute("JobPartID");
			} else {
				dd.getNode().setJobPartID(JM_TUtl.getValidJDFString(suborderid));
			}

			for (int i = 0; i < docversionids.size(); i++) {
                String docversionid = docversionids.get(i);
				ProjectDoc projDoc = getProjectDoc(ctx, projectid, docversionid);
				DocVersion docVersion = getDocVersion(ctx, docversionid);

				// skip if the encoded name of the file is empty
				if (docVersion.getEncodedName() == null || docVersion.getEncodedName().length() == 0)
					continue;

				Document document = getDocument(ctx, docVersion.getDocumentID());

				if (document.isUrl())// skip this file if it is a link!
					continue;

				String folder = getFolderName(ctx, projDoc.getFolderID());
				String docname = document.getName();

				DocVersion previousVersion = null;
				String prevVersionDocName = null;

				// The previous version is the one with the counter one lower. Its name gets the
				// suffix before the last dot: "art.pdf" with "_prev" gives "art_prev.pdf", and
				// "art" gives "art_prev". A missing previous version aborts the whole launch.
				if (previousVersionSuffix != null) { // copy needed for previous version?
					previousVersion = getPreviousVersion(ctx, docVersion);
					if (previousVersion == null) {
						throw new Exception("sw.noPreviousVersionFound");
					}
					int indexOfLastDot = docname.lastIndexOf('.');
					if (indexOfLastDot == -1) {
						indexOfLastDot = docname.length();
					}
					prevVersionDocName = docname.substring(0, indexOfLastDot) + previousVersionSuffix + docname.substring(indexOfLastDot);
				}

				// With a container folder, files go into that container; otherwise the project
				// folder name is used, cleared when there is no non-blank order ID.
				if (containerfolder != null) {				
					dd.addFileInContainer(ctx.fileAPI().getDocVersionFile(docVersion).getURI(), docname, containerfolder, docVersion.getObjectID());

					if (previousVersion != null) { // if there is a previous version, also send it along!
						dd.addFileInContainer(ctx.fileAPI().getDocVersionFile(previousVersion).getURI(), prevVersionDocName, containerfolder, previousVersion.getObjectID());
					}
				} else {
					if (orderid == null || orderid.trim().equals(""))
						folder = null;
					addFileToTicket(ctx, dd, docname, folder, docVersion);

					if (previousVersion != null) {
						addFileToTicket(ctx, dd, prevVersionDocName, folder, previousVersion);
					}
				}
			}
			// link node and files
			task.getNode().getResourceLinkPool().linkResource(dd.getOutputRunList(), JDFResourceLink.EnumUsage.Input, null);
		}

		// Set authentication code
		String secCode = CalcMessageAuthenticationCode((orderid == null ? "" : orderid), projectid);
		JM_TBackStageJob.addWebCenterMAC(task.getNode(), wcAuthor, wcVersion, wcAgent, secCode);

		if (priority != null) {
			task.setJobPriority(priority);
		}

		task.setPublicParams(publicParams);

		URL jmfService = resolveTunnels(aeURL);
		if (log.isLoggable(Level.FINE))
			log.log(Level.FINE, jdfTicket.jdf2String());

		boolean includeFilesInJDF = isThroughTunnel(aeURL);
		JDFDoc retjmf = jdfTicket.submitToBackStage(jmfService, returnURL, includeFilesInJDF);

		String entryID = null;
		JDFJMF jmf = retjmf.getJMFRoot();
		// Only the first SubmitQueueEntry response is read; its first queue entry supplies the
		// returned ID.
		JDFResponse resp = (JDFResponse) jmf.getMessageElement(JDFMessage.EnumFamily.Response, JDFMessage.EnumType.SubmitQueueEntry, 0);

		if (resp == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to launch workflow. Response is null");
		}

		int code = resp.getReturnCode();
		if (code != 0) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to launch workflow. Error code " + code);
		}

		if (resp.getQueueEntry(0) == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "The response does not contain a queue entry");
		}

		entryID = resp.getQueueEntry(0).getQueueEntryID();
		return entryID;
	}

	/**
	 * Appends an AbortQueueEntry command for the entry to a fresh JMF document and posts it. The
	 * response is matched by the command's message ID, and a non-zero return code throws.
	 */
	public static void abortQueueEntry(AppContext ctx, String connectionID, String entryID) throws Exception {
		Triplet<JDFDoc, JDFJMF, JMFSender> jdfTriplet = getJDFDoc(ctx, connectionID);
		JDFDoc jmfDoc = jdfTriplet.getA();
		JDFJMF jmfJDF = jdfTriplet.getB();
		JMFSender sender = jdfTriplet.getC();

		JDFMessage message = jmfJDF.appendMessageElement(JDFMessage.EnumFamily.Command, JDFMessage.EnumType.AbortQueueEntry);
		JDFQueueEntryDef entryDef = message.appendQueueEntryDef();
		entryDef.setQueueEntryID(entryID);

		if (log.isLoggable(Level.FINE))
			log.log(Level.FINE, jmfDoc.toString());

		JDFDoc returnDoc = sender.post(jmfDoc);
		JDFJMF returnJMF = returnDoc.getJMFRoot();
		JDFResponse resp = returnJMF.getResponse(message.getID());

		if (log.isLoggable(Level.FINE))
			log.log(Level.FINE, returnDoc.toString());

		int code = resp.getReturnCode();
		if (code != 0) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to cancel workflow with entryID " + entryID + " on " + connectionID
					+ ". Error code " + code);
		}
	}

	/**
	 * Posts a QueueStatus query filtered on the entry and returns that entry's status, or null
	 * when the reply has no queue or the queue does not list the entry.
	 */
	public static JDFAutoQueueEntry.EnumQueueEntryStatus getQueueEntryStatus(AppContext ctx, String connectionID, String entryID) throws Exception {
		Triplet<JDFDoc, JDFJMF, JMFSender> jdfTriplet = getJDFDoc(ctx, connectionID);
		JDFDoc jmfDoc = jdfTriplet.getA();
		JDFJMF jmfJDF = jdfTriplet.getB();
		JMFSender sender = jdfTriplet.getC();

		JDFMessage message = jmfJDF.appendMessageElement(JDFMessage.EnumFamily.Query, JDFMessage.EnumType.QueueStatus);
		JDFQueueFilter filter = message.appendQueueFilter();
		filter.appendQueueEntryDef(entryID);

		if (log.isLoggable(Level.FINE))
			log.log(Level.FINE, jmfDoc.toString());

		JDFDoc returnDoc = sender.post(jmfDoc);
		JDFJMF returnJMF = returnDoc.getJMFRoot();
		JDFResponse resp = (JDFResponse) returnJMF.getMessageElement(JDFMessage.EnumFamily.Response, JDFMessage.EnumType.QueueStatus, 0);

		if (log.isLoggable(Level.FINE))
			log.log(Level.FINE, returnDoc.toString());

		JDFQueue queue = resp.getQueue(0);
		if (queue != null) {
			JDFQueueEntry entry = queue.getQueueEntry(entryID);

			if (entry != null)
				return entry.getQueueEntryStatus();
		}
		return null;
	}

	/**
	 * Loads the project document for the project and version into a fresh object; launchWorkflow
	 * reads its folder ID.
	 */
	private static ProjectDoc getProjectDoc(AppContext ctx, String projectid, String docversionid) throws Exception {
		ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
		ProjectDoc projDoc = new ProjectDoc();
		projectDocMgrDB.loadByProjectIdAndVersionId(ctx, projectid, docversionid, projDoc);

		return projDoc;
	}

	/**
	 * Returns an empty name for a null or empty folder ID without touching the database.
	 */
	private static String getFolderName(AppContext ctx, String folderID) throws Exception {
		if (folderID != null && folderID.length() > 0) {
			FolderDB folderDB = new FolderDB();
			Folder folder = new Folder();

			folderDB.load(ctx, folderID, folder);

			return folder.getName();
		} else {
			return "";
		}
	}

	/**
	 * Loads the version into a fresh object; its encoded name and document ID drive the checks in
	 * launchWorkflow.
	 */
	private static DocVersion getDocVersion(AppContext ctx, String versionid) throws Exception {
		DocVersionDB docVersionDB = new DocVersionDB();
		DocVersion docVersion = new DocVersion();
		docVersionDB.load(ctx, versionid, docVersion);

		return docVersion;
	}
	/**
	 * Looks up the version whose counter is one lower, e.g. counter 3 gives 2. An SQL error is
	 * logged and gives null, which launchWorkflow turns into an exception.
	 */
	private static DocVersion getPreviousVersion(AppContext ctx, DocVersion version) {
		int counter = version.getVersionCounter();
		DocVersionDB docVersionDB = new DocVersionDB();
		try {
			return docVersionDB.loadVersionByDocIDAndCounter(ctx, version.getDocumentID(), counter - 1);
		} catch (SQLException e) {
			log.warning(e.getMessage());
			return null;
		}

	}

	/**
	 * Loads the document into a fresh object; launchWorkflow uses its name and link flag.
	 */
	private static Document getDocument(AppContext ctx, String docid) throws Exception {
		DocumentDB documentDB = new DocumentDB();
		Document document = new Document();
		documentDB.load(ctx, docid, document);

		return document;
	}

	/**
	 * Returns null for a connection without an object ID or one that is inactive; every caller
	 * shown turns null into an exception.
	 */
	private static PushThroughconfig getPushTroughConfig(AppContext ctx, String connectionID) throws Exception {
		PushThroughconfigDB pushThroughconfigDB = new PushThroughconfigDB();
		PushThroughconfig pushThroughconfig = new PushThroughconfig();
		pushThroughconfigDB.load(ctx, connectionID, pushThroughconfig);
		if (pushThroughconfig == null || pushThroughconfig.getObjectID() == null || pushThroughconfig.getObjectID().length() == 0) {
			return null; // nothing was found
		}
		if (pushThroughconfig != null && !pushThroughconfig.isActive()) {
			return null;
		}
		return pushThroughconfig;
	}

	/**
	 * Check the availability of the JDF server defined by the
	 * PushThroughconfig.
	 *
	 * @param ctx
	 * @param connectionID
	 * @return ServerStatus
	 */
	public static ServerStatus pingJDFServer(AppContext ctx, String connectionID) throws Exception {
		// Checks that the connection exists, is active and has an http(s) destination, then pings
		// that URL.
		PushThroughconfig pushThrough = getPushTroughConfig(ctx, connectionID);
		if (pushThrough == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load Workflow Connection with ID " + connectionID
					+ ". Check if it is an active and existing connection.");
		}

		String aeURL = pushThrough.getDestinationUNC();
		if (!aeURL.startsWith("http://") && !aeURL.startsWith("https://")) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Failed to check JDFServer on invalid URL " + aeURL);
		}

		return pingJDFServer(aeURL);
	}

	/**
	 * Pings a JDF server for a logged in admin user.
	 *
	 * @param userIdentity the identity tag of the user
	 * @param jdfURLstr the url of the JDF server
	 * @return ServerStatus
	 */
	public static ServerStatus pingJDFServer(String userIdentity, String jdfURLstr) {
		// Without a valid identity, or for a non-admin user, a status carrying only a comment is
		// returned and no request is sent.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco == null) {
			log.log(Level.SEVERE, "pingJDFServer: INVALID_IDENTITY_TAG");
			ServerStatus serverStatus = new ServerStatus();
			serverStatus.setComments("User is not logged in");
			return serverStatus;
		}
		log.log(Level.INFO, "User " + aco.getUserId() + " (" + aco.getUserFirstName() + " " + aco.getUserLastName()
				+ ") is trying to call url: " + jdfURLstr);
		if (!aco.isAdmin()) {
			log.log(Level.SEVERE, "pingJDFServer: USER_IS_NOT_ADMIN");
			ServerStatus serverStatus = new ServerStatus();
			serverStatus.setComments("User is not an admin");
			return serverStatus;
		}
		return pingJDFServer(jdfURLstr);
	}

	/**
	 * Sends a KnownDevices query to the JDF server.
	 *
	 * @param jdfURLstr
	 * @return ServerStatus
	 */
	public static ServerStatus pingJDFServer(String jdfURLstr) {
		// Sends a JMF 1.4 KnownDevices query with full device details. From the reply it reads
		// AgentVersion, the return code, and the first device's manufacturer and model
		// description. Any exception, including a reply without devices, marks the status as not
		// connected with code -1; fields set before the failure stay set.
		ServerStatus serverStatus = new ServerStatus();
		try {
			/*
			 * In case we use tunnels we need to lookup the real URL
			 */
			URL jdfURL = resolveTunnels(jdfURLstr);

			JMFSender sender = new JMFSender(jdfURL);
			sender.setConnectionConfigurator(new JMFSenderConnectionConfigurator());

			JDFDoc jmfDoc = new JDFDoc("JMF");
			JDFJMF jmfJDF = jmfDoc.getJMFRoot();
			jmfJDF.setSenderID(wcAgent);
			jmfJDF.setMaxVersion(JDFElement.EnumVersion.Version_1_4);
			jmfJDF.setVersion(JDFElement.EnumVersion.Version_1_4);

			JDFMessage message = jmfJDF.appendMessageElement(JDFMessage.EnumFamily.Query, JDFMessage.EnumType.KnownDevices);
			message.appendDeviceFilter().setDeviceDetails(JDFAutoDeviceFilter.EnumDeviceDetails.Full);

	        log.log(Level.INFO,"Sending: "+ jmfDoc);
			JDFDoc returnJMFDoc = sender.post(jmfDoc);
	        log.log(Level.INFO,"Received: " +returnJMFDoc);
			JDFJMF returnJMF = returnJMFDoc.getJMFRoot();
			serverStatus.setVersion(returnJMF.getAttribute("AgentVersion"));

			JDFResponse resp = (JDFResponse) returnJMF.getMessageElement(JDFMessage.EnumFamily.Response, JDFMessage.EnumType.KnownDevices, 0);
			serverStatus.setReturnCode(resp.getReturnCode());

			JDFDeviceInfo designInfo = resp.getDeviceList(0).getDeviceInfo(0);
			JDFDevice device = designInfo.getDevice();
			serverStatus.setVendor(device.getManufacturer());
			serverStatus.setComments(device.getModelDescription());
			serverStatus.setAppliation(device.getModelDescription());
			serverStatus.setConnected(true);
		} catch (Exception ex) {
			log.log(Level.SEVERE, "pingJDFServer", ex);
			serverStatus.setConnected(false);
			serverStatus.setReturnCode(-1);
		}
		return serverStatus;
	}

	/**
	 * Check if url is a tunnel-url and resolve it if it is. If not just treat
	 * as an url
	 *
	 * @param in
	 * @return the final url
	 * @throws Exception
	 */
	private static URL resolveTunnels(String in) throws Exception {
		// ResolverHack returns either the real URL string or null. Null throws with the key
		// "wferror.couldNotResolveJMFAdress"; a malformed result, a MalformedURLException and thus
		// an IOException, is wrapped in a second key.
		String temp = ResolverHack.resolve(in);
		if (temp != null) {
			try {
				return new URL(temp);
			} catch (java.io.IOException e) {
				log.log(Level.WARNING, "IOException when creating URL");
				throw new Exception("wferror.couldNotResolveJMFAdressToURL", e);
			}
		} else {
			String msg = "Failed resolve URL: " + in;
			log.log(Level.WARNING, msg);
			throw new Exception("wferror.couldNotResolveJMFAdress");
		}
	}

	private static boolean isThroughTunnel(String in) {
		return ResolverHack.resolvesToTunnel(in);
	}

	/**
	 * Checks the connection like launchWorkflow does and returns an empty JMF 1.4 document, its
	 * root and a sender for the resolved URL. Callers append one message to the root and post the
	 * document.
	 */
	private static Triplet<JDFDoc, JDFJMF, JMFSender> getJDFDoc(AppContext ctx, String connectionID) throws Exception {
		PushThroughconfig pushThrough = getPushTroughConfig(ctx, connectionID);
		if (pushThrough == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Failed to load Workflow Connection with ID " + connectionID
					+ ". Check if it is an active and existing connection.");
		}

		String aeURL = pushThrough.getDestinationUNC();
		if (!aeURL.startsWith("http://") && !aeURL.startsWith("https://")) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Failed to check queue status on invalid URL " + aeURL);
		}

		URL jmfService = resolveTunnels(aeURL);
		JMFSender sender = new JMFSender(jmfService);
		sender.setConnectionConfigurator(new JMFSenderConnectionConfigurator());

		JDFDoc jmfDoc = new JDFDoc("JMF");
		JDFJMF jmfJDF = jmfDoc.getJMFRoot();
		jmfJDF.setSenderID(wcAgent);
		jmfJDF.setMaxVersion(JDFElement.EnumVersion.Version_1_4);
		jmfJDF.setVersion(JDFElement.EnumVersion.Version_1_4);

		return new Triplet<JDFDoc, JDFJMF, JMFSender>(jmfDoc, jmfJDF, sender);
	}

	/**
	 * Replaces invalid characters and clip the orderID accroding to the
	 * profiles key WC_JDF_ORDERID_CLIPSIZE
	 * 
	 * @param orderID
	 * @return
	 */
	private static String getClippedOrderID(String orderID){
		// The default clip length is 128, overridden by WC_JDF_ORDERID_CLIPSIZE. The ID is cut
		// first and cleaned afterwards; with a clip size of 10, "Spring campaign brochure" becomes
		// "Spring cam" before invalid characters are replaced.
		if (orderID == null) {
			return null;
		}
		
		//clip orderID if neccesary		
		int clipSize = 128;
		ProfileDefaultTMBean profileDefaultTMBean = LocalBeanFinder.find(ProfileDefaultTMBean.class);
		if (profileDefaultTMBean == null) {
			log.log(Level.SEVERE, "ProfileDefaultTMBean not found");
		}

		clipSize = profileDefaultTMBean.loadOptionalLocal("WC_JDF_ORDERID_CLIPSIZE", clipSize);
		
		if (orderID.length() > clipSize) {
			orderID = orderID.substring(0, clipSize);
		}
		//replace invalid chars
		orderID = FileUtils.replaceInvalidCharacters(orderID);
		
		return orderID;
	}

	/**
	 * A null order ID gives an empty JobID. The uclip attribute is written on every call, from
	 * WC_JDF_ORDERID_UCLIP or the default "128,64,32".
	 */
	private static void setOrderID(JDFNode node, String orderid) {		
		node.setJobID(orderid == null ? "" : JM_TUtl.getValidJDFString(orderid));
		
		String uclip = "128,64,32";
		ProfileDefaultTMBean profileDefaultTMBean = LocalBeanFinder.find(ProfileDefaultTMBean.class);
		if (profileDefaultTMBean == null) {
			log.log(Level.SEVERE, "ProfileDefaultTMBean not found");
		}
		uclip = profileDefaultTMBean.loadOptionalLocal("WC_JDF_ORDERID_UCLIP", uclip);
		node.setAttribute("uclip", uclip);		
	}
		
	/**
	 * The first successful load caches a non-empty value as is, or "0" for an empty one; later
	 * changes to the key are not picked up. An SQLException leaves the cache null, so the next
	 * call retries, and this call returns false. Only the exact value "1" enables splitting.
	 */
	private static boolean getSplitJDFPerEvent(AppContext ctx) {
		if(SPLIT_JDF_PER_EVENT == null) {			
			ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
			try {
				String splitByEvent = profileDefaultDB.loadKey(ctx, "WC_JDF_SPLIT_PER_EVENT");
				if (StringUtils.checkForValue(splitByEvent)) {
					SPLIT_JDF_PER_EVENT = splitByEvent;
				}
				else {
					SPLIT_JDF_PER_EVENT = "0";	
				}
				
			} catch (SQLException e) {
				log.log(Level.SEVERE, "failed to load the profiles key WC_JDF_SPLIT_PER_EVENT", e);
			}
		}
		boolean splitJDFByEvent = false;
		if (SPLIT_JDF_PER_EVENT != null) {
			splitJDFByEvent = SPLIT_JDF_PER_EVENT.equals("1");
		}
		
		return splitJDFByEvent;
	}
	
}
