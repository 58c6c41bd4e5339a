/*
 * After an import, this code turns the document references held in imported project, document and
 * task attributes into references to document versions that exist in the target system, saves
 * them, and returns XML feedback. importDocumentReferenceValues builds one DocVersionMapper and,
 * for each project, calls the project, document and task handlers. Each handler uses
 * handleDocRefAttributes to build new values keyed by attribute ID, then loads the current values,
 * edits copies, saves them and submits a change event when something differs. Warnings and errors
 * are collected as XML fragments in the StringBuilder passed through these calls.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectEventFactory;
import com.dorviza.webcenter.eventbus.event.task.TaskSpecificationChangedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.migration.export.MigrationDocumentAndProjectName;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationMgrDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Xml;
import com.google.common.base.Joiner;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * This class is responsible for updating references attributes of Projects, Documents, and Tasks after import.
 */
@Stateless
@LocalBean
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class ImportDocReferenceValuesBean {
	private static final Logger log = LogMgr.getLogger(ImportDocReferenceValuesBean.class);

	/**
	 * Publishes the project, document and task change events, only after the new values are saved.
	 */
	@EJB
	private EventBusBean eventbus;

	/**
	 * Holds the owner of the attributes being rebuilt: label and name go into warning text, type
	 * is stored as the parent type of each reference (0 project, 1 document, 2 task), and id as
	 * its parent object ID.
	 */
	private abstract class ParentInfo {
		private final String label;
		private final int type;
		private final String id;
		private final String name;

		public ParentInfo(String label, int type, String id, String name) {
			this.label = label;
			this.type = type;
			this.id = id;
			this.name = name;
		}
	}

	private class ProjectInfo extends ParentInfo {
		public ProjectInfo(String id, String name) {
			super("Project", 0, id, name);
		}
	}

	private class DocumentInfo extends ParentInfo {
		public DocumentInfo(String id, String name) {
			super("Document", 1, id, name);
		}
	}

	private class TaskInfo extends ParentInfo {
		public TaskInfo(String id, String name) {
			super("Task", 2, id, name);
		}
	}

	/**
	 * Resolves an import reference to a target DocVersionView in one of two ways. docVersionMap is
	 * loaded in a single query for every source version ID in the import map.
	 * projectDocToVersionIDMap caches lookups by project and document name as they are asked for.
	 */
	private class DocVersionMapper {
		private final Map<String, DocVersionView> docVersionMap;
		private final ImportDocumentAndProjectNameMap importMap;
		private final AppContext ctx;
		private final Map<MigrationDocumentAndProjectName, DocVersionView> projectDocToVersionIDMap;

		/**
		 * The SQLException from loading the version map is not handled here;
		 * importDocumentReferenceValues catches it and reports an error for the whole import.
		 */
		public DocVersionMapper(final AppContext ctx, final ImportDocumentAndProjectNameMap importDocAndProjMap) throws SQLException {
			this.ctx = ctx;
			this.docVersionMap = new ProjectDocMgrDB().loadDocVersionMap(ctx, importDocAndProjMap);
			this.importMap = importDocAndProjMap;
			this.projectDocToVersionIDMap = new HashMap<MigrationDocumentAndProjectName, DocVersionView>();
		}

		/**
		 * A source version ID takes priority. If it is present but not in docVersionMap, the
		 * result is empty and the project and document name is not tried. A reference with neither
		 * value also gives empty.
		 */
		public Optional<DocVersionView> get(final ImportDocumentReference sourceReference) {
			if (sourceReference.getSourceDocVersionID().isPresent()) {
				return Optional.ofNullable(docVersionMap.get(sourceReference.getSourceDocVersionID().get()));
			} else if (sourceReference.getProjectAndDocName().isPresent()) {
				// When the lambda returns null (no match or an SQLException), computeIfAbsent
				// stores nothing, so a later reference with the same names queries again instead
				// of reading a cached miss.
				return Optional.ofNullable(projectDocToVersionIDMap.computeIfAbsent(sourceReference.getProjectAndDocName().get(), key -> {
					try {
						// Builds a one-entry name map under a placeholder ID so loadDocVersionMap
						// can be reused for a single name pair, then reads the result back under
						// that same ID.
						final String tempID = "TEMPORARY";
						ImportDocumentAndProjectNameMap map = new ImportDocumentAndProjectNameMap();
						map.add(tempID, key.getProjectName(), key.getDocumentName());
						return new ProjectDocMgrDB().loadDocVersionMap(ctx, map).get(tempID);
					} catch (SQLException e) {
						ImportDocReferenceValuesBean.log.log(Level.SEVERE, "ImportDocReferenceValuesBean::importDocumentReferenceValues", e);
						return null;
					}
				}));
			}
			return Optional.empty();
		}

		/**
		 * Lists every project and document pair that the import map gives for the source version
		 * ID, joined with " or ". For example, two pairs give "the Document "A" cannot be found in
		 * Project "P" or the Document "B" cannot be found in Project "Q"". A reference with
		 * neither value produces an error message instead of a warning.
		 */
		public String getWarningString(final String attributeName, final ParentInfo info, ImportDocumentReference sourceReference) {
			StringBuilder sb = new StringBuilder("The value of Document Reference Attribute \"").append(attributeName).append(
					"\" of ").append(info.label).append(" \"").append(info.name).append("\" could not be restored:");
			Set<MigrationDocumentAndProjectName> docAndProjNames = null;
			if (sourceReference.getSourceDocVersionID().isPresent()) {
				final String sourceVersionID = sourceReference.getSourceDocVersionID().get();
				docAndProjNames = importMap.findProjectsAndDocuments(sourceVersionID);
				// The ID is not in the import map, so the message names the ID itself and stops,
				// since there are no names to list.
				if (!CollectionUtils.checkForValue(docAndProjNames)) {
					sb.append(" Source Version ID: " + sourceVersionID + " was not found in ImportDocumentAndProjectNameMap");
					return ImportFeedbackWriter.generateImportWarningMessage(ImportDocReferenceValuesBean.log, sb.toString());
				}
			} else if (sourceReference.getProjectAndDocName().isPresent()) {
				docAndProjNames = Collections.singleton(sourceReference.getProjectAndDocName().get());
			} else {
				return ImportFeedbackWriter.generateImportErrorMessage(ImportDocReferenceValuesBean.log,
						"DocVersionMapper::getWarningString cannot resolve the value of the ImportDocumentReference object");
			}
			sb.append(" ").append(Joiner.on(" or ").join(docAndProjNames.stream().map(val -> {
				return "the Document \"" + val.getDocumentName() + "\" cannot be found in Project \"" + val.getProjectName() + "\"";
			}).collect(Collectors.toList())));
			return ImportFeedbackWriter.generateImportWarningMessage(ImportDocReferenceValuesBean.log, sb.toString());
		}
	}

	/**
	 * On success the result is a sequence of project elements with no enclosing element. If the
	 * mapper cannot be built, the result is a single migration_results element holding the error,
	 * and nothing is saved.
	 */
	public String importDocumentReferenceValues(final AppContext ctx, final Operator operator,
			final ImportSelfContainedProject fullSelfContainedProject) {
		try {
			DocVersionMapper mapper = new DocVersionMapper(ctx, fullSelfContainedProject.getImportDocumentAndProjectNameMap());

			StringBuilder xml = new StringBuilder();
			// A project element is written for every project, even when it has nothing to update,
			// so the feedback mirrors the imported structure.
			fullSelfContainedProject.getProjects().forEach(project -> {
				xml.append(Xml.getBeginTag("project"));
				xml.append(Xml.getFieldXml("name", project.getProject().getName()));
				xml.append(handleProjectDocumentReferences(ctx, operator, mapper, project));
				if (CollectionUtils.checkForValue(project.getDocuments())) {
					xml.append(handleDocumentDocReferences(ctx, operator, mapper, project.getDocuments()));
				}
				if (CollectionUtils.checkForValue(project.getTasks())) {
					// Tasks also need the project's object ID, because task specifications are
					// loaded and saved per project and task.
					xml.append(handleTaskDocumentReferences(ctx, operator, project.getProject().getObjectID(), mapper,
							project.getTasks()));
				}
				xml.append(Xml.getEndTag("project"));
			});
			return xml.toString();
		} catch (SQLException e) {
			StringBuilder sb = new StringBuilder();
			sb.append(Xml.getBeginTag("migration_results"));
			sb.append((ImportFeedbackWriter.generateImportErrorMessage(ImportDocReferenceValuesBean.log,
					"Unable to generate the Doc Version Map : " + e.getMessage())));
			sb.append(Xml.getEndTag("migration_results"));
			ImportDocReferenceValuesBean.log.log(Level.SEVERE, "ImportDocReferenceValuesBean::importDocumentReferenceValues", e);
			return sb.toString();
		}
	}

	/**
	 * Returns new values keyed by attribute object ID, for use by all three handlers. An attribute
	 * name that is unknown or not a document reference gets a warning and is skipped. Order
	 * numbers count only references that resolve. For example, references r1 (resolved), r2
	 * (missing) and r3 (resolved) get orders 1 and 2 and one warning. An attribute with no
	 * resolved reference is left out of the map, so its stored value stays as it is.
	 */
	private Map<String, BaseAttrValue> handleDocRefAttributes(final DocVersionMapper docVersionMapper,
			final StringBuilder feedbackXML, final ImportAttributeValueWrapper wrapper, final ParentInfo parentInfo) {
		Map<String, BaseAttrValue> docRefAttributeValues = new HashMap<String, BaseAttrValue>();
		Map<String, List<ImportDocumentReference>> attributes = wrapper.getDocumentReferenceAttributes();
		if (CollectionUtils.checkForValue(attributes)) {
			for (String attributeName : attributes.keySet()) {
				final Attribute attribute = AttributeDB.findAttributeByName(attributeName);
				if (attribute == null || !attribute.isDocReferenceType()) {
					feedbackXML.append(ImportFeedbackWriter.generateImportWarningMessage(ImportDocReferenceValuesBean.log,
							"Attribute \"" + attributeName + "\" could not be found or is not a document reference"));
					continue;
				}
				Vector<DocumentReferenceAttributeView> newAttributeValues = new Vector<DocumentReferenceAttributeView>();
				int refOrder = 1;
				for (ImportDocumentReference old : attributes.get(attributeName)) {
					Optional<DocVersionView> newValue = docVersionMapper.get(old);
					if (newValue.isPresent()) {
						DocVersionView dvv = newValue.get();
						DocumentReferenceAttributeView docRefAttribute = new DocumentReferenceAttributeView();
						docRefAttribute.setDeleted(false);
						docRefAttribute.setParentObjectID(parentInfo.id);
						// Name, document ID, version counter and type come from the target
						// document version, not from the imported reference.
						docRefAttribute.setBasicDocProperties(dvv.getDoc().getName(), dvv.getDoc().getObjectID(),
								dvv.getDocVersion().getVersionCounter(), dvv.getDocVersion().getDocTypeID());
						docRefAttribute.setDocVersionID(dvv.getDocVersion().getObjectID());
						docRefAttribute.setOrder(refOrder);
						docRefAttribute.setParentType(parentInfo.type);

						Vector<DocumentRefAttrProperty> docRefProperties = new Vector<>();
						// Reference properties arrive keyed by attribute name and are stored by
						// attribute ID with their string value.
						old.getRefAttributes().forEach((attName, attValue) -> {
							final Attribute att = AttributeDB.findAttributeByName(attName);
							// skip reference properties whose attribute is unknown
							if (att == null) {
								return;
							}
							DocumentRefAttrProperty docRefProp = new DocumentRefAttrProperty();
							docRefProp.setAttributeID(att.getObjectID());
							docRefProp.setStringValue(attValue);
							docRefProperties.add(docRefProp);
						});
						docRefAttribute.setDocRefProperties(docRefProperties);
						refOrder++;
						newAttributeValues.add(docRefAttribute);
					} else {
						feedbackXML.append(docVersionMapper.getWarningString(attributeName, parentInfo, old));
					}
				}
				// The BaseAttrValue replaces the attribute's whole reference list, not just the
				// references that resolved.
				if (CollectionUtils.checkForValue(newAttributeValues)) {
					BaseAttrValue baseAttrValue = new BaseAttrValue();
					baseAttrValue.setAttributeID(attribute.getObjectID());
					baseAttrValue.setDocReferences(newAttributeValues);
					docRefAttributeValues.put(attribute.getObjectID(), baseAttrValue);
				}
			}
		}
		return docRefAttributeValues;
	}

	/**
	 * Runs only when the imported project has attribute values and at least one document reference
	 * attribute resolves. Values for attributes that are not in the project's category list are
	 * ignored. Any exception is logged and added to the feedback as an error; the caller adds the
	 * enclosing project element.
	 */
	private String handleProjectDocumentReferences(AppContext ctx, Operator operator, final DocVersionMapper docVersionMapper,
			final ImportProject importProject) {
		final Project project = importProject.getProject();
		StringBuilder feedbackXML = new StringBuilder();
		importProject.getProjectAttributes().ifPresent(wrapper -> {
			Map<String, BaseAttrValue> attList = handleDocRefAttributes(docVersionMapper, feedbackXML, wrapper, new ProjectInfo(
					project.getObjectID(), project.getName()));
			if (CollectionUtils.checkForValue(attList)) {
				try {
					// Loading, saving and submitting the event all happen inside one
					// TransactionUtil call on the context's connection.
					TransactionUtil.with(log, ctx.getConnection()).exec(t -> {
						ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
						ProjectDB projectDB = new ProjectDB();
						List<ProjectAttribute> origAtts = projectAttributeMgrDB.loadAttributesByCategory(ctx, project.getObjectID(),
								project.getCategoryID());
						// Each attribute is cloned so that updateValue changes only the copies.
						// origAtts keeps the stored state, which the difference check and the
						// event compare against.
						List<ProjectAttribute> projectAttributes = origAtts.stream().map(pa -> pa.cloneProjectAttribute()).collect(
								Collectors.toList());
						for (ProjectAttribute projectAtt : projectAttributes) {
							BaseAttrValue value = attList.get(projectAtt.getAttributeID());
							if (value != null) {
								projectAtt.updateValue(value);
							}
						}
						// Every attribute in the category is saved, changed or not, because the
						// list holds all loaded values with the new references laid over them.
						projectDB.saveProjectAttributes(ctx, project.getObjectID(), projectAttributes);
						if (BackEndAttributeUtil.isDifferentAttributeList(origAtts, projectAttributes)) {
							eventbus.submitEvent(new ProjectEventFactory(operator, true).createProjectAttributeEvent(ctx,
									project.getObjectID(), origAtts, projectAttributes));
						}
						return null;
					});
				} catch (Exception e) {
					log.log(Level.SEVERE, "MigrationTMBean::handleProjectDocumentReferences", e);
					feedbackXML.append(ImportFeedbackWriter.generateImportErrorMessage(log,
							"Unable to import the Document References of Project " + project.getName() + ": " + e.getMessage()));
				}
			}
		});
		return feedbackXML.toString();
	}

	/**
	 * Wraps each document in its own document element, even when it has no attributes. References
	 * are given the document's ID as parent, not the version's ID, while the values are loaded and
	 * saved for that specific version.
	 */
	private String handleDocumentDocReferences(AppContext ctx, Operator operator, final DocVersionMapper docVersionMapper,
			final List<ImportDocument> importDocuments) {
		DocVersionDB dvDB = new DocVersionDB();
		DocVerAttrMgrDB dvmdb = new DocVerAttrMgrDB();
		StringBuilder feedbackXML = new StringBuilder();
		for (ImportDocument importDoc : importDocuments) {
			final DocVersion docVersion = importDoc.getDocVersion();
			feedbackXML.append(Xml.getBeginTag("document"));
			feedbackXML.append(Xml.getFieldXml("name", importDoc.getDocument().getName()));
			importDoc.getAttributes()
					.ifPresent(
							wrapper -> {
								Map<String, BaseAttrValue> attList = handleDocRefAttributes(docVersionMapper, feedbackXML,
										wrapper, new DocumentInfo(docVersion.getDocumentID(), importDoc.getDocument().getName()));
								if (CollectionUtils.checkForValue(attList)) {
									try {
										TransactionUtil.with(log, ctx.getConnection()).exec(t -> {
											List<DocVerAttrValue> origAtts = dvmdb.loadAttributesByCategory(ctx,
													docVersion.getDocumentID(), docVersion.getObjectID(),
													docVersion.getAttributeCategoryID());
											// Copies are made with DocVerAttrValue.copy for the
											// same reason as in the project handler: the originals
											// stay unchanged for the difference check.
											List<DocVerAttrValue> docVersionAtts = origAtts.stream().map(da -> {
                        DocVerAttrValue newVal = new DocVerAttrValue();
                        newVal.copy(da);
                        return newVal;
											}).collect(Collectors.toList());
											for (DocVerAttrValue docVerAtt : docVersionAtts) {
												BaseAttrValue value = attList.get(docVerAtt.getAttributeID());
												if (value != null) {
													docVerAtt.updateValue(value);
												}
											}
											dvDB.saveDocVersionAttributes(ctx, docVersion.getObjectID(),
													docVersion.getDocumentID(), docVersionAtts);
											if (BackEndAttributeUtil.isDifferentAttributeList(origAtts, docVersionAtts)) {
												Document doc = new Document();
												new DocumentDB().load(ctx, docVersion.getDocumentID(), doc);
												List<ProjectDoc> projectDocs = new ArrayList<>();
												// Submits one event for each project linked to the
												// document, so a document shared by two projects
												// produces two events.
												new ProjectDocMgrDB().loadByDocumentId(ctx, docVersion.getDocumentID(), projectDocs);
												projectDocs.forEach(pd -> {
													eventbus.submitEvent(new DocumentAttributesChangedEvent(ctx, operator,
															pd.getProjectID(), importDoc.getDocument(), docVersion.getObjectID(),
															origAtts, docVersionAtts));
												});
											}
											return null;
										});
									} catch (Exception e) {
										log.log(Level.SEVERE, "MigrationTMBean::handleDocumentDocReferences", e);
										feedbackXML.append(ImportFeedbackWriter.generateImportErrorMessage(log,
												"Unable to import the Document References of Document "
														+ importDoc.getDocument().getName() + ": " + e.getMessage()));
									}
								}
							});
			feedbackXML.append(Xml.getEndTag("document"));
		}
		return feedbackXML.toString();
	}

	/**
	 * Only tasks that already existed before the import are handled. Any other task produces no
	 * task element at all. The specifications are read and written under the task's after-import
	 * ID.
	 */
	private String handleTaskDocumentReferences(AppContext ctx, Operator operator, final String projectID,
			final DocVersionMapper docVersionMapper, final List<ImportTask> importTasks) {
		ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
		ProjectWcTaskSpecificationMgrDB specDB = new ProjectWcTaskSpecificationMgrDB();
		StringBuilder feedbackXML = new StringBuilder();
		for (ImportTask task : importTasks) {
			if (task.taskAlreadyExisted()) {
				feedbackXML.append(Xml.getBeginTag("task"));
				feedbackXML.append(Xml.getFieldXml("name", task.getTaskName()));
				task.getSpecificationvalues()
						.ifPresent(
								wrapper -> {
									final String taskID = task.getAfterImportID();
									Map<String, BaseAttrValue> attList = handleDocRefAttributes(docVersionMapper, feedbackXML,
											wrapper, new TaskInfo(taskID, task.getTaskName()));
									if (CollectionUtils.checkForValue(attList)) {
										try {
											TransactionUtil.with(
													log,
													ctx.getConnection()).exec(
													t -> {
														Vector<ProjectWcTaskSpecification> origSpecs = new Vector<>();
														specDB.loadTaskSpecifications(ctx, projectID, taskID, origSpecs, false);
														List<ProjectWcTaskSpecification> list = origSpecs
														    .stream()
														    .map(spec -> {
                                  ProjectWcTaskSpecification newSpec = new ProjectWcTaskSpecification();
                                  newSpec.copy(spec);
                                  return newSpec;
														    })
														    .collect(Collectors.toList());
														for (ProjectWcTaskSpecification taskSpec : list) {
															BaseAttrValue value = attList.get(taskSpec.getAttributeID());
															if (value != null) {
																taskSpec.updateValue(value);
															}
														}
														taskDB.saveTaskSpecifications(ctx, projectID, taskID, list);
														// The change check here gives a map of changed
														// attributes rather than a yes or no. The map is
														// passed to the event, and an empty map means no
														// event is sent.
														Map<String, String> specDiffs = BackEndAttributeUtil
																.getChangedAttributes(origSpecs, list);
														if (CollectionUtils.checkForValue(specDiffs)) {
															// The task is reloaded after the save, so newTask
															// holds the saved specifications. oldTask is a clone
															// of it with the original specifications put back,
															// which gives the event a before and after pair.
															ProjectWcTask newTask = new ProjectWcTask();
															new ProjectWcTaskDB().load(ctx, taskID, newTask);
															ProjectWcTask oldTask = new ProjectWcTask();
															oldTask.clone(newTask);
															oldTask.setSpecifications(origSpecs);
															eventbus.submitEvent(new TaskSpecificationChangedEvent(ctx,
																	operator, projectID, oldTask, newTask, specDiffs));
														}
														return null;
													});
										} catch (Exception e) {
                      // A failure affects only this task. The loop continues with the remaining
                      // tasks, and the error appears inside this task's element.
                      log.log(Level.SEVERE, "MigrationTMBean::handleTaskDocumentReferences", e);
                      feedbackXML
                          .append(ImportFeedbackWriter.generateImportErrorMessage(
                              log, "Unable to import the Document References of Task "
                              + task.getTaskName()
                              + ": " + e.getMessage()));
										}
									}
								});
				feedbackXML.append(Xml.getEndTag("task"));
			}
		}
		return feedbackXML.toString();
	}

}
