/*
 * Drives remote beans with ADMIN's session key, one area per test: project templates, a deep-copy
 * tree request, attributes with restricted sets and categories, downloads with homepage sections
 * and the task plug-in's preferences, and lists with a cascading list. Each test names what it
 * saves with a nanoTime prefix so repeated runs against one database never reuse a name. The
 * private helpers at the end build the unsaved objects the tests save; TEXT serves as unit type
 * and restricted-set type, and GRAPHICS as the download formats' document type. Within a test,
 * later steps use ids returned by earlier saves, so the steps run in order.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.JobFixtures;
import com.dorviza.webcenter.downloadformats.DownloadFormat;
import com.dorviza.webcenter.downloadformats.DownloadFormatMgrTM;
import com.dorviza.webcenter.downloadformats.DownloadFormatTM;
import com.dorviza.webcenter.downloadformats.DownloadGroupPermission;
import com.dorviza.webcenter.downloadformats.DownloadGroupPermissionTM;
import com.dorviza.webcenter.downloadformats.DownloadUserPermission;
import com.dorviza.webcenter.downloadformats.DownloadUserPermissionTM;
import com.dorviza.webcenter.downloadpresets.DownloadPresetsData;
import com.dorviza.webcenter.downloadpresets.DownloadPresetsTM;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.list.CascadingListConfigTM;
import com.dorviza.webcenter.list.ListOrderByColumn;
import com.dorviza.webcenter.list.data.web.ListLookupOptions;
import com.dorviza.webcenter.list.data.web.LookupValue;
import com.dorviza.webcenter.renderfw.RenderFrameworkDataApi;
import com.dorviza.webcenter.renderfw.deepcopyloading.LoadDeepCopyTreeRequest;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.list.cascadingconfig.ColumnToAttributeLink;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.tasksplugin.TasksPluginPreferencesData;
import com.dorviza.webcenter.tasksplugin.TasksPluginPreferencesTM;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Parameters;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The templates and attributes job with ADMIN's session: a project saved as a template makes two
 * projects; attributes with a restricted set in a category; a list read from an uploaded XML
 * document (a failed import leaves no list) and a cascading list over it; download presets,
 * formats and a group's and a user's permission, found again by id; homepage sections and the task
 * plug-in's preferences. A second item of a name already taken is refused.
 */
class TemplatesAndAttributesIT {

	/**
	 * Both template calls take a CopyProject from copy(), which names the source, the new name and
	 * the manager and asks for everything to be copied.
	 */
	@Test
	void projectSavedAsTemplateMakesProjects() throws Exception {
		String key = AdminLogin.key();
		ProjectTM projects = RemoteBeanFinder.findException(ProjectTM.class);
		ProjectMgrTM projectMgr = RemoteBeanFinder.findException(ProjectMgrTM.class);
		String admin = RemoteBeanFinder.findException(UserTM.class).findByUsername(key, "ADMIN").getObjectID();
		String prefix = "TJOB" + System.nanoTime();
		Project source = projects.save(key, ProjectsIT.project(prefix + "SRC", admin));

		// The template's id is read back as a project flagged isTemplate, so templates are kept as
		// projects.
		Template template = projectMgr.createTemplateFromProject(key, copy(source.getObjectID(), prefix + "TPL", admin));
		assertTrue(projects.findById(key, template.getObjectID()).isTemplate());
		// Two projects from one template get the names asked for in their copy requests.
		Project first = projectMgr.createProjectFromTemplate(key, copy(template.getObjectID(), prefix + "P1", admin));
		Project second = projectMgr.createProjectFromTemplate(key, copy(template.getObjectID(), prefix + "P2", admin));
		assertEquals(List.of(prefix + "P1", prefix + "P2"), List.of(projects.findById(key, first.getObjectID()).getName(),
				projects.findById(key, second.getObjectID()).getName()));
		// A project made from the template keeps the template's id as the one it came from.
		assertEquals(template.getObjectID(), projectMgr.getOriginallyUsedTemplateId(key, first.getObjectID()));

		// A third project under P1's name is refused.
		assertThrows(WebCenterRemoteException.class, () -> projectMgr.createProjectFromTemplate(key, copy(template.getObjectID(), prefix + "P1", admin)));
	}

