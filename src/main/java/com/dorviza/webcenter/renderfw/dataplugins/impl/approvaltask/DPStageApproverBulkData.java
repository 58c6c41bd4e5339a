/*
 * Bulk data type for the stage-approver result loader and formatter, holding views, permission
 * flags, projects, attributes and tasks in maps and sets whose fields are accessed directly, with
 * no accessors.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.approvaltask;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.Project;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class DPStageApproverBulkData extends DPBaseBulkData
{
	Map<String, ComplexStageApproverView> viewMap = new HashMap<>();
	Map<String, Boolean> permissionForStageApprover = new HashMap<String, Boolean>();
	Set<Project> projectsList = new HashSet<>();
	Map<String, List<DocVerAttrValue>> docVersionAttributes = new HashMap<>();
	Set<String> projectWhereUserIsProjMgr = new HashSet<String>();
	Map<String, Boolean> userCanApprove = new HashMap<String, Boolean>();
	/**
	 * A string flag defaulting to "0", not a boolean, and public, unlike the other fields.
	 */
	public String hideApprovalOutsideViewer = "0";
	Set<String> docVersionIds = new HashSet<>();
	Map<String, DocTask> docTasks = new HashMap<>();

}
