package com.dorviza.webcenter.graph;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationTM;
import com.dorviza.webcenter.filewriter.ConfigurationWriter;
import com.dorviza.webcenter.graph.beans.DependencyImporterTM;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.importer.ImportMessage;
import com.dorviza.webcenter.graph.importer.ImportOptions;
import com.dorviza.webcenter.graph.module.InMemoryIndexerModule;
import com.dorviza.webcenter.graph.options.Options;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.WcList;

/**
 * The configuration the export, compare and import tests send: the named configuration "Packaging"
 * of two lists kept in tables of the program's own database (custom lists) and a text attribute,
 * as another system exports it, and its import through the beans the dependency viewer calls.
 */
final class ConfigurationUpload {

	private ConfigurationUpload() {
	}

	/** The graph of another system's export; its ids are that system's. */
	static ResolvedEntityGraph packaging(String suffix) {
		InMemoryModel model = new InMemoryModel();
		DependencyIndexer indexer = new DependencyIndexer(new InMemoryIndexerModule(model, new Operator("00001_0000000001")), new Options());
		NamedConfiguration packaging = new NamedConfiguration();
		packaging.setObjectID("00009_0000000301");
		packaging.setName("Packaging " + suffix);
		packaging.setDescription("two lists and an attribute");
		Map<EntityType, List<Object>> objects = new EnumMap<>(EntityType.class);
		String[][] lists = { { "00009_0000000101", "Units " + suffix, "Attrib_units", "Attrib_Unit_Name" },
				{ "00009_0000000102", "Approval types " + suffix, "approval_type", "Type_Name" } };
		for (String[] idNameTableColumn : lists) {
			WcList list = new WcList();
			list.setObjectID(idNameTableColumn[0]);
			list.setName(idNameTableColumn[1]);
			list.setDescription("custom list over " + idNameTableColumn[2]);
			list.setWcrDatabaseTable(idNameTableColumn[2]);
			list.setAndValidateColumnInfoXML("<columns><column><inputcol>Name</inputcol><listcol>" + idNameTableColumn[3] + "</listcol></column></columns>");
			add(objects, model, packaging, EntityType.LIST, list);
		}
		Attribute width = new Attribute();
		width.setObjectID("00009_0000000201");
		width.setName("Width " + suffix);
		width.setDescription("flat width");
		width.setUnitTypeID("00001_0000000001");
		add(objects, model, packaging, EntityType.ATTRIBUTE, width);
		objects.put(EntityType.NAMED_CONFIGURATION, new ArrayList<>(List.of(packaging)));
		EntityTypes.namedConfiguration.index(packaging, indexer);
		return new ResolvedEntityGraph(indexer, objects);
	}

	private static void add(Map<EntityType, List<Object>> objects, InMemoryModel model, NamedConfiguration configuration, EntityType type,
			BaseObject object) {
		objects.computeIfAbsent(type, t -> new ArrayList<>()).add(object);
		model.addObject(object);
		configuration.addLink(type, object.getObjectID());
	}

	/** The export zip: the graph as data.json. */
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
	 * Uploads the file through the configuration writer and collects the import's messages until it
	 * ends, as import-configuration and process-messages do.
	 */
	static List<ImportMessage> importFile(String key, byte[] file) throws Exception {
		ConfigurationWriter writer = RemoteBeanFinder.findException(ConfigurationWriter.class);
		String guid = writer.open(key, "ConfigurationExport.zip", ImportOptions.fromJSON("{\"versionComment\": \"imported\"}"));
		writer.write(file);
		writer.close();
		DependencyImporterTM importer = RemoteBeanFinder.findException(DependencyImporterTM.class);
		List<ImportMessage> messages = new ArrayList<>();
		for (int poll = 0; poll < 120; poll++) {
			for (ImportMessage message : importer.consumeMessages(key, guid)) {
				messages.add(message);
				if (message.getEvent() == ImportEvent.IMPORT_COMPLETE || message.getEvent() == ImportEvent.IMPORT_INTERRUPTED) {
					return messages;
				}
			}
			Thread.sleep(250);
		}
		throw new AssertionError("The import did not end: " + messages);
	}

	static NamedConfiguration named(String key, String name) throws Exception {
		return RemoteBeanFinder.findException(NamedConfigurationTM.class).loadNamedConfigurationsWithoutDetails(key).stream()
				.filter(configuration -> configuration.getName().equals(name)).findFirst().orElseThrow();
	}
}
