package com.dorviza.webcenter.textcontent;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.wcr.sso.mgmt.LoginResponse;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.filewriter.DocWriter;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeTM;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryTM;
import com.dorviza.webcenter.src.root.ContentLanguagesTM;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupTM;
import com.dorviza.webcenter.src.root.ListManagerTM;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectCreationForm;
import com.dorviza.webcenter.src.root.ProjectMgrTM;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * What the content jobs' tests need on the started program, made as ADMIN makes it: a project
 * (with a role of ADMIN's in it),
 * documents uploaded into it, the two content language lists (MASTER_TEXT_LANGUAGE: en-US;
 * TRANSLATION_LANGUAGE: fr-FR, de-DE) read from uploaded XML documents, and text content documents.
 */
public final class ContentFixture {

	public static final String OTHER = "00001_0000000005";
	public static final String TEXT_CONTENT = "00001_0000000019";

	public final String key;
	public final String userId;
	/** The role that may edit the text contents made here (the last project's). */
	public String editorRole;

	private ContentFixture(LoginResponse admin) {
		this.key = admin.login.getEncryptedId();
		this.userId = admin.login.getProfile().getUserID();
	}

	public static ContentFixture admin() throws Exception {
		return new ContentFixture(AdminLogin.login("ADMIN", AdminLogin.password()));
	}

	/** A project of ADMIN's, in which ADMIN holds the project role {@link #editorRole}. */
	public String project(String name) throws Exception {
		Project project = new Project();
		project.setName(name + " " + System.nanoTime());
		project.setManagerID(userId);
		project.setProjectCreationForm(new ProjectCreationForm());
		String projectId = RemoteBeanFinder.findException(ProjectTM.class).save(key, project).getObjectID();
		Group role = new Group();
		role.setName("EDITORS " + System.nanoTime());
		role.setIsRole(true);
		role = RemoteBeanFinder.findException(GroupTM.class).save(key, role);
		ProjectMgrTM projects = RemoteBeanFinder.findException(ProjectMgrTM.class);
		projects.inviteGroupsToProject(key, projectId, new Vector<>(List.of(role.getObjectID())), (Vector<HashMap<String, Permission>>) null);
		projects.assignProjectRole(key, projectId, role.getObjectID(), userId, false, null, false, true);
		editorRole = role.getName();
		return projectId;
	}

	public DocVersionPair upload(String projectId, String docTypeId, String fileName, byte[] data) throws Exception {
		return upload(projectId, docTypeId, fileName, data, null);
	}

	/** With attribute values (and the category, as the property "categoryId"). */
	public DocVersionPair upload(String projectId, String docTypeId, String fileName, byte[] data, AttrValuesContainer attributes) throws Exception {
		DocWriter writer = RemoteBeanFinder.findException(DocWriter.class);
		writer.open(key, projectId, null, docTypeId, null, false, attributes);
		writer.setDocProperties(key, new UploadDocProperties(fileName, fileName));
		writer.write(data);
		return writer.getResult();
	}

	/** A document attribute of the unit type; its id. */
	public String attribute(String name, String unitType) throws Exception {
		Attribute attribute = new Attribute();
		attribute.setName(name);
		attribute.setUnitTypeID(unitType);
		attribute.setType(Attribute.AttributeTypes.Docs);
		return RemoteBeanFinder.findException(AttributeTM.class).save(key, attribute).getObjectID();
	}

	/**
	 * A document (type Other) in a new attribute category of the attributes, holding their values;
	 * the value of a document reference attribute (of references) is the version it refers to. Its
	 * version id.
	 */
	public String categorised(String projectId, String name, Map<String, String> values, Set<String> references) throws Exception {
		CategoryTM categories = RemoteBeanFinder.findException(CategoryTM.class);
		Category category = new Category();
		category.setName(name + " " + System.nanoTime());
		String categoryId = categories.save(key, category).getObjectID();
		AttrValuesContainer attributes = new AttrValuesContainer();
		attributes.putProperty("categoryId", categoryId);
		for (Map.Entry<String, String> entry : values.entrySet()) {
			categories.addAttribute(key, categoryId, entry.getKey());
			DocVerAttrValue value = new DocVerAttrValue();
			value.setAttributeID(entry.getKey());
			if (references.contains(entry.getKey())) {
				DocumentReferenceAttributeView reference = new DocumentReferenceAttributeView();
				reference.setDocVersionID(entry.getValue());
				value.addDocReference(reference);
			} else {
				value.setStringValue(entry.getValue());
			}
			attributes.setAttrValue(value);
		}
		return upload(projectId, OTHER, name, name.getBytes(StandardCharsets.UTF_8), attributes).getVersionID();
	}

	/** The content language lists, made once a server (a list name is unique). */
	public void languages(String projectId) throws Exception {
		try {
			RemoteBeanFinder.findException(ContentLanguagesTM.class).getAllLanguages();
			return;
		} catch (WebCenterRemoteException missing) {
			// not made yet
		}
		languageList(projectId, TextContentConstants.MASTER_TEXT_LANGUAGE, "<language><code>en-US</code><name>English</name><index>1</index></language>");
		languageList(projectId, TextContentConstants.TRANSLATION_LANGUAGE, "<language><code>fr-FR</code><name>French</name><index>2</index></language>"
				+ "<language><code>de-DE</code><name>German</name><index>3</index></language>");
	}

	private void languageList(String projectId, String name, String rows) throws Exception {
		WcList list = new WcList();
		list.setName(name);
		list.setCreatorID(userId);
		list.setInputType(WcList.InputTypeValues.From_XML);
		list.setSourceDocumentId(upload(projectId, OTHER, name + ".xml", ("<languages>" + rows + "</languages>").getBytes(StandardCharsets.UTF_8)).getDocID());
		list.setLogFileDocumentId(upload(projectId, OTHER, name + ".log", new byte[] { '\n' }).getDocID());
		list.setDataLocation("language");
		list.setAndValidateColumnInfoXML("<columns><column><inputcol>code</inputcol><listcol>LANGUAGE_CODE</listcol><unique_id>1</unique_id></column>"
				+ "<column><inputcol>name</inputcol><listcol>DESCRIPTOR</listcol></column><column><inputcol>flag</inputcol><listcol>FLAG_FILENAME</listcol></column>"
				+ "<column><inputcol>index</inputcol><listcol>LANGUAGE_INDEX</listcol></column></columns>");
		RemoteBeanFinder.findException(ListManagerTM.class).createList(key, list, false, true, null, null);
	}

	/**
	 * A single plain text content document (.wcc) with one element a language, the first one
	 * master.
	 */
	public DocVersionPair textContent(String projectId, String name, Map<String, String> texts) throws Exception {
		SingleTextContent content = SingleTextContent.create();
		content.setDocName(name + ".wcc");
		content.setType(ContentTextType.SIMPLE);
		content.addPermission(editors());
		addTexts(content, texts);
		return upload(projectId, TEXT_CONTENT, name + ".wcc", new ContentWrapper(content).marshallContentObj().toByteArray());
	}

	/**
	 * A plain table content document (.wtc) of the SDK's element type: a cell (instance 1) an
	 * element type, its texts as in {@link #textContent}.
	 */
	public DocVersionPair tableContent(String projectId, String name, Map<String, Map<String, String>> cells) throws Exception {
		TableContent table = TableContent.create();
		table.setDocName(name + ".wtc");
		table.setElementType("NUTRITION_FACTS");
		table.setType(ContentTextType.SIMPLE);
		table.addPermission(editors());
		for (Map.Entry<String, Map<String, String>> cell : cells.entrySet()) {
			addTexts(table.createNewElement(cell.getKey(), 1), cell.getValue());
		}
		return upload(projectId, TEXT_CONTENT, name + ".wtc", new ContentWrapper(table).marshallContentObj().toByteArray());
	}

	private TextContentPermission editors() {
		TextContentPermission editors = new TextContentPermission();
		editors.setRole(editorRole);
		editors.setLang("[LANGUAGE]");
		editors.setTcp("EDITOR");
		return editors;
	}

	private static void addTexts(TextContent content, Map<String, String> texts) {
		boolean master = true;
		for (Map.Entry<String, String> text : texts.entrySet()) {
			TextContentElement element = new TextContentElement(content);
			element.setLanguage(text.getKey());
			element.setMaster(master);
			element.setState(ContentState.DRAFT);
			element.setCreated(new Date());
			element.setUpdated(new Date());
			TextData data = TextData.createEmptyPlainTextData();
			data.setTextDataString(text.getValue());
			element.setTextData(data);
			content.addElement(element);
			master = false;
		}
	}
}
