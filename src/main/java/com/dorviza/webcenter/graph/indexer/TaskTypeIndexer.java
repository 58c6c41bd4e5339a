/*
 * Indexes and re-imports every outgoing reference of a task type: its due-date attribute, default
 * document attribute category, dashboard, icon and main assignee (role or group), plus its
 * statuses and specifications and the entities referenced inside its workflow, layout,
 * document-creation and document-rendering XML. indexDependencies records these as links from the
 * task type's reference. afterImportDependents later rewrites each stored identifier through the
 * DependencyImporter. Both passes walk the same fields, so a new reference field needs handling in
 * both methods.
 */
package com.dorviza.webcenter.graph.indexer;

import static com.dorviza.webcenter.graph.EdgeType.DUEDATE;
import static com.dorviza.webcenter.graph.EdgeType.SPECIFICATION;
import static com.dorviza.webcenter.graph.EntityTypes.attribute;
import static com.dorviza.webcenter.graph.EntityTypes.category;
import static com.dorviza.webcenter.graph.EntityTypes.dashboard;
import static com.dorviza.webcenter.graph.EntityTypes.icon;
import static com.dorviza.webcenter.graph.EntityTypes.taskStatus;
import static com.dorviza.webcenter.graph.EntityTypes.taskType;

import com.dorviza.webcenter.configuration.xml.category.CategoryXmlImporter;
import com.dorviza.webcenter.configuration.xml.category.CategoryXmlIndexer;
import com.dorviza.webcenter.configuration.xml.docrender.DocumentRenderXmlImporter;
import com.dorviza.webcenter.configuration.xml.docrender.DocumentRenderXmlIndexer;
import com.dorviza.webcenter.configuration.xml.docsource.DocumentSourcesXmlImporter;
import com.dorviza.webcenter.configuration.xml.docsource.DocumentSourcesXmlIndexer;
import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlImporter;
import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlIndexer;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.loader.ITaskTypeLoader;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;
import com.dorviza.webcenter.src.root.WcTaskTypeStatus;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.logging.Logger;

@Singleton
public class TaskTypeIndexer implements IIndex<WcTaskType>, IImport<WcTaskType> {
	
	private static final Logger logger = LogMgr.getLogger(TaskTypeIndexer.class);
	
	@Inject
	ITaskTypeLoader taskTypeLoader;
	
	/**
	 * Parses workflow XML into the entity references it contains and is used only during indexing.
	 */
	@Inject
	IWorkflowXmlIndexer workflowIndexer;
	/**
	 * Each XML helper is held as a Guice Provider, so get() is called at every use rather than
	 * keeping one instance in the singleton.
	 */
	@Inject
	private Provider<CategoryXmlImporter> importCategoryXml;
	@Inject
	private Provider<CategoryXmlIndexer> indexCategoryXml;
	@Inject
	private Provider<DocumentSourcesXmlImporter> importSourcesXml;
	@Inject
	private Provider<DocumentSourcesXmlIndexer> indexSourcesXml;
	@Inject
	private Provider<DocumentRenderXmlImporter> importRenderXml;
	@Inject
	private Provider<DocumentRenderXmlIndexer> indexRenderXml;

	@Override
	public EntityReference getReference(WcTaskType data) {
		return taskType.reference(data);
	}

