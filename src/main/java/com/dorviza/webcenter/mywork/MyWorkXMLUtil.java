/*
 * Builds the XML text for a user's work list, which can hold document approvals, project tasks or
 * both. The constructor picks the wrapper tag from the two flags. getAsString then writes optional
 * global options, page-list counts per document version, document owners and task totals before
 * the wrapper, and inside it emits approvals and tasks in the order given by mergedIndexList. The
 * private helpers each render one part through the shared Xml writer classes, log any exception
 * from them and rethrow it as WebCenterRemoteException.
 */
package com.dorviza.webcenter.mywork;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;
import com.dorviza.webcenter.src.xml.ProjectWcTaskViewXml;
import com.dorviza.webcenter.src.xml.UserListXml;
import com.dorviza.webcenter.src.xml.UserToDoViewXml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MyWorkXMLUtil extends MyWorkUtil {


    private static final Logger _logger = LogMgr.getLogger(MyWorkXMLUtil.class);

    public static final String DOCS_TO_APPROVE = "docs_to_approve";
    public static final String PROJECT_WC_TASK_LIST = "project_wc_task_list";
    public static final String MERGED_WORK = "merged_todo_list";
    public static final String ROOT_TAG = "mywork";
    public static final String GLOBAL_OPTS_TAG = "global_options";

    /**
     * Name of the element that wraps the merged items; it is set once in the constructor and used
     * for both the begin and end tags in getAsString.
     */
    private String myWorkTag;

    public MyWorkXMLUtil(boolean hasApprovals, boolean hasTasks) {
        super(hasApprovals, hasTasks);
        // Both flags give merged_todo_list and tasks alone give project_wc_task_list; every other
        // case, including both flags false, falls to docs_to_approve.
        if (hasApprovals && hasTasks) {
            myWorkTag = MERGED_WORK;
        } else if (hasTasks) {
            myWorkTag = PROJECT_WC_TASK_LIST;
        } else {
            myWorkTag = DOCS_TO_APPROVE;
        }
    }

    /**
     * Renders one approval through UserToDoViewXml, passing along the owner list and the approver;
     * a null view yields an empty string. InvalidParameterException maps to INVALIDPARAMETER_TAG
     * and XmlException to UNKNOWN_EXCEPTION, each logged as SEVERE first.
     */
    private String getApprovalString(UserToDoView utdv, User approvalUser, Vector<User> docOwnerList) throws WebCenterRemoteException {
        try {
            StringBuilder xmlBuilder = new StringBuilder();
            if (utdv != null) {
                UserToDoViewXml userToDoViewXml = new UserToDoViewXml();
                xmlBuilder.append(userToDoViewXml.getInXmlGroupExt(utdv, docOwnerList, approvalUser));
            }
            return xmlBuilder.toString();
        } catch (InvalidParameterException e) {
            _logger.log(Level.SEVERE, "MyWorkXMLUtil:getApprovalString", e);
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, e);
        } catch (XmlException e) {
            _logger.log(Level.SEVERE, "MyWorkXMLUtil:getApprovalString", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Serializes the whole owner list as one block, with the same exception mapping as
     * getApprovalString.
     */
    private String getDocOwnersString(Vector<User> dowOwnerList) throws WebCenterRemoteException {
        try {
            return (new UserListXml()).getInXml(dowOwnerList);
        } catch (InvalidParameterException e) {
            _logger.log(Level.SEVERE, "MyWorkXMLUtil:getDocOwnersString", e);
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, e);
        } catch (XmlException e) {
            _logger.log(Level.SEVERE, "MyWorkXMLUtil:getDocOwnersString", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Builds one approver element whose id field is named groupid for a group and userid
     * otherwise; for example true, G1, 10, 4 gives groupid G1, nrpages 10 and nrpages_tobeapproved
     * 4.
     */
    private String getPageListApproverString(boolean isGroupApprover, String approverID, String nrOfPages, String nrOfPagesToApprove) {
        String xmlLabel = (isGroupApprover ? "groupid" : "userid");
        return Xml.getBeginTag("approver") + Xml.getFieldXml(xmlLabel, approverID) + Xml.getFieldXml("nrpages", nrOfPages) + Xml.getFieldXml("nrpages_tobeapproved", nrOfPagesToApprove) + Xml.getEndTag("approver");
    }

    private String getTaskString(ProjectWcTaskView task) throws WebCenterRemoteException {
        try {
            return new ProjectWcTaskViewXml().dumpFieldsInXml(task);
        } catch (InvalidParameterException e) {
            _logger.log(Level.SEVERE, "MyWorkXMLUtil:getTaskString", e);
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, e);
        } catch (XmlException e) {
            _logger.log(Level.SEVERE, "MyWorkXMLUtil:getTaskString", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * The overall total is written before the count in this response, so 5 tasks out of 40 yields
     * total_number_of_tasks 40 and then number_of_tasks 5.
     */
    private String getTotalTasksString(int amount, int totalAmount) {
        return Xml.getFieldXml("total_number_of_tasks", totalAmount) + Xml.getFieldXml("number_of_tasks", amount);
    }

    @Override
    public String getAsString(Map<String, List<Triplet<Boolean, String, Properties>>> pageListInfo,
                              Vector<User> docOwnerList, List<UserToDoView> approvals,
                              Pair<Integer, Vector<ProjectWcTaskView>> tasks, List<Pair<Short, Integer>> mergedIndexList,
                              boolean includeRootTag, ValueData globalOptions) throws WebCenterRemoteException {
        // Parts are appended in a fixed order: root tag, global options, page-list info, owners,
        // task totals, then the wrapper holding the items.
        StringBuilder xml = new StringBuilder();
        if (includeRootTag) {
            xml.append(Xml.getBeginTag(ROOT_TAG));
        }
        if (globalOptions != null) {
            getGlobalOptionsString(xml, globalOptions);
        }
        if (hasApprovals) {
            // Page-list info is written only when the map has keys. Each Properties must hold both
            // nrofpages and nrofpages_tobeapproved, because their values are read with toString.
            if (CollectionUtils.checkForValue(pageListInfo.keySet())) {
                xml.append(Xml.getBeginTag("pagelistinfo"));
                for (String docVersionID : pageListInfo.keySet()) {
                    xml.append(Xml.getBeginTag("pagelistversion")).append(Xml.getFieldXml("docversionid", docVersionID));
                    for (Triplet<Boolean, String, Properties> approverDetails : pageListInfo.get(docVersionID)) {
                        Properties prop = approverDetails.getC();
                        xml.append(getPageListApproverString(approverDetails.getA(), approverDetails.getB(), prop.get("nrofpages").toString(), prop.get("nrofpages_tobeapproved").toString()));
                    }
                    xml.append(Xml.getEndTag("pagelistversion"));
                }
                xml.append(Xml.getEndTag("pagelistinfo"));
            }
            if (CollectionUtils.checkForValue(docOwnerList)) {
                xml.append(getDocOwnersString(docOwnerList));
            }
        }
        // Starts empty so the list is not null when there are no tasks. When tasks are present it
        // becomes the vector from the pair, whose left value is the overall total.
        List<ProjectWcTaskView> taskList = new ArrayList<ProjectWcTaskView>();
        if (hasTasks) {
            taskList = tasks.getRight();
            xml.append(getTotalTasksString(taskList.size(), tasks.getLeft()));
        }
        xml.append(Xml.getBeginTag(myWorkTag));

        // Each pair says which list to read: a left value of 1 picks approvals at the right index,
        // and any other value picks taskList at that index. The output therefore follows this
        // list's order.
        for (Pair<Short, Integer> indexPair : mergedIndexList) {
            int index = indexPair.getRight();

            if (indexPair.getLeft() == 1) {
                UserToDoView utdv = approvals.get(index);
                xml.append(getApprovalString(utdv, utdv.getApproverUser(), docOwnerList));
            } else {
                xml.append(getTaskString(taskList.get(index)));
            }
        }
        xml.append(Xml.getEndTag(myWorkTag));
        if (includeRootTag) {
            xml.append(Xml.getEndTag(ROOT_TAG));
        }
        return xml.toString();
    }

    /**
     * Writes each key of globalOptions as a field named by that key, all inside one global_options
     * element, in the key set's iteration order.
     */
    private void getGlobalOptionsString(StringBuilder xml, ValueData globalOptions) {
        xml.append(Xml.getBeginTag(GLOBAL_OPTS_TAG));
        Set<String> optionKeys = globalOptions.getValueKeys();
        for (String optionKey : optionKeys) {
            String optionValue = globalOptions.getValue(optionKey);
            xml.append(Xml.getFieldXml(optionKey, optionValue));
        }

        xml.append(Xml.getEndTag(GLOBAL_OPTS_TAG));
    }
}
