/*
 * Builds JDF job tickets from projects and sends them to a configured workflow connection: either
 * as a .jdf file written into a folder, or by JMF submission over http(s). It also reads JMF/JDF
 * replies into a parameter table and pings JDF servers. exportProjectToJDF loads the project's
 * workflow and its push-through connection, then fills a JM_TBackStageJob with customer, manager,
 * category, attribute parameters, resolved order IDs, a digest code and documents before writing
 * or submitting it. A static table keyed by project ID lets callers batch exports:
 * StartJoiningProjectExports opens a batch, exportProjectToJDF then only marks the project, and
 * FlushProjectExports runs one real export if anything was marked. launchWorkflow builds a
 * process-group ticket with a task node and a digital delivery of document versions, and submits
 * it only to http(s) connections.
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
import com.dorviza.webcenter.hacks.ResolverHack;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.migration.export.ExportUtils;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflowDB;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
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
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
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
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cip4.jdflib.auto.JDFAutoDeviceFilter;
import org.cip4.jdflib.auto.JDFAutoNotification;
import org.cip4.jdflib.core.JDFAudit;
import org.cip4.jdflib.core.JDFComment;
import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.core.JDFElement;
import org.cip4.jdflib.core.JDFParser;
import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.VElement;
import org.cip4.jdflib.jmf.JDFDeviceInfo;
import org.cip4.jdflib.jmf.JDFJMF;
import org.cip4.jdflib.jmf.JDFMessage;
import org.cip4.jdflib.jmf.JDFResponse;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.pool.JDFAuditPool;
import org.cip4.jdflib.resource.JDFDevice;
import org.cip4.jdflib.resource.JDFNotification;
import org.cip4.jdflib.resource.JDFResource;
import org.cip4.jdflib.resource.process.JDFRunList;

/**
 * All members are static, so the joinedProjectExport table is the only state shared between calls,
 * and it is shared across all callers.
 */
public class ExportToJDF {
	public static final String JMFServlet = "JMFServlet.wcr";
	public static final String wcAuthor = "WebCenter";
	/**
	 * These three constants stamp the author, version and agent onto every ticket and onto the
	 * digest element added with addWebCenterMAC.
	 */
	public static final String wcVersion = VersionUtils.webcenterVersionMajor;
	public static final String wcAgent = "WebCenter JDF Producer";
	/**
	 * Pattern for attributes of the date unit type: a month abbreviation, two-digit day,
	 * four-digit year and 24-hour time, formatted in the JVM's default locale and time zone.
	 */
	public static final String EXPORTDATEFORMAT = "MMM dd, yyyy HH:mm";

	private static final Logger log = LogMgr.getLogger(ExportToJDF.class);

	/**
	 * Maps a project ID to its open batch: false means the batch was opened but no export has been
	 * requested yet, true means at least one export was deferred and must run on flush. Hashtable
	 * synchronizes each single call, but the check-then-put sequences in the methods below are not
	 * atomic as a pair.
	 */
	private static Hashtable<String, Boolean> joinedProjectExport = new Hashtable<String, Boolean>();

	/**
	 * Opens a batch for the project. If a batch is already open, its flag is left as it is, so a
	 * pending true is not reset to false by a second call.
	 */
	public static void StartJoiningProjectExports(final AppContext ctx,
			final String projectId) {
		if (!joinedProjectExport.containsKey(projectId)) {
			joinedProjectExport.put(projectId, false);
		}
	}

	public static void FlushProjectExportsAfterProjectCreation(
			final AppContext ctx, final String projectID) throws SQLException {
		// Closes the batch with a fixed event ID and details text; the event name on the ticket is
		// looked up from that ID in exportProjectToJDF.
		FlushProjectExports(ctx, projectID, "00001_0000000001",
				"Sync after project creation");
	}

	public static void FlushProjectExports(final AppContext ctx,
			final String projectID, final String eventId,
			final String eventDetails) throws SQLException {
		// If no batch was opened for this project, nothing happens and no export runs.
		if (joinedProjectExport.containsKey(projectID)) {
			final Boolean needsToBeSynced = joinedProjectExport.get(projectID);
			// The entry is removed before exporting so that the exportProjectToJDF call below
			// really exports. If the entry were kept, that call would only set the flag to true
			// again and return.
			joinedProjectExport.remove(projectID);

			// Only true or false is ever stored in the table, so unboxing here cannot meet a null.
			if (needsToBeSynced) {
				final ProjectDB projectDB = new ProjectDB();
				final Project project = new Project();
				// If the project row cannot be loaded, the batch is dropped without any export.
				if (projectDB.load(ctx, projectID, project)) {
					// A null workflow makes the export load it from the database; a null
					// docVersionID gives the per-project file name; a null filter passes every
					// category attribute as a ticket parameter.
					exportProjectToJDF(ctx, project, null, null, eventId,
							eventDetails, null);
				}
			}
		}
	}

