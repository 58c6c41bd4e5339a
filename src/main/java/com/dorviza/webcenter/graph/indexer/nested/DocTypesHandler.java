/*
 * Records and rewrites the references that document-type autonaming settings hold to one category
 * and two task types. For indexing, each document type's optional autonaming settings are read,
 * and only values that pass IdGenerator.isIDFormat are linked from the referring entity through
 * the indexer. After import, the same three fields go to ImportUtils.convertTargetIdentifier as
 * getter and setter pairs with an empty-string argument. This lets the stored value be replaced on
 * the same settings object.
 */
package com.dorviza.webcenter.graph.indexer.nested;

import com.dorviza.webcenter.doctypes.DocTypeWrapper;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.DocumentTypeSettings;
import com.dorviza.webcenter.src.util.IdGenerator;

public class DocTypesHandler {
  public DocTypesHandler() {}

  public void indexDependencies(DocumentTypeSettings data, EntityReference ref,
      DependencyIndexer indexer) {
    // Document types whose getAutonameSettings Optional is empty are skipped, so only types with
    // autonaming settings add links.
    for (DocTypeWrapper docType : data.getDocumentTypesConfig()) {
      docType.getAutonameSettings()
          .ifPresent(autonamingSetting -> indexDependencies(autonamingSetting, ref, indexer));
    }
  }

  public void indexDependencies(DocTypeAutonaming docType, EntityReference ref,
      DependencyIndexer indexer) {
    // Each field is checked on its own, so a settings object can link zero, one, two or three
    // targets.
    if (IdGenerator.isIDFormat(docType.getCategoryID())) {
      EntityTypes.category.linkTargetByID(ref, docType.getCategoryID(), indexer);
    }
    if (IdGenerator.isIDFormat(docType.getStartTaskNewTaskTypeID())) {
      EntityTypes.taskType.linkTargetByID(ref, docType.getStartTaskNewTaskTypeID(), indexer);
    }
    // Both start-task fields point at task types, so two task-type links can be made from one
    // settings object.
    if (IdGenerator.isIDFormat(docType.getStartTaskVersionTaskTypeID())) {
      EntityTypes.taskType.linkTargetByID(ref, docType.getStartTaskVersionTaskTypeID(), indexer);
    }
  }

  public void afterImportDependents(EntityReference sourceReference, DocumentTypeSettings data,
      DependencyImporter importer) {
    for (DocTypeWrapper docType : data.getDocumentTypesConfig()) {
      docType.getAutonameSettings().ifPresent(
          autonamingSetting -> afterImportDependents(sourceReference, autonamingSetting, importer));
    }
  }

  public void afterImportDependents(EntityReference ref, DocTypeAutonaming docType,
      DependencyImporter importer) {
    // Unlike indexing, there is no isIDFormat check here: every field is handed to the converter
    // whatever its format.
    ImportUtils.convertTargetIdentifier(EntityTypes.category, docType::getCategoryID,
        docType::setCategoryID, importer, "", ref);
    ImportUtils.convertTargetIdentifier(EntityTypes.taskType, docType::getStartTaskNewTaskTypeID,
        docType::setStartTaskNewTaskTypeID, importer, "", ref);
    ImportUtils.convertTargetIdentifier(EntityTypes.taskType,
        docType::getStartTaskVersionTaskTypeID, docType::setStartTaskVersionTaskTypeID, importer,
        "", ref);
  }

}
