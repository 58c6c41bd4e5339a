/*
 * Declares the import side of migration: groups and categories from lists, then projects from a
 * self-contained package with a change comment and database credentials. Document reference values
 * are handled in a separate call after that. It also converts approver names to IDs in a complex
 * approval rule, renders items as XML, and saves category and task type layouts from XML.
 */
package com.dorviza.webcenter.src.migration;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.migration.DBCredentials;
import com.dorviza.webcenter.migration.ImportCategory;
import com.dorviza.webcenter.migration.ImportGroup;
import com.dorviza.webcenter.migration.ImportSelfContainedProject;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;

public interface MigrationTM {


    public static final String JNDI_NAME = "webcenter/ejb/MigrationTM";

    /**
     * Returns one String for the whole list, as importCategories does.
     */
    public String importGroups(String sessionID, List<ImportGroup> groupList) throws WebCenterRemoteException;

    public String importCategories(String sessionID, List<ImportCategory> categoryList) throws WebCenterRemoteException;


    /**
     * Imports everything the package holds, in dependency order, and returns the package with
     * the import's feedback appended.
     */
    public ImportSelfContainedProject importProjects(String sessionID, MigrationChangeComment comment, DBCredentials importOnDBCredentials, ImportSelfContainedProject importProjectTO) throws WebCenterRemoteException;

    /**
     * Returns a ComplexApprovalRule rather than void, so callers take the result from the return
     * value.
     */
    public ComplexApprovalRule convertApproverNamesToIDs(String sessionID, ComplexApprovalRule cacr) throws WebCenterRemoteException;

    /**
     * This call and the three after it declare no checked exception.
     */
    public String getItemsInXML(String sessionID, ImportSelfContainedProject itemsToCopy);

    /**
     * The last step of an import, once the documents are in: the document reference values.
     */
    public String handleDocumentReferenceValues(String sessionID, ImportSelfContainedProject importProjectTO);

    public void saveCategoryLayout(String sessionID, String categoryID, String layoutXML);

    public void saveTaskTypeLayout(String sessionID, String taskTypeID, String layoutXML);

}