	/**
	 * Returns true when the ticket was written, submitted or deferred, and also when the
	 * connection has no destination set. Returns false when there is no workflow, the connection
	 * is missing or inactive, or any exception occurs, since all exceptions are caught and logged
	 * below. The projectAttributeIDFilter only limits ticket parameters; all attributes still feed
	 * the smart-name values.
	 */
	public static boolean exportProjectToJDF(final AppContext ctx,
			final Project project, ProjectWorkflow projectWorkflow,
			final String docVersionID, final String eventId,
			final String eventDetails,
			final Collection<String> projectAttributeIDFilter) {
		try {
			final String projectID = project.getObjectID();
			// While a batch is open for this project, the call only marks it for a later flush and
			// reports success without building anything.
			if (joinedProjectExport.containsKey(projectID)) {
				// remember that we have to sync this project later
				joinedProjectExport.put(projectID, true);
				return true;
			}

			if (projectWorkflow == null) {
				final ProjectWorkflowDB projectWorkflowDB = new ProjectWorkflowDB();
				projectWorkflow = projectWorkflowDB.loadByProjectID(ctx,
						projectID, true);

				if (projectWorkflow == null) {
					return false;
				}
			}

			// The workflow ID is used as the ID of the push-through connection to load.
			final String connectionID = projectWorkflow.getWorkflowID();
			final PushThroughconfigDB pushThroughconfigDB = new PushThroughconfigDB();
			final PushThroughconfig pushThroughconfig = new PushThroughconfig();
			// load fills the passed object in place; an empty object ID afterwards is treated as
			// "connection not found".
			pushThroughconfigDB.load(ctx, connectionID, pushThroughconfig);
			if (pushThroughconfig == null
					|| pushThroughconfig.getObjectID() == null
					|| pushThroughconfig.getObjectID().length() == 0) {
				return false;
			}
			if (!pushThroughconfig.isActive()) {
				return false;
			}
			// The destination holds either a folder path or an http(s) URL, and that choice
			// decides the delivery branch further down.
			final String jmfServiceURL = pushThroughconfig.getDestinationUNC();
			final JM_TBackStageJob jdfTicket = new JM_TBackStageJob(wcAuthor,
					wcVersion, wcAgent);
			jdfTicket.setDescriptiveName(project.getName());
			jdfTicket.setProjectID(project.getObjectID());
			jdfTicket.setDescription(project.getDescription());

			final JDFNode jdfnode = jdfTicket.getJDFRoot();
			// Add event and details to jdf ticket.
			jdfnode.setAttribute("eg:WebCenterEvent", WcEvent
					.getEventName(eventId));
			jdfnode.setAttribute("eg:WebCenterID", eventId);
			if (eventDetails != null) {
				jdfnode.setAttribute("eg:WebCenterDetails", eventDetails);
			}

			// A customer element is added only when the project has a customer ID. The location
			// name and, if the workflow splits them, the location ID are appended to the
			// customer's name and ID.
			if (project.getCustomerID() != null) {
				final Pair<String, String> customerInfo = getCustomerNameAndID(
						ctx, project.getCustomerID(),
						project.getLocationID(),
						projectWorkflow.isSplitCompanyLocationID());
				final String customerName = customerInfo.getLeft();
				final String customerId = customerInfo.getRight();
				jdfTicket.addCustomer(customerId, customerName, "", project
						.getName());
			}

			final Timestamp ts = project.getDueDate();
			// one day in milliseconds
			if (ts != null && ts.getTime() > (1000 * 60 * 60 * 24))
			{
				final Date date = new Date();
				date.setTime(ts.getTime());
				jdfTicket.setDueDate(date);
			}

			final String managerID = project.getManagerID();
			// For a group manager, the manager ID is a group ID and the group name goes into the
			// last-name slot with no email. Otherwise the user's name and email are used.
			if (project.isGroupPM()) {
				jdfTicket.setCSR(managerID, "", getGroupName(ctx, managerID),
						"Product Manager Group", "");
			} else {
				final User pmUser = getUser(ctx, managerID);
				jdfTicket.setCSR(managerID, pmUser.getFirstName(), pmUser
						.getLastName(), "Product Manager", pmUser.getEmail());
			}

			final String catID = project.getCategoryID();
			jdfTicket.setCat1(getAttCategoryName(ctx, catID));

			// attributeValues holds lowercase attribute names mapped to their string values and is
			// the input for SmartNameResolver when the template, order and suborder IDs are
			// resolved. The three built-in keys are seeded first.
			final Properties attributeValues = new Properties();
			attributeValues.setProperty("project name", project.getName());

			// This lookup runs even when the project has no customer ID; in that case the company
			// is not loaded and the customer name becomes an empty string.
			final Pair<String, String> customerInfo = getCustomerNameAndID(ctx,
					project.getCustomerID(),
					project.getLocationID(),
					projectWorkflow.isSplitCompanyLocationID());

			final String customerName = customerInfo.getLeft();
			attributeValues.setProperty("customer name", customerName);

			attributeValues.setProperty("project id", project.getObjectID());

			// Records the attribute IDs seen in the category pass so that the all-attributes pass
			// below skips them.
			final Collection<String> processedAttIDs = new HashSet<String>();
			final ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
			final Vector<ProjectAttribute> projAttrs = projectAttributeMgrDB
					.loadAttributesByCategory(ctx, project.getObjectID(),
							project.getCategoryID());

			if (projAttrs != null) {
				for (int i = 0; i < projAttrs.size(); i++) {
					final ProjectAttribute attValue = projAttrs.elementAt(i);
					final String typeID = attValue.getAttribute()
							.getUnitTypeID();
					String value = attValue.getValueAsString(true);
					// For this unit type the stored value is epoch milliseconds as a decimal
					// string. It is reformatted with EXPORTDATEFORMAT before it is used as a
					// parameter or smart-name value; a non-numeric value throws here and fails the
					// whole export.
					if (typeID.equalsIgnoreCase("00001_0000000020")
							&& (value != null) && (value.length() > 0)) {
						final Date date = new Date(new Long(value).longValue());
						final DateFormat formatter = new SimpleDateFormat(
								EXPORTDATEFORMAT);
						value = formatter.format(date);
					}
					final String key = attValue.getAttribute().getName();
					if (key != null && value != null && key.length() > 0) {
						// The filter affects only ticket parameters. Filtered-out attributes still
						// reach attributeValues, so smart names can still use them.
						if (projectAttributeIDFilter == null
								|| projectAttributeIDFilter.contains(attValue
										.getAttribute().getObjectID())) {
							jdfTicket.addParameter(key, value);
						}

						// An attribute named like one of the three built-in keys, compared
						// case-insensitively, is still added as a ticket parameter but does not
						// replace the seeded smart-name value.
						if (key.equalsIgnoreCase("project name")
								|| key.equalsIgnoreCase("customer name")
								|| key.equalsIgnoreCase("project id")) {
							// do not add again, to avoid ambiguity
						} else {
							attributeValues.setProperty(key.toLowerCase(), value);
						}
					}

					// The ID is recorded even when the name or value was empty, so such attributes
					// are skipped in the second pass as well.
					processedAttIDs.add(attValue.getAttribute().getObjectID());
				}
			}

			new AttributeDB();
			Attribute attribute = new Attribute();
			final Vector<ProjectAttribute> projectAtts = new Vector<ProjectAttribute>();
			// Loads every project attribute, including those outside the project's category. These
			// only feed the smart-name values and never become ticket parameters.
			projectAttributeMgrDB.loadAttributes(ctx, project.getObjectID(),
					projectAtts, null);
			if (projectAtts != null) {
				for (int i = 0; i < projectAtts.size(); i++) {
					final ProjectAttribute attValue = projectAtts.elementAt(i);
					if (processedAttIDs.contains(attValue.getAttributeID())) {
						continue;
					}
					attribute = AttributeDB.getAttribute(attValue
							.getAttributeID());
					final String typeID = attribute.getUnitTypeID();
					String value = attValue.getValueAsString(true);
					if (typeID.equalsIgnoreCase("00001_0000000020")
							&& (value != null) && (value.length() > 0)) {
						final Date date = new Date(new Long(value).longValue());
						final DateFormat formatter = new SimpleDateFormat(
								EXPORTDATEFORMAT);
						value = formatter.format(date);
					}
					final String key = attribute.getName();
					if (key != null && value != null && key.length() > 0) {
						// Keys are lowercased, so two attributes whose names differ only in case
						// share one entry, and the later one wins.
						attributeValues.setProperty(key.toLowerCase(), value);
					}
				}
			}

			// A non-empty workflow template is resolved against attributeValues; a non-empty
			// result becomes the ticket's RelatedJobID after conversion to a valid JDF string.
			if (projectWorkflow.getTemplate() != null) {
				if (projectWorkflow.getTemplate().length() > 0) {
					final String template = SmartNameResolver.ResolveSmartName(
							projectWorkflow.getTemplate(), attributeValues);

					if (template != null && template.length() > 0) {
						jdfnode.setRelatedJobID(JM_TUtl
								.getValidJDFString(template));
					}
				}
			}

			// The suborder ID stays empty when the workflow defines none, or when resolving it
			// gives null or an empty string; the empty value is still set on the ticket.
			String suborderID = "";
			if (projectWorkflow.getSubOrderID() != null
					&& projectWorkflow.getSubOrderID().length() > 0) {
				suborderID = SmartNameResolver.ResolveSmartName(projectWorkflow
						.getSubOrderID(), attributeValues);
			}

			if (suborderID != null && suborderID.length() > 0) {
				jdfTicket.setSubOrderID(FileUtils
						.replaceInvalidCharacters(suborderID));
			} else {
				jdfTicket.setSubOrderID("");
			}

			// The order ID falls back to the project name. For example, an order template that
			// resolves to an empty string leaves the project name in place.
			String orderID = project.getName();
			if (projectWorkflow.getOrderID() != null
					&& projectWorkflow.getOrderID().length() > 0) {
				final String resolvedOrderID = SmartNameResolver
						.ResolveSmartName(projectWorkflow.getOrderID(),
								attributeValues);
				if (resolvedOrderID != null && resolvedOrderID.length() > 0) {
					orderID = resolvedOrderID;
				}
			}

			// need to replace invalid characters here, e.g. path separators
			orderID = FileUtils.replaceInvalidCharacters(orderID);

			jdfTicket.setOrderID(orderID);

			// The digest uses the final order ID, after character replacement, so a receiver must
			// compute it from the same sanitized value that appears on the ticket.
			final String secCode = CalcMessageAuthenticationCode(orderID,
					project.getObjectID());
			jdfTicket.addWebCenterMAC(wcAuthor, wcVersion, wcAgent, secCode);

			final ProjectWcTaskMgrDB projectWcTaskMgrDB = new ProjectWcTaskMgrDB();
			final Vector<ProjectWcTaskView> resultTaskViewList = new Vector<ProjectWcTaskView>();
			projectWcTaskMgrDB.loadProjectWcTasks(ctx, project.getObjectID(),
					resultTaskViewList, null);

			// ExportUtils picks the documents to attach from the connection, workflow, event and
			// optional document version. Each one is loaded, and its file-store file is added
			// together with its document name and folder name.
			final Vector<ProjectDoc> docList = ExportUtils
					.getDocumentListToArchive(ctx, pushThroughconfig,
							projectWorkflow, eventId, docVersionID);
			if (docList != null) {

				for (final ProjectDoc projectDoc : docList) {
					final DocumentDB documentDB = new DocumentDB();
					final Document document = new Document();
					documentDB.load(ctx, projectDoc.getDocumentID(), document);

					final DocVersionDB docVersionDB = new DocVersionDB();
					final DocVersion docVersionToBeExported = new DocVersion();
					docVersionDB.load(ctx, projectDoc.getVersionID(),
							docVersionToBeExported);

					final String folderID = projectDoc.getFolderID();
					String folderName = "";
					// Documents that are not in a folder get an empty folder name.
					if ((folderID != null) && (folderID.length() > 0)) {
						final FolderDB folderDB = new FolderDB();
						final Folder folder = new Folder();
						folderDB.load(ctx, folderID, folder);
						folderName = folder.getName();
					}
					jdfTicket.addUploadFile(
							ctx.getDocVersionFile(docVersionToBeExported),
							document.getName(), folderName);
				}
			}

			// To filter out empty or null jmfServiceURL.
			if (StringUtils.checkForValue(jmfServiceURL)) {
				// A destination that does not start with http: or https: (ignoring case) is
				// treated as a folder path, and the ticket is written there as a file instead of
				// being submitted.
				if (!jmfServiceURL.toLowerCase().startsWith("http:")
						&& !jmfServiceURL.toLowerCase().startsWith("https:")) {
					boolean wait = false;
					int nrAttempts = 0;
					File jdfFile = null;
					boolean interupted = false;

					do {
						nrAttempts++;
						wait = false;
						// A valid document-version ID gives a per-document file name; otherwise
						// the name is per-project, so repeated project exports replace the earlier
						// ticket.
						if (IdGenerator.isIDFormat(docVersionID)) {

							jdfFile = new File(jmfServiceURL, "wcdocument_"
									+ docVersionID + ".jdf");
						} else {
							jdfFile = new File(jmfServiceURL, "wcproject_"
									+ project.getObjectID() + ".jdf");
						}

						// An existing ticket is deleted before writing. If deletion fails, it is
						// retried after 10 ms, up to 1000 attempts in total (about ten seconds of
						// sleeping). The file is written after the loop even if every attempt
						// failed.
						if (jdfFile.exists()) {
							try {
								if (!jdfFile.delete()) {
									throw new IOException(jdfFile.getPath());
								}
							} catch (final Exception e) {
								log
										.logp(
												Level.SEVERE,
												"ExportToJDF",
												"exportProjectToJDF - cannot delete original ticket (nr attempts = "
														+ nrAttempts + ")", e
														.getMessage());
								// retry the deletion after a short pause
								wait = true;
								try {
									Thread.sleep(10);
								} catch (final InterruptedException ex) {
									// Interruption only ends this one pause; the retry loop keeps
									// going, and the interrupt status is restored after the loop.
									interupted = true;
									log.logp(Level.SEVERE, "ExportToJDF",
											"exportProjectToJDF - sleep interrupted",
											ex.getMessage());
								}
							}
						}
					} while (wait && (nrAttempts < 1000));

					if (interupted) {
						// Sets the thread's interrupt flag again, because catching
						// InterruptedException cleared it and callers further up may check it.
						Thread.currentThread().interrupt();
					}

					if (jdfFile != null) {
						jdfTicket.writeJDFFile(jdfFile);
					}

					// The folder branch ends here; nothing is sent over HTTP.
					return true;
				}

				final ProfileDefaultDB pdb = new ProfileDefaultDB();
				// The return URL for the receiver is the internal host URL if it is set, otherwise
				// the public host URL, followed by "/" and JMFServlet.
				String weburl = pdb.loadKey(ctx, "WC_HOST_URL_INTERNAL");

				if ((weburl == null) || weburl.equals("")) {
					weburl = pdb.loadKey(ctx, "WC_HOST_URL");
				}

				final URL returnURL = new URL(weburl + "/" + JMFServlet);

				if (log.isLoggable(Level.FINE)) {
					log.log(Level.FINE, jdfTicket.jdf2String());
				}

				// Tunnel URLs are resolved to a real URL, which throws if resolution fails. When
				// the destination goes through a tunnel, submitToBackStage is told to include the
				// files in the JDF.
				final URL jmfService = resolveTunnels(jmfServiceURL);
				final boolean includeFilesInJDF = isThroughTunnel(jmfServiceURL);
				jdfTicket.submitToBackStage(jmfService, returnURL,
						includeFilesInJDF);
			}

			return true;
		} catch (final Exception ex) {
			ex.printStackTrace();
			log.logp(Level.SEVERE, "ExportToJDF", "exportProjectToJDF", ex
					.getMessage());
		}
		return false;
	}

