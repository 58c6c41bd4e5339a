package com.dorviza.webcenter.src.migration;

import com.dorviza.webcenter.migration.DBCredentials;
import com.dorviza.webcenter.migration.ImportCategory;
import com.dorviza.webcenter.migration.ImportGroup;
import com.dorviza.webcenter.migration.ImportProject;
import com.dorviza.webcenter.migration.ImportRSet;
import com.dorviza.webcenter.migration.ImportSelfContainedProject;
import com.dorviza.webcenter.migration.ImportTaskType;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;

public interface MigrationTM {


    public static final String JNDI_NAME = "webcenter/ejb/MigrationTM";

    /**
     * Each import method takes a list of items and returns its outcome as a String.
     */
    public String importGroups(String sessionID, ArrayList<ImportGroup> groupList) throws WebCenterRemoteException;

    public String importProjects(String sessionID, ArrayList<ImportProject> projectList) throws WebCenterRemoteException;

    public String importCategories(String sessionID, ArrayList<ImportCategory> categoryList) throws WebCenterRemoteException;

    public String importTaskTypes(String sessionID, ArrayList<ImportTaskType> taskTypeList) throws WebCenterRemoteException;

    public String importRestrictedSets(String sessionID, ArrayList<ImportRSet> rsetList) throws WebCenterRemoteException;


    /**
     * This importProjects overload differs from the list form in both arity and return type: it
     * returns an ImportSelfContainedProject instead of a String.
     */
    public ImportSelfContainedProject importProjects(String sessionID, DBCredentials importOnDBCredentials, ImportSelfContainedProject importProjectTO) throws WebCenterRemoteException;

    public ComplexApprovalRule convertApproverNamesToIDs(String sessionID, ComplexApprovalRule cacr) throws WebCenterRemoteException;

    /**
     * Declares no checked exception, unlike the other methods here.
     */
    public String getItemsInXML(String sessionID, ImportSelfContainedProject itemsToCopy);


}
