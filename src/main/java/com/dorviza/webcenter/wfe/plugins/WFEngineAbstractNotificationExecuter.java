/*
 * Sends workflow notification e-mails. The task's subject, message and recipient parameters are
 * read, and recipient tokens (users, groups, project roles, bare addresses) are expanded into
 * SendTo entries that each carry a language. Users with a database ID are swapped for whatever the
 * delegation bean returns for them, and every recipient then gets a separately resolved mail. Data
 * flows sendNotification, convertRawToField, resolveString, calculateUniqueUsers,
 * getActualMailRecipients, then sendOutMail. The first attached file feeds every smart name, and
 * per-recipient values are written into the shared getTName() bag just before that recipient's
 * message is resolved.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_ENoSuchKeyException;
import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.delegation.DelegationTMBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.mail.MailNotificationBean;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserProfile;
import com.dorviza.webcenter.src.root.UserProfileDB;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFEngineTNameUtl;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import javax.naming.NamingException;

public abstract class WFEngineAbstractNotificationExecuter extends WFEngineAbstractTaskExecuter {

	/**
	 * Uses the default helper; the two-argument overload accepts a helper whose protected methods
	 * a subclass overrides to change recipient tokens, date info or links.
	 */
	public void sendNotification(WF_TTaskExecution task) throws Exception {
		NotificationSmartnameHelper help = new NotificationSmartnameHelper();
		sendNotification(task, help);
	}

	/**
	 * Entries without a user object, or whose object ID is not in database ID format, pass through
	 * unchanged. The rest are sent as one set to the delegation bean, and only the users it
	 * returns are added, each with a language looked up via getSendToFromUser. Because SendTo
	 * equality is by e-mail, a returned user whose address is already present is not added twice.
	 */
	private Collection<SendTo> getActualMailRecipients(Collection<SendTo> users) throws NamingException {
		Collection<SendTo> actualSendToUsers = new HashSet<SendTo>();
		DelegationTMBean bean = getDelegationTMBean();

		Set<User> userSet = new HashSet<User>();
		for (SendTo sendToUser : users) {
			// only users with a database ID can have delegation recipients
			if (sendToUser.getUser() != null && IdGenerator.isIDFormat(sendToUser.getUser().getObjectID())) {
				userSet.add(sendToUser.getUser());
			} else {
				actualSendToUsers.add(sendToUser);
			}
		}
		Set<User> actualRecipients = bean.loadDelegationRecipientsLocal(userSet, null);
		String systemDefaultLanguage = getDefaultLanguage();
		for (User recipient : actualRecipients) {
			// TODO get default language for the delegatee
			actualSendToUsers.add(getSendToFromUser(recipient, systemDefaultLanguage));
		}
		return actualSendToUsers;
	}

	/**
	 * Smart names are collected once from the raw message and replaced per recipient later. The
	 * recipient field is normalised by convertRawToField before resolveString, so adjacent tokens
	 * are already separated by ';' when calculateUniqueUsers splits them.
	 */
	public void sendNotification(WF_TTaskExecution task, NotificationSmartnameHelper smartnameHelper) throws Exception {

		String subject = getRawParameter(task, "notif.subject");
		String message = getRawParameter(task, "notif.message");

		Vector<String> smartnames = getSmartNames(message);

		String rawTo = getRawParameter(task, "notif.to");
		rawTo = smartnameHelper.convertRawToField(getTName(), rawTo);

		String to = resolveString(rawTo, true);

		Collection<SendTo> users = getActualMailRecipients(calculateUniqueUsers(to));

		MailNotificationBean mBean = getMailNotificationBean();

		Vector<String> fileids = iData.getFiles();
		// Only the first attached file (if any) is passed on, so document smart names and the
		// doclink refer to that one file.
		if (fileids.size() == 0) {
			sendOutMail(users, subject, message, null, null, smartnames, mBean, smartnameHelper);
		} else {
			sendOutMail(users, subject, message, fileids.get(0), iData.getFileNames().get(0), smartnames, mBean,
					smartnameHelper);
		}
	}

	/**
	 * Returns the site profile language when it has a value, otherwise "en"; a SQLException is
	 * logged and also yields "en". Each call reloads the profile from the database.
	 */
	private String getDefaultLanguage() {
		String defaultLanguage = "en";
		try {
			ProfileDefaultDB defaultsDB = new ProfileDefaultDB();
			ProfileDefault defaults = new ProfileDefault();
			defaultsDB.load(getWebCenterContext(), defaults);
			if (StringUtils.checkForValue(defaults.getProfileLanguage())) {
				defaultLanguage = defaults.getProfileLanguage();
			}
		} catch (SQLException e) {
			sLogger.log(Level.SEVERE,
					"Exception raised while loading default language setting from the ProfileDefaults. Will use 'en' instead",
					e);
		}
		return defaultLanguage;
	}

	/**
	 * Spaces count as separators like ';', so "<grp.G1/> <usr.u1/>" becomes two tokens. Empty
	 * tokens are skipped, the result is deduplicated by e-mail, and inactive known users are
	 * dropped.
	 */
	private Collection<SendTo> calculateUniqueUsers(String tolist) throws SQLException, Exception {
		Set<SendTo> users = new HashSet<SendTo>();
		tolist = tolist.replace(" ", ";");

		String defaultLanguage = getDefaultLanguage();

		String[] tos = tolist.split(";");
		for (int i = 0; i < tos.length; i++) {
			String to = tos[i].trim();
			if (!to.equals("")) {
				if (to.startsWith("<grp.") || to.startsWith("<role.")) {
					// For "<role.Approver/>", prefix is "role." (the dot included) and value is
					// "Approver", the text between the first dot and "/>".
					String prefix = to.substring(1, to.indexOf(".") + 1);
					String value = to.substring(to.indexOf(".") + 1, to.indexOf("/>")).trim();
					Set<SendTo> groupUsers = getSendToFromGroupOrRole(value, prefix.equals("role."), defaultLanguage);
					users.addAll(groupUsers);
				} else {
					if (to.startsWith("<usr.")) {
						to = to.substring(to.indexOf(".") + 1, to.indexOf("/>")).trim();
					}
					// A "<usr.x/>" token is reduced to "x"; any other token is looked up as is,
					// and an unknown one is treated as a plain e-mail address.
					User u = this.getUser(to);
					if (u == null) {
						// if user not known, just add the email address with the default language.
						users.add(new SendTo(to, defaultLanguage));
					} else {
						if (u.isActiveUser()) {
							users.add(getSendToFromUser(u, defaultLanguage));
						}
					}
				}
			}
		}

		return users;
	}

	/**
	 * For a role, each member ID from the project role is decoded in this order: a leading "U"
	 * means a user ("U123" gives "123"), otherwise "_UA" marks a user ID after it ("X_UA456" gives
	 * "456"), and anything else is a group with its first character dropped ("G789" gives "789").
	 * Without the role flag, gid is looked up directly as a group.
	 */
	private Set<SendTo> getSendToFromGroupOrRole(String gid, boolean isRole, String defaultLanguage) throws Exception {

		Set<SendTo> retval = new HashSet<SendTo>();
		if (isRole) {

			ProjectMgrDB pdb = new ProjectMgrDB();

			for (String uid : pdb.loadMemberIDsAssignedToProjectRole(getWebCenterContext(), getCurrentProjectID(),
					gid)) {
				String userid = null;
				String groupid = null;

				if (uid.startsWith("U")) {
					userid = uid.substring(1);
				} else if (uid.contains("_UA")) {
					userid = uid.substring(uid.indexOf("_UA") + 3);
				} else {
					groupid = uid.substring(1);
				}
				if (userid != null) {
					User u = this.getUser(userid);
					if (u != null && u.isActiveUser()) {
						retval.add(getSendToFromUser(u, defaultLanguage));
					}
				}
				if (groupid != null) {
					Group g = this.getGroup(groupid);
					retval.addAll(getSendToFromGroup(g, defaultLanguage));
				}
			}
		} else {
			Group g = this.getGroup(gid);
			retval.addAll(getSendToFromGroup(g, defaultLanguage));
		}

		return retval;
	}

	private SendTo getSendToFromUser(User u, String defaultLanguage) {

		return new SendTo(u, getLanguageForUserID(u.getObjectID(), defaultLanguage));
	}

	private SendTo getSendToFromUserInGroup(UserInGroup uig, String defaultLanguage) {
		return new SendTo(uig.getUser(), getLanguageForUserID(uig.getUserID(), defaultLanguage));
	}

	/**
	 * A profile is loaded only for IDs in database ID format, so address-only recipients always
	 * get the default. A missing WC_LANGUAGE value or a SQLException also falls back to the
	 * default; only null triggers the fallback.
	 */
	private String getLanguageForUserID(String userID, String defaultLanguage) {
		String language = null;
		// load language
		try {
			UserProfileDB upf = new UserProfileDB();
			UserProfile profile = new UserProfile();
			if (IdGenerator.isIDFormat(userID) && upf.load(getWebCenterContext(), userID, profile)) {
				language = profile.getValue("WC_LANGUAGE");
			}
		} catch (SQLException e) {
			sLogger.log(Level.SEVERE,
					"Exception raised while loading user language profile setting. Will use site default instead", e);
		}
		if (null == language) {
			// if no user language found, use default language
			language = defaultLanguage;
		}
		return language;
	}

	/**
	 * A null group, or one whose notify flag is off, yields an empty set.
	 */
	private Collection<SendTo> getSendToFromGroup(Group g, String defaultLanguage) {
		Set<SendTo> retVal = new HashSet<SendTo>();
		if (g != null && g.getDoNotifyGroup()) {
			if (StringUtils.checkForValue(g.getGroupEmail())) {
				// send only a single mail to the group e-mail address
				String language = g.getGroupEmailLang();
				// can be null or empty
				if (language == null) {
					language = defaultLanguage;
				}
				retVal.add(new SendTo(g.getGroupEmail(), language));
			} else {
				// if no group email, send a separate mail to each active user
				// in the group
				Collection<UserInGroup> usersInGroup = getUsersFromGroup(g.getObjectID());
				for (UserInGroup uig : usersInGroup) {
					if (uig.getUserIsActive()) {
						retVal.add(getSendToFromUserInGroup(uig, defaultLanguage));
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Each recipient gets its own mail. Date info is built once per language, while
	 * recipient-specific keys are redefined in the shared bag for each recipient before the
	 * message is resolved. The first failure throws, so recipients earlier in the iteration have
	 * already been mailed and the rest are not.
	 */
	private void sendOutMail(Collection<SendTo> to, String subject, String message, String fileid, String filename,
			Vector<String> smartnames, MailNotificationBean mBean, NotificationSmartnameHelper smartnameResolver)
			throws Exception {

		// date info bags, one per user language
		Map<String, T_TName> languageDateCache = new HashMap<String, T_TName>();

		String webURL = getWebURL();

		for (SendTo u : to) {
			Vector<String> userEmailVector = new Vector<String>();
			userEmailVector.add(u.getEmail());
			String userLanguage = u.getLanguage();

			// With recipients in en, de, en, only two bags are built; the third recipient reuses
			// the first one.
			if (!languageDateCache.containsKey(userLanguage)) {
				T_TName bag = new T_TName();
				smartnameResolver.addHumanReadableDateInfo(bag, userLanguage, filename, fileid);
				languageDateCache.put(userLanguage, bag);
			}
			// Now that we have the bag, check the date formats

			T_TName dateBag = languageDateCache.get(userLanguage);
			// The subject must resolve completely from date info, general smart names and file
			// smart names; otherwise the node fails.
			String resolvedSubject = resolveDateFirstString(dateBag, subject, filename, fileid);
			if ((resolvedSubject == null) || !T_TName.IsFullyResolved(resolvedSubject)) {
				throw new WFEngineNodeExecutionException("wferror.notifsubjectnotresolved");
			}

			String resolvedMessage = message;
			// Must run before the message loop below, because it overwrites the previous
			// recipient's name and link values in the same bag.
			smartnameResolver.addMessageInfo(getTName(), u, webURL, filename, fileid);

			for (int j = 0; j < smartnames.size(); j++) {
				String sm = smartnames.get(j);
				String value = resolveDateFirstKey(dateBag, sm, filename, fileid);
				// Every occurrence of "[name]" is replaced.
				resolvedMessage = resolvedMessage.replace("[" + sm + "]", value);
			}
			if ((resolvedMessage == null) || resolvedMessage.isEmpty()) {
				throw new WFEngineNodeExecutionException("wferror.notifbodyempty");
			}
			// A false return is turned into a failure that names the address.
			if (!mBean.sendMailToUsers(userEmailVector, resolvedSubject, resolvedMessage, true)) {
				throw new WFEngineNodeExecutionException("wferror.couldnotsendemail " + userEmailVector.get(0));
			}

		}
	}

	private MailNotificationBean getMailNotificationBean() throws NamingException {
		return LocalBeanFinder.find(MailNotificationBean.class);
	}

	private DelegationTMBean getDelegationTMBean() throws NamingException {
		return LocalBeanFinder.find(DelegationTMBean.class);
	}

	/**
	 * At parameter check time, each non-fixed smart name in notif.message is rewritten to what
	 * getValueForKey returns, keeping its brackets: if "a" maps to "b", "[a]" becomes "[b]".
	 * Unknown keys are reported to the logger and left unchanged, and every other parameter goes
	 * to the superclass.
	 */
	@Override
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value,
			WF_TIteratorLogger logger) {
		if (name.equals("notif.message")) {
			Vector<String> smartnames = getSmartNames(value);

			for (int j = 0; j < smartnames.size(); j++) {
				String sm = smartnames.get(j);
				// fixed smart names are left as they are
				if (!WFEngineConstants.sTNameFixedSmartNames.contains(sm)) {
					try {
						String newvalue = getValueForKey(sm);
						if (!newvalue.equals(sm)) {
							value = value.replace("[" + sm + "]", "[" + newvalue + "]");
						}
					} catch (T_ENoSuchKeyException e) {
						logger.reportValueNotFound(sm);
					}
				}
			}
			nodeParameters.put(name, value);
		} else {
			super.checkParameterStringValue(nodeParameters, name, value, logger);
		}
	}

	/**
	 * Each stage runs only while the string is still unresolved: the date bag first, then general
	 * resolution, then file smart names. A partly resolved result can still be returned, so
	 * callers must check it.
	 */
	private String resolveDateFirstString(T_TName dateBag, String s, String fileName, String fileId) {
		String resolvedString = s;
		if (!T_TName.IsFullyResolved(resolvedString)) {
			// Try first with the bag with date information
			resolvedString = dateBag.Resolve(resolvedString);
			if (!T_TName.IsFullyResolved(resolvedString)) {
				resolvedString = resolveString(resolvedString);
			}
			if (!T_TName.IsFullyResolved(resolvedString)) {
				resolvedString = resolveFileSmartName(resolvedString, fileName, fileId);
			}
		}
		return resolvedString;
	}

	protected class NotificationSmartnameHelper {

		/**
		 * When the recipient has a user with an object ID value, the URL is passed through the SSO
		 * manager bean to get an authenticating link; otherwise the plain URL is returned.
		 */
		protected String constructWebCenterURLForUser(SendTo u, String webURL, String servletAndParameters) throws SQLException {
			String url = webURL + servletAndParameters;
			if (u.getUser() != null && StringUtils.checkForValue(u.getUser().getObjectID())) {
				return getSSOManagerBean().getAuthenticatingUrl(u.getUser(), url);
			}
			return url;
		}

		/**
		 * Example: "<projmanager/><taskownerid/>" becomes "<projmanager/>;<taskownerid/>", then
		 * "<projmanagerid/>;<taskownerid/>". A group project manager, or a task owned by a group,
		 * is replaced by an encoded smart name with the "grp." or "role." prefix that
		 * calculateUniqueUsers looks for; a role group gets "role.".
		 */
		protected String convertRawToField(T_TName bag, String rawTo) throws Exception {
			rawTo = rawTo.replace("/><", "/>;<");
			rawTo = rawTo.replace("<projmanager/>", "<projmanagerid/>");
			rawTo = rawTo.replace("<projsalesmgr/>", "<projsalesmgrid/>");
			if (getCurrentProject().isGroupPM()) {
				rawTo = rawTo.replace("<projmanagerid/>", createEncodedSmartNameWithPrefix("grp.", "projmanagerid"));
			}
			ProjectWcTask currentTask = getCurrentTask();
			if (currentTask.isOwnerGroup()) {
				Group groupOwner = getGroup(currentTask.getOwnerID());
				String prefix = "grp.";
				if (groupOwner != null && groupOwner.isRole()) {
					prefix = "role.";
				}
				rawTo = rawTo.replace("<taskownerid/>", createEncodedSmartNameWithPrefix(prefix, "taskownerid"));
			}

			return rawTo;
		}

		protected void addHumanReadableDateInfo(T_TName bag, String userLanguage, String fileName, String fileId)
				throws Exception {
			// Project, document and task dates are all formatted in the recipient's language into
			// one bag.
			WFEngineTNameUtl.fillBagWithHumanReadableProjectDateInfo(bag, getCurrentProject(), userLanguage,
					getWebCenterContext());

			WFEngineTNameUtl.fillBagWithHumanReadableDocumentDateInfo(bag, fileId, userLanguage, getWebCenterContext());
			WFEngineTNameUtl.fillBagWithHumanReadableTaskDateInfo(bag, getCurrentTask(), userLanguage, getWebCenterContext());

		}

		/**
		 * Defines the recipient's names and three links to document, project and task pages, each
		 * built through constructWebCenterURLForUser so a known user gets an authenticating link.
		 */
		protected void addMessageInfo(T_TName bag, SendTo u, String webURL, String fileName, String fileId) throws Exception {
			// add what is passed on as parameter
			bag.Define("userfamilyname", T_TName.sName, T_TName.sTable);
			bag.Define("userfirstname", T_TName.sName, T_TName.sTable);
			bag.SetValue("userfamilyname", u.getLastName());
			bag.SetValue("userfirstname", u.getFirstName());
			bag.Define("doclink", T_TName.sName, T_TName.sTable);
			bag.Define("projlink", T_TName.sName, T_TName.sTable);
			bag.Define("tasklink", T_TName.sName, T_TName.sTable);

			bag.SetValue("doclink", constructWebCenterURLForUser(u, webURL, "docdetails.jsp?docVerID=" + fileId));
			bag.SetValue("projlink", constructWebCenterURLForUser(u, webURL, "projdetails.jsp?menu_file=projsearchresults&projectID="
					+ getCurrentProjectID()));
			bag.SetValue("tasklink", constructWebCenterURLForUser(u, webURL, "wctaskexecutionpage.jsp?menu_file=mytodolist&projectID="
					+ getCurrentProjectID() + "&curProjTaskID=" + getCurrentTask().getObjectID()));
		}

	}

	/**
	 * Pairs a recipient with the language its mail is resolved in. The e-mail constructor wraps
	 * the address in a new User so the getters work the same for both kinds.
	 */
	protected class SendTo {

		private final User user;
		private final String language;

		public SendTo(User user, String language) {
			this.user = user;
			this.language = language;
		}

		public SendTo(String email, String language) {
			user = new User();
			user.setEmail(email);
			user.successfulUpdate();
			this.language = language;
		}

		protected User getUser() {
			return user;
		}

		protected String getFirstName() {
			return user.getFirstName();
		}

		protected String getLastName() {
			return user.getLastName();
		}

		protected String getEmail() {
			return user.getEmail();
		}

		protected String getLanguage() {
			return language;
		}

		/**
		 * Equality and hash use only the outer instance and the e-mail. A HashSet therefore keeps
		 * the first entry for an address: a user listed directly and again through a group gets
		 * one mail, in the first entry's language.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((getEmail() == null) ? 0 : getEmail().hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SendTo other = (SendTo) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (getEmail() == null) {
				if (other.getEmail() != null)
					return false;
			} else if (!getEmail().equals(other.getEmail()))
				return false;
			return true;
		}

		private WFEngineAbstractNotificationExecuter getOuterType() {
			return WFEngineAbstractNotificationExecuter.this;
		}

	}

}