	/**
	 * The documents a copy of a document template brings along, for a project whose template library
	 * holds no template of that name and no destination folder: the request gets its tree, empty.
	 */
	@Test
	void deepCopyTreeOfATemplateTheLibraryLacks() throws Exception {
		String key = AdminLogin.key();
		ProjectTM projects = RemoteBeanFinder.findException(ProjectTM.class);
		String admin = RemoteBeanFinder.findException(UserTM.class).findByUsername(key, "ADMIN").getObjectID();
		String prefix = "DJOB" + System.nanoTime();
		Project target = ProjectsIT.project(prefix + "P", admin);
		// The library project is saved first so its id can be set on the target before the target
		// itself is saved.
		target.setDocLibTemplateID(projects.save(key, ProjectsIT.project(prefix + "LIB", admin)).getObjectID());
		target = projects.save(key, target);

		// The identifier keys this request's tree in the response; the destination is the target
		// project as a typed id of type PROJECTS.
		String request = new JSONObject().put("identifier", "tpl").put("documentTemplateName", prefix + ".txt")
				.put("destinationProjectUid", TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.PROJECTS, target.getObjectID())).toString();
		JSONObject trees = new JSONObject(RemoteBeanFinder.findException(RenderFrameworkDataApi.class)
				.loadDeepCopyDocTrees(key, List.of(new LoadDeepCopyTreeRequest(request))));
		// The response holds exactly one key, the request's identifier, and its toCreate object
		// has no entries.
		assertEquals(Set.of("tpl"), trees.keySet());
		assertEquals(0, trees.getJSONObject("tpl").getJSONObject("toCreate").length());
	}

	@Test
	void attributesCategoriesAndRestrictedSets() throws Exception {
		String key = AdminLogin.key();
		String prefix = "AJOB" + System.nanoTime();
		RestrictedSetTM sets = RemoteBeanFinder.findException(RestrictedSetTM.class);
		RestrictedSet colours = new RestrictedSet();
		colours.setName(prefix + "COLOURS");
		colours.setAttributeTypeID(TEXT);
		// The restricted set is typed TEXT, the same unit the attributes below use.
		colours = sets.save(key, colours);
		// The string is split on ";" into three values, read back in the same order: Red, Green,
		// Blue.
		sets.setValuesFromString(key, colours.getObjectID(), "Red;Green;Blue", ";");
		assertEquals(List.of("Red", "Green", "Blue"), sets.loadRestrictedSetWithValues(key, colours.getObjectID()).getValuesList().stream()
				.map(RestrictedSetValue::getValueAsString).toList());
		assertTrue(RemoteBeanFinder.findException(RestrictedSetMgrTM.class).loadList(key, null).stream()
				.anyMatch(set -> set.getName().equals(prefix + "COLOURS")));

		AttributeTM attributes = RemoteBeanFinder.findException(AttributeTM.class);
		// COLOUR is tied to the restricted set; SIZE gets none because attribute() skips the
		// setter on null.
		Attribute colour = attributes.save(key, attribute(prefix + "COLOUR", colours.getObjectID()));
		Attribute size = attributes.save(key, attribute(prefix + "SIZE", null));
		// The same name pattern as in the project listing, here under the ATTRIBUTES category;
		// names are sorted before the comparison.
		Criteria byName = new Criteria();
		byName.setCategory(Parameters.Category.ATTRIBUTES);
		byName.setField(2);
		byName.setFromValue(prefix + "*");
		assertEquals(List.of(prefix + "COLOUR", prefix + "SIZE"), RemoteBeanFinder.findException(AttributeMgrTM.class)
				.loadList(key, new Vector<>(List.of(byName))).stream().map(Attribute::getName).sorted().toList());

		CategoryTM categories = RemoteBeanFinder.findException(CategoryTM.class);
		Category category = new Category();
		category.setName(prefix + "CAT");
		category = categories.save(key, category);
		categories.addAttribute(key, category.getObjectID(), colour.getObjectID());
		categories.addAttribute(key, category.getObjectID(), size.getObjectID());
		// The category's attribute list is compared unsorted, so it must come back in the order
		// the attributes were added.
		assertEquals(List.of(prefix + "COLOUR", prefix + "SIZE"),
				categories.loadAttributeList(key, category.getObjectID()).stream().map(Attribute::getName).toList());
		// findById must return the restricted-set link given at save time.
		assertEquals(colours.getObjectID(), attributes.findById(key, colour.getObjectID()).getRestrictedSetID());

		// A second SIZE attribute under the same name is refused.
		assertThrows(WebCenterRemoteException.class, () -> attributes.save(key, attribute(prefix + "SIZE", null)));
		// the text unit that these attributes use cannot be deleted
		assertThrows(WebCenterRemoteException.class, () -> RemoteBeanFinder.findException(AttributeUnitTM.class).markAsDeleted(key, TEXT));
	}

	@Test
	void downloadsHomepageSectionsAndTaskPluginPreferences() throws Exception {
		String key = AdminLogin.key();
		String prefix = "DJOB" + System.nanoTime();
		DownloadPresetsTM presets = RemoteBeanFinder.findException(DownloadPresetsTM.class);
		// savePreset returns the new preset's id as a string; the third argument is passed empty
		// in every call here.
		String small = presets.savePreset(key, preset(prefix + "SMALL", 72), "");
		String large = presets.savePreset(key, preset(prefix + "LARGE", 300), "");
		assertEquals(300, presets.getPresetById(key, large).getScale());
		// The name alone decides the refusal: the duplicate has a different scale and still fails
		// with ILLEGALSTATEEXCEPTION_TAG.
		assertEquals("ILLEGALSTATEEXCEPTION_TAG",
				assertThrows(WebCenterRemoteException.class, () -> presets.savePreset(key, preset(prefix + "SMALL", 96), "")).getErrorCode());
		// deletePreset takes the preset object, so it is loaded by id first; afterwards only LARGE
		// carries the prefix.
		presets.deletePreset(key, presets.getPresetById(key, small), "");
		assertEquals(List.of(prefix + "LARGE"),
				presets.loadPresets(key).stream().map(DownloadPresetsData::getName).filter(n -> n.startsWith(prefix)).toList());

		DownloadFormatTM formats = RemoteBeanFinder.findException(DownloadFormatTM.class);
		// Both formats point at the LARGE preset; format() derives their short names from the last
		// three characters of the name.
		DownloadFormat jpeg = formats.save(key, format(prefix + "JPEG", large));
		DownloadFormat png = formats.save(key, format(prefix + "PNG", large));
		formats.markAsDeleted(key, jpeg.getObjectID());
		// After JPEG is marked deleted, only PNG among this run's formats is listed for GRAPHICS.
		assertEquals(List.of(prefix + "PNG"), RemoteBeanFinder.findException(DownloadFormatMgrTM.class).loadListByDocType(key, null, GRAPHICS)
				.stream().map(f -> ((DownloadFormat) f).getName()).filter(n -> ((String) n).startsWith(prefix)).toList());
		// a permission revoked and granted again is granted
		DownloadGroupPermissionTM permissions = RemoteBeanFinder.findException(DownloadGroupPermissionTM.class);
		permissions.markAsDeleted(key, permissions.save(key, permission(png.getObjectID())).getObjectID());
		// The permission saved after the revoked one must read granted both on the returned object
		// and through findById.
		DownloadGroupPermission granted = permissions.save(key, permission(png.getObjectID()));
		assertTrue(granted.isGranted());
		assertTrue(permissions.findById(key, granted.getObjectID()).isGranted());
		DownloadUserPermission user = new DownloadUserPermission();
		// A user permission for the same format, granted, read back by the id save returned.
		user.setUserID(JobFixtures.ADMIN_ID);
		user.setDownloadID(png.getObjectID());
		user.setGranted(true);
		DownloadUserPermissionTM userPermissions = RemoteBeanFinder.findException(DownloadUserPermissionTM.class);
		assertTrue(userPermissions.findById(key, userPermissions.save(key, user).getObjectID()).isGranted());

		HomepageSectionTM sections = RemoteBeanFinder.findException(HomepageSectionTM.class);
		// The NEWS section's id gives the index that TASKS must follow.
		HomepageSection news = sections.saveHomepageSection(key, section(prefix + "NEWS"));
		// sections are numbered by their own counter: a default set-up saved in between takes none of their numbers
		HomepageSectionSetup setup = new HomepageSectionSetup();
		setup.setHomepageSectionID(news.getObjectID());
		sections.addDefaultHomepageSectionSetup(key, setup);
		HomepageSection tasks = sections.saveHomepageSection(key, section(prefix + "TASKS"));
		// IdGenerator.getIndex takes the counter part of each id: if NEWS got index n, TASKS must
		// get n + 1.
		assertEquals(IdGenerator.getIndex(news.getObjectID()) + 1, IdGenerator.getIndex(tasks.getObjectID()));
		// After NEWS is deleted only TASKS carries this run's prefix in the full section list.
		sections.deleteHomePageSection(key, news.getObjectID());
		assertEquals(List.of(prefix + "TASKS"),
				sections.loadAllHomepageSections(key, false).stream().map(HomepageSection::getName).filter(n -> n.startsWith(prefix)).toList());

		// the task plug-in keeps its preferences as documents of its own project
		ProjectTM projects = RemoteBeanFinder.findException(ProjectTM.class);
		// The plug-in project goes by a fixed name, so any one left by an earlier run is marked
		// deleted before a new one of that name is saved.
		Project old = projects.findByName(key, "TasksPluginManager");
		if (old != null) {
			projects.markAsDeleted(key, old.getObjectID());
		}
		String admin = RemoteBeanFinder.findException(UserTM.class).findByUsername(key, "ADMIN").getObjectID();
		Project plugin = projects.save(key, ProjectsIT.project("TasksPluginManager", admin));
		// preferences.json holds the values under "preferences" and preferences_view.json the view
		// as an array; the two loads below return them as a map and a list of maps.
		JobFixtures.upload(key, plugin.getObjectID(), "preferences.json", "{\"preferences\":{\"columns\":3}}");
		JobFixtures.upload(key, plugin.getObjectID(), "preferences_view.json", "[{\"name\":\"columns\"}]");
		TasksPluginPreferencesTM preferences = RemoteBeanFinder.findException(TasksPluginPreferencesTM.class);
		assertEquals(Map.of("columns", 3), preferences.loadPreferences(key).getPreferences());
		assertEquals(List.of(Map.of("name", "columns")), preferences.loadPreferencesView(key));
		TasksPluginPreferencesData changed = new TasksPluginPreferencesData();
		changed.setPreference("columns", 4);
		// The change is saved with a comment and the currently loaded preferences; its result is
		// not checked.
		preferences.savePreferences(key, new HistoryVersionComment("wider"), preferences.loadPreferences(key), changed);
	}

	@Test
	void listsAndCascadingLists() throws Exception {
		String key = AdminLogin.key();
		String prefix = "LJOB" + System.nanoTime();
		String admin = RemoteBeanFinder.findException(UserTM.class).findByUsername(key, "ADMIN").getObjectID();
		Project project = RemoteBeanFinder.findException(ProjectTM.class).save(key, ProjectsIT.project(prefix, admin));
		// The source holds two country elements, each with a code and a name; the empty log
		// document receives each import's log.
		DocVersionPair source = JobFixtures.upload(key, project.getObjectID(), prefix + ".xml", "<countries>"
				+ "<country><code>BE</code><name>Belgium</name></country><country><code>FR</code><name>France</name></country></countries>");
		DocVersionPair log = JobFixtures.upload(key, project.getObjectID(), prefix + ".log", "");

		ListManagerTM lists = RemoteBeanFinder.findException(ListManagerTM.class);
		lists.createList(key, list(prefix + "COUNTRIES", source.getDocID(), log.getDocID(), admin), false, true, null, null);
		// Rows come back as Properties keyed by list column, read with an empty filter and a limit
		// of 10; they are sorted before the comparison.
		Vector<Properties> rows = lists.getListData(key, prefix + "COUNTRIES", new Vector<>(List.of("CODE", "NAME")), new Vector<>(), 10).getRight();
		assertEquals(List.of("BE=Belgium", "FR=France"), rows.stream().map(row -> row.getProperty("CODE") + "=" + row.getProperty("NAME")).sorted().toList());
		// Only NAME is returned, filtered on CODE = FR and ordered by NAME, so the single row is
		// France.
		ListLookupOptions options = new ListLookupOptions(List.of("NAME"), false, List.of(new LookupValue("CODE", "FR")),
				List.of(new ListOrderByColumn("NAME", true)), -1);
		assertEquals(List.of("France"), lists.getListData(key, prefix + "COUNTRIES", options).getRows().stream().map(row -> row.getValue("NAME").orElse("")).toList());
		// Creating the list again under the same name fails with LISTERR_LISTALREADYEXISTS.
		assertEquals("LISTERR_LISTALREADYEXISTS", assertThrows(WebCenterRemoteException.class,
				() -> lists.createList(key, list(prefix + "COUNTRIES", source.getDocID(), log.getDocID(), admin), false, true, null, null)).getErrorCode());
		// The source starts with a byte order mark, and the import still reads its one country.
		DocVersionPair marked = JobFixtures.upload(key, project.getObjectID(), prefix + "bom.xml", "\uFEFF<countries><country><code>CL</code><name>Chile</name></country></countries>");
		lists.createList(key, list(prefix + "MARKED", marked.getDocID(), log.getDocID(), admin), false, true, null, null);
		assertEquals("Chile", lists.getListData(key, prefix + "MARKED", new Vector<>(List.of("NAME")), new Vector<>(), 10).getRight().get(0).getProperty("NAME"));
		// a source that is no XML fails the import and leaves no list behind: the name is free again
		DocVersionPair broken = JobFixtures.upload(key, project.getObjectID(), prefix + "broken.xml", "no countries");
		assertThrows(WebCenterRemoteException.class, () -> lists.createList(key, list(prefix + "BROKEN", broken.getDocID(), log.getDocID(), admin), false, true, null, null));
		// With a valid source the same name is accepted, so the failed import kept no list under
		// it.
		lists.createList(key, list(prefix + "BROKEN", source.getDocID(), log.getDocID(), admin), false, true, null, null);

		AttributeTM attributes = RemoteBeanFinder.findException(AttributeTM.class);
		Attribute country = attributes.save(key, attribute(prefix + "COUNTRY", null));
		Attribute code = attributes.save(key, attribute(prefix + "CODE", null));
		// The cascading list links the list's NAME and CODE columns to two new attributes, with
		// COUNTRY as the driving attribute.
		CascadingListConfig config = new CascadingListConfig();
		config.setName(prefix + "CASCADE");
		config.setWcListID(lists.getListByName(key, prefix + "COUNTRIES").getObjectID());
		config.setColumnToAttrLinks(List.of(link("NAME", country), link("CODE", code)));
		config.setDrivingAttributes(Set.of(country.getObjectID()));
		CascadingListConfigTM cascades = RemoteBeanFinder.findException(CascadingListConfigTM.class);
		String id = cascades.save(key, config, new HistoryVersionComment("")).getObjectID();
		// The links read back sorted by column name, each naming the attribute it was saved with.
		assertEquals(List.of("CODE=" + code.getObjectID(), "NAME=" + country.getObjectID()), cascades.loadByID(key, id, true).getColumnToAttrLinks()
				.orElseThrow().stream().map(l -> l.getColumnName() + "=" + l.getAttributeID()).sorted().toList());
		// The name check reports the saved configuration's name as taken.
		assertTrue(cascades.checkIfNameExists(key, prefix + "CASCADE"));
	}

	/** A list read from the XML document's country elements; each import is logged in the log document. */
	private static WcList list(String name, String sourceDocumentID, String logDocumentID, String creator) throws Exception {
		// Builds an unsaved list read from the source document; setAndValidateColumnInfoXML can
		// throw, hence the throws clause.
		WcList list = new WcList();
		list.setName(name);
		list.setLogFileDocumentId(logDocumentID);
		list.setCreatorID(creator);
		list.setInputType((short) 1);
		list.setSourceDocumentId(sourceDocumentID);
		// The data location names the repeating element in the source, one row per country.
		list.setDataLocation("country");
		// code maps to list column CODE, marked with a unique id, and name maps to NAME.
		list.setAndValidateColumnInfoXML("<columns><column><inputcol>code</inputcol><listcol>CODE</listcol><unique_id>1</unique_id></column>"
				+ "<column><inputcol>name</inputcol><listcol>NAME</listcol></column></columns>");
		return list;
	}

	private static ColumnToAttributeLink link(String column, Attribute attribute) {
		ColumnToAttributeLink link = new ColumnToAttributeLink();
		link.setColumnName(column);
		link.setAttributeID(attribute.getObjectID());
		return link;
	}

	/**
	 * Document type id given to every download format here and used to list them.
	 */
	private static final String GRAPHICS = "00001_0000000004";

	/**
	 * A jpg preset at the given scale in inches; only name and scale differ between presets.
	 */
	private static DownloadPresetsData preset(String name, int scale) {
		DownloadPresetsData preset = new DownloadPresetsData();
		preset.setName(name);
		preset.setFormat("jpg");
		preset.setScale(scale);
		preset.setUnit("inches");
		return preset;
	}

	/**
	 * A granted permission for a fixed group id on the given format.
	 */
	private static DownloadGroupPermission permission(String formatId) {
		DownloadGroupPermission permission = new DownloadGroupPermission();
		permission.setGroupID("00001_0000000001");
		permission.setDownloadID(formatId);
		permission.setGranted(true);
		return permission;
	}

	private static DownloadFormat format(String name, String preset) {
		DownloadFormat format = new DownloadFormat();
		format.setName(name);
		// The short name is the name's last three characters: prefix + "JPEG" gives "PEG", prefix
		// + "PNG" gives "PNG".
		format.setShortName(name.substring(name.length() - 3));
		format.setDocTypeID(GRAPHICS);
		format.setEnabled(true);
		format.setPresetId(preset);
		return format;
	}

	private static HomepageSection section(String name) {
		HomepageSection section = new HomepageSection();
		section.setName(name);
		section.setLabelTag(name);
		// The URL uses the lower-cased name, so prefix + "NEWS" points at a page named prefix in
		// lower case + "news.jsp".
		section.setURL("/wcr-ear/" + name.toLowerCase() + ".jsp");
		return section;
	}

	/**
	 * Unit type id for every attribute made here; the attributes test also gives it to the
	 * restricted set and tries to delete it.
	 */
	private static final String TEXT = "00001_0000000001";

	private static Attribute attribute(String name, String restrictedSet) {
		Attribute attribute = new Attribute();
		attribute.setName(name);
		attribute.setDescription("attribute " + name);
		attribute.setUnitTypeID(TEXT);
		// Null leaves the restricted set unset rather than setting it to null.
		if (restrictedSet != null) {
			attribute.setRestrictedSetID(restrictedSet);
		}
		return attribute;
	}

	private static CopyProject copy(String from, String name, String manager) {
		CopyProject copy = new CopyProject();
		copy.setFromProjectID(from);
		copy.setProjectName(name);
		copy.setManagerId(manager);
		// Every part of the source is copied, for both template creation and project creation.
		copy.setCopyAll();
		return copy;
	}
}
