/*
 * Turns loaded project data into XML strings for search SDK results, and adds project information
 * to document-version results. formatSDKSearchResults places the bulk data's projectViewList into
 * a ProjectResultData and reads the project table back from it. It then pairs each result id with
 * its typed id and the project's XML. Every exception becomes an ERROR triplet instead of
 * propagating. appendExtendedInfo depends on callers passing its four arguments in a fixed order.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.project;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPXmlDumpFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPXmlDumpFormatterExtended;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XmlException;
import com.dorviza.webcenter.src.xml.ProjectViewXml;
import com.dorviza.webcenter.src.xml.sdk.DocVerResult;
import com.dorviza.webcenter.src.xml.sdk.ProjectResultData;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

class DPProjectXmlDumpFormatter implements DPXmlDumpFormatter<DPProjectBulkData>,
		 DPXmlDumpFormatterExtended<DPProjectBulkData> {

	private final static Logger log = LogMgr.getLogger(DPProjectXmlDumpFormatter.class);
	
	public <E> Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String,String>>> formatSDKSearchResults(List<String> resultIdList, DPProjectBulkData projdata,
	        DPXmlDumpFormatterExtended<E> dumpExtendedCriteria, E extendedData) {
		try {
			
		    ProjectResultData projectSearchResultData = new ProjectResultData();
            // A null or empty list is not set, which leaves the table read below to decide whether
            // anything can be formatted.
            if (projdata.projectViewList!=null && projdata.projectViewList.size()>0){
                projectSearchResultData.setProjectViewList(projdata.projectViewList);
            }
			ProjectViewXml projectViewXml = new ProjectViewXml();
			
			// A null return, which is distinct from an OK triplet with no items, signals that
			// there is nothing to format. This happens when there are no result ids or no project
			// views.
			if (resultIdList == null || resultIdList.size() == 0) {
			    return null;
            }
            Hashtable<String, ProjectView> projectTable = projectSearchResultData.getProjectViewTable();
            if (projectTable == null || projectTable.isEmpty()) {
                return null;
            }
			List<Pair<String,String>> items = new ArrayList<Pair<String,String>>();

			// Iteration follows resultIdList, so the output keeps the search order. Ids without a
			// view are only logged, so the item list can be shorter than the input.
			for (int idIndex = 0; idIndex < resultIdList.size(); idIndex++) {
				String curID = resultIdList.get(idIndex);  
	            ProjectView curView = projectTable.get(curID);
                if (curView == null) {
                    log.log(Level.WARNING, "Project search index is out of sync with the database. Missing id: " + curID +
                            ". Note: this could be a problem if the search crawling queue is empty.");
                } else {
                    items.add(new Pair<String,String>(RFDataObjectTypeEnum.PROJECTS.toTypedId(curID), projectViewXml.getInXml(curView)));
                }
			}
			
			return new Triplet<SearchResultsData.SDKReturnType, String,List<Pair<String,String>>>(SearchResultsData.SDKReturnType.OK, null, items);
		} catch (XmlException x) {
			log.log(Level.SEVERE, "Search SDK failed to generate data", x);
			// Each failure returns ERROR with a message of the form "<ExceptionType>:<message>"
			// and a null item list. The more specific catches come first, so the general Exception
			// catch only gets the rest.
			return new Triplet<SearchResultsData.SDKReturnType, String,List<Pair<String,String>>>(SearchResultsData.SDKReturnType.ERROR, "XmlException:" + x.getMessage(), null);
		} catch (InvalidParameterException x) {
			log.log(Level.SEVERE, "Search SDK failed to generate data", x);
			return new Triplet<SearchResultsData.SDKReturnType, String,List<Pair<String,String>>>(SearchResultsData.SDKReturnType.ERROR, "InvalidParameterException:" + x.getMessage(), null);
		} catch (WebCenterRemoteException x) {
			log.log(Level.SEVERE, "Search SDK failed to generate data", x);
			return new Triplet<SearchResultsData.SDKReturnType, String,List<Pair<String,String>>>(SearchResultsData.SDKReturnType.ERROR, "WebCenterRemoteException:" + x.getMessage(), null);
		} catch (Exception x) {
			log.log(Level.SEVERE, "Search SDK failed to generate data", x);
			return new Triplet<SearchResultsData.SDKReturnType, String,List<Pair<String,String>>>(SearchResultsData.SDKReturnType.ERROR, "Exception:" + x.getMessage(), null);
		}
	}
	
	
	/**
	 * The varargs are positional: data[0] is the DocVersion, data[1] the Vector of its projects,
	 * data[2] the DocVerResult to fill, and data[3] the object ids of versions where the user is
	 * project manager. A different order fails with ClassCastException.
	 */
	public void appendExtendedInfo(DPProjectBulkData projdata, Object... data) {
        
	    DocVersion docVersion = (DocVersion) data[0];
        Vector<Project> projectList = (Vector<Project>) data[1];
        DocVerResult docVerSearchResult = (DocVerResult) data[2];
        Set<String> docVersionsWhereUserIsProjMgr = (Set<String>) data[3];

        // The project-manager flag is only computed when the approval-status field is visible.
        // Otherwise it is left untouched on the result.
        if (projdata.isFieldVisible("db_approval_status")) {
            docVerSearchResult.setLoggedInUserProjectManager(docVersionsWhereUserIsProjMgr.contains(docVersion.getObjectID()));
        }

        List<ProjectView> projectViewList = new ArrayList<ProjectView>();
        for (Project project : projectList) {
            ProjectView projectView = projdata.projectViews.get(project.getObjectID());
            // If a project has no loaded view, it is wrapped in a bare view holding only the
            // project. This keeps one entry per project, in the order of projectList.
            if (projectView == null) {
                projectView = new ProjectView();
                projectView.setProject(project);
            }
            projectViewList.add(projectView);
        }
        docVerSearchResult.setProjectViewList(projectViewList);
	}
	
	
}
