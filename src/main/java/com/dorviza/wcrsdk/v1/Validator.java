/*
 * Permission checks for the logged-in user, each run through EjbSetup.withContext or
 * withContextNoReturn on the setup object it supplies. Most methods pass the login ID from the
 * injected login context; the user and group document checks pass the IDs they are given, and the
 * license check passes none. A void check can only signal a denial by throwing, and filterProject
 * turns that into a boolean.
 */
package com.dorviza.wcrsdk.v1;

import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.LoginContext;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
public class Validator {

    @Inject
    LoginContext loginContext;

    public void validateProject(String projectID, short permission) {
        EjbSetup.withContextNoReturn((ctx, setup) -> setup.validateProject(loginContext.getLoginID(), projectID, permission));
    }

    /**
     * Any Exception from the check, not only a denial, turns into false.
     */
    public boolean filterProject(String projectID, short permission) {
        try {
            validateProject(projectID, permission);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }


    public void validateFolder(String projectID, String folderID, short permission) {
        EjbSetup.withContextNoReturn((ctx, setup) -> setup.validateFolder(loginContext.getLoginID(), projectID, folderID, permission));
    }

    public void validateDocument(String documentId, short permission) {
        EjbSetup.withContextNoReturn((ctx, setup) -> setup.validateDocCombined(loginContext.getLoginID(), documentId, permission));
    }

    /**
     * Checks view rights on the document for the given user ID rather than the logged-in user.
     */
    public void validateDocumentForUser(String userId, String documentId) {
        EjbSetup.withContextNoReturn((ctx, setup) -> setup.validateDocView(userId, documentId));
    }

    public void validateDocumentForGroup(String groupId, String documentId) {
        EjbSetup.withContextNoReturn((ctx, setup) -> setup.validateDocViewForGroup(groupId, documentId));
    }

    public void validateDocumentVersion(String versionId, short permission) {
        EjbSetup.withContextNoReturn((ctx, setup) -> setup.validateDocVersionCombined(loginContext.getLoginID(), versionId, permission));
    }

    public boolean hasFolderPermission(String projectID, String folderID, short permission) {
        // The value from withContext is cast and unboxed to boolean.
        return (boolean) EjbSetup.withContext((ctx, setup) -> setup.analyzeFolderPermission(loginContext.getLoginID(), projectID, folderID, permission));
    }

    public void validateUpdateFolder(Folder folder) {
        // A folder that is already loaded needs UPDATE rights on its project and a new one needs
        // ADD rights; the checked project comes from the folder's project ID.
        EjbSetup.withContextNoReturn((ctx, setup) -> setup.validateProjectMgrAndGetProject(ctx, loginContext.getLoginID(), folder.getProjectID(), folder.isLoaded() ? Permission.UPDATE : Permission.ADD));
    }

    public void validateTaskManagementLicense() {
        EjbSetup.withContextNoReturn((ctx, setup) -> setup.validateAdvancedTaskManagementLicense());
    }

    public void validateProjectCreatorRights() {
        EjbSetup.withContextNoReturn((ctx, setup) -> setup.validateProjectCreatorRights(loginContext.getLoginID()));
    }

}
