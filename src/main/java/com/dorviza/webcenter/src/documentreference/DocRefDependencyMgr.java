/*
 * Repoints a project's document-reference attribute values at newer document versions.
 * updateProjectDocRefAttributes first handles the project's own attributes, then the specification
 * values of every task in the project. checkAndUpdateAttribute picks a strategy from the attribute
 * definition's reference mode and rewrites the docversion IDs held in the value's references in
 * memory. Each caller then writes a value back to the database only when it reports itself
 * modified.
 */
package com.dorviza.webcenter.src.documentreference;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeDB;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationMgrDB;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocRefDependencyMgr { 
	private static final Logger _logger = LogMgr.getLogger(DocRefDependencyMgr.class);
	
	/**
	 * Update the references of the project and task specifications attribute values
	 * @param ctx AppContext
	 * @param project The current project
	 */
	public void updateProjectDocRefAttributes(AppContext ctx, Project project) throws Exception {
		// Both passes key on the project's object ID; they share no state, so the order only
		// decides which log lines and database writes come first.
		updateProjectAttributes(ctx, project);
		updateTaskSpecifications(ctx, project);		
	}
	
	private void updateProjectAttributes(AppContext ctx, Project project) throws Exception {
		ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
		ProjectAttributeDB projectAttributeDB = new ProjectAttributeDB();
		
		_logger.logp(Level.INFO, DocRefDependencyMgr.class.getName(), "updateProjectAttributes", "We check whether the project document reference attributes need to be set to a new value");

		// Only attributes of the project's category are loaded; a null result means there is
		// nothing to check.
		Vector<ProjectAttribute> projectAttributes = projectAttributeMgrDB.loadAttributesByCategory(ctx, project.getObjectID(), project.getCategoryID());
		if(projectAttributes != null){
			for(ProjectAttribute projectAttribute: projectAttributes){	
				checkAndUpdateAttribute(ctx, projectAttribute);	
				
				// Unchanged values are skipped, so a project whose references are already current
				// causes no attribute writes.
				if(projectAttribute.isModified())
					projectAttributeDB.update(ctx, projectAttribute);
			}
		}
	}

	private void updateTaskSpecifications(AppContext ctx, Project project) throws Exception {
		ProjectWcTaskDB projectWcTaskDB = new ProjectWcTaskDB();
		ProjectWcTaskSpecificationMgrDB projectWcTaskSpecificationMgrDB = new ProjectWcTaskSpecificationMgrDB();
		
		_logger.logp(Level.INFO, DocRefDependencyMgr.class.getName(), "updateTaskSpecifications", "We check whether the task reference specifications need to be set to a new value");

		Vector<ProjectWcTask> tasks = projectWcTaskDB.findTasksByProject(ctx, project.getObjectID());

		for(ProjectWcTask projectWcTask: tasks){

			// Each task's specifications are loaded as views; the update below goes through
			// spec.getValue(), the same object that checkAndUpdateAttribute has just changed.
			Vector<AttributeValueView> specificationList = projectWcTaskSpecificationMgrDB.loadAttributesViewByTask(ctx, project.getObjectID(), projectWcTask.getObjectID(), projectWcTask.getTaskTypeID(), null);
			if(specificationList != null){

				for(AttributeValueView spec: specificationList){

					checkAndUpdateAttribute(ctx, spec.getValue());

					if(spec.getValue().isModified()){
						// A new specification DB helper is created for each modified
						// specification.
						ProjectWcTaskSpecificationDB projectWcTaskSpecificationDB = new ProjectWcTaskSpecificationDB();
						projectWcTaskSpecificationDB.update(ctx, spec.getValue());
					}
				}
			}
		}
	}

	private void checkAndUpdateAttribute(AppContext ctx, BaseAttrValue attrValue) throws SQLException{
		// Values that are not document references, or that are empty, are left alone.
		if(attrValue.isDocRefValueType()){

			if(!attrValue.isEmptyValue(true)){

				// The reference mode comes from the attribute definition, not from the value, so
				// every value of one attribute follows the same rule.
				Attribute attr = AttributeDB.getAttribute(attrValue.getAttributeID());

				// mode 0: follow latest version, mode 2: follow latest revision within the version
				if(attr.getDocReferenceMode() == 0){
					// Any mode other than 0 or 2 falls through both branches and leaves the
					// references as they are.
					updateAttributesValuesToLatestVersion(ctx, attrValue.getDocReferences());
				} else if(attr.getDocReferenceMode() == 2){
					updateAttributesValuesToLatestRevisionInVersion(ctx, attrValue.getDocReferences());
				}	
			}
		}
	}


	private void updateAttributesValuesToLatestRevisionInVersion(AppContext ctx, Vector<DocumentReferenceAttributeView> attrValues) throws SQLException{
		DocumentDB documentDB = new DocumentDB();
		DocVersionDB docVersionDB = new DocVersionDB();

		for(DocumentReferenceAttributeView attrValue: attrValues){
			String docVersionID = attrValue.getDocVersionID();

			DocVersion currentDocVersion = new DocVersion();
			// load fills the object passed in; its document ID and revision drive the search
			// below.
			docVersionDB.load(ctx, docVersionID, currentDocVersion);

			Vector<DocVersion> versionList = new Vector<DocVersion>();
			documentDB.loadVersionsList(ctx, currentDocVersion.getDocumentID(), versionList);

			DocVersion highestRevisionInVersion = null;
			// Among the document's versions that share the current revision, the one with the
			// largest version counter wins. Example: current revision 3, listed versions (rev 3,
			// counter 1), (rev 3, counter 4), (rev 2, counter 9), (rev 3, counter 2) gives the rev
			// 3, counter 4 version.
			for(DocVersion version : versionList){
				if(version.getRevision() == currentDocVersion.getRevision()){

					// The first match seeds the candidate; on equal counters the earlier listed
					// version is kept.
					if(highestRevisionInVersion == null){
						highestRevisionInVersion = version;
					}

					if(highestRevisionInVersion.getVersionCounter() < version.getVersionCounter()){
						highestRevisionInVersion = version;
					}
				}
			}

			// highestRevisionInVersion stays null only when no listed version shares the revision,
			// and the reference is then left unchanged.
			if(highestRevisionInVersion != null){
				_logger.logp(Level.INFO, DocRefDependencyMgr.class.getName(), "updateAttributesValuesToLatestVersion", "Attribute value will be updated from docversion " + docVersionID + " to " + highestRevisionInVersion.getObjectID());
				attrValue.setDocVersionID(highestRevisionInVersion.getObjectID());
			}
		}
	}

	private void updateAttributesValuesToLatestVersion(AppContext ctx, Vector<DocumentReferenceAttributeView> attrValues) throws SQLException{
		DocumentDB documentDB = new DocumentDB();
		DocVersionDB docVersionDB = new DocVersionDB();

		for(DocumentReferenceAttributeView attrValue: attrValues){
			String docVersionID = attrValue.getDocVersionID();

			DocVersion currentDocVersion = new DocVersion();
			DocVersion latestDocVersion = new DocVersion();

			docVersionDB.load(ctx, docVersionID, currentDocVersion);
			// The latest version is resolved by document ID, so a reference to any older
			// docversion of the same document moves to it.
			documentDB.loadLatestVersion(ctx, currentDocVersion.getDocumentID(), latestDocVersion);

			// If the reference already names the latest docversion, nothing is changed; for
			// example a reference to version A of a document whose latest is B is rewritten to B.
			if(!docVersionID.equals(latestDocVersion.getObjectID())){
				_logger.logp(Level.INFO, DocRefDependencyMgr.class.getName(), "updateAttributesValuesToLatestVersion", "Attribute value will be updated from docversion " + docVersionID + " to " + latestDocVersion.getObjectID());
				attrValue.setDocVersionID(latestDocVersion.getObjectID());
			}
		}
	}

}
