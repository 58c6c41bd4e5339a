/*
 * Appends the XML data of two user-management mails to a caller's buffer. The reset-password
 * element holds the user name, password and login link. The delegation-changed element holds the
 * delegator and delegate, the new, modified and removed delegations with dates formatted for the
 * message language, and the source action user written by NotificationXMLUtil. Each text value
 * passes through XMLUtils.encodeXml.
 */
package com.dorviza.webcenter.mail.xml;

import com.dorviza.webcenter.delegation.Delegation;
import com.dorviza.webcenter.delegation.DelegationUtils;
import com.dorviza.webcenter.delegation.SavedDelegations;
import com.dorviza.webcenter.mail.EmailLanguageMgr;
import com.dorviza.webcenter.mail.UserNotificationProperties;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * The XML data of the user management notifications: password reset and changed delegations.
 */
public class UserNotificationXML
{
	public static final String RESETPASSWORDTAG = "reset_password";
	public static final String USERNAMETAG = "user_name";
	public static final String PASSWORDTAG = "password";
	public static final String LOGINLINKTAG = "login_link";
	public static final String DELEGATIONCHANGEDTAG = "delegation_changed";
	public static final String DELEGATORTAG = "delegator";
	public static final String DELEGATETAG = "delegate";
	public static final String NEWDELEGATIONSTAG = "new_delegations";
	public static final String MODIFIEDDELEGATIONSTAG = "modified_delegations";
	public static final String REMOVEDDELEGATIONSTAG = "removed_delegations";
	public static final String DELEGATIONTAG = "delegation";

	public static void writeResetPasswordDataXML(StringBuffer buf, String userName, String password, String loginLink)
	{
		buf.append(Xml.getBeginTag(RESETPASSWORDTAG)).append("\r\n");
		buf.append(Xml.getFieldXml(USERNAMETAG, XMLUtils.encodeXml(userName))).append("\r\n");
		buf.append(Xml.getFieldXml(PASSWORDTAG, XMLUtils.encodeXml(password))).append("\r\n");
		buf.append(Xml.getFieldXml(LOGINLINKTAG, XMLUtils.encodeXml(loginLink))).append("\r\n");
		buf.append(Xml.getEndTag(RESETPASSWORDTAG)).append("\r\n");
	}

	/**
	 * The delegator and delegate elements are always written, empty for a null user. The three
	 * delegation lists are written only when saved delegations exist. The source action user
	 * element closes the block and is empty for a null operator.
	 */
	public static void writeDelegationChangedDataXML(StringBuffer buf, UserNotificationProperties data, EmailLanguageMgr languageMgr, String language)
	{
		buf.append(Xml.getBeginTag(DELEGATIONCHANGEDTAG)).append("\r\n");
		writeUser(buf, DELEGATORTAG, data.getDelegator());
		writeUser(buf, DELEGATETAG, data.getDelegate());
		SavedDelegations saved = data.getSavedDelegations();
		if (saved != null)
		{
			writeDelegations(buf, NEWDELEGATIONSTAG, saved.getNewDelegations(), languageMgr, language);
			writeDelegations(buf, MODIFIEDDELEGATIONSTAG, saved.getModifiedDelegations(), languageMgr, language);
			writeDelegations(buf, REMOVEDDELEGATIONSTAG, saved.getRemovedDelegations(), languageMgr, language);
		}
		NotificationXMLUtil.writeSourceActionUserInfoXML(buf, data.getOperator());
		buf.append(Xml.getEndTag(DELEGATIONCHANGEDTAG)).append("\r\n");
	}

	private static void writeUser(StringBuffer buf, String tag, User user)
	{
		buf.append(Xml.getBeginTag(tag));
		if (user != null)
		{
			buf.append(Xml.getFieldXml(NotificationXMLUtil.NAMETAG, XMLUtils.encodeXml(user.getFullName())));
			buf.append(Xml.getFieldXml(NotificationXMLUtil.EMAILTAG, XMLUtils.encodeXml(user.getEmail())));
		}
		buf.append(Xml.getEndTag(tag)).append("\r\n");
	}

	private static void writeDelegations(StringBuffer buf, String tag, List<Delegation> delegations, EmailLanguageMgr languageMgr, String language)
	{
		buf.append(Xml.getBeginTag(tag)).append("\r\n");
		// A null list still yields its empty list element, unlike a null SavedDelegations, which
		// leaves out all three lists.
		if (delegations != null)
		{
			for (Delegation delegation : delegations)
			{
				buf.append(Xml.getBeginTag(DELEGATIONTAG));
				// Dates go through NotificationXMLUtil.getFormattedDate. They use the language
				// file's DATE_FORMAT pattern when it has one, else the medium date format of the
				// language's locale.
				buf.append(Xml.getFieldXml("start_date", XMLUtils.encodeXml(NotificationXMLUtil.getFormattedDate(DelegationUtils.getDateAsGregorian(delegation.getStartDate()).getTime(), languageMgr, language))));
				GregorianCalendar end = DelegationUtils.getEndDateAsGregorian(delegation.getEndDate());
				// A null end calendar becomes a null date, which getFormattedDate turns into "",
				// so the end_date element is written empty.
				buf.append(Xml.getFieldXml("end_date", XMLUtils.encodeXml(NotificationXMLUtil.getFormattedDate(end == null ? null : end.getTime(), languageMgr, language))));
				buf.append(Xml.getFieldXml("description", XMLUtils.encodeXml(delegation.getDescription())));
				buf.append(Xml.getEndTag(DELEGATIONTAG)).append("\r\n");
			}
		}
		buf.append(Xml.getEndTag(tag)).append("\r\n");
	}
}