	/**
	 * Returns the pair (display name, ID). If the company loads with legal name N and the location
	 * loads with name L, the name is "N (L)" and the ID is the company ID, or "companyID
	 * (locationID)" when splitCompanyLocation is true. If the company does not load, both values
	 * are empty strings, even if the location loaded.
	 */
	private static Pair<String, String> getCustomerNameAndID(
			final AppContext ctx, final String companyID,
			final String locationID, final boolean splitCompanyLocation)
			throws SQLException, Exception {
		final Company comp = new Company();
		Location location = new Location();
		if ((companyID != null) && (companyID.length() > 0)) {
			final CompanyDB db = new CompanyDB();
			db.load(ctx, companyID, comp);
		}

		if (locationID != null && locationID.length() > 0) {
			final LocationDB locationDB = new LocationDB();
			locationDB.load(ctx, locationID, location);
		}

		String company = "";
		String id = "";

		if (comp.isLoaded()) {
			company += comp.getLegalName();
			id = companyID;

			if (location.isLoaded()) {
				company += " (" + location.getName() + ")";
				if (splitCompanyLocation) {
					id = id + " (" + location.getObjectID() + ")";
				}
			}
		}

		return new Pair<String, String>(company, id);
	}

	/**
	 * Loads the category by ID and returns its name; for a row that is not found, the result is
	 * whatever load leaves in the empty Category.
	 */
	private static String getAttCategoryName(final AppContext ctx,
			final String objectID) throws SQLException, Exception {
		final CategoryDB db = new CategoryDB();
		final Category category = new Category();
		db.load(ctx, objectID, category);
		return category.getName();
	}