	@Override
	public void indexDependencies(WcTaskType data, EntityReference ref, DependencyIndexer indexer) {
		// Optional single references are linked only when the stored value passes the ID-format
		// check, so other values add no edge.
		if(IdGenerator.isIDFormat(data.getDueDateAttributeID())) {
			// The DUEDATE edge type separates this attribute link from the SPECIFICATION links
			// added for specifications further down.
			attribute.linkTargetByID(ref, data.getDueDateAttributeID(), DUEDATE, indexer);
		}
		if(IdGenerator.isIDFormat(data.getDefDocAttrCatID())) {
			category.linkTargetByID(ref, data.getDefDocAttrCatID(), indexer);
		}
		
		if(IdGenerator.isIDFormat(data.getDashboardID())) {
			dashboard.linkTargetByID(ref, data.getDashboardID(), indexer);
		}
		
		icon.linkTargetByIDOrTryFindByKey(ref, data.getIconID(), data.getIconURL(), data::setIconID, indexer);
		
		// reference to the person/role that must be assigned to the task when it is created
		// only do this when it seems to be a valid allocation rule.
		if(IdGenerator.isIDFormat(data.getMainAssigneeID())) {
			// The assignee is linked against both role and group, since its ID may belong to
			// either type.
			IndexUtils.linkTargetByID(ref, data.getMainAssigneeID(), indexer, EntityTypes.role, EntityTypes.group);
		}
				
		// Statuses and specifications are linked without a format check, so each entry is expected
		// to hold an ID.
		for(WcTaskTypeStatus status : data.getStatusList()) {
			taskStatus.linkTargetByID(ref, status.getStatusID(), indexer);
		}
		for(WcTaskTypeSpecification spec : data.getSpecifications()) {
			attribute.linkTargetByID(ref, spec.getSpecificationID(), SPECIFICATION, indexer);
		}
		
		// Workflow XML is scanned only for task types flagged as workflows. Any exception is
		// logged and reported to the indexer as a severe failed lookup on this task type, so one
		// bad workflow does not stop the rest of the indexing.
		if(data.isWorkflow() && data.getWorkflowXML() != null) {
			try {
				for(EntityReference wfDependency : workflowIndexer.getWorkflowDependencies(data.getWorkflowXML(), data)) {
					IndexUtils.linkTarget(ref, wfDependency, indexer);
				}
			} catch (Exception e) {
				logger.severe("Failed to collect workflow dependencies for tasktype " + ref);
				indexer.failedLookup(ref, null, FailedLookup.Level.SEVERE);
			}
		}
		
		if(data.getLayoutXML() != null) {
			// Targets found in XML go through tryLinkTarget, unlike the direct linkTargetByID
			// calls used for plain fields above.
			for(EntityReference target : indexCategoryXml.get().indexData(data.getLayoutXML())) {
				IndexUtils.tryLinkTarget(ref, target, indexer);
			}
		}
		if(data.getDocCreationConfigXML() != null) {
			for(EntityReference target : indexSourcesXml.get().indexData(data.getDocCreationConfigXML())) {
				IndexUtils.tryLinkTarget(ref, target, indexer);
			}
		}
		if(data.getDocRenderingConfigXML() != null) {
			for(EntityReference target : indexRenderXml.get().indexData(data.getDocRenderingConfigXML())) {
				IndexUtils.tryLinkTarget(ref, target, indexer);
			}
		}
	}
	
	@Override
	public void afterImportDependents(EntityReference ref, WcTaskType data, DependencyImporter importer) {
		// Due date, category, statuses and specifications use convertTargetIdentifier, while
		// dashboard, icon and assignee use the try variant. The category call also passes an empty
		// string as an extra argument.
		ImportUtils.convertTargetIdentifier(attribute, data::getDueDateAttributeID, data::setDueDateAttributeID, importer, ref);
		ImportUtils.convertTargetIdentifier(category, data::getDefDocAttrCatID, data::setDefDocAttrCatID, importer, "", ref);
		ImportUtils.tryConvertTargetIdentifier(dashboard, data::getDashboardID, data::setDashboardID, importer, ref);
		ImportUtils.tryConvertTargetIdentifier(icon, data::getIconID, data::setIconID, importer, ref);
		
		ImportUtils.tryConvertTargetIdentifier(icon, data::getIconID, data::setIconID, importer, ref);
		
		// the main assignee may be either a role or a group
		if(IdGenerator.isIDFormat(data.getMainAssigneeID())) {
			// This uses the same ID-format guard as indexing, so assignee values outside that
			// format are left untouched.
			ImportUtils.tryConvertTargetIdentifier(data::getMainAssigneeID, data::setMainAssigneeID, importer, ref, EntityTypes.role, EntityTypes.group);
		}
		for(WcTaskTypeStatus status : data.getStatusList()) {
			ImportUtils.convertTargetIdentifier(taskStatus, status::getStatusID, status::setStatusID, importer, ref);
		}
		for(WcTaskTypeSpecification spec : data.getSpecifications()) {
			ImportUtils.convertTargetIdentifier(attribute, spec::getSpecificationID, spec::setSpecificationID, importer, ref);
		}
		
		// Each XML importer gets a getter and setter pair, so it can write back the XML with its
		// embedded identifiers converted.
		importCategoryXml.get().importData(ref, data::getLayoutXML, data::setLayoutXML, importer);
		importSourcesXml.get().importData(ref, data::getDocCreationConfigXML, data::setDocCreationConfigXML, importer);
		importRenderXml.get().importData(ref, data::getDocRenderingConfigXML, data::setDocRenderingConfigXML, importer);

		// The workflow importer is taken from the DependencyImporter instead of an injected field,
		// and it runs whether or not isWorkflow is set.
		importer.getInstance(IWorkflowXmlImporter.class).importData(ref, data::getWorkflowXML, data::setWorkflowXML, importer);
	}
	
	
}
