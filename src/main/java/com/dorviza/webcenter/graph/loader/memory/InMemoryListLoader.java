/*
 * Keeps lists in the in-memory model and answers the list manager queries from that model. The
 * list manager is looked up by key. Document lookups walk a project's document list, and when
 * names must be compared they resolve each entry's document by ID.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IListLoader;
import com.dorviza.webcenter.graph.saver.IListSaver;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.WcList;

import java.util.Optional;

public class InMemoryListLoader extends InMemorySaver<WcList> implements IListLoader, IListSaver {

    @Override
    protected EntityType getType() {
        return EntityType.LIST;
    }

    @Override
    protected void copy(WcList source, WcList target) {
        target.copy(source);
    }

    /**
     * The project of the model named "ListManager", the name the list import looks for.
     */
    @Override
    public Optional<Project> getListManager() {
        return datamodel.getByKey(EntityType.PROJECT, "ListManager");
    }

    /**
     * Returns the first project document whose document ID equals documentId; a null documentId,
     * or a project ID not in the model, gives empty.
     */
    @Override
    public Optional<ProjectDoc> loadByProjectIdAndDocId(String projectId, String documentId) {
        return datamodel.<Project>getByID(EntityType.PROJECT, projectId)
                .flatMap(project -> project.getDocumentList().stream()
                        .filter(projectDoc -> documentId != null && documentId.equals(projectDoc.getDocumentID()))
                        .findFirst());
    }

    /**
     * Each project document's document is resolved from the model and its name compared; entries
     * whose document is missing never match, and an unknown project gives false.
     */
    @Override
    public boolean hasLogFileWithName(String logFileName, String listManagerProjectID) {
        return datamodel.<Project>getByID(EntityType.PROJECT, listManagerProjectID)
                .map(project -> project.getDocumentList().stream()
                        .map(projectDoc -> datamodel.<Document>getByID(EntityType.DOCUMENT, projectDoc.getDocumentID()))
                        .anyMatch(document -> document.map(Document::getName).filter(logFileName::equals).isPresent()))
                .orElse(false);
    }
}