	/**
	 * Same load-and-read pattern for a group's name.
	 */
	private static String getGroupName(final AppContext ctx, final String groupID)
			throws SQLException, Exception {
		final GroupDB groupDB = new GroupDB();
		final Group group = new Group();
		groupDB.load(ctx, groupID, group);
		return group.getName();
	}

	/**
	 * Returns the User filled in by load. The caller reads its name and email fields directly.
	 */
	private static User getUser(final AppContext ctx, final String userID)
			throws SQLException, Exception {
		final UserDB userDB = new UserDB();
		final User user = new User();
		userDB.load(ctx, userID, user);
		return user;
	}

	/**
	 * Computes the MD5 of the UTF-8 bytes of jobId + projId + "AE-WCR" + projId + jobId, as 32
	 * lowercase hex characters. For example, jobId "J" and projId "P" hash the text "JPAE-WCRPJ".
	 * Any failure is logged at INFO and returns a single space.
	 */
	private static String CalcMessageAuthenticationCode(final String jobId,
			final String projId) {
		String retval = " ";

		DigestOutputStream digestStream = null;
		OutputStreamWriter writer = null;

		try {
			final MessageDigest md = MessageDigest.getInstance("MD5");
			final ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
			digestStream = new DigestOutputStream(bout, md);

			// keep the writer setup out of the digest
			digestStream.on(false);
			writer = new OutputStreamWriter(digestStream, "UTF-8");
			// Only bytes written while the digest is switched on are hashed, so the writer's
			// creation does not affect the result.
			digestStream.on(true);

			writer.write(jobId);
			writer.write(projId);
			writer.write("AE-WCR");
			writer.write(projId);
			writer.write(jobId);
			// The flush is needed: OutputStreamWriter buffers characters, and without it some or
			// all of the text would not reach the digest stream before the digest is read.
			writer.flush();

			digestStream.on(false);

			// digest() finishes the hash and resets md. The flushes below run with the digest
			// switched off and cannot change the result.
			final byte[] checkSum = md.digest();
			retval = calcHexString(checkSum);
			writer.flush();
			digestStream.flush();
		} catch (final Throwable t) {
			log.logp(Level.INFO, "ExportToJDF", "CalcMessage", t.getMessage());
		}
		return retval;
	}

