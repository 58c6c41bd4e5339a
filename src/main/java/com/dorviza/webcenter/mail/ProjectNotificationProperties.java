/*
 * Holds the data of one project event mail and writes it as the XML that Project_NotificationMgr
 * feeds to the templates; TaskNotificationProperties reuses it for task mails. The constructors
 * fix the project data and who caused the event. The event code then calls only the setters its
 * event needs, and writeDataXML writes each part only when it was set, so unset details leave
 * their elements out. The document element needs setProjectDocumentData to have run first, since
 * that call builds the document links and raises documentDataSet. The field and list helpers turn
 * every value into encoded text and are shared with the task subclass.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.mail.NotificationTypes.BOMEventType;
import com.dorviza.webcenter.mail.xml.NotificationXMLUtil;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.IActionError;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The data of a project event mail: the project and its manager, customer and status, who caused
 * the event (an operator, or a source user's name and e-mail), and the details that the single
 * project events add through their setters. Document links are built once document data is set.
 */
public class ProjectNotificationProperties extends NotificationProperties implements Cloneable {

	private static final long serialVersionUID = 1L;

	private final Project project;
	/**
	 * Read from the project once, in the constructor; it stays null when the project is null.
	 */
	private final String projectName;
	private final String projectManager;
	private final String projectManagerEmail;
	private final String projectCustomer;
	private final String projectStatusName;
	/**
	 * When not null, writeDataXML writes the operator as the source of the event, and the two
	 * source-user strings are not used.
	 */
	private final Operator operator;
	private final String sourceActionUserName;
	private final String sourceActionUserEmail;

	/**
	 * Gates the document element in writeDataXML; only setProjectDocumentData sets it, and only
	 * after the links are built.
	 */
	private boolean documentDataSet = false;
	private DocVersion docVersion;
	private Document document;
	private DocVersionApprovalInfo docVersionApprovalInfo;

	/**
	 * Event details, each null or false until its setter runs; writeDataXML skips the null ones.
	 */
	private Vector<String> newMemberNames;
	private Set<String> removedMemberNames;
	private BOMEventType bomSubType;
	private Folder oldFolder;
	private Folder newFolder;
	private boolean folderApprovalSetupModified;
	private boolean projectApprovalSetupModified;
	private List<Characteristic> addedChars;
	private List<Characteristic> removedChars;
	private Map<String, DocVersion> downloadedDocuments;
	private String downloadIPAddress;
	/**
	 * Written only when ruleName is set, so false here says nothing unless a rule name came with
	 * it.
	 */
	private boolean ruleSuccessful;
	private List<IActionError> ruleErrors;
	private String ruleName;
	/**
	 * Gates the script block in writeDataXML but is not written itself; only the name, description
	 * and link are.
	 */
	private String javaScriptID;
	private String javaScriptName;
	private String javaScriptDescription;
	private String javaScriptLink;
	private boolean linkedAsParent;
	private Project linkedProject;
	private boolean linkDeleted;
	private ProjectDocBOM projectDocBOM;

	public ProjectNotificationProperties(String hostURL, Project project, String projectManager, String projectManagerEmail,
			String projectCustomer, String projectStatusName, Operator operator) {
		// Operator variant: the source-user name and e-mail stay null, so the operator alone
		// describes who caused the event.
		this(hostURL, project, projectManager, projectManagerEmail, projectCustomer, projectStatusName, operator, null, null);
	}

	public ProjectNotificationProperties(String hostURL, Project project, String projectManager, String projectManagerEmail,
			String projectCustomer, String projectStatusName, String sourceActionUserName, String sourceActionUserEmail) {
		// Named-user variant: the operator stays null, so writeDataXML writes this name and e-mail
		// itself.
		this(hostURL, project, projectManager, projectManagerEmail, projectCustomer, projectStatusName, null,
				sourceActionUserName, sourceActionUserEmail);
	}

	private ProjectNotificationProperties(String hostURL, Project project, String projectManager, String projectManagerEmail,
			String projectCustomer, String projectStatusName, Operator operator, String sourceActionUserName,
			String sourceActionUserEmail) {
		super(hostURL, project);
		this.project = project;
		// A null project is allowed here; the name stays null, and writeDataXML writes no id or
		// description for it either.
		this.projectName = project != null ? project.getName() : null;
		this.projectManager = projectManager;
		this.projectManagerEmail = projectManagerEmail;
		this.projectCustomer = projectCustomer;
		this.projectStatusName = projectStatusName;
		this.operator = operator;
		this.sourceActionUserName = sourceActionUserName;
		this.sourceActionUserEmail = sourceActionUserEmail;
	}

