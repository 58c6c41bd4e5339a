/*
 * Resolves group, folder and project IDs into display names for report history entries. Each
 * lookup loads the object through its DB class and catches any exception, logging it at WARNING.
 * Instead of failing, a lookup returns an empty string, or "Root Folder" for folders when the
 * caller asks for it. The instance comes from a lazily created get().
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * A util class for getting pieces of information needed down to Report History
 *
 */
public class WcReportHistoryWriterUtil {
    private static final Logger log = LogMgr.getLogger(WcReportHistoryWriterUtil.class);
    /**
     * Created on the first get() call and reused after that; the protected constructor keeps
     * subclasses able to instantiate it.
     */
    private static WcReportHistoryWriterUtil SINGLETON = null;
    public static WcReportHistoryWriterUtil get()
    {
        if (SINGLETON == null)
            SINGLETON = new WcReportHistoryWriterUtil();
        return SINGLETON;
    }

    protected WcReportHistoryWriterUtil()
    { // prevent instantiation
    }

    public String getGroupListLabelVal( AppContext ctx,  List<String> groupIDs) {
        // Anything CollectionUtils.checkForValue rejects skips the load and yields an empty
        // string.
        if(CollectionUtils.checkForValue(groupIDs)) {
            List<Group> groups = new ArrayList<Group>();
            try {
                // A false return from the bulk loader yields an empty string. Otherwise the loaded
                // names are joined with ", ", e.g. groups Editors and Reviewers give "Editors,
                // Reviewers".
                if (!new GroupMgrDB().loadSpecifiedGroupList(ctx, groupIDs, groups)) {
                    return "";
                }

                return groups.stream().map(g -> g.getName()).collect(Collectors.joining(", "));
            }catch(Exception e){
                // Any exception, including one thrown while joining names, is logged and falls
                // through to the empty result.
                log.log(Level.WARNING, "ReportHistoryListener::getGroupListLabelVal", e);
            }
        }
        return "";
    }

    public String getFolderName(AppContext ctx, String folderID, boolean treatEmptyAsRootFolder)
    {
        // A value not in ID format, such as an empty one, skips the database entirely.
        if(IdGenerator.isIDFormat(folderID))
        {
            Folder folder = new Folder();
            try{
                new FolderDB().load(ctx, folderID, folder);
            }
            catch(Exception e){
                log.log(Level.WARNING, "ReportHistoryListener::getFolderName", e);
            }
            // A failed or empty load leaves the folder unloaded, so control falls through to the
            // fallback text.
            if(folder.isLoaded())
                return folder.getName();
        }
        // Callers choose whether a missing folder reads as "Root Folder" or as an empty string.
        String emptyVal = treatEmptyAsRootFolder ? "Root Folder" : "";
        return emptyVal;
    }

    public String getProjectName(AppContext ctx, String projectID)
    {
        // A value not in ID format skips the database and returns an empty string.
        if(IdGenerator.isIDFormat(projectID))
        {
            Project project = new Project();
            try{
                new ProjectDB().load(ctx, projectID, project);
            }
            catch(Exception e){
                log.log(Level.WARNING, "ReportHistoryListener::getProjectName", e);
            }
            // A failed or empty load leaves the project unloaded, so the empty string below is
            // returned.
            if(project.isLoaded())
                return project.getName();
        }
        return "";
    }
}
