package com.dorviza.webcenter.history;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.event.document.DocVersionPurgeVersionsEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedFromDBEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentCharacteristicsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentMovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DuoDocumentAttributesChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DuoDocumentCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesByImportEvent;
import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectAttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectDueDateByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectDueDateEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeCategoryChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCharacteristicsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDueDateChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.utils.CharacteristicHistoryUtil;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllProjectEvents;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

/**
 * Stateless bean with bean-managed transactions. Every handler builds its history text inside a
 * ProjectHistoryManager callback passed to executeWithinTransaction.
 */
@Stateless(name = "ProjectHistoryListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectHistoryListener extends EventBusWatcherAllProjectEvents {

	@Override
	public void onProjectAttributeCategoryChangedEvent(final ProjectAttributeCategoryChangedEvent event) {
		// The regular and import category events share one builder and differ only in the trailing
		// " by import".
		onProjectAttributeCategoryChangedEvent(event, false);
	}
	
	@Override
	public void onProjectAttributeCategoryChangedByImportEvent(final ProjectAttributeCategoryChangedByImportEvent event) {	
		onProjectAttributeCategoryChangedEvent(event, true);
	}

	private void onProjectAttributeCategoryChangedEvent(final DuoProjectAttributeCategoryChangedEvent event,	final boolean byImport) {
		executeWithinTransaction(new ProjectHistoryManager() {			
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				// For projects a null category means reset. The document handler instead checks
				// the category name.
				if (event.getAttributeCategory() == null) {
					hsb.append("Project category was reset to have no category");
				} else {
					hsb.append("Project has new category: ").append(event.getAttributeCategory().getName());
				}
				// The import marker follows the category text, e.g. "Project has new category: X
				// by import".
				if (byImport) {
					hsb.append(" by import");
				}
				return getHistoryRecord(event, hsb);
			}
		});
	}

	@Override
	public void onDocumentRemovedEvent(final DocumentRemovedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(final AppContext ctx, String dateFormat) throws SQLException, Exception {
				// The folder text completes the sentence "was deleted from ...".
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
				.append("Document \"").append(event.getRemovedDocument().getName())
				.append("\" was deleted from ");
				addFolderDetails(hsb, event.getFolder());
				return getHistoryRecord(event, hsb);
			}
		});
	}
	
	@Override
	public void onDocumentMovedEvent(final DocumentMovedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				Document fromDocument = event.getFromDocument();
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
						.append("Document \"").append(fromDocument.getName())
						.append("\" was deleted from ");
				addFolderDetails(hsb, event.getFromFolder());
				// The target project is named so the source history shows where the document went.
				hsb.append("<br/>Moved to Project \"").append(event.getToProject().getName()).append("\"");

				// A move writes two records, each against its own project, so this call names the
				// event id and project explicitly. This one goes to the source project and reports
				// the document as deleted there.
				String eventId = "00001_0000000025";
				return getHistoryRecord(event.getOperator(), eventId,
						event.getFromProject().getObjectID(), event.getDocVersionId(), event.getTaskId(),
						hsb.toString());
			}
		});
		// The second record goes to the target project and reports the document as added. It is
		// built in its own executeWithinTransaction call, apart from the source-project record
		// above.
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
				.append("Document \"").append(event.getToDocument().getName())
				.append("\" was added to ");
				addFolderDetails(hsb, event.getToFolder());
				// The source project is named so the target history shows where the document came
				// from.
				hsb.append("<br/>Moved from Project \"").append(event.getFromProject().getName()).append("\"");
				
				String eventId = "00001_0000000006";
				return getHistoryRecord(event.getOperator(), eventId,
						event.getToProject().getObjectID(), event.getDocVersionId(), event.getTaskId(),
						hsb.toString());
			}
		});
	}
		
	@Override
	public void onDocumentInfoChangedEvent(final DocumentInfoChangedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {			
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				String origName = event.getOldDocument().getName();
				String newName = event.getNewDocument().getName();
				// Objects.equals lets either name be null without throwing.
				if (!Objects.equals(origName, newName)) {
					hsb.append("Document \"").append(origName).append("\" is renamed to \"").append(newName).append("\"");
				}
				String origDescription = event.getOldDocument().getDescription();
				String newDescription = event.getNewDocument().getDescription();
				if (!Objects.equals(origDescription, newDescription)) {
					// If the rename text is already present, the description is appended as a
					// continuation. Otherwise it becomes a sentence of its own. If neither name
					// nor description changed, the record is built from an empty builder.
					if (hsb.hasValue()) {
						hsb.append(", new description: ").append(newDescription);
					} else {
						hsb.append("Document \"").append(origName).append("\" description changed: ").append(newDescription);
					}
				}
				
				return getHistoryRecord(event, hsb);
			}
		});
	}
	
	@Override
	public void onDocumentAttributeCategoryChangedEvent(final DocumentAttributeCategoryChangedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
				.append("Document \"").append(event.getDocument().getName()).append("\" ");
				// The category object itself is dereferenced. Only its name decides between
				// "changed" and "reset", so a category without a name is reported as reset.
				if (StringUtils.checkForValue(event.getCategory().getName())) {
					hsb.append("changed category to: ").append(event.getCategory().getName());
				} else {
					hsb.append("category was reset to have no category");
				}
				return getHistoryRecord(event, hsb);
			}
		});
	}
	
	private ProjectHistory getDocumentAttributeChangedMessage(String dateFormat, final DuoDocumentAttributesChangedEvent event, final boolean byImport) {
		HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
		.append("Document \"").append(event.getDocument().getName()).append("\"<br/>")
		.append(constructAttributeInformation(dateFormat, event.getChangedAttributes(), "Attribute", byImport));				
		// Extra detail from the event is appended after the attribute list, so it ends up at the
		// end of the message.
		event.appendExtraDetail(hsb);
		return getHistoryRecord(event, hsb);
	}
	
	@Override
	public void onDocumentAttributeChangedEvent(DocumentAttributesChangedEvent event) {
		onDocumentAttributeChangedEvent(event, false);
	}
	
	@Override
	public void onDocumentAttributeChangedByImportEvent(
			DocumentAttributesChangedByImportEvent event) {
		onDocumentAttributeChangedEvent(event, true);
	}
	
	private void onDocumentAttributeChangedEvent(final DuoDocumentAttributesChangedEvent event, final boolean byImport) {
		executeWithinTransaction(new ProjectHistoryManager() {			
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				// The attribute-change, initial-attribute and import variants all share this one
				// message; only byImport differs.
				return getDocumentAttributeChangedMessage(dateFormat, event, byImport);
			}
		});
	}
	
	@Override
	public void onInitialDocumentAttributesEvent(InitialDocumentAttributesEvent event) {
		// Initial attributes are reported the same way as an attribute change, without the import
		// wording.
		executeWithinTransaction((ctx, dateFormat) -> {
			return getDocumentAttributeChangedMessage(dateFormat, event, false);
		});
	}
	
	@Override
	public void onInitialDocumentAttributesByImportEvent(InitialDocumentAttributesByImportEvent event) {
		// The import variant of initial attributes passes byImport as true.
		executeWithinTransaction((ctx, dateFormat) -> {
			return getDocumentAttributeChangedMessage(dateFormat, event, true);
		});
	}

	@Override
	public void onDocumentDocRefClearedEvent(final DocumentDocRefClearedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {			
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				return getHistoryRecord(event,	
						new HistoryStringBuilder(dateFormat)
                		.append("Document \"").append(event.getDocument().getName())
                		.append("\" Attribute \"").append(event.getAttribute().getName())
                		.append("\": reference to \"").append(event.getRefDocument().getName())
                		.append("\" is removed because the document is deleted.")
						);			
			}
		});
	}

	@Override
	public void onDocumentCharacteristicsChangedEvent(DocumentCharacteristicsChangedEvent event) {
		onDocumentCharacteristicsChangedEvent(event, false);
	}
	
	@Override
	public void onDocumentCharacteristicsChangedByImportEvent(DocumentCharacteristicsChangedByImportEvent event) {
		onDocumentCharacteristicsChangedEvent(event, true);
	}
	
	private void onDocumentCharacteristicsChangedEvent(final DuoDocumentCharacteristicsChangedEvent event, final boolean byImport) {
		// A document characteristic change writes one record per project in the event. A null or
		// empty project list writes nothing.
		List<Project> projects = event.getProjects();
		if (CollectionUtils.checkForValue(projects)) {
			for (final Project project : projects) {
				executeWithinTransaction(new ProjectHistoryManager() {			
					@Override
					public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
						// The differences are recomputed inside every per-project callback, each
						// with that callback's context.
						StringBuilder charInfo = new CharacteristicHistoryUtil(ctx).getCharacteristicDifferences(event.getNewCharacteristics(), event.getOldCharacteristics());
						ProjectHistory historyRecord = null;
						// When no characteristic differs, the callback returns null instead of a
						// record with an empty description.
						if (charInfo.length() != 0) {
							historyRecord = getHistoryRecord(event.getOperator(), event.getEventId(), project.getObjectID(), event.getDocVersionId(),
									event.getTaskId(),
									new HistoryStringBuilder(dateFormat)
							.append(byImport ? "On Import " : "")
							.append("Characteristics of Document \"").append(event.getDocument().getName())
							.append("\" were changed:")
							.append(charInfo)
							.toString());
						}						
						return historyRecord;						
					}
				});
			}
		}
	}

	@Override
	public void onDocVersionRemovedEvent(final DocVersionRemovedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				// The event carries only the version, so the document is loaded by its ID through
				// the callback's context to get its name.
				DocVersion docVer = event.getDocVersion();
				Document document = new Document();
				new DocumentDB().load(ctx, docVer.getDocumentID(), document);
				return getHistoryRecord(event,
						new HistoryStringBuilder(dateFormat)
						.append("Document \"").append(document.getName())
						.append("\" version ").append(docVer.getVersionCounter())
						.append(" was deleted from the Project")
						);
			}
		});
	}

	/**
	 * This event writes no project history record.
	 */
	@Override
	public void onDocVersionRemovedFromDBEvent(final DocVersionRemovedFromDBEvent event) {
	}

	@Override
	public void onDocVersionPurgeVersionsEvent(final DocVersionPurgeVersionsEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				// As with a removed version, the document name is loaded from the database by the
				// version's document ID.
				DocVersion docVer = event.getDocVersion();
				Document document = new Document();
				new DocumentDB().load(ctx, docVer.getDocumentID(), document);
				// The purge count comes from the event, e.g. 3 gives "... reached, 3 versions were
				// purged".
				String msg = "Maximum amount of versions for this document was reached, " + event.getNrVersionsPurges() + " versions were purged";

				return getHistoryRecord(event,                 
						new HistoryStringBuilder(dateFormat)
						.append("Document \"").append(document.getName())
						.append("\" versions were purged. " + msg)
						);
			}
		});
	}
	
	/**
	 * A null view appends nothing, so the message then starts with the BOM phrase alone, e.g. "
	 * added to the BOM with count 3".
	 */
	private void appendDocumentVersionDetails(HistoryStringBuilder hsb, DocVersionView dvv) {
		if (dvv != null) {
			appendDocumentVersionDetails(hsb, dvv.getDoc().getName(), dvv.getDocVersion()); 
		}
	}
	
	private void appendDocumentVersionDetails(HistoryStringBuilder hsb, String docName, DocVersion docVersion) {
		// An empty document name is skipped, but the version text is still appended.
		if (StringUtils.checkForValue(docName)) {
			hsb.append("Document \"").append(docName).append("\"");
		}
		if (null != docVersion) {
			hsb.append(" version ").append(docVersion.getVersionCounter());
			// The revision suffix is shown only for a revision above 0. Revision 0 gives just
			// "version 4", with no parentheses.
			if (docVersion.getRevision() > 0) {
				hsb.append(" (").append(DocVersion.getRevisionLetter(docVersion.getRevision())).append(")");
			}
		}
	}

	/**
	 * A null folder, or one whose name has no value, is shown with the fixed "Project Documents"
	 * label.
	 */
	private void addFolderDetails(HistoryStringBuilder hsb, Folder folder) {
		if (folder != null && StringUtils.checkForValue(folder.getName())) {
			hsb.append("Folder \"").append(folder.getName()).append("\"");
		} else {
			hsb.append("\"Project Documents\"");
		}
	}

	@Override
	public void onBOMAddedEvent(final BOMAddedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				appendDocumentVersionDetails(hsb, event.getDocVersionView());
				hsb.append(" added to the BOM with count ")
				   .append(event.getDocBom().getCount());
				return getHistoryRecord(event, hsb);
			}
		});
	}

	@Override
	public void onBOMDeletedEvent(final BOMDeletedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				appendDocumentVersionDetails(hsb, event.getDocVersionView());
				hsb.append(" deleted from the BOM");
				return getHistoryRecord(event, hsb);
			}
		});
	}

	@Override
	public void onBOMChangedEvent(final BOMChangedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				appendDocumentVersionDetails(hsb, event.getDocVersionView());
				hsb.append(" count changed. New value: ").append(event.getDocBom().getCount());
				return getHistoryRecord(event, hsb);
			}
		});
	}
	
	@Override
	public void onProjectCharacteristicsChangedEvent(ProjectCharacteristicsChangedEvent event) {
		onProjectCharacteristicsChangedEvent(event, false);
	}
	
	@Override
	public void onProjectCharacteristicsChangedByImportEvent(ProjectCharacteristicsChangedByImportEvent event) {
		onProjectCharacteristicsChangedEvent(event, true);
	}

	private void onProjectCharacteristicsChangedEvent(final DuoProjectCharacteristicsChangedEvent event, final boolean byImport) {
		executeWithinTransaction(new ProjectHistoryManager() {			
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				// Same rule as for documents: with no characteristic differences the callback
				// returns null.
				StringBuilder charInfo = new CharacteristicHistoryUtil(ctx).getCharacteristicDifferences(event.getNewCharacteristics(), event.getOldCharacteristics());
				ProjectHistory projectHistory = null;
				if (charInfo.length() != 0) {
					projectHistory = getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
					.append("Project Characteristics were changed")
					.append(byImport ? " by import" : "")
					.append(":")
					.append(charInfo)
					);
				}
				return projectHistory;
			}
		});
	}


	@Override
	public void onProjectDueDateChangedEvent(ProjectDueDateChangedEvent event) {
		onProjectDueDateChangedEvent(event, false);
	}
	
	@Override
	public void onProjectDueDateChangedByImportEvent(ProjectDueDateChangedByImportEvent event) {
		onProjectDueDateChangedEvent(event, true);
	}
	
	private void onProjectDueDateChangedEvent(final DuoProjectDueDateChangedEvent event, final boolean byImport) {
		executeWithinTransaction(new ProjectHistoryManager() {			
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				// The import wording is a prefix here, unlike the category message where it is a
				// suffix.
				if (byImport) {
					hsb.append("On import ");
				}
				hsb.append("The Project Due Date ");
				// A due date whose millisecond value equals BaseAttrValue.zeroTime is reported as
				// cleared, not as a date. getNewDueDate() must not be null here.
				if (event.getNewDueDate().getTime() != BaseAttrValue.zeroTime.getTime()) {	
					hsb.append("has been changed to: ").append(event.getNewDueDate());
				} else {
					hsb.append("has been cleared");
				}
				hsb.append(".");
				Project newProject = event.getNewProject();
				Project oldProject = event.getOldProject();
				// hsb always holds text at this point, so hasValue() passes true.
				hsb.append(HistoryUtil.getAttributeDueDateString(oldProject.getDueDateAttributeID(), newProject.getDueDateAttributeID(), oldProject.getDueDateOffset(), newProject.getDueDateOffset(), hsb.hasValue()));					
				return getHistoryRecord(event, hsb);
			}
		});
	}
	
	@Override
	public void onInitialProjectDueDateByImport(InitialProjectDueDateByImportEvent event) {
		executeWithinTransaction((ctx, dateFormat) -> {
			HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
			hsb.append("On Import the Project Due Date ");
			// Same zeroTime rule as the regular due-date change, worded as an initial setting
			// ("was set").
			if (event.getNewDueDate().getTime() != BaseAttrValue.zeroTime.getTime()) {	
				hsb.append("was set to: ").append(event.getNewDueDate());
			} else {
				hsb.append("was cleared");
			}
			hsb.append(".");
			Project newProject = event.getNewProject();
			Project oldProject = event.getOldProject();
			hsb.append(HistoryUtil.getAttributeDueDateString(oldProject.getDueDateAttributeID(), newProject.getDueDateAttributeID(), oldProject.getDueDateOffset(), newProject.getDueDateOffset(), hsb.hasValue()));	
			return getHistoryRecord(event, hsb);			
		});
	}

	@Override
	public void onInitialProjectDueDate(InitialProjectDueDateEvent event) {
		executeWithinTransaction((ctx, dateFormat) -> {
			HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
			hsb.append("The Project Due Date ");
			// Same zeroTime rule, worded as an initial setting and without an import prefix.
			if (event.getNewDueDate().getTime() != BaseAttrValue.zeroTime.getTime()) {	
				hsb.append("was set to: ").append(event.getNewDueDate());
			} else {
				hsb.append("was cleared");
			}
			hsb.append(".");
			Project newProject = event.getNewProject();
			Project oldProject = event.getOldProject();
			hsb.append(HistoryUtil.getAttributeDueDateString(oldProject.getDueDateAttributeID(), newProject.getDueDateAttributeID(), oldProject.getDueDateOffset(), newProject.getDueDateOffset(), hsb.hasValue()));	
			return getHistoryRecord(event, hsb);			
		});
	}
}
