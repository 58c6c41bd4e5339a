/*
 * Gives the integration tests a DependencyViewerServlet logged in as ADMIN, plus the means to
 * import into it. open builds interface proxies for the session, its servlet context and the
 * request, logs ADMIN in through the session and places the request in the servlet. packaging
 * builds an export graph in memory, zip wraps it as the upload file, and importFile uploads that
 * file and polls the import's messages. importPackaging chains these steps, then finds the result
 * by name through the NamedConfigurationTM bean, so the suffix has to make the name unique.
 */
package com.dorviza.webcenter.configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.configuration.dto.ImportTaskMessage;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.InMemoryModel;
import com.dorviza.webcenter.graph.ResolvedEntityGraph;
import com.dorviza.webcenter.graph.module.InMemoryIndexerModule;
import com.dorviza.webcenter.graph.options.Options;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.WcList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.core.EntityPart;

/**
 * The dependency viewer as ADMIN's browser uses it, against the started program: the resource with
 * a web session whose login manager holds ADMIN's login, as the login page leaves it (no page of
 * the tree logs a web session in), its beans those of the deployment. Beside it the configuration
 * the tests send: the named configuration "Packaging" of two lists kept in tables of the
 * program's own database (custom lists) and a text attribute, as another system exports it.
 */
final class AdminViewer {

	private AdminViewer() {
	}

	/**
	 * A fresh session and login come with each call, so two viewers opened by one test do not
	 * share session attributes.
	 */
	static DependencyViewerServlet open() throws Exception {
		Map<String, Object> attributes = new HashMap<>();
		// Every call on the servlet context answers null; the session only hands the context out.
		ServletContext application = proxy(ServletContext.class, (method, args) -> null);
		// The session keeps its attributes in the local map, so whatever the login manager stores
		// through setAttribute is found again by later getAttribute calls from the servlet.
		HttpSession session = proxy(HttpSession.class, (method, args) -> switch (method) {
			case "getAttribute" -> attributes.get(args[0]);
			case "setAttribute" -> attributes.put((String) args[0], args[1]);
			case "removeAttribute" -> attributes.remove(args[0]);
			case "getServletContext" -> application;
			default -> null;
		});
		// Logging in through the session's login manager leaves ADMIN's login in the attribute map
		// before the servlet ever asks for it.
		LoginMgr.getLoginMgr(session).logIn(AdminLogin.login("ADMIN", AdminLogin.password()).login);
		DependencyViewerServlet viewer = new DependencyViewerServlet();
		// The request goes straight into the servlet's servletRequest field by reflection;
		// setAccessible lets the write go through even if the field is not public.
		Field request = DependencyViewerServlet.class.getDeclaredField("servletRequest");
		request.setAccessible(true);
		// The request proxy answers only getSession, with the session above, and null to every
		// other call.
		request.set(viewer, proxy(HttpServletRequest.class, (method, args) -> "getSession".equals(method) ? session : null));
		return viewer;
	}

	/** The graph of another system's export; its ids are that system's. */
	static ResolvedEntityGraph packaging(String suffix) {
		// The in-memory model holds the exported objects, and the indexer resolves the
		// configuration's links against it, with the given operator.
		InMemoryModel model = new InMemoryModel();
		DependencyIndexer indexer = new DependencyIndexer(new InMemoryIndexerModule(model, new Operator("00001_0000000001")), new Options());
		NamedConfiguration packaging = new NamedConfiguration();
		packaging.setObjectID("00009_0000000301");
		packaging.setName("Packaging " + suffix);
		packaging.setDescription("two lists and an attribute");
		// Each entity type maps to the list of its objects, which ResolvedEntityGraph takes
		// together with the indexer.
		Map<EntityType, List<Object>> objects = new EnumMap<>(EntityType.class);
		// Each row is id, name, database table and list column; the name carries the suffix and
		// the description names the table.
		String[][] lists = { { "00009_0000000101", "Units " + suffix, "Attrib_units", "Attrib_Unit_Name" },
				{ "00009_0000000102", "Approval types " + suffix, "approval_type", "Type_Name" } };
		for (String[] idNameTableColumn : lists) {
			WcList list = new WcList();
			list.setObjectID(idNameTableColumn[0]);
			list.setName(idNameTableColumn[1]);
			list.setDescription("custom list over " + idNameTableColumn[2]);
			list.setWcrDatabaseTable(idNameTableColumn[2]);
			// One column entry maps the input column Name to the row's list column, e.g.
			// Attrib_Unit_Name for the units list.
			list.setAndValidateColumnInfoXML("<columns><column><inputcol>Name</inputcol><listcol>" + idNameTableColumn[3] + "</listcol></column></columns>");
			add(objects, model, packaging, EntityType.LIST, list);
		}
		Attribute width = new Attribute();
		width.setObjectID("00009_0000000201");
		width.setName("Width " + suffix);
		width.setDescription("flat width");
		width.setUnitTypeID("00001_0000000001");
		add(objects, model, packaging, EntityType.ATTRIBUTE, width);
		// The configuration goes into the map only after both lists and the attribute have been
		// added and linked by add.
		objects.put(EntityType.NAMED_CONFIGURATION, new ArrayList<>(List.of(packaging)));
		// Indexing runs last, once every linked object is in the model and in the configuration's
		// links.
		EntityTypes.namedConfiguration.index(packaging, indexer);
		return new ResolvedEntityGraph(indexer, objects);
	}