	/** Attaches the document of the event and builds its links. */
	public void setProjectDocumentData(DocVersion docVersion, Document document, DocVersionApprovalInfo docVersionApprovalInfo,
			boolean viewable) {
		this.docVersion = docVersion;
		this.document = document;
		this.docVersionApprovalInfo = docVersionApprovalInfo;
		// docVersion must not be null, as its object ID is read here to build the links; the
		// viewable flag is passed on to the link building.
		initializeDocumentLinks(docVersion.getObjectID(), viewable);
		// Raised only after the links are built, so if that call throws, the document element
		// stays out of the XML.
		this.documentDataSet = true;
	}

	public boolean isDocumentDataSet() {
		return documentDataSet;
	}

	public Project getProject() {
		return project;
	}

	public String getProjectName() {
		return projectName;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setNewMemberData(Vector<String> newMemberNames) {
		this.newMemberNames = newMemberNames;
	}

	public void setRemovedMemberNames(Set<String> removedMemberNames) {
		this.removedMemberNames = removedMemberNames;
	}

	public void setBOMSubType(BOMEventType bomSubType) {
		this.bomSubType = bomSubType;
	}

	public void setOldFolder(Folder oldFolder) {
		this.oldFolder = oldFolder;
	}

	public void setNewFolder(Folder newFolder) {
		this.newFolder = newFolder;
	}

	public void setFolderApprovalSetupModified(boolean modified) {
		this.folderApprovalSetupModified = modified;
	}

	public void setProjectApprovalSetupModified(boolean modified) {
		this.projectApprovalSetupModified = modified;
	}

	public void setAddedChars(List<Characteristic> addedChars) {
		this.addedChars = addedChars;
	}

	public void setRemovedChars(List<Characteristic> removedChars) {
		this.removedChars = removedChars;
	}

	/** The downloaded document versions by ID, and the address they were downloaded from. */
	public void setDocumentDownloadInformation(Map<String, DocVersion> downloadedDocuments, String ipAddress) {
		this.downloadedDocuments = downloadedDocuments;
		this.downloadIPAddress = ipAddress;
	}

	public void setRuleEvaluatedInformation(boolean successful, List<IActionError> errors, String ruleName) {
		this.ruleSuccessful = successful;
		this.ruleErrors = errors;
		this.ruleName = ruleName;
	}

	/** Also builds the link to the script's edit page. */
	public void setJavaScriptEvaluatedInformation(String scriptID, String scriptName, String scriptDescription) {
		this.javaScriptID = scriptID;
		this.javaScriptName = scriptName;
		this.javaScriptDescription = scriptDescription;
		// The link is computed once from the given ID, so a changed ID needs this setter to be
		// called again.
		this.javaScriptLink = initializeJavaScriptLinkVal(scriptID);
	}

	/** isParent tells on which side linkedProject is; deleted whether the link was removed. */
	public void setProgramManagementLinkModifiedInformation(boolean isParent, Project linkedProject, boolean deleted) {
		this.linkedAsParent = isParent;
		this.linkedProject = linkedProject;
		this.linkDeleted = deleted;
	}

	public void setProjectDocBOM(ProjectDocBOM projectDocBOM) {
		this.projectDocBOM = projectDocBOM;
	}

	/**
	 * Writes the project, the document and the event details that are set, and who caused the
	 * event, as the data of the project and task notification templates.
	 */
	protected void writeDataXML(StringBuffer buf) {
		// The project element is always written, even with a null project, whose id and
		// description are then left out.
		buf.append(Xml.getBeginTag("project"));
		field(buf, "id", project != null ? project.getObjectID() : null);
		field(buf, "name", projectName);
		field(buf, "manager", projectManager);
		field(buf, "manager_email", projectManagerEmail);
		field(buf, "customer", projectCustomer);
		field(buf, "status", projectStatusName);
		field(buf, "description", project != null ? project.getDescription() : null);
		field(buf, "link", getProjectLink());
		field(buf, "attributes_link", getProjectAttributesLink());
		field(buf, "tasks_link", getProjectTaskLink());
		buf.append(Xml.getEndTag("project")).append("\r\n");
		// docVersion is not null here, because the flag is only raised after its ID was read in
		// setProjectDocumentData.
		if (documentDataSet) {
			buf.append(Xml.getBeginTag("document"));
			field(buf, "id", docVersion.getObjectID());
			field(buf, "name", document != null ? document.getName() : null);
			field(buf, "version", docVersion.getVersionCounter());
			field(buf, "approval_due_date", docVersionApprovalInfo != null ? docVersionApprovalInfo.getApprovalDueDate() : null);
			field(buf, "link", getDocumentLink());
			field(buf, "default_link", getDocumentDefaultLink());
			field(buf, "approval_link", getDocumentApprovalLink());
			field(buf, "attributes_link", getDocumentAttributesLink());
			field(buf, "viewer_link", getDocumentViewerLink());
			buf.append(Xml.getEndTag("document")).append("\r\n");
		}
		// A null collection writes nothing and an empty one an empty element; for example, a
		// Vector holding "a" and "b" gives new_members with two item elements.
		list(buf, "new_members", newMemberNames);
		list(buf, "removed_members", removedMemberNames);
		// The enum is written through String.valueOf, that is, as its toString text.
		field(buf, "bom_event", bomSubType);
		field(buf, "bom", projectDocBOM != null ? projectDocBOM.getObjectID() : null);
		field(buf, "old_folder", oldFolder != null ? oldFolder.getName() : null);
		field(buf, "new_folder", newFolder != null ? newFolder.getName() : null);
		// Primitive booleans are boxed and never null, so these two elements are always written,
		// as "true" or "false".
		field(buf, "folder_approval_setup_modified", folderApprovalSetupModified);
		field(buf, "project_approval_setup_modified", projectApprovalSetupModified);
		// Only the characteristic names are written, one item each.
		list(buf, "added_characteristics", addedChars == null ? null : addedChars.stream().map(Characteristic::getName).toList());
		list(buf, "removed_characteristics", removedChars == null ? null : removedChars.stream().map(Characteristic::getName).toList());
		// The keys of the map, the document version IDs, are written as items; the IP address is
		// written only together with them.
		if (downloadedDocuments != null) {
			list(buf, "downloaded_documents", downloadedDocuments.keySet());
			field(buf, "download_ip_address", downloadIPAddress);
		}
		// The whole rule block hangs on the rule name; each error is written as its message.
		if (ruleName != null) {
			field(buf, "rule_name", ruleName);
			field(buf, "rule_successful", ruleSuccessful);
			list(buf, "rule_errors", ruleErrors == null ? null : ruleErrors.stream().map(IActionError::getMessage).toList());
		}
		// The whole script block hangs on the script ID, which is itself not written.
		if (javaScriptID != null) {
			field(buf, "javascript_name", javaScriptName);
			field(buf, "javascript_description", javaScriptDescription);
			field(buf, "javascript_link", javaScriptLink);
		}
		// The whole link block hangs on the linked project, of which only the name is written.
		if (linkedProject != null) {
			field(buf, "linked_project", linkedProject.getName());
			field(buf, "linked_as_parent", linkedAsParent);
			field(buf, "link_deleted", linkDeleted);
		}
		// Without an operator, the fallback always writes the source-user element; it is empty
		// when the name and e-mail are both null.
		if (operator != null) {
			NotificationXMLUtil.writeSourceActionUserInfoXML(buf, operator);
		} else {
			buf.append(Xml.getBeginTag(NotificationXMLUtil.SOURCEACTIONUSERTAG));
			field(buf, NotificationXMLUtil.NAMETAG, sourceActionUserName);
			field(buf, NotificationXMLUtil.EMAILTAG, sourceActionUserEmail);
			buf.append(Xml.getEndTag(NotificationXMLUtil.SOURCEACTIONUSERTAG)).append("\r\n");
		}
	}

	/** An element with the value as text; nothing for no value. */
	protected static void field(StringBuffer buf, String tag, Object value) {
		// A null value writes no element. Any other value becomes text through String.valueOf and
		// is passed through XMLUtils.encodeXml before it is put in the element, so Boolean.TRUE
		// becomes "true".
		if (value != null) {
			buf.append(Xml.getFieldXml(tag, XMLUtils.encodeXml(String.valueOf(value))));
		}
	}

	/** An element holding one item element per value; nothing for no values. */
	protected static void list(StringBuffer buf, String tag, java.util.Collection<?> values) {
		// Every value goes through field, so a null item inside the collection is skipped while
		// the other items are written.
		if (values != null) {
			buf.append(Xml.getBeginTag(tag));
			for (Object value : values) {
				field(buf, "item", value);
			}
			buf.append(Xml.getEndTag(tag)).append("\r\n");
		}
	}

	/** A shallow copy: links and values are copied, the objects they refer to are shared. */
	@Override
	public NotificationProperties copy() {
		return shallowCopy();
	}
}
