/*
 * Saver contract for WcList entities, with a default that builds a new list from a reference. That
 * list takes the reference key as its name, an empty columns definition, and a database table name
 * generated from the new ID. It is flagged modified.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.WcList;

import java.nio.charset.StandardCharsets;

public interface IListSaver extends IEntitySaver<WcList> {
    default WcList createEmpty(EntityReference ref, String newId) {
                WcList status = new WcList();
                status.setName(ref.getKey());
                status.setColumnInfoXML("<columns></columns>".getBytes(StandardCharsets.UTF_8));
                status.setWcrDatabaseTable(WcList.generateDatabaseTableName(newId));
                status.setModified(true);
                return status;
            }


    /**
     * The default does nothing.
     */
    default void createLogFile(Document document, DocVersion logDocVersion, String folderID, Project listManager, RemoteFile file) {
    }
}