	/**
	 * Puts the object in the map under its type, in the model, and among the configuration's links
	 * by id; all three are needed before the configuration is indexed.
	 */
	private static void add(Map<EntityType, List<Object>> objects, InMemoryModel model, NamedConfiguration configuration, EntityType type,
			BaseObject object) {
		objects.computeIfAbsent(type, t -> new ArrayList<>()).add(object);
		model.addObject(object);
		configuration.addLink(type, object.getObjectID());
	}

	/** The export zip as another system's export writes it: the graph as data.json. */
	static byte[] zip(ResolvedEntityGraph graph) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("data.json"));
			zip.write(graph.toJSON().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	/**
	 * Uploads the file (import-configuration) and polls process-messages until the import ends; the
	 * messages, each with its event, as the answers carry them.
	 */
	static List<JsonElement> importFile(DependencyViewerServlet viewer, byte[] file) throws Exception {
		// The upload part is named "file" with a fixed file name; each getContent call returns a
		// new stream over the same bytes.
		EntityPart part = proxy(EntityPart.class, (method, args) -> switch (method) {
			case "getName" -> "file";
			case "getFileName" -> Optional.of("ConfigurationExport.zip");
			case "getContent" -> new ByteArrayInputStream(file);
			default -> null;
		});
		// The import answer carries a guid that names the running import task; every poll sends it
		// back.
		String guid = JsonParser.parseString((String) viewer.importConfiguration("{\"versionComment\": \"imported\"}", part).getEntity())
				.getAsJsonObject().get("guid").getAsString();
		List<JsonElement> messages = new ArrayList<>();
		// At most 120 polls with 250 ms between them, about 30 seconds in all; the first
		// IMPORT_COMPLETE or IMPORT_INTERRUPTED ends the wait and is the last message returned,
		// and any message after it in the same answer is dropped.
		for (int poll = 0; poll < 120; poll++) {
			JsonArray answer = JsonParser.parseString((String) viewer.consumeImportMessages(new ImportTaskMessage(guid)).getEntity())
					.getAsJsonObject().getAsJsonArray("messages");
			for (JsonElement message : answer) {
				messages.add(message);
				String event = message.getAsJsonObject().get("event").getAsString();
				if (event.equals("IMPORT_COMPLETE") || event.equals("IMPORT_INTERRUPTED")) {
					return messages;
				}
			}
			Thread.sleep(250);
		}
		throw new AssertionError("The import did not end: " + messages);
	}

	/** Imports packaging(suffix) through the viewer; the configuration as this system then holds it. */
	static NamedConfiguration importPackaging(DependencyViewerServlet viewer, String key, String suffix) throws Exception {
		importFile(viewer, zip(packaging(suffix)));
		return named(key, "Packaging " + suffix);
	}

	/** The configuration's reference as a request names it. */
	static String reference(NamedConfiguration configuration) {
		// The reference carries name, type NAMED_CONFIGURATION and id, serialised with the
		// program's shared Gson, ready to be spliced into a request's references array.
		return GSONProvider.gson.toJson(new EntityReference(configuration.getName(), EntityType.NAMED_CONFIGURATION, configuration.getObjectID()));
	}

	/**
	 * Returns the first configuration whose name matches exactly; with none it throws
	 * NoSuchElementException from orElseThrow.
	 */
	static NamedConfiguration named(String key, String name) throws Exception {
		return RemoteBeanFinder.findException(NamedConfigurationTM.class).loadNamedConfigurationsWithoutDetails(key).stream()
				.filter(configuration -> configuration.getName().equals(name)).findFirst().orElseThrow();
	}

	/**
	 * Receives only the method's name and arguments, so overloads of one name get the same answer.
	 */
	private interface Answer {
		Object answer(String method, Object[] args);
	}

	/**
	 * Routes every call on the interface to the answer by method name; args is null for methods
	 * with no parameters, and a null answer for a method with a primitive return type makes the
	 * call throw.
	 */
	private static <T> T proxy(Class<T> type, Answer answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(instance, method, args) -> answer.answer(method.getName(), args)));
	}
}
