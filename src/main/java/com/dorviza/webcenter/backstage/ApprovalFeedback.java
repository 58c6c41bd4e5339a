/*
 * Builds fragments of the document approval response as XML strings. getInfoWhenCycleStopped loads
 * the acting user and assembles an approval_overview with the success flag false, the cancelled
 * flag true and one REJECTED entry built by the thirteen-argument approvalUserInfoString, which
 * nests the approvalUser block from the seven-argument overload. The small boolean helpers each
 * wrap one flag in its element. Text fields pass through XMLUtils.encodeXml, and null name or
 * email fields become empty elements rather than being left out.
 */
package com.dorviza.webcenter.backstage;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;

import java.sql.Timestamp;
import java.util.logging.Level;

/**
 * Helper class that provides methods to construct the document approval response XML.
 */
public class ApprovalFeedback {

    /**
     * Element name used for both the begin and end tags in hasAnnotationInfo.
     */
    private static final String XMLHASANNOTATIONTAG="has_annotation";

    /**
     * Returns the overview XML for a stopped approval cycle; userID may be a user ID or a value
     * that access control can authenticate.
     */
    public static String getInfoWhenCycleStopped(AppContext ctx, String userID, DocVersionApprovalInfo approvalStatus) {

        StringBuffer approvalInfo = new StringBuffer();

        String docVersionID = approvalStatus.getDocVersionID();

        LogMgr.getLogger().log(Level.INFO,"GetInfoWhenCycleStopped " + docVersionID);
        try {
            DocVersion docVersion = new DocVersion();
            DocVersionDB docVersionDB = new DocVersionDB();
            // Loads the document version by the ID taken from the approval status; a load failure
            // jumps to the catch block.
            docVersionDB.load(ctx, docVersionID, docVersion);
            User user = new User();
            // A userID not in ID format is passed to AccessControlMgr to authenticate and, when
            // that yields an object, is replaced by its user ID; otherwise it stays as given.
            if(!IdGenerator.isIDFormat(userID)){
        	AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userID);
        	    if(aco != null){
        		userID=aco.getUserId();
        	    }
            }
            // Only an ID-format value is loaded, so an unresolved user leaves the User as newly
            // constructed and its name fields reach the XML as that object returns them.
            if(IdGenerator.isIDFormat(userID)) {
                UserDB userDB = new UserDB();
                userDB.load(ctx, userID, user);
            }

            approvalInfo.append("<approval_overview>");
            // A stopped cycle is reported as not succeeded and cancelled.
            String docVersionAppSuc = docVersionGlobalAppovalString(false);
            approvalInfo.append(docVersionAppSuc);
            approvalInfo.append(docVersionGlobalApprovalCancelledString(true));

            if (user != null) {

                String infoString = "Approval cycle on this document is stopped.";
                // Uses the fixed status REJECTED, no delegator, group or rejection reasons, and
                // stage counter 0; with a null stage name the stage elements are omitted.
                String UserInfoString = approvalUserInfoString(user.getName(), user.getFirstName(), user.getLastName(), user.getEmail(),null, null, false, infoString, null, approvalStatus.getModTimeStamp(), "REJECTED",null,0);

		LogMgr.getLogger().log(Level.FINE, "Approval Info string when cycle is stopped : " + UserInfoString);


                approvalInfo.append(UserInfoString);
            }
            approvalInfo.append("</approval_overview>");

        } catch (Exception exc) {
            LogMgr.getLogger().log(Level.SEVERE,"Naming Exception occured when trying to create EJBs ");
            LogMgr.getLogger().log(Level.SEVERE,"Exception details : " + exc.toString());

        }
        return approvalInfo.toString();
    }

    /**
     * Construct the boolean value for the approval success from a given
     * boolean value.
     */
    public static String docVersionGlobalAppovalString(boolean ApprovalSucces) {
        StringBuffer infoString = new StringBuffer();

        infoString.append("<approval_succes>");
        // Writes the text true or false; tag names are emitted literally, so renaming one changes
        // the response format.
        if (ApprovalSucces) {
            infoString.append("true");
        } else {
            infoString.append("false");
        }
        infoString.append("</approval_succes>");

        return infoString.toString();
    }

    /**
     * Construct string that indicates if a cycle has been 'approved with
     * condition'.
     */
    public static String appWithConditionString(boolean appWithCondition) {
        StringBuffer infoString = new StringBuffer();

        // Unlike the success and cancelled flags, this flag is written as 1 or 0.
        if (appWithCondition) {
            infoString.append("<approved_with_condition>1</approved_with_condition>");
        } else {
            infoString.append("<approved_with_condition>0</approved_with_condition>");
        }
        return infoString.toString();
    }
    
     /**
     * Construct string that indicates if the document version has annotations.
     */
    public static String hasAnnotationInfo(boolean hasAnnotation) throws InvalidParameterException{
    	    StringBuffer infoString = new StringBuffer();
    		// Xml builds the tags here, which is why this method can throw
    		// InvalidParameterException.
    		infoString.append(Xml.getBeginTag(XMLHASANNOTATIONTAG));
		if(hasAnnotation) {
			infoString.append("1");
		}else{
			infoString.append("0");
		}
		infoString.append(Xml.getEndTag(XMLHASANNOTATIONTAG));
		return infoString.toString();
    }
    
    
    /**
     * Construct the boolean value for the approval cancelled from a given
     * boolean value.
     */

    public static String docVersionGlobalApprovalCancelledString(boolean ApprovalCancelled) {
        StringBuffer infoString = new StringBuffer();

        infoString.append("<approval_cancelled>");

        if (ApprovalCancelled) {
            infoString.append("true");
        } else {
            infoString.append("false");
        }

        infoString.append("</approval_cancelled>");
        return infoString.toString();
    }

    /**
     * Construct an XML string that encodes the following approval user
     * related information : User name, first name and last name, email,
     * delegatorId, group, is a role
     */
    public static String approvalUserInfoString(String userName, String userFirstName, String userLastName,String userEmail, String delegatorId, String groupName,
                                                boolean isRole) {
        StringBuffer approvalOverview = new StringBuffer();
        approvalOverview.append("<approvalUser>");

        // Each name and email field is XML-encoded when present and written as an empty element
        // when null, so the element always appears.
        if (userName != null) {
            approvalOverview.append("<userName>").append(XMLUtils.encodeXml(userName)).append("</userName>");
        }
        else {
            approvalOverview.append("<userName>").append("</userName>");
        }
        if (userFirstName != null) {
            approvalOverview.append("<firstName>").append(XMLUtils.encodeXml(userFirstName)).append("</firstName>");
        }
        else {
            approvalOverview.append("<firstName>").append("</firstName>");
        }
        if (userLastName != null) {
            approvalOverview.append("<lastName>").append(XMLUtils.encodeXml(userLastName)).append("</lastName>");
        }
        else {
            approvalOverview.append("<lastName>").append("</lastName>");
        }
        if (userEmail != null) {
            approvalOverview.append("<email>").append(XMLUtils.encodeXml(userEmail)).append("</email>");
        }
        else {
            approvalOverview.append("<email>").append("</email>");
        }
        if (delegatorId != null) {
            // The delegator ID is written without encoding and is left out entirely when null.
            approvalOverview.append("<delegatorId>").append(delegatorId).append("</delegatorId>");
        }
    // isRole is written only together with a group name; with a null group only an empty group
    // element appears. For example, group Reviewers with isRole true yields a group element
    // holding Reviewers followed by an isRole element holding true.
    if (groupName != null) {
            approvalOverview.append("<group>").append(XMLUtils.encodeXml(groupName)).append("</group>");
        if(isRole){
            approvalOverview.append("<isRole>").append("true").append("</isRole>");
        }else{
            approvalOverview.append("<isRole>").append("false").append("</isRole>");
        }
    }else {
            approvalOverview.append("<group>").append("</group>");
        }

        approvalOverview.append("</approvalUser>");
        return approvalOverview.toString();
    }

    /**
     * Construct an XML string that encodes the following approval
     * information: first name and last name, email, approval status,
     * approval comments, modification date and stage
     */
    public static String approvalUserInfoString(String userFirstName, String userLastName, String userEmail,String approvalComments,
                                                Timestamp modDate, String approvalTypeName,String stageName, int stageCounter){

        StringBuffer approvalOverview = new StringBuffer();

        // Builds its own approvalUser block with only first name, last name and email, then
        // appends the approval details inside the same approvalInfo element.
        approvalOverview.append("<approvalInfo>");
        approvalOverview.append("<approvalUser>");
        if (userFirstName != null) {
            approvalOverview.append("<firstName>").append(XMLUtils.encodeXml(userFirstName)).append("</firstName>");
        }
        else {
            approvalOverview.append("<firstName>").append("</firstName>");
        }
        if (userLastName != null) {
            approvalOverview.append("<lastName>").append(XMLUtils.encodeXml(userLastName)).append("</lastName>");
        }
        else {
            approvalOverview.append("<lastName>").append("</lastName>");
        }
        if (userEmail != null) {
            approvalOverview.append("<email>").append(XMLUtils.encodeXml(userEmail)).append("</email>");
        }
        else {
            approvalOverview.append("<email>").append("</email>");
        }
        
        approvalOverview.append("</approvalUser>");
        approvalOverview.append("<approvalStatus>");
        // The status name is inserted without encoding.
        approvalOverview.append(approvalTypeName);
        approvalOverview.append("</approvalStatus>");
        approvalOverview.append("<approvalComment>");
        approvalOverview.append(XMLUtils.encodeXml(approvalComments));
        approvalOverview.append("</approvalComment>");
        approvalOverview.append("<approvalDate>");
        // The date is written as epoch milliseconds from Timestamp.getTime, so modDate must not be
        // null.
        approvalOverview.append(modDate.getTime());
        approvalOverview.append("</approvalDate>");
        // Stage elements appear only for a non-empty stage name; for example, stage Legal with
        // counter 2 yields an approvalStage of Legal and an approvalStageCounter of 2.
        if (stageName != null && stageName.length() > 0) {
            approvalOverview.append("<approvalStage>");
            approvalOverview.append(XMLUtils.encodeXml(stageName));
            approvalOverview.append("</approvalStage>");
            approvalOverview.append("<approvalStageCounter>" + stageCounter + "</approvalStageCounter>");
        }
        approvalOverview.append("</approvalInfo>");

        return approvalOverview.toString();
    }

    /**
     * Construct an XML string that encodes the following approval
     * information: user name, first name and last name, email, approval
     * status, comments, reasons for rejection, modification date and stage
     */
    public static String approvalUserInfoString(String userName, String userFirstName, String userLastName,
                                                String userEmail, String delegatorId, String groupname, boolean isRole, String InfoString, String reasonsForRejection,
                                                Timestamp modDate, String approvalTypeName, String stageName, int stageCounter) {
        StringBuffer approvalOverview = new StringBuffer();

        approvalOverview.append("<approvalInfo>");

        // User Information
        approvalOverview.append(approvalUserInfoString(userName, userFirstName, userLastName, userEmail,delegatorId, groupname, isRole));

        // Approval Status and comment
        approvalOverview.append("<approvalStatus>");
        approvalOverview.append(approvalTypeName);
        approvalOverview.append("</approvalStatus>");
        approvalOverview.append("<approvalComment>");

        // The info text is encoded and followed by a newline inside approvalComment.
        approvalOverview.append(XMLUtils.encodeXml(InfoString) + "\n");
        approvalOverview.append("</approvalComment>");

        // The rejection reasons element is added only when StringUtils.checkForValue accepts the
        // value, and Xml.getFieldXml builds it.
        if(StringUtils.checkForValue(reasonsForRejection)) {
	        approvalOverview.append(Xml.getFieldXml("reasonsForRejection", reasonsForRejection));
        }

        approvalOverview.append("<approvalDate>");
        // As in the eight-argument overload, modDate must not be null because its epoch
        // milliseconds are written.
        approvalOverview.append(modDate.getTime());
        approvalOverview.append("</approvalDate>");

        // Same stage rule as the eight-argument overload: nothing is written for a null or empty
        // stage name.
        if (stageName != null && stageName.length() > 0) {
            approvalOverview.append("<approvalStage>");
            approvalOverview.append(XMLUtils.encodeXml(stageName));
            approvalOverview.append("</approvalStage>");
            approvalOverview.append("<approvalStageCounter>" + stageCounter + "</approvalStageCounter>");
        }
        approvalOverview.append("</approvalInfo>");
        return approvalOverview.toString();
    }



}
