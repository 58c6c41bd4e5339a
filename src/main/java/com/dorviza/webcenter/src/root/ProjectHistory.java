/*
 * Holds one project history record: the project, document version and task IDs plus free-text
 * extra info, on top of HistoryRecord's fields. Setters set _Modified only when the value really
 * changes. The record adds these four fields to its JSON form and draws new IDs from the context's
 * ID generator, scoped to the site.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Objects;

import org.json.JSONObject;

public class ProjectHistory extends HistoryRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    
    protected String _ProjectID = "";
    protected String _DocVersionID = "";
    protected String _TaskID = "";
    protected String _ExtraInfo = "";
    /** The name of the project, filled in when the record is shown; not stored. */
    protected String _ProjectName = null;
    
    public ProjectHistory() {
    }
    
    @Override
    public void clear() {
    	// Resets the inherited fields first; _ProjectName is not reset here.
    	super.clear();
        _ProjectID = "";
        _DocVersionID = "";
        _TaskID = "";
        _ExtraInfo = "";
    }
    
    public String getExtraInfo() {
        return _ExtraInfo;
    }
    
    public void setExtraInfo(String extraInfo) {
        // A null is ignored and the previous value kept, whereas the ID setters accept null.
        if (null == extraInfo){
            return;
        }
        // Objects.equals copes with nulls on either side, and setting the same value again does
        // not mark the record modified.
        if (!Objects.equals(extraInfo, _ExtraInfo)) {
            _ExtraInfo = extraInfo;
            _Modified = true;
        }
    }
    
    public String getProjectName() {
        return _ProjectName;
    }

    public void setProjectName(String projectName) {
        // Does not touch _Modified, because the name is not stored.
        _ProjectName = projectName;
    }

    public String getProjectID() {
    	return _ProjectID;
    }
    
    public void setProjectID(String projectID) {
    	if (!Objects.equals(projectID, _ProjectID)) {
            _ProjectID = projectID;
            _Modified = true;
    	}
    }
    
    public String getDocVersionID() {
    	return _DocVersionID;
    }
    
    public void setDocVersionID(String docVersionID) {
    	if (!Objects.equals(docVersionID, _DocVersionID)) {
            _DocVersionID = docVersionID;    		
            _Modified = true;
    	}
    }
    
    /**
     * get TaskID
     * 
     * @return String
     */
    public String getTaskID() {
    	return _TaskID;
    }
    
    /**
     * set TaskID
     * 
     * @param taskID String
     */
    public void setTaskID(String taskID) {
    	if (!Objects.equals(taskID, _TaskID)) {
            _TaskID = taskID;    		
            _Modified = true;
    	}
    }
    
    /**
     * add extra properties for JSON serialisation
     */
    @Override
    public void addExtraPropertiesToJSON(JSONObject json) {
        // Only the four stored fields are written; the project name is left out of the JSON.
        json.put("project_id", _ProjectID);
    	json.put("docversion_id", _DocVersionID);
    	json.put("task_id", _TaskID);
    	json.put("extra_info", _ExtraInfo);
    }

    @Override
    public String generateID(AppContext ctx) throws SQLException {
        // The ID comes from getNextProjectHistoryID, using the context's site ID.
        return ctx.getIdGenerator().getNextProjectHistoryID(ctx.getSiteID());
    }
}
