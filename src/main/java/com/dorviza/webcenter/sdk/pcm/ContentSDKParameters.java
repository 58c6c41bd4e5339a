/*
 * Collects the settings that apply to a whole content SDK call and turns the ids or names it is
 * given into a project, a folder id and a template project. Each lookup fetches a bean through
 * DBTMUtils with the stored response and session and passes the stored user identity along. Bad
 * input makes the setters throw WebCenterRemoteException tagged with an SDK error code. setProject
 * must run before setFolder, because a folder name is looked up within getProjectID.
 * setTemplateProject must run before getTemplate can return anything.
 */
package com.dorviza.webcenter.sdk.pcm;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.SDKErrorTags;
import com.dorviza.webcenter.src.root.ContentMgrTM;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderTM;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * The parameters a content SDK call shares by all its entries: the mode, the target project and
 * folder, the project the templates come from, and the switches (given as 1/0 or true/false, off
 * when absent). The project and folder are found by id, else by name, as the caller's session.
 */
public class ContentSDKParameters {

	/**
	 * The response and session serve only to find beans, and userIdentity is passed to every
	 * lookup.
	 */
	private final HttpServletResponse response;
	private final HttpSession session;
	private final String userIdentity;

	private String mode;
	private Project project;
	private String folderID;
	private Project templateProject;
	private String textType;
	private boolean containsSmartName;
	private boolean merge;
	private boolean addOnlyIfNotEmpty;
	private boolean newVersionAllowed;
	private boolean trimContent;
	private boolean autoNaming;

	public ContentSDKParameters(HttpServletResponse response, HttpSession session, String userIdentity) {
		this.response = response;
		this.session = session;
		this.userIdentity = userIdentity;
	}

	public String getMode() {
		return this.mode;
	}

	/** "normal" reads the request's parameters, "excel" an uploaded workbook, which needs a multipart request. */
	public void setMode(String mode, boolean isMultipart) {
		// The multipart check runs before anything is stored, so a refused mode leaves the
		// previous value in place.
		if ("excel".equalsIgnoreCase(mode) && !isMultipart) {
			throw new WebCenterRemoteException(SDKErrorTags.SDK_WRONG_PARAM, "The excel mode needs the workbook uploaded as multipart form data.");
		}
		// A null or blank mode is stored as null, and any other value is trimmed.
		this.mode = StringUtils.checkForValue(mode) ? mode.trim() : null;
	}

	public Project getProject() {
		return this.project;
	}

	public String getProjectID() {
		// Null until setProject has succeeded.
		return this.project == null ? null : this.project.getObjectID();
	}

	public void setProject(String projectID, String projectName) throws IOException {
		// If nothing is found, null is stored before the exception is thrown.
		this.project = findProject(projectID, projectName);
		if (this.project == null) {
			throw new WebCenterRemoteException(SDKErrorTags.SDK_PARAM_MISSING, "The project is missing or not found.");
		}
	}

	public String getFolderID() {
		return this.folderID;
	}

	/** Without a folder the documents go to the project's root. */
	public void setFolder(String folderID, String folderName) throws IOException {
		// A folder id in id format is taken as given, without a lookup.
		if (IdGenerator.isIDFormat(folderID)) {
			this.folderID = folderID;
		} else if (StringUtils.checkForValue(folderName)) {
			// The folder is searched in the current project, so a folder name given before
			// setProject is searched with a null project id.
			Folder folder = DBTMUtils.findBean(this.response, this.session, FolderTM.class).loadByFolderNameAndProject(this.userIdentity,
					folderName.trim(), getProjectID());
			// A folder found with an id not in id format is treated as not found.
			if (folder == null || !IdGenerator.isIDFormat(folder.getObjectID())) {
				throw new WebCenterRemoteException(SDKErrorTags.SDK_WRONG_PARAM, "Folder '" + folderName + "' is not found in the project.");
			}
			// With neither a usable id nor a name, folderID keeps its value, which is null at
			// first.
			this.folderID = folder.getObjectID();
		}
	}

	/** The project (by id or name) whose content documents serve as templates; none when empty. */
	public void setTemplateProject(String templateProject) throws IOException {
		if (StringUtils.checkForValue(templateProject)) {
			// The same trimmed text serves as id and as name, and findProject uses it as an id
			// only when it has id format.
			this.templateProject = findProject(templateProject.trim(), templateProject.trim());
			if (this.templateProject == null) {
				throw new WebCenterRemoteException(SDKErrorTags.SDK_WRONG_PARAM, "Template library '" + templateProject + "' is not found.");
			}
		}
	}

	/** The content of the template project's document of that name, or null. */
	public Content getTemplate(String templateName) {
		if (this.templateProject == null) {
			return null;
		}
		try {
			ContentMgrTM contentMgrTM = DBTMUtils.findBean(this.response, this.session, ContentMgrTM.class);
			// A blank version id means the template project has no document of that name, so null
			// is returned.
			String versionID = contentMgrTM.getDocVersionIDByName(this.userIdentity, templateName, this.templateProject);
			return StringUtils.checkForValue(versionID) ? contentMgrTM.getContent(this.userIdentity, ContentRequest.onlyForBackend(versionID)) : null;
		} catch (IOException e) {
			// An IOException from the lookup is rethrown as a wrong-parameter error that keeps its
			// message.
			throw new WebCenterRemoteException(SDKErrorTags.SDK_WRONG_PARAM, e.getMessage());
		}
	}

	public String getTextType() {
		return this.textType;
	}

	public void setTextType(String textType) {
		// Same rule as the mode: blank becomes null, and any other value is trimmed.
		this.textType = StringUtils.checkForValue(textType) ? textType.trim() : null;
	}

	public boolean containsSmartName() {
		return this.containsSmartName;
	}

	public void setContainsSmartName(String value) {
		// The switch setters all read their text through getBooleanValue with false as the
		// default.
		this.containsSmartName = ContentSDKUtils.getBooleanValue(value, false);
	}

	public boolean isMerge() {
		return this.merge;
	}

	public void setMerge(String value) {
		this.merge = ContentSDKUtils.getBooleanValue(value, false);
	}

	public boolean addOnlyIfNotEmpty() {
		return this.addOnlyIfNotEmpty;
	}

	public void setAddOnlyIfNotEmpty(String value) {
		this.addOnlyIfNotEmpty = ContentSDKUtils.getBooleanValue(value, false);
	}

	public boolean isNewVersionAllowed() {
		return this.newVersionAllowed;
	}

	public void setIsNewVersionAllowed(String value) {
		this.newVersionAllowed = ContentSDKUtils.getBooleanValue(value, false);
	}

	public boolean isTrimContent() {
		return this.trimContent;
	}

	public void setTrimContent(String value) {
		this.trimContent = ContentSDKUtils.getBooleanValue(value, false);
	}

	public boolean isAutoNaming() {
		return this.autoNaming;
	}

	public void setAutoNaming(String value) {
		this.autoNaming = ContentSDKUtils.getBooleanValue(value, false);
	}

	private Project findProject(String projectID, String projectName) throws IOException {
		ProjectTM projectTM = DBTMUtils.findBean(this.response, this.session, ProjectTM.class);
		// An id in id format wins: only findById is tried, even when a name is also given, and
		// there is no fallback to the name.
		if (IdGenerator.isIDFormat(projectID)) {
			return projectTM.findById(this.userIdentity, projectID);
		}
		// Null when the id is not in id format and the name is blank.
		return StringUtils.checkForValue(projectName) ? projectTM.findByName(this.userIdentity, projectName.trim()) : null;
	}
}
