/*
 * Turns ordered search hits into SDK result items for documents, projects or tasks. Each public
 * method takes the hit ids and preloaded database data, builds result wrappers from that data,
 * then walks the ids in their given order and serializes each matching record to an XML string
 * paired with its id. Ids with no matching record are logged as warnings and skipped, and an empty
 * id list or empty lookup table returns null instead of a triplet. Any exception becomes an ERROR
 * triplet carrying the exception type and message and null items. The bean keeps no per-call state
 * in fields, only a static logger.
 */
package com.dorviza.webcenter.search12.collectdisplaydata;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XmlException;
import com.dorviza.webcenter.src.xml.ProjectViewXml;
import com.dorviza.webcenter.src.xml.ProjectWcTaskViewXml;
import com.dorviza.webcenter.src.xml.sdk.DocResult;
import com.dorviza.webcenter.src.xml.sdk.DocResultData;
import com.dorviza.webcenter.src.xml.sdk.DocVerResult;
import com.dorviza.webcenter.src.xml.sdk.DocVerResultXml;
import com.dorviza.webcenter.src.xml.sdk.ProjectResultData;
import com.dorviza.webcenter.src.xml.sdk.WcTaskResultData;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless local bean with bean-managed transactions; since every call works only on its
 * arguments and locals, any pooled instance can serve any request.
 */
