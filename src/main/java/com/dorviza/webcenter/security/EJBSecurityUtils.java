package com.dorviza.webcenter.security;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;

/**
 * Performs system security checks based on profile default settings.
 */
public class EJBSecurityUtils {
	
	/**
	 * Checks whether a forced approval status may be submitted.
	 * @param ctx
	 * @param approvalStatusVal
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean canSubmitForceApprovalStatus(AppContext ctx, String approvalStatusVal) throws SQLException {
		boolean result = true;

		// Force approval is not allowed if WC_PHARMA_NOFORCEAPPROVAL is set
		if(approvalStatusVal.equals("00001_0000000005") ||
			approvalStatusVal.equals("00001_0000000007")) {
			ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
			String flagStringValue = profileDefDB.loadKey(ctx, "WC_PHARMA_NOFORCEAPPROVAL");

			if(StringUtils.checkForValue(flagStringValue) && flagStringValue.equals("1")) {
				result = false;
			}
		}

		// Force rejection is not allowed if WC_PHARMA_NOFORCEREJECTION is set
		if(approvalStatusVal.equals("00001_0000000004")) {
			ProfileDefaultDB profileDefDB= new ProfileDefaultDB();
			String flagStringValue = profileDefDB.loadKey(ctx, "WC_PHARMA_NOFORCEREJECTION");

			if(StringUtils.checkForValue(flagStringValue) && flagStringValue.equals("1")) {
				result = false;
			}
		}

		return result;
	}



	/**
	 * Checking of rights for doctype attributes for approved doc version
	 * @param ctx
	 * @param docVersion
	 * @param origAttrs
	 * @param flagStringValue
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean canChangeDocAtttributesOnApprovedDocVersion(AppContext ctx, DocVersion docVersion, Vector<DocVerAttrValue> origAttrs, String flagStringValue) throws SQLException {
		boolean result = true;

		if(!StringUtils.checkForValue(flagStringValue)) {
			ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
			flagStringValue = profileDefDB.loadKey(ctx, "WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES");
		}
		boolean flag = StringUtils.checkForValue(flagStringValue) && flagStringValue.equals("1");

		if(flag && docVersion.getApprovalCycle() == 2 && 
			ApprovalStatus.isApprovedAppStatus(docVersion.getApprovalStatus()) &&
			BaseAttrValue.areAttrValueSetsDifferent(origAttrs, docVersion.getAttributeList())) {
			result = false;
		}

		return result;
	}

	/**
	 * Whether the attributes of the doc version may be changed at all, before any change is known:
	 * not when WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES is "1" and the version is approved in
	 * approval cycle 2.
	 */
	public static boolean canChangeDocAtttributesOnApprovedDocVersion(AppContext ctx, DocVersion docVersion) throws SQLException {
		String flagStringValue = new ProfileDefaultDB().loadKey(ctx, "WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES");
		return !("1".equals(flagStringValue) && docVersion.getApprovalCycle() == 2
				&& ApprovalStatus.isApprovedAppStatus(docVersion.getApprovalStatus()));
	}



	/**
	 * Checks whether the attributes of an inactive project may be changed.
	 * @param ctx
	 * @param project
	 * @param origAttrs
	 * @param projectStatusMap
	 * @param flagStringValue
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public static boolean canChangeInactiveProjectAtttributes(AppContext ctx, Project project, 
			Vector<ProjectAttribute> origAttrs, Map<String,CustomProjectStatus> projectStatusMap, String flagStringValue) throws SQLException, Exception {

		boolean result = true;

		if(!StringUtils.checkForValue(flagStringValue)) {
			ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
			flagStringValue = profileDefDB.loadKey(ctx, "WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES");
		}

		boolean flag = StringUtils.checkForValue(flagStringValue) && flagStringValue.equals("1");

		if(flag && !ProjectMgrDB.isProjectActive(ctx, project, projectStatusMap) &&
				BaseAttrValue.areAttrValueSetsDifferent(origAttrs, project.getAttributeList())) {
			result = false;
		}

		return result;
	}



	public static boolean canChangeInactiveProjectMembers(AppContext ctx, Project project, String flagStringValue) throws SQLException, Exception {
		boolean result = true;

		if(!StringUtils.checkForValue(flagStringValue)) {
			ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
			flagStringValue = profileDefDB.loadKey(ctx, "WC_PHARMA_NOINVITEINACTIVEPROJMEMBERS");
		}

		boolean flag = StringUtils.checkForValue(flagStringValue) && flagStringValue.equals("1");

		if(flag && !ProjectMgrDB.isProjectActive(ctx, project, null)) {
			result = false;
		}

		return result;
	}


	/**
	 * Checks whether document operations are allowed on an inactive project
	 * @param ctx
	 * @param project
	 * @param flagStringValue
	 * @throws SQLException
	 * @throws Exception
	 */
	public static boolean canPerformApprovalActionsInactiveProject(AppContext ctx, Project project, String flagStringValue)	throws SQLException, Exception {
		boolean result = true;

		if(!StringUtils.checkForValue(flagStringValue)) {
			ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
			flagStringValue = profileDefDB.loadKey(ctx, "WC_PHARMA_NODOCUMENTOPERATIONSINACTIVEPROJ");
		}

		boolean flag = StringUtils.checkForValue(flagStringValue) && flagStringValue.equals("1");
		if(flag && !ProjectMgrDB.isProjectActive(ctx, project, null)) {
			result = false;
		}

		return result;
	}



	/**
	 * Reads a profile default setting and tells whether it is set to "1".
	 * @param ctx
	 * @param profileField
	 * @return true/false
	 * @throws SQLException
	 * @throws Exception
	 */
	public static boolean getSystemSettings(AppContext ctx, String profileField) throws SQLException, Exception {
		ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
		String flagStringValue = profileDefDB.loadKey(ctx, profileField);
		return StringUtils.checkForValue(flagStringValue) && flagStringValue.equals("1");
	}


	/**
	 * Reads a profile default setting and returns its raw value.
	 */
	public static String getSystemSettingsStringValue(AppContext ctx, String profileField) throws SQLException {
		return new ProfileDefaultDB().loadKey(ctx, profileField);
	}


}
