/*
 * Stateless EJB implementing JSAPIContextBean, where each method makes a fresh result list, has
 * the matching DB manager fill it using the injected AppContext, and returns it. Every database
 * call runs inside WebCenterRemoteException.wrap. Bean-managed transactions are declared, so the
 * container starts none for these methods, and none of them begins one itself.
 */
package com.dorviza.webcenter.javascript.api;

import com.dorviza.webcenter.eventbus.utils.CharacteristicHistoryUtil;
import com.dorviza.webcenter.javascript.JSAPIContextBean;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CharacteristicMgrDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.root.DocumentCharacteristicMgrDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderMgrDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

@Stateless
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class WebCenterJSAPIContextBean implements JSAPIContextBean {

    /**
     * Shared by every method in this bean and passed to each DB manager call.
     */
    @Inject
    AppContext ctx;

    @Override
    public List<ProjectCharacteristic> loadProjectCharacteristics(Project project) {
        // project must be non-null, since getObjectID is called inside the wrapped block.
        return WebCenterRemoteException.wrap(() -> {
            // Filled in place by the DB call and then returned.
            Vector<ProjectCharacteristic> result = new Vector<>();
            new ProjectDB().loadProjectCharacteristics(ctx, project.getObjectID(), result);
            return result;
        });
    }

    @Override
    public List<Characteristic> loadCharacteristics() {
        return WebCenterRemoteException.wrap(() -> {
            CharacteristicMgrDB characteristicMgrDB = new CharacteristicMgrDB();
            List<Characteristic> result = new ArrayList<>();
            characteristicMgrDB.loadTree(ctx, result, null);
            // Paths are resolved on the same list that loadTree filled, so this step must follow
            // the load.
            new CharacteristicHistoryUtil(ctx).resolveAndSetCharacteristicFullPath(result, true);
            return result;
        });
    }

    @Override
    public List<DocumentCharacteristic> loadDocumentCharacteristics(Document document) {
        return WebCenterRemoteException.wrap(() -> {
            List<DocumentCharacteristic> result = new ArrayList<>();
            // document must be non-null, since getObjectID is called inside the wrapped block.
            new DocumentCharacteristicMgrDB().loadDocCharacteristicsByDocumentId(ctx, document.getObjectID(), result);
            return result;
        });
    }

    @Override
    public List<Folder> loadFolders(Project project) {
        return WebCenterRemoteException.wrap(() -> {
            List<Folder> result = new ArrayList<>();
            // Folders are listed by the project's id alone, so project must be non-null.
            new FolderMgrDB().loadList(ctx, project.getObjectID(), result);
            return result;
        });
    }

    @Override
    public List<DocVersionPair> loadDocuments(Folder folder) {
        // The manager is created outside wrap here, so anything thrown while constructing it is
        // not wrapped.
        FolderMgrDB folderMgrDB = new FolderMgrDB();
        return WebCenterRemoteException.wrap(() -> {
            List<DocVersionPair> result = new ArrayList<>();
            // Both the folder's project id and its own id are passed, so folder must be non-null
            // and carry its project id.
            folderMgrDB.loadFolderDocList(ctx, folder.getProjectID(), folder.getObjectID(), result);
            return result;
        });
    }

    @Override
    public List<DocVersionView> loadDocumentVersionViews(Collection<String> docVersionIds) {
        // As in loadDocuments, the manager is created outside wrap, so its construction is not
        // covered by the wrapping.
        DocVersionMgrDB db = new DocVersionMgrDB();

        return WebCenterRemoteException.wrap(() -> {
            List<DocVersionView> result = new ArrayList<>();
            // docVersionIds is handed on unchanged, with no null or empty check in this method.
            db.loadDocVersionViewListByIds(ctx, docVersionIds, result);
            return result;
        });
    }
}
