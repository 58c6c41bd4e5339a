/*
 * Maps each data object type to a newly constructed data plugin; CrawlLoaderAPI.create calls get
 * with the crawl type, asks the returned plugin for a crawl loader and then keeps only that
 * loader. Several related types share one plugin class, and nothing is cached, so each call
 * allocates a fresh plugin.
 */
package com.dorviza.webcenter.renderfw.dataplugins.entrypoint;

import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;
import com.dorviza.webcenter.renderfw.dataplugins.impl.approvaltask.DPStageApprover;
import com.dorviza.webcenter.renderfw.dataplugins.impl.attributecategory.DPAttributeCategory;
import com.dorviza.webcenter.renderfw.dataplugins.impl.attributes.DPAttribute;
import com.dorviza.webcenter.renderfw.dataplugins.impl.companies.DPCompany;
import com.dorviza.webcenter.renderfw.dataplugins.impl.dashboards.DPDashboard;
import com.dorviza.webcenter.renderfw.dataplugins.impl.dashboardscripts.DPDashboardScript;
import com.dorviza.webcenter.renderfw.dataplugins.impl.discussionthread.DPDiscussionThread;
import com.dorviza.webcenter.renderfw.dataplugins.impl.document.DPDocVersion;
import com.dorviza.webcenter.renderfw.dataplugins.impl.group.DPGroup;
import com.dorviza.webcenter.renderfw.dataplugins.impl.list.DPList;
import com.dorviza.webcenter.renderfw.dataplugins.impl.list.cascadingconfig.DPCascadingListConfig;
import com.dorviza.webcenter.renderfw.dataplugins.impl.listvalues.DPListValues;
import com.dorviza.webcenter.renderfw.dataplugins.impl.menu.DPMenu;
import com.dorviza.webcenter.renderfw.dataplugins.impl.pagecontent.DPPageContent;
import com.dorviza.webcenter.renderfw.dataplugins.impl.project.DPProject;
import com.dorviza.webcenter.renderfw.dataplugins.impl.projectstatus.DPProjectStatus;
import com.dorviza.webcenter.renderfw.dataplugins.impl.restrictedset.DPRestrictedSet;
import com.dorviza.webcenter.renderfw.dataplugins.impl.restrictedsetvalues.DPRestrictedSetValues;
import com.dorviza.webcenter.renderfw.dataplugins.impl.savedsearch.DPSavedSearch;
import com.dorviza.webcenter.renderfw.dataplugins.impl.task.DPTask;
import com.dorviza.webcenter.renderfw.dataplugins.impl.taskstatus.DPTaskStatus;
import com.dorviza.webcenter.renderfw.dataplugins.impl.tasktype.DPTaskType;
import com.dorviza.webcenter.renderfw.dataplugins.impl.template.DPTemplate;
import com.dorviza.webcenter.renderfw.dataplugins.impl.user.DPUser;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;

/**
 * Holds no state; get is package-private, so only classes in this package, such as CrawlLoaderAPI,
 * can obtain plugins through it.
 */
public final class DataPluginFactory {

    /**
     * Create data plugin 
     * @param type data object type
     * @return data plugin
     */
    static DataPlugin<?> get(RFDataObjectTypeEnum type) {
        // Switching on a null type throws NullPointerException before any case is tried, so
        // callers must pass a real constant.
        switch (type) {
            case PROJECTS:
                return new DPProject();
            // Document versions, documents and REFPROPLINK fall through to the same plugin, so one
            // loader class serves all three index types.
            case DOCVERSIONS:
            case DOCUMENTS:
            case REFPROPLINK:
                return new DPDocVersion();
            case TASKS:
                return new DPTask();
            case DISCUSSIONTHREADS:
                return new DPDiscussionThread();
            // The three approver variants all get the stage approver plugin; any per-variant
            // behaviour has to come from the type handed to the loader later, as CrawlLoaderAPI
            // passes its type into startBatch and loadDocumentData.
            case STAGEAPPROVER:
            case FORCESTAGEAPPROVER:
            case FORWARDEDAPPROVER:
                return new DPStageApprover();
            case COMPANIES:
                return new DPCompany();
            case PAGECONTENT:
	            return new DPPageContent();
            case PROJECTSTATUS:
            	return new DPProjectStatus();
            case TASKTYPE:
            	return new DPTaskType();
            case TASKSTATUS:
            	return new DPTaskStatus();
            case ATTRIBUTES:
            	return new DPAttribute();
            case ATTRIBUTECATEGORY:
            	return new DPAttributeCategory();
            case RESTRICTEDSET:
            	return new DPRestrictedSet();
            case RESTRICTEDSETVALUES:
            	return new DPRestrictedSetValues();
            case LIST:
            	return new DPList();
            case LISTVALUE:
            	return new DPListValues();
            case CASCADINGLISTCONFIG:
            	return new DPCascadingListConfig();
            case USERS:
            	return new DPUser();
            case GROUPS:
            	return new DPGroup();
            case SAVEDSEARCH:
            	return new DPSavedSearch();
            case DASHBOARDS:
            	return new DPDashboard();
            case TEMPLATE:
	            return new DPTemplate();
            case MENUS:
            	return new DPMenu();
            case DASHBOARDSCRIPTS:
	            return new DPDashboardScript();
            // Any constant not listed above lands here, so adding a new data object type to the
            // enum without a case makes CrawlLoaderAPI.create fail with IllegalArgumentException.
            default: {
                throw new IllegalArgumentException("Unknown type");
            }
        }
    }

}