@Stateless
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class SearchSDKFormattingBean {
    /**
     * Shared by all instances: WARNING for ids the database no longer has, SEVERE for failures
     * turned into ERROR results.
     */
    private static final Logger log = LogMgr.getLogger(SearchSDKFormattingBean.class);

    /**
     * Builds one DocResult and one DocVerResult per DocVersionView in docdata, filling optional
     * fields only when their column is visible or sdkSearch is set, then serializes in
     * resultIdList order. The build loop runs before the empty-id check, so the per-version work
     * is done even when the method then returns null.
     */
    public Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String,String>>>
                                formatDocumentSDKSearchResults(Vector<String> resultIdList, ResultsDocumentDbData docdata, ResultsProjectDbData projdata, boolean sdkSearch){
        try {
            DocResultData docSearchResultData = new DocResultData();
            // Parallel lists filled at the same step, so index i of each belongs to the same
            // version; a document with several versions gets one DocResult per version.
            List<DocResult> docSearchResultList = new ArrayList<>();
            List<DocVerResult> docVerSearchResultList = new ArrayList<>();

            for (DocVersionView docVerView : docdata.docVersionViewList) {
                Document doc = docVerView.getDoc();
                DocVersion docVersion = docVerView.getDocVersion();

                DocResult docSearchResult = new DocResult();
                docSearchResult.setDoc(doc);

                DocVerResult docVerSearchResult = new DocVerResult();
                docVerSearchResult.setDocVersion(docVersion);
                // Each version result holds its own document result, so the XML for a version can
                // carry the document data with it.
                docVerSearchResult.setDocSearchResult(docSearchResult);
                // The user counts as approver exactly when the to-do map has an entry for this
                // version id; a missing entry yields false, not an error.
                if (docdata.isFieldVisible("db_approval")) {
                    UserToDoView userToDoView = docdata.userToDoList.get(docVersion.getObjectID());
                    docVerSearchResult.setIsUserDocApprover((userToDoView != null));
                    boolean isApprovalOwner = docdata.docVersionsWhereUserCanChangeApprovalCycle.contains(docVersion.getObjectID());
                    docVerSearchResult.setIsApprovalOwner(isApprovalOwner);
                    docVerSearchResult.setDocVersionPermission(docVerView.getPerm());
                }

                if (docdata.isFieldVisible("db_author")
                        || docdata.isFieldVisible("db_author_location")) {
                    // Author is looked up by the version's author id; when no UserView was
                    // preloaded, location and creator stay unset rather than failing.
                    UserView userView = docdata.docVerAuthors.get(docVersion.getAuthorID());
                    if (userView != null) {
                        docVerSearchResult.setAuthorLocation(userView.getLocationView());
                        docVerSearchResult.setUserCreator(userView.getUser());
                    }
                }

                if (docdata.isFieldVisible("db_char")) {
                    List<Characteristic> docChars = docdata.documentCharacteristics.get(doc.getObjectID());
                    // A version with no stored characteristics gets an empty list, so a visible
                    // characteristics column never holds null.
                    if (docChars == null) {
                        docChars = new ArrayList<>();
                    }
                    docVerSearchResult.setCharacteristics(docChars);
                }
                // The attribute values are stored on the DocVersion object itself, not on the
                // result wrapper, so this changes the object held in docdata. An absent entry
                // becomes an empty list.
                if (sdkSearch || !docdata.attributeIds.isEmpty()) {
                    List<DocVerAttrValue> docVerAttrValues = docdata.docVersionAttributes.get(docVersion.getObjectID());
                    if (docVerAttrValues == null) {
                        docVerAttrValues = new ArrayList<>();
                    }
                    docVersion.setAttributeList(docVerAttrValues);
                }

                if (sdkSearch) {
                    // A null permission leaves whatever the approval block set in place instead of
                    // overwriting it.
                    if ( docVerView.getPerm() != null )
                        docVerSearchResult.setDocVersionPermission(docVerView.getPerm());

                    // The document's characteristic list is replaced only when the SDK map is
                    // non-empty and has an entry for this document; otherwise the document keeps
                    // the list it already had.
                    if (docdata.sdkDocumentCharacteristics.size() > 0) {
                        Vector<DocumentCharacteristic> docChars = docdata.sdkDocumentCharacteristics.get(doc.getObjectID());
                        if (docChars != null) {
                            doc.setDocCharList(docChars);
                        }
                    }
                    String romd = docdata.romdDataSDK.get(docVersion.getObjectID());
                    // The romd string is attached only when StringUtils.checkForValue accepts it;
                    // otherwise the field stays unset.
                    if (StringUtils.checkForValue(romd)) {
                        docVerSearchResult.setROMDData(romd);
                    }

                }

                // Visibility for this flag is read from projdata, not docdata, although the
                // membership set comes from docdata.
                if (projdata.isFieldVisible("db_approval_status")) {
                    docVerSearchResult.setLoggedInUserProjectManager(docdata.docVersionsWhereUserIsProjMgr.contains(docVersion.getObjectID()));
                }

                List<ProjectView> projectViewList = new ArrayList<>();
                // Each linked project uses its preloaded ProjectView when there is one, otherwise
                // a bare view wrapping only the Project, so every linked project appears in the
                // output even without preloaded details.
                for (Project project : docVerView.getProjectList()) {
                    ProjectView projectView = projdata.projectViews.get(project.getObjectID());
                    if (projectView == null) {
                        projectView = new ProjectView();
                        projectView.setProject(project);
                    }
                    projectViewList.add(projectView);
                }
                docVerSearchResult.setProjectViewList(projectViewList);

                docSearchResultList.add(docSearchResult);
                docVerSearchResultList.add(docVerSearchResult);
            }
            docSearchResultData.setDocResultList(docSearchResultList);
            docSearchResultData.setDocVerResultList(docVerSearchResultList);

            // A null or empty id list returns null, not an OK triplet with no items, so callers
            // must handle a null result.
            if (resultIdList == null || resultIdList.size() == 0) {
                return null;
            }
            // Lookup table derived from the version results just built; an empty table also yields
            // null.
            Hashtable<String,DocVerResult> docVersionTable = docSearchResultData.getDocVerResultTable();
            if (docVersionTable == null || docVersionTable.isEmpty()) {
                return null;
            }

            DocVerResultXml docVerResultXml = new DocVerResultXml();
            List<Pair<String,String>> items = new ArrayList<>();
            // The loop follows resultIdList, so output order is the hit order. For example, ids
            // [A, B, C] with B absent from the table give items [(A, xml), (C, xml)] and one
            // warning naming B.
            for (int idIndex = 0; idIndex < resultIdList.size(); idIndex++) {
                String curID = resultIdList.elementAt(idIndex);
                DocVerResult curView = docVersionTable.get(curID);
                if (curView == null) {
                    log.log(Level.WARNING, "Document search index is out of sync with the database. Missing id: " + curID + ". Note: this could be a problem if the search crawling queue is empty.");
                } else {
                    items.add(new Pair<>(curID,docVerResultXml.getInXml(curView)));

                }
            }
            return new Triplet<>(SearchResultsData.SDKReturnType.OK,null,items);

        }catch(XmlException xmlEx){
            log.log(Level.SEVERE, "Search SDK failed to generate data", xmlEx);
            return new Triplet<>(SearchResultsData.SDKReturnType.ERROR,"XmlException:"+xmlEx.getMessage(),null);
        } catch(InvalidParameterException ipEx){
            log.log(Level.SEVERE, "Search SDK failed to generate data", ipEx);
            return new Triplet<>(SearchResultsData.SDKReturnType.ERROR,"InvalidParameterException:"+ipEx.getMessage(),null);
        } catch(WebCenterRemoteException ejbEx){
            log.log(Level.SEVERE, "Search SDK failed to generate data", ejbEx);
            return new Triplet<>(SearchResultsData.SDKReturnType.ERROR,"WebCenterRemoteException:"+ejbEx.getMessage(),null);
        } catch(Exception ex){
            log.log(Level.SEVERE, "Search SDK failed to generate data", ex);
            return new Triplet<>(SearchResultsData.SDKReturnType.ERROR,"Exception:"+ex.getMessage(),null);
        }
    }

    /**
     * Project variant: records are not built here but taken from projdata.projectViewList as
     * preloaded, then serialized in resultIdList order the same way as documents. The sdkSearch
     * flag is not read.
     */
    public Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String,String>>>
    formatProjectSDKSearchResults(Vector<String> resultIdList, ResultsProjectDbData projdata, boolean sdkSearch){
        try {
            ProjectResultData projectSearchResultData = new ProjectResultData();
            // A null or empty view list is never set on the result data; in that case whether the
            // method returns null depends on the lookup table check below.
            if(projdata.projectViewList != null && projdata.projectViewList.size() > 0) {
                projectSearchResultData.setProjectViewList(projdata.projectViewList);
            }

            ProjectViewXml projectViewXml = new ProjectViewXml();

            if (resultIdList == null || resultIdList.size() == 0) {
                return null;
            }
            // Lookup table from the result data's project views, read by hit id.
            Hashtable<String,ProjectView> projectTable = projectSearchResultData.getProjectViewTable();
            if (projectTable == null || projectTable.isEmpty()) {
                return null;
            }

            List<Pair<String,String>> items = new ArrayList<>();
            for (int idIndex = 0; idIndex < resultIdList.size(); idIndex++) {
                String curID = resultIdList.elementAt(idIndex);
                ProjectView curView = projectTable.get(curID);
                if (curView == null) {
                    log.log(Level.WARNING, "Project search index is out of sync with the database. Missing id: " + curID + ". Note: this could be a problem if the search crawling queue is empty.");
                } else {
                    // Each project view is serialized through ProjectViewXml.getInXml.
                    items.add(new Pair<>( curID,projectViewXml.getInXml(curView)));

                }
            }
            return new Triplet<> (SearchResultsData.SDKReturnType.OK,null,items);

        }catch(XmlException xmlEx){
            log.log(Level.SEVERE, "Search SDK failed to generate data", xmlEx);
            return new Triplet<> (SearchResultsData.SDKReturnType.ERROR,"XmlException:"+xmlEx.getMessage(),null);
        } catch(InvalidParameterException ipEx){
            log.log(Level.SEVERE, "Search SDK failed to generate data", ipEx);
            return new Triplet<> (SearchResultsData.SDKReturnType.ERROR,"InvalidParameterException:"+ipEx.getMessage(),null);
        } catch(WebCenterRemoteException ejbEx){
            log.log(Level.SEVERE, "Search SDK failed to generate data", ejbEx);
            return new Triplet<> (SearchResultsData.SDKReturnType.ERROR,"WebCenterRemoteException:"+ejbEx.getMessage(),null);
        } catch(Exception ex){
            log.log(Level.SEVERE, "Search SDK failed to generate data", ex);
            return new Triplet<> (SearchResultsData.SDKReturnType.ERROR,"Exception:"+ex.getMessage(),null);
        }
    }

    /**
     * Task variant: enriches each task from taskdata with its project's details, type, attributes
     * and documents, keeps only tasks whose project passes the checks below, then serializes the
     * kept tasks in resultIdList order.
     */
    public Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String,String>>>
    formatTaskSDKSearchResults(Vector<String> resultIdList, ResultsTaskDbData taskdata, ResultsProjectDbData projdata, GlobalSystemListDbData globallistdata){
        try {

            WcTaskResultData wcTaskSearchResultData = new WcTaskResultData();
            Vector<Vector<ProjectWcTaskDocVersionView>> allTaskDocuments = new Vector<>();
            Hashtable<String, ProjectWcTaskView> tasksInfo = new Hashtable<>();

            // Tasks are updated in place, so the ProjectWcTaskView objects in taskdata carry the
            // copied project fields after this call.
            for (ProjectWcTaskView wcTask : taskdata.tasks) {
                ProjectView project = projdata.projectViews.get(wcTask.getProjectID());
                // Tasks whose project was not preloaded, or whose project permission is false at
                // position 1, are left out of tasksInfo, so a hit for such a task later logs the
                // out-of-sync warning instead of producing an item.
                if (project == null || !project.getProjectPermission().getValueByPosition((short) 1)) {
                    continue;
                }
                Project p = project.getProject();
                // Project fields are copied onto the task so the task XML carries them without a
                // separate project lookup.
                wcTask.setProjectID(p.getObjectID());
                wcTask.setProjectName(p.getName());
                wcTask.setProjectStatus(p.getStatusID());
                wcTask.setProjectManagerID(p.getManagerID());
                wcTask.setProjectManagerIsGroup(p.isGroupPM());
                wcTask.setProjectDescription(p.getDescription());
                wcTask.setProjectCreatedDate(p.getCreatedDate());
                wcTask.setProjectModifiedDate(p.getModifiedDate());
                wcTask.setProjectDueDate(p.getDueDate());
                wcTask.setProjectSalesPersonId(p.getSalespersonID());
                wcTask.setProjectCustomerId(p.getCustomerID());
                wcTask.setProjectLocationId(p.getLocationID());
                // Salesperson names are set only when the column is visible, the task has a
                // non-empty salesperson id and the project supplies a salesperson object.
                if(projdata.isFieldVisible("db_salesPerson")) {
                    String projectSalesPersonId = wcTask.getProjectSalesPersonId();
                    if (projectSalesPersonId != null && projectSalesPersonId.length() > 0) {
                        User projectSalesperson = project.getProjectSalesperson();
                        if (projectSalesperson != null){
                            wcTask.setProjectSalesPersonFirstName(projectSalesperson.getFirstName());
                            wcTask.setProjectSalesPersonLastName(projectSalesperson.getLastName());
                            wcTask.setProjectSalesPersonName(projectSalesperson.getName());
                        }
                    }
                }
                if(projdata.isFieldVisible("db_customer")) {
                    Company company = project.getCompany();
                    if (company != null){
                        wcTask.setProjectCustomerLegalName(company.getLegalName());
                        // Only the first location of the customer company is used for the location
                        // name; a company without locations leaves it unset.
                        if (company.getLocationList().size() > 0) {
                            wcTask.setProjectLocationName(((Location) company.getLocationList().get(0)).getName());
                        }
                    }
                }
                // Must run before the manager-location block, which checks the user manager this
                // call stores on the task.
                loadProjectManagerData(project, wcTask);
                if(projdata.isFieldVisible("db_projMgrLocation")) {
                    String projectManagerId = wcTask.getProjectManagerID();
                    // Needs a user manager on the task view, which loadProjectManagerData sets
                    // only for a loaded, non-group manager; otherwise the location and company
                    // fields stay unset.
                    if (wcTask.getProjectUserManager() != null && projectManagerId != null && projectManagerId.length() > 0) {
                        wcTask.setProjectManagerLocationId(project.getProjectUserManagerLocation().getLocation().getObjectID());
                        wcTask.setProjectManagerLocationName(project.getProjectUserManagerLocation().getLocation().getName());
                        wcTask.setProjectManagerCompanyName(project.getProjectUserManagerLocation().getCompany().getName());
                    }
                }
                // Project attribute values are copied only when attribute ids were requested; a
                // null attributeIds is treated as none.
                if (projdata.attributeIds != null && projdata.attributeIds.size() > 0) {
                    wcTask.setProjectAttributeValueViewList(project.getProject().getAttributeValueViewList());
                }
                if(projdata.isFieldVisible("db_char")) {
                    wcTask.setProjectCharacteristicList(project.getProject().getCharacteristicList());
                }
                //----task
                if(globallistdata.taskTypeMap != null) {
                    // Task type is resolved through the global type map by type id; an unknown id
                    // leaves the task type unset.
                    WcTaskTypeView wcTaskTypeView = globallistdata.taskTypeMap.get(wcTask.getTaskTypeID());
                    if (wcTaskTypeView != null)
                        wcTask.setTaskType(wcTaskTypeView.getTaskType());
                }
                if(taskdata.attributeValueViewList != null) {
                    // Attribute values keyed by task id are attached only when the task has an
                    // entry.
                    Vector<AttributeValueView> attributevector = taskdata.attributeValueViewList.get(wcTask.getObjectID());
                    if (attributevector != null)
                        wcTask.setAttrAsSpecifications(attributevector);
                }
                if(taskdata.projectTaskDocuments != null) {
                    // Document lists are appended without their task id, in the order kept tasks
                    // are reached, and only for tasks with an entry, so positions here need not
                    // match any task ordering.
                    Vector<ProjectWcTaskDocVersionView> documentsvector = taskdata.projectTaskDocuments.get(wcTask.getObjectID());
                    if (documentsvector != null)
                        allTaskDocuments.add(documentsvector);
                }
                // Keyed by task object id, which is the key the hit ids are looked up with below.
                tasksInfo.put(wcTask.getObjectID(),wcTask);
            }

            wcTaskSearchResultData.setTasksInfo(tasksInfo);
            wcTaskSearchResultData.setAllTaskDocuments(allTaskDocuments);

            // As in the other methods, an empty id list or an empty task table yields null after
            // all enrichment has been done.
            if (resultIdList == null || resultIdList.size() == 0) {
                return null;
            }
            Hashtable<String,ProjectWcTaskView> taskTable = wcTaskSearchResultData.getTasksInfo();
            if (taskTable == null || taskTable.isEmpty()) {
                return null;
            }

            ProjectWcTaskViewXml taskXml = new ProjectWcTaskViewXml();
            List<Pair<String,String>> items = new ArrayList<>();
            for (int idIndex = 0; idIndex < resultIdList.size(); idIndex++) {
                String curID = resultIdList.elementAt(idIndex);
                ProjectWcTaskView curView = taskTable.get(curID);
                if (curView == null) {
                    log.log(Level.WARNING, "Task search index is out of sync with the database. Missing id: " + curID + ". Note: this could be a problem if the search crawling queue is empty.");
                } else {
                    // Tasks are serialized through dumpFieldsInXml rather than getInXml.
                    items.add(new Pair<>(curID,taskXml.dumpFieldsInXml(curView)));
                }
            }

            return new Triplet<>(SearchResultsData.SDKReturnType.OK,null,items);
        }catch(XmlException xmlEx){
            log.log(Level.SEVERE, "Search SDK failed to generate data", xmlEx);
            return new Triplet<> (SearchResultsData.SDKReturnType.ERROR,"XmlException:"+xmlEx.getMessage(),null);
        } catch(InvalidParameterException ipEx){
            log.log(Level.SEVERE, "Search SDK failed to generate data", ipEx);
            return new Triplet<> (SearchResultsData.SDKReturnType.ERROR,"InvalidParameterException:"+ipEx.getMessage(),null);
        } catch(WebCenterRemoteException ejbEx){
            log.log(Level.SEVERE, "Search SDK failed to generate data", ejbEx);
            return new Triplet<> (SearchResultsData.SDKReturnType.ERROR,"WebCenterRemoteException:"+ejbEx.getMessage(),null);
        } catch(Exception ex){
            log.log(Level.SEVERE, "Search SDK failed to generate data", ex);
            return new Triplet<>(SearchResultsData.SDKReturnType.ERROR,"Exception:"+ex.getMessage(),null);
        }
    }

    /**
     * Copies the project's manager onto the task view: a group when the task marks the manager as
     * a group, a user otherwise, and only when that object is present and loaded. It does nothing
     * when the task is null or its manager id fails StringUtils.checkForValue.
     */
    private void loadProjectManagerData(ProjectView project, ProjectWcTaskView taskView) throws WebCenterRemoteException {
        if (taskView != null && StringUtils.checkForValue(taskView.getProjectManagerID())) {
            if (taskView.isPMGroup()) {
                Group projectManager = project.getProjectGroupManager();
                if (projectManager != null && projectManager.isLoaded()) {
                    taskView.setProjectGroupManager(projectManager);
                }
            } else {
                User projectManager = project.getProjectUserManager();
                if (projectManager != null && projectManager.isLoaded()){
                    taskView.setProjectUserManager(projectManager);
                }
            }
        }
    }
}
