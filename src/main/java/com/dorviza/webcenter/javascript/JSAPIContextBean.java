/*
 * Contract for read-only loads of characteristics, folders, folder documents and document-version
 * views, each returning a list for the project, document, folder or id batch it is given.
 */
package com.dorviza.webcenter.javascript;

import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.dorviza.webcenter.src.root.view.DocVersionView;

import java.util.Collection;
import java.util.List;

public interface JSAPIContextBean {

    List<ProjectCharacteristic> loadProjectCharacteristics(Project project);

    /**
     * Unlike the other methods this one takes no argument, so its result is not scoped to a
     * project or document.
     */
    List<Characteristic> loadCharacteristics();

    List<DocumentCharacteristic> loadDocumentCharacteristics(Document document);

    List<Folder> loadFolders(Project project);

    List<DocVersionPair> loadDocuments(Folder folder);

    /**
     * Loads by a batch of version ids in one call rather than from a parent object.
     */
    List<DocVersionView> loadDocumentVersionViews(Collection<String> docVersionIds);
}