	/**
	 * Maps a nibble value 0 to 15 to its lowercase hex character.
	 */
	final static byte[] HEX_CHAR_TABLE = { (byte) '0', (byte) '1', (byte) '2',
			(byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
			(byte) '8', (byte) '9', (byte) 'a', (byte) 'b', (byte) 'c',
			(byte) 'd', (byte) 'e', (byte) 'f' };

	/**
	 * Writes each byte as two characters, high nibble first. For example, (byte)0xA7 is -89 as a
	 * signed byte; masking with 0xFF gives 167, so 167>>>4 = 10 gives 'a' and 167&0xF = 7 gives
	 * '7'. Without the mask, negative bytes would produce negative table indexes.
	 */
	private static String calcHexString(final byte[] raw) {
		String retval = null;

		final byte[] hex = new byte[2 * raw.length];
		int index = 0;

		for (final byte b : raw) {
			final int v = b & 0xFF;
			hex[index++] = HEX_CHAR_TABLE[v >>> 4];
			hex[index++] = HEX_CHAR_TABLE[v & 0xF];
		}

		try {
			retval = new String(hex, "ASCII");
		} catch (final Throwable t) {
		}
		return retval;
	}

	/**
	 * Fills params from a reply. For a JMF root, "type" is set from each message's Type attribute,
	 * so only the last message's type remains. For a JDF root, "output" is "success" when the
	 * root's status is Completed; otherwise it is "fail", and error text is gathered from the
	 * audit pools of the root and of the nodes from getvJDFNode. A document with neither root
	 * leaves params unchanged.
	 */
	public static void analyzeResponse(
			final Hashtable<String, String> params,
			final byte[] response) {
		final JDFParser parser = new JDFParser();
		final ByteArrayInputStream input = new ByteArrayInputStream(response);
		final JDFDoc doc = parser.parseStream(input);
		if (log.isLoggable(Level.FINE)) {
			log.log(Level.FINE, JM_TUtl.jdfDoc2String(doc));
		}
		if (doc.getJMFRoot() != null) {
			final JDFJMF jmf = doc.getJMFRoot();
			final VElement nodesOfJMF = jmf.getMessageVector(null,
					null);
			for (int i = 0; i < nodesOfJMF.size(); i++) {
				final JDFMessage jdfmsg = (JDFMessage) nodesOfJMF.item(i);
				String type = null;
				try {
					// A failure reading Type is stored as an empty string instead of aborting the
					// loop.
					type = jdfmsg.getAttribute("Type");
				} catch (final Exception ex) {
					type = "";
				}
				params.put("type", type);
			}
		} else if (doc.getJDFRoot() != null) {
			final JDFNode jdfNode = doc.getJDFRoot();
			if (jdfNode.getStatus() == JDFElement.EnumNodeStatus.Completed) {
				params.put("output", "success");
			} else {
				params.put("output", "fail");

				final JDFAuditPool auditPool = jdfNode.getAuditPool();

				analyseError(auditPool, params);

				final VElement element = jdfNode.getvJDFNode(null, null,
						false);
				for (int i = 0; i < element.size(); i++) {
					final JDFNode node = (JDFNode) element.get(i);
					analyseError(node.getAuditPool(), params);
				}
			}
		}
	}

	/**
	 * Appends the first comment of each Fatal, Warning or Error notification to params under
	 * "error". The first text has no prefix; after that, ". " is added when the existing text
	 * lacks a final period, and " " when it has one. For example, "Disk full" then "Timeout."
	 * gives "Disk full. Timeout."; a further "X" then gives "Disk full. Timeout. X".
	 */
	private static void analyseError(final JDFAuditPool auditPool,
			final Hashtable params) {
		if (auditPool == null)
			return;
		final VElement audits = auditPool.getAudits(
				JDFAudit.EnumAuditType.Notification, null, null);
		for (int i = 0; i < audits.size(); i++) {
			final JDFNotification notif = (JDFNotification) audits.get(i);

			if ((notif.getClassJDF() == JDFAutoNotification.EnumClass.Fatal)
					|| (notif.getClassJDF() == JDFAutoNotification.EnumClass.Warning)
					|| (notif.getClassJDF() == JDFAutoNotification.EnumClass.Error)) {
				final JDFComment comment = notif.getComment(0);
				if (comment != null) {
					String error = (String) params.get("error");
					if (error == null) {
						error = "";
					} else if (!error.endsWith(".")) {
						error += ". ";
					} else {
						error += " ";
					}
					error += comment.getText();
					params.put("error", error);
				}
			}
		}
	}

	/**
	 * adds a file to the digital delivery ticket
	 * 
	 * @param dd
	 *            the digital delivery ticket
	 * @param doc
	 *            the file to be added
	 * @param docname
	 * @param folder
	 * @param docversionid
	 * @throws Exception
	 */
	public static void addFileToTicket(
			final JM_TDigitalDelivery dd, final File doc, final String docname,
			final String folder, final String docversionid) throws Exception {
		// Delegates to the delivery node, which keeps the folder and version ID with the file.
		dd.addFile(doc, docname, folder, docversionid);
	}

	/**
	 * launch workflow
	 * 
	 * @param docversionids
	 *            the ids of the documents to be put in the ticket
	 * @param projectid
	 * @param orderid
	 * @param suborderid
	 * @param containerfolder
	 *            the container which will be used for everything
	 * @param ticket
	 *            name of the JDF task
	 * @param connectionID
	 * @param returnURL
	 * @param publicParams
	 * @return true unless the submission response returned code 105 or the
	 *         connection is not http(s)
	 */
	public static boolean launchWorkflow(AppContext ctx,
			Vector<String> docversionids, String projectid, String orderid,
			String suborderid, final String containerfolder, String ticket,
			String connectionID, URL returnURL,
			Hashtable<String, String> publicParams, Integer priority, String previousVersionSuffix) throws Exception {

		// here add the files to be submitted to the app engine
		boolean succes = false;
		// The root is a ProcessGroup node with agent "WFEngine"; its JobID and JobPartID are
		// removed when no value was passed.
		final JM_TBackStageJob jdfTicket = new JM_TBackStageJob(
				JDFNode.EnumType.ProcessGroup, wcAuthor, wcVersion, "WFEngine");
		// only set it when a joborderID is resolved.
		if (orderid == null) {
			jdfTicket.getJDFRoot().removeAttribute("JobID");
		} else {
			//joborderID can not be longer than 32 characters
			if (orderid.length() > 32) {
				orderid = orderid.substring(0, 32);
			}
			orderid = FileUtils.replaceInvalidCharacters(orderid);
		}
		if (suborderid == null) {
			jdfTicket.getJDFRoot().removeAttribute("JobPartID");
		} else {
			suborderid = FileUtils.replaceInvalidCharacters(suborderid);
		}
		final PushThroughconfig pushThrough = getPushTroughConfig(ctx, connectionID);
		if (pushThrough == null) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION,
					"Failed to load Workflow Connection with ID "
							+ connectionID
							+ ". Check if it is an active and existing connection.");
		}
		final String aeURL = pushThrough.getDestinationUNC();
		if (aeURL.startsWith("http://") || aeURL.startsWith("https://")) {
			JM_TBSTaskNode task;

			task = new JM_TBSTaskNode(jdfTicket.getJDFRoot(), ticket);
			// On the task node, a null order or suborder ID becomes an empty attribute, while the
			// root and the delivery node have the attribute removed.
			task.getNode().setJobID(
					(orderid == null) ? "" : JM_TUtl.getValidJDFString(orderid));
			task.getNode()
					.setJobPartID(
							(suborderid == null) ? "" : JM_TUtl
									.getValidJDFString(suborderid));
			task.getNode().setProjectID(projectid);
			// With no document versions, the container folder, if given, becomes the only run of
			// an input RunList, encoded per RFC 2396; with no folder either, the task gets no
			// input.
			if (docversionids.isEmpty()) {
				if (containerfolder != null) {
					final JDFRunList inputRunList = (JDFRunList) task.getNode()
							.addResource("RunList",
									JDFResource.EnumResourceClass.Parameter,
									JDFResourceLink.EnumUsage.Input, null, null, null, null);
					inputRunList.addRun(JM_TUtl
							.encodePathRFC2396(containerfolder), 0, 0)
							.setRun("0");
				}
			} else {
				final JM_TDigitalDelivery dd = new JM_TDigitalDelivery(
						jdfTicket.getJDFRoot());
				if (orderid == null) {
					dd.getNode().removeAttribute("JobID");
				} else {
					dd.getNode().setJobID(JM_TUtl.getValidJDFString(orderid));
				}
				if (suborderid == null) {
					dd.getNode().removeAttribute("JobPartID");
				} else {
					dd.getNode().setJobPartID(
							JM_TUtl.getValidJDFString(suborderid));
				}
				for (int i = 0; i < docversionids.size(); i++) {
					final String docversionid = docversionids.get(i);
					final ProjectDoc projDoc = getProjectDoc(ctx, projectid,
							docversionid);
					final DocVersion docVersion = getDocVersion(ctx,
							docversionid);
					// is it a file?
					if ((docVersion.getEncodedName() != null)
							&& (docVersion.getEncodedName().length() > 0))
					{
						final Document document = getDocument(ctx,
								docVersion.getDocumentID());
						if (!document.isUrl()) {
							String folder = getFolderName(ctx,
									projDoc.getFolderID());
							final File fileStoreFile = ctx
									.getDocVersionFile(docVersion);
							final String docname = document.getName();
							DocVersion previousVersion = null;
							File previousVersionFile = null;
							String prevVersionDocName=null;
							if(previousVersionSuffix!=null)
							{
								// A previous version is the one with this document's counter minus
								// one. If it cannot be found, the whole launch is aborted with the
								// message key below.
								previousVersion = getPreviousVersion(ctx,docVersion);
								if(previousVersion==null)
								{
									throw new Exception("sw.noPreviousVersionFound");
								}
								previousVersionFile = ctx.getDocVersionFile(previousVersion);
								// Determine Place to insert the suffix
								int indexOfLastDot = docname.lastIndexOf('.');
								if(indexOfLastDot==-1)
								{
									indexOfLastDot = docname.length();
								}
								prevVersionDocName = docname.substring(0, indexOfLastDot) + previousVersionSuffix + docname.substring(indexOfLastDot);
							}
							// With a container folder, every file goes into that container and the
							// project folder is ignored.
							if (containerfolder != null) {
								dd.addFileInContainer(fileStoreFile, docname,
										containerfolder, docversionid);
								if(previousVersion!=null)
								{
									dd.addFileInContainer(previousVersionFile, prevVersionDocName,
											containerfolder, previousVersion.getObjectID());
								}
							} else {
								// Without a usable order ID, files are added with a null folder
								// instead of their project folder name.
								if(orderid == null || orderid.trim().equals(""))
								{
									folder =null;
								}
								addFileToTicket(dd, fileStoreFile, docname, folder,
										docversionid);
								if(previousVersion!=null)
								{
									addFileToTicket(dd, previousVersionFile, prevVersionDocName, folder, previousVersion.getObjectID());
								}
							}
						}
					}
				}
				// The delivery's output run list becomes the task's input, so the task receives
				// every file added above.
				task.getNode().getResourceLinkPool().linkResource(
						dd.getOutputRunList(), JDFResourceLink.EnumUsage.Input, null);
			}
			// Same digest scheme as exportProjectToJDF, using the truncated and sanitized order
			// ID, or "" when there is none.
			final String secCode = CalcMessageAuthenticationCode(orderid == null ? ""
					: orderid, projectid);
			JM_TBackStageJob.addWebCenterMAC(task.getNode(), wcAuthor,
					wcVersion, wcAgent, secCode);
			if (priority != null) {
				task.setJobPriority(priority.intValue());
			}
			task.setPublicParams(publicParams);
			final URL jmfService = resolveTunnels(aeURL);
			if (log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, jdfTicket.jdf2String());
			}
			final boolean includeFilesInJDF = isThroughTunnel(aeURL);
			final JDFDoc retjmf = jdfTicket.submitToBackStage(jmfService,
					returnURL, includeFilesInJDF);
			final JDFJMF jmf = retjmf.getJMFRoot();
			// Reads the first SubmitQueueEntry response from the reply. Any return code other than
			// 105 counts as success; code 105 returns false.
			final JDFResponse resp = (JDFResponse) jmf
					.getMessageElement(
							JDFMessage.EnumFamily.Response,
							JDFMessage.EnumType.SubmitQueueEntry, 0);
			final int code = resp.getReturnCode();
			if (code != 105) {
				succes = true;
			}

		}
		return succes;
	}

	/**
	 * Same launch without attaching previous versions.
	 */
	public static boolean launchWorkflow(final AppContext ctx,
			final Vector<String> docversionids, final String projectid,
			final String orderid, final String suborderid,
			final String containerfolder, final String ticket,
			final String connectionID, final URL returnURL,
			final Hashtable<String, String> publicParams,
			final Integer priority) throws Exception {
		return launchWorkflow(ctx, docversionids, projectid, orderid,
				suborderid, containerfolder, ticket, connectionID,
				returnURL, publicParams, priority, null);
	}

	private static ProjectDoc getProjectDoc(final AppContext ctx,
			final String projectid, final String docversionid) throws Exception {
		final ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
		final ProjectDoc projDoc = new ProjectDoc();
		projectDocMgrDB.loadByProjectIdAndVersionId(ctx, projectid,
				docversionid, projDoc);
		return projDoc;
	}

	private static String getFolderName(final AppContext ctx,
			final String folderID) throws Exception {
		if ((folderID != null) && (folderID.length() > 0)) {
			final FolderDB folderDB = new FolderDB();
			final Folder folder = new Folder();
			folderDB.load(ctx, folderID, folder);
			return folder.getName();
		}

		return "";
	}

	private static DocVersion getDocVersion(final AppContext ctx,
			final String versionid) throws Exception {
		final DocVersionDB docVersionDB = new DocVersionDB();
		final DocVersion docVersion = new DocVersion();
		docVersionDB.load(ctx, versionid, docVersion);
		return docVersion;
	}
	/**
	 * Looks up the version with counter minus one for the same document, so counter 3 looks up 2.
	 * A SQLException is logged and gives null, which launchWorkflow turns into an exception.
	 */
	private static DocVersion getPreviousVersion(final AppContext ctx,
			final DocVersion version){
		final int counter = version.getVersionCounter();
		final DocVersionDB docVersionDB = new DocVersionDB();
		try {
			DocVersion d = docVersionDB.loadVersionByDocIDAndCounter(ctx, version.getDocumentID(), counter-1);
			return d;
		} catch (final SQLException e) {
			log.warning(e.getMessage());
		}
		return null;
	}

	private static Document getDocument(final AppContext ctx, final String docid)
			throws Exception {
		final DocumentDB documentDB = new DocumentDB();
		final Document document = new Document();
		documentDB.load(ctx, docid, document);
		return document;
	}

	/**
	 * Loads the project's workflow by project ID, the same call that exportProjectToJDF makes
	 * inline.
	 */
	private static ProjectWorkflow getProjectWorkflow(final AppContext ctx,
			final String projectID) throws Exception {
		final ProjectWorkflowDB projectWorkflowDB = new ProjectWorkflowDB();
		final ProjectWorkflow projectWorkflow = projectWorkflowDB
				.loadByProjectID(ctx, projectID, true);
		return projectWorkflow;
	}

	/**
	 * Returns null when the connection is missing, meaning an empty object ID after load, or when
	 * it is inactive; otherwise returns the loaded config.
	 */
	private static PushThroughconfig getPushTroughConfig(final AppContext ctx,
			final String connectionID) throws Exception {
		final PushThroughconfigDB pushThroughconfigDB = new PushThroughconfigDB();
		final PushThroughconfig pushThroughconfig = new PushThroughconfig();
		pushThroughconfigDB.load(ctx, connectionID, pushThroughconfig);
		if ((pushThroughconfig == null)
				|| (pushThroughconfig.getObjectID() == null)
				|| (pushThroughconfig.getObjectID().length() == 0)) {
			return null;
		}

		if (!pushThroughconfig.isActive()) {
			return null;
		}
		return pushThroughconfig;
	}

	/**
	 * pings a jdf server
	 * 
	 * @param userIdentity
	 *            the identity tag of the user
	 * @param connectionID
	 *            the ID of the connection with the jdf server
	 * @return the serverStatus
	 */
	public static ServerStatus pingConnection(final String userIdentity,
			final AppContext ctx, final String connectionID) throws Exception {
		// A missing or inactive connection gives a disconnected status with return code -1 instead
		// of an exception.
		final PushThroughconfig pushtrough = getPushTroughConfig(ctx,
				connectionID);
		if (pushtrough == null) {
			final ServerStatus serverStatus = new ServerStatus();
			serverStatus.setConnected(false);
			serverStatus.setComments("Workflow Connection is not active or does not exist");
			serverStatus.setReturnCode(-1);
			return serverStatus;
		}
		return pingJDFServer(userIdentity, pushtrough.getDestinationUNC());
	}

	/**
	 * pings a jdf server
	 * 
	 * @param userIdentity
	 *            the identity tag of the user
	 * @param jdfURLstr
	 *            the url of the JDF server
	 * @return the serverStatus
	 */
	public static ServerStatus pingJDFServer(final String userIdentity,
			final String jdfURLstr) {
		// The identity is authenticated first, and only admin users get a request sent. Other
		// callers receive a status whose only setting is an explanatory comment.
		final ServerStatus serverStatus = new ServerStatus();

		final AccessControlObject aco = AccessControlMgr.getInstance()
				.authenticate(userIdentity);
		if (null != aco) {
			LogMgr.getLogger().logp(
					Level.INFO,
					"ExportToJDF",
					"pingJDFServer",
					"User " + aco.getUserId() + " (" + aco.getUserFirstName()
							+ " " + aco.getUserLastName()
							+ ") is trying to call url: " + jdfURLstr);
			if (aco.isAdmin()) {
				try {
					final URL jdfURL = resolveTunnels(jdfURLstr);
					final JMFSender sender = new JMFSender(jdfURL);
					sender
							.setConnectionConfigurator(new JMFSenderConnectionConfigurator());

					// Builds a JMF 1.4 KnownDevices query that asks for full device details, sent
					// with wcAgent as sender ID.
					final JDFDoc jmfDoc = new JDFDoc("JMF");
					final JDFJMF jmfJDF = jmfDoc.getJMFRoot();
					jmfJDF.setSenderID(wcAgent);
					jmfJDF.setMaxVersion(JDFElement.EnumVersion.Version_1_4);
					jmfJDF.setVersion(JDFElement.EnumVersion.Version_1_4);
					final JDFMessage message = jmfJDF.appendMessageElement(
							JDFMessage.EnumFamily.Query,
							JDFMessage.EnumType.KnownDevices);
					message.appendDeviceFilter().setDeviceDetails(
							JDFAutoDeviceFilter.EnumDeviceDetails.Full);
					LogMgr.getLogger().logp(Level.INFO, "ExportToJDF",
							"pingJDFServer", "Sending: " + jmfDoc);
					final JDFDoc returnJMFDoc = sender.post(jmfDoc);
					LogMgr.getLogger().logp(Level.INFO, "ExportToJDF",
							"pingJDFServer", "Received: " + returnJMFDoc);
					final JDFJMF returnJMF = returnJMFDoc.getJMFRoot();
					// The server's AgentVersion attribute on the reply's JMF root is reported as
					// the version.
					serverStatus
							.setVersion((String) returnJMF
									.getAttribute("AgentVersion"));
					final JDFResponse resp = (JDFResponse) returnJMF
							.getMessageElement(
									JDFMessage.EnumFamily.Response,
									JDFMessage.EnumType.KnownDevices, 0);

					serverStatus.setReturnCode(resp.getReturnCode());

					// Only the first device info of the first device list is read. Its model
					// description is used both as the comments and as the application.
					final JDFDeviceInfo designInfo = resp.getDeviceList(0)
							.getDeviceInfo(0);
					final JDFDevice device = (JDFDevice) designInfo.getDevice();
					serverStatus.setVendor(device.getManufacturer());
					serverStatus.setComments(device.getModelDescription());
					serverStatus.setAppliation(device.getModelDescription());
					serverStatus.setConnected(true);
				} catch (final Exception ex) {
					serverStatus.setConnected(false);
					serverStatus.setComments(ex.toString());
					serverStatus.setReturnCode(-1);
				}
			} else {
				LogMgr.getLogger().logp(Level.SEVERE, "ExportToJDF",
						"pingJDFServer", "USER_IS_NOT_ADMIN");
				serverStatus.setComments("User is not an admin");
			}
		} else {
			LogMgr.getLogger().logp(Level.SEVERE, "ExportToJDF",
					"pingJDFServer", "INVALID_IDENTITY_TAG");
			serverStatus.setComments("User is not logged in");
		}

		return serverStatus;
	}

	/**
	 * Resolves a given URL if it is a Webcenter tunnel url.
	 */
	private static URL resolveTunnels(final String url) throws Exception {
		// Resolve Webcenter Tunnels
		final String temp = ResolverHack.resolve(url);
		if (temp != null) {
			try {
				return new URL(temp);
			} catch (final IOException e) {
				log.warning(e.getMessage());
				throw new Exception("wferror.couldNotResolveJMFAdressToURL");
			}
		} else {
			final String msg = "Failed resolve URL: " + url;
			log.warning(msg);
			throw new Exception("wferror.couldNotResolveJMFAdress");
		}
	}

	/**
	 * Returns TRUE if the given URL has a tunnel
	 */
	private static boolean isThroughTunnel(final String url) {
		// The result only decides whether submissions embed the files in the JDF.
		return ResolverHack.resolvesToTunnel(url);
	}
}
