/*
 * Serializes page-list user approval records into XML text built by string appending. The list
 * overloads look up each approval's related user, delegate, assigned group and two
 * approval-identity groups from the given vectors or maps. They then pass one approval at a time
 * to the six-argument getInXml. That method wraps the child elements from dumpFieldsInXml in a
 * userapproval element and may add a delegate block. Shorter overloads pass null for the related
 * objects they leave out, and each null simply drops its block from the output.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

public class PageListUserApprovalXml extends BaseObjectXml
{
	public static final String XMLTAG           = "userapproval";

	private static final String XMLDOCVERSIONIDTAG      = "docVersionid";
	private static final String XMLPAGEINDEXTAG         = "versionpageindex";
	private static final String XMLUSERIDTAG            = "userid";
	private static final String XMLGROUPIDTAG           = "groupid";
	private static final String XMLORIGAPPROVERTAG      = "originalapprover";
	private static final String XMLORIGGROUPAPPROVERTAG = "originalgroupapprover";
	private static final String XMLDATETAG              = "modified_date";
	private static final String XMLSIGNEDAPPROVALTAG    = "signed_approval";
	private static final String XMLAPPROVALIDTAG        = "approvalid";
	private static final String XMLAPPROVALCOMMENTTAG   = "approvalcomment";
	private static final String XMLAPPROVALREASONSFORREJECTION   = "reasonsForRejection";
	private static final String XMLSTAGEIDTAG           = "stageid";
	private static final String XMLSTAGECOUNTERTAG      = "stagecounter";
	private static final String XMLSTAGENAMETAG         = "stagename";
	private static final String XMLCOPIEDFROMVERSIONTAG = "copied_from_version";
	private static final String XMLDELEGATETAG          = "delegate";

	Xml xmlUtility = new Xml();

	/**
	 * All four related arguments are null, so only the approval's own fields are written, with no
	 * embedded user, group or original-approver blocks.
	 */
	protected static String dumpFieldsInXml( PageListUserApproval pageListUserApproval ) throws XmlException, InvalidParameterException
	{
		return dumpFieldsInXml( pageListUserApproval, null, null, null, null );
	}

	protected static String dumpFieldsInXml( PageListUserApproval pageListUserApproval, User user,
											 Group group ) throws XmlException, InvalidParameterException
	{
		return dumpFieldsInXml( pageListUserApproval, user, group, null, null );
	}

	/**
	 * Returns a run of child elements with no enclosing tag, so callers must supply the wrapping
	 * element; the elements appear in exactly the order of the appends below.
	 */
	protected static String dumpFieldsInXml( PageListUserApproval pageListUserApproval, User user,
											 Group group, Group originalApprover,
											 Group originalGroupApprover ) throws XmlException, InvalidParameterException
	{
		GroupXml groupXml = new GroupXml();
		StringBuffer xmlBuffer = new StringBuffer();

		xmlBuffer.append( Xml.getFieldXml( XMLDOCVERSIONIDTAG, pageListUserApproval.getDocVersionID() ) );
		xmlBuffer.append(
				Xml.getFieldXml( XMLPAGEINDEXTAG, pageListUserApproval.getVersionPageIndex() ) );
		xmlBuffer.append( Xml.getFieldXml( XMLUSERIDTAG, pageListUserApproval.getUserID() ) );
		xmlBuffer.append( Xml.getFieldXml( "deleted", pageListUserApproval.isDeleted() ) );

		// A null or empty group ID leaves out the groupid element entirely rather than writing an
		// empty one.
		if ( pageListUserApproval.getGroupID() != null && pageListUserApproval.getGroupID().length() > 0 )
		{
			xmlBuffer.append( Xml.getFieldXml( XMLGROUPIDTAG, pageListUserApproval.getGroupID() ) );
		}
		xmlBuffer.append( Xml.getFieldXml( XMLDATETAG, pageListUserApproval.getModTimeStamp() ) );
		xmlBuffer.append(
				Xml.getFieldXml( XMLSIGNEDAPPROVALTAG, pageListUserApproval.getSignedApproval() ) );
		xmlBuffer.append(
				Xml.getFieldXml( XMLAPPROVALIDTAG, pageListUserApproval.getApprovalStatus() ) );
		xmlBuffer.append(
				Xml.getFieldXml( XMLAPPROVALCOMMENTTAG, pageListUserApproval.getApprovalComment() ) );
		xmlBuffer.append(
				Xml.getFieldXml( XMLAPPROVALREASONSFORREJECTION, pageListUserApproval.getReasonsForRejection() ) );

		// A user whose object ID does not match the approval's user ID, ignoring case, is silently
		// left out; a null approval user ID never matches because equalsIgnoreCase(null) is false.
		if ( user != null && user.getObjectID().equalsIgnoreCase( pageListUserApproval.getUserID() ) )
		{
			UserXml userXml = new UserXml();
			xmlBuffer.append( userXml.getInXml( user ) );
		}

		if ( pageListUserApproval.getGroupID() != null && group != null &&
			 group.getObjectID().equalsIgnoreCase( pageListUserApproval.getGroupID() ) )
		{
			xmlBuffer.append( groupXml.getInXml( group ) );
		}

		// The block is written only when the passed group's own object ID passes
		// IdGenerator.isIDFormat.
		if ( originalApprover != null && IdGenerator.isIDFormat( originalApprover.getObjectID() ) )	// Always print the orig group name.
		{
			xmlBuffer.append( Xml.getBeginTag( XMLORIGAPPROVERTAG ) ).append(
					groupXml.getSimpleInfoInXml( originalApprover ) ).append(
					Xml.getEndTag( XMLORIGAPPROVERTAG ) );
		}

		// Unlike the check above, this tests the approval's identity-group ID rather than the
		// passed group's ID, so any non-null originalGroupApprover is written whenever that
		// approval field is in ID format.
		if ( originalGroupApprover != null && IdGenerator.isIDFormat( pageListUserApproval.getApprovalIdentityGroup() ) )
		{
			xmlBuffer.append( Xml.getBeginTag( XMLORIGGROUPAPPROVERTAG ) ).append(
					groupXml.getSimpleInfoInXml( originalGroupApprover ) ).append(
					Xml.getEndTag( XMLORIGGROUPAPPROVERTAG ) );
		}

		xmlBuffer.append( Xml.getFieldXml( XMLSTAGEIDTAG, pageListUserApproval.getStageID() ) );
		xmlBuffer.append(
				Xml.getFieldXml( XMLSTAGECOUNTERTAG, pageListUserApproval.getStageCounter() ) );
		xmlBuffer.append( Xml.getFieldXml( XMLSTAGENAMETAG, pageListUserApproval.getStageName() ) );
		xmlBuffer.append(
				Xml.getFieldXml( XMLCOPIEDFROMVERSIONTAG, pageListUserApproval.getCopiedFromVersion() ) );
		// Each field dump ends with CRLF, so the delegate block and end tag added by getInXml
		// start on a new line.
		xmlBuffer.append( "\r\n" );

		return xmlBuffer.toString();
	}

	/**
	 * For each approval, the users and groups vectors are scanned in full, so cost grows as
	 * approvals times (users + groups). The loops never break, so when several entries match, the
	 * last one wins. If checkForValue rejects the approval vector, the result is the empty string.
	 */
	public static String getInXml(
			String userID,
			Vector<PageListUserApproval> pageListUserApprovals,
			Vector<User> users,
			Vector<Group> groups )
			throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();

		if ( CollectionUtils.checkForValue( pageListUserApprovals ) ) {

			for ( PageListUserApproval pageListUserApproval : pageListUserApprovals ) {
				User appuser = null;
				User delegate = null;
				if ( CollectionUtils.checkForValue( users ) ) {
					for ( User _appuser : users ) {
						// The user is matched ignoring case, but the delegate below uses
						// Objects.equals, which is case-sensitive and treats two nulls as equal.
						if ( pageListUserApproval.getUserID().equalsIgnoreCase( _appuser.getObjectID() ) ) {
							appuser = _appuser;
						}
						if ( Objects.equals( pageListUserApproval.getDelegateID(), _appuser.getObjectID() ) ) {
							delegate = _appuser;
						}
					}
				}
				Group appgroup = null;
				Group approvalIdentity = null;
				Group approvalGroupIdentity = null;
				if ( CollectionUtils.checkForValue( groups ) ) {
					for ( Group _appgroup : groups ) {
						if ( pageListUserApproval.getGroupID() != null &&
							 pageListUserApproval.getGroupID().equalsIgnoreCase( _appgroup.getObjectID() ) ) {
							appgroup = _appgroup;
						}
						String approvalID = pageListUserApproval.getApprovalIdentity();
						String approvalGroupID = pageListUserApproval.getApprovalIdentityGroup();
						// The isIDFormat check runs first, so equalsIgnoreCase is reached only for
						// identity IDs in that format.
						if ( IdGenerator.isIDFormat( approvalID ) && approvalID.equalsIgnoreCase( _appgroup.getObjectID() ) ) {
							approvalIdentity = _appgroup;
						}
						if ( IdGenerator.isIDFormat( approvalGroupID ) && approvalGroupID.equalsIgnoreCase( _appgroup.getObjectID() ) ) {
							approvalGroupIdentity = _appgroup;
						}
					}
				}

				// The identity group becomes originalApprover and the identity-group group becomes
				// originalGroupApprover; either stays null when no group matched.
				xmlBuffer.append( getInXml( pageListUserApproval, appuser, delegate, appgroup, approvalIdentity, approvalGroupIdentity ) );

			}
		}
		return xmlBuffer.toString();
	}

	public static String getInXml( PageListUserApproval pageListUserApproval )
			throws XmlException, InvalidParameterException
	{
		return getInXml( pageListUserApproval, null, null );
	}

	/**
	 * Delegate and both original-approver arguments are passed as null, so this form never writes
	 * those blocks.
	 */
	public static String getInXml( PageListUserApproval pageListUserApproval, User user,
								   Group group ) throws XmlException, InvalidParameterException
	{
		return getInXml( pageListUserApproval, user, null, group, null, null );
	}

	/**
	 * Produces one complete userapproval element with the approval's object ID as its id
	 * attribute. The field dump comes first, then the delegate's simple info if a delegate is
	 * given, then the end tag and CRLF.
	 */
	public static String getInXml( PageListUserApproval pageListUserApproval,
								   User user, User delegate,
								   Group group, Group originalApprover,
								   Group originalGroupApprover )
			throws InvalidParameterException, XmlException {
		StringBuffer xmlBuffer = new StringBuffer();

		xmlBuffer.append( Xml.getBeginTagWithIdAttribute( XMLTAG, pageListUserApproval.getObjectID() ) );
		xmlBuffer.append( dumpFieldsInXml( pageListUserApproval, user, group, originalApprover, originalGroupApprover ) );
		if (delegate!=null) {
			xmlBuffer.append(Xml.getBeginTag(XMLDELEGATETAG));
			xmlBuffer.append(new UserXml().getSimpleInfoInXml(delegate));
			xmlBuffer.append(Xml.getEndTag(XMLDELEGATETAG));
		}
		xmlBuffer.append( Xml.getEndTag( XMLTAG ) );
		xmlBuffer.append( "\r\n" );

		return xmlBuffer.toString();
	}

	/**
	 * Each lookup is a single map get by exact key, so unlike the vector overload the user and
	 * group matching is case-sensitive. Map keys must use the same casing as the approval's IDs.
	 * Both maps are dereferenced for every approval, so they must be non-null whenever the list
	 * has entries.
	 */
	public static String getInXml( List<PageListUserApproval> pageListUserApprovalList,
								   Map<String, User> userMap,
								   Map<String, Group> groupMap ) throws InvalidParameterException, XmlException {
		StringBuilder xml = new StringBuilder();

		if ( CollectionUtils.checkForValue( pageListUserApprovalList ) ) {
			for ( PageListUserApproval userApproval : pageListUserApprovalList ) {
				User user = userMap.get( userApproval.getUserID() );
				User delegate = userMap.get( userApproval.getDelegateID() );
				Group group = groupMap.get( userApproval.getGroupID() );
				Group approverIdentity = groupMap.get( userApproval.getApprovalIdentity() );
				Group approverGroupIdentity = groupMap.get( userApproval.getApprovalIdentityGroup() );

				xml.append( PageListUserApprovalXml.getInXml( userApproval, user, delegate, group, approverIdentity, approverGroupIdentity ) );
			}
		}

		return xml.toString();
	}

}
