/*
 * Implements a password-based sign-on provider. The provider object compiles a Velocity template
 * for the per-user settings form once, and each PasswordInstance it creates handles logins,
 * password rechecks, post-login expiry checks and that settings form. Login and recheck both look
 * the user up by name, refuse when the consecutive-failure counter has reached the configured
 * maximum, verify the password against the stored hash (upgrading an older hash version on
 * success), and then reset or raise the counter. Database work runs inside callbacks passed to a
 * lazily found context provider bean, which supplies the AppContext each database call needs. A
 * password change is checked against its confirmation, current-password reuse, the history and the
 * strength rules before it is written.
 */
package com.dorviza.wcr.sso.defaultimpl;

import com.dorviza.util.HashUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.util.ThreadLocalResources;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.wcr.ssoapi.SSOProvider;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.http.SSOHttpResponse;
import com.dorviza.wcr.ssoapi.http.SSOHttpUtil;
import com.dorviza.wcr.ssoapi.instance.AbstractSSOInstance;
import com.dorviza.wcr.ssoapi.instance.SSOInstance;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceConfig;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithPasswordRecheck;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithPostLoginValidation;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithUserConf;
import com.dorviza.wcr.ssoapi.plugapi.SSOAuthenticatonFailure;
import com.dorviza.wcr.ssoapi.plugapi.SSOConfigUtil;
import com.dorviza.wcr.ssoapi.plugapi.SSOManagerCallbackAPI;
import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;
import com.dorviza.wcr.ssoapi.plugapi.SSOUser;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserConfig;
import com.dorviza.webcenter.cadxserver.CadXServerSecurityManager;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.LoginFailedException;
import com.dorviza.webcenter.exceptions.PasswordRecheckErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.passwords.PasswordHistory;
import com.dorviza.webcenter.passwords.PasswordHistoryDB;
import com.dorviza.webcenter.security.PasswordHashingUtility;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.PasswordSettingsDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Encryption;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

/**
 * Provider entry point. It holds the compiled user-config template and the Velocity wrapper shared
 * by all instances, and it creates one PasswordInstance per instance configuration. It has no
 * instance-level configuration form of its own.
 */
public class PasswordAuth implements SSOProvider {
	private static final Logger log = LogMgr.getLogger(PasswordAuth.class);

	/**
	 * name of the sso provider
	 */
	public static final String NAME = "Basic password authentication";

	/**
	 * Form field and template variable names. The submitted form and the template must use exactly
	 * these keys.
	 */
	private static final String PASSWORD = "password";
	private static final String PASS_CONF = "password-conf";
	private static final String USERID = "userid";
	private static final String CHANGEPASS = "changepass";
	private static final String ISADMIN = "isadmin";
	private static final String ISUSERCREATOR = "isusercreator";
	private static final String COMPLEX_PASSWORD_REQUIRED = "iscomplexpassreq";
	private static final String PASSWORD_CHANGE_REQUIRED = "passchangereq";
	private static final String MINIMUM_COMPLEX_PASSWORD_CHARS = "mincomplexpasschars";
	/**
	 * Pages an expired-password user may still request without being redirected; validate matches
	 * them by URI suffix.
	 */
	private static final String MY_PASSWORD_PAGE = "/myprofileeditpassword.jsp";
	private static final String MY_PASSWORD_EDIT = "/domyprofileactions.jsp";
	private static final String HELP_PAGE = "/help.jsp";
	
    /**
     * Names of the consecutive-failed-login values put into the settings template, plus the admin
     * form flag that clears the counter.
     */
    private static final String RESET_CONSECUTIVE_FAILED_LOGINS = "resetConsecutiveFailedLogins";
    private static final String MAX_CONSECUTIVE_FAILED_LOGINS_REACHED = "maxConsecutiveLoginsReached";
    private static final String N_CONSECUTIVE_FAILED_LOGINS = "nConsecutiveFailedLogins";
    private static final String MAX_CONSECUTIVE_FAILED_LOGINS_ENABLED = "maxConsecutiveFailedLoginsEnabled";
    private static final String CONSECUTIVE_FAILED_LOGINS_USER_BLOCKED_DATE = "consecutiveFailedLoginsBlockedDateMillis";
    private static final String IS_AUTO_BLOCKED_USER = "isAutoBlockedUser";
    

	/**
	 * Returns one of two message keys, chosen by whether failed-login blocking is enabled. An
	 * unknown username and a wrong password both get this same message, so the caller cannot tell
	 * the two cases apart.
	 */
	private static String getLoginFailedErrorMessage(PasswordSettings pwdSettings){
		String errMsg;
		if(pwdSettings.isMaxConsecutiveFailedLoginsEnabled()) {
			errMsg = "${LOGON_FAILED_PASS_WITH_BLOCKING}";
		}
		else {
			errMsg = "${LOGON_FAILED_PASS}";
		}
		return errMsg;
	}
	
	/**
	 * Returns true only when the password matches. Every other outcome ends in
	 * LoginFailedException: a null user or password, a missing hash row, a mismatch, or any
	 * exception. Callers therefore treat a normal return as success and rely on the exception for
	 * failure. The stored salt is set as the user's key before the comparison, which receives the
	 * user object along with the password and hash.
	 */
	private static boolean checkUserCredentialsAndMigrate(AppContext ctx, User user, String password,
	        PasswordSettings pwdSettings) throws LoginFailedException {
		try {
			if (user != null && password != null) {
				UserDB userdb = new UserDB();
				// The triplet holds the hash version, the hash value and the salt, in that order.
				Triplet<Integer, String, String> hashTriplet = userdb.loadUserPasswordHashSalt(ctx, user.getObjectID());
				if (hashTriplet != null) {
					int hashVersion = hashTriplet.getA();
					String hash = hashTriplet.getB();
					String salt = hashTriplet.getC();
					user.setUserKey(salt);
					if (PasswordHashingUtility.getHashVersion(hashVersion).comparePassword(user, password, hash)) {
						// migrate to new hashing if needed
						if(!PasswordHashingUtility.isLatestHashVersion(hashVersion)){
    						UserDB db = new UserDB();
    						user.setPassword(password, true);
    						db.update(ctx, user);
						}
						return true;
					}
				}
			}
		} catch (SQLException e) {
			log.log(Level.SEVERE, "SQLException in checkUserCredentialsAndMigrate", e);
			throw new LoginFailedException(getLoginFailedErrorMessage(pwdSettings));
		} catch (Exception e) {
			log.log(Level.SEVERE, "Exception in checkUserCredentialsAndMigrate", e);
			throw new LoginFailedException(getLoginFailedErrorMessage(pwdSettings));
		}
		// Reached when the user or password is null, when no hash row exists, or when the
		// comparison fails.
		throw new LoginFailedException(getLoginFailedErrorMessage(pwdSettings));
	}

	/**
	 * Compiled once in the constructor from the bundled resource and shared by every instance to
	 * render the user settings form.
	 */
	final Template userConfigTemplate;
	/**
	 * Velocity wrapper whose string-resource repository holds the template under the key set in
	 * the constructor.
	 */
	final SSOConfigUtil.V velocity = SSOConfigUtil.newVelocity();

	/**
	 * One configured instance of this provider. Every database step goes through
	 * getCp().execInContext. The consecutive-failure counter on the user row is the state read and
	 * written by evaluate, recheck, canCheckPassword and processUserConfig.
	 */
	public class PasswordInstance extends AbstractSSOInstance implements SSOInstanceWithUserConf,
	        SSOInstanceWithPostLoginValidation, SSOInstanceWithPasswordRecheck {
		/**
		 * Looked up lazily and cached. It is volatile so the double-checked lookup in getCp
		 * publishes the bean safely to other threads.
		 */
		volatile ContextPoviderBean cp;
		private final Object GUARD = new Object();

		/**
		 * Performs one login attempt in this order: load settings, find the user, check the
		 * blocking threshold (skipped over localhost), verify the password, reset the counter,
		 * report success. A failed password check becomes an SSOAuthenticatonFailure instead of an
		 * exception, and the counter rises only when the user was found.
		 */
		@Override
		public SSOResponse evaluate(final SSOManagerCallbackAPI manager, final SSOHttpRequest request) throws Exception {
			try {
				return getCp().execInContext(new ContextPoviderBean.InContextExec<SSOResponse>() {
					@Override
					public SSOResponse exec(AppContext ctx) throws Exception {
						// Settings are loaded fresh on every attempt, so a changed limit applies
						// from the next login.
						PasswordSettings pwdSettings = new PasswordSettings();
						if (passwordSettingsDB.load(ctx, pwdSettings) == false)
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
							        "failed to load password settings");

						User user = new User();
						try {
							// An unknown username gets the same message as a wrong password.
							if (!userDB.findUserByUserName(ctx, request.username, user)) {
								throw new LoginFailedException(getLoginFailedErrorMessage(pwdSettings));
							}
							
							if(pwdSettings.isMaxConsecutiveFailedLoginsEnabled() && canBeBlockedByConsecutiveFailedLogins(request)) {
								int nConsecutiveFailedLogins = getConsecutiveFailedLoginCount(user);
								// Example: with a maximum of 5 and a stored count of 5, the
								// attempt is refused here before the password is checked, so even
								// a correct password does not get in. The counter is not raised on
								// this path.
								if(nConsecutiveFailedLogins >= pwdSettings.getMaxConsecutiveFailedLogins()) {
									log.log(Level.SEVERE, "Max consecutive failed logins reached (" + nConsecutiveFailedLogins + ") "
									        + "for user " + user.getName() + ", blocked from authenticating.");
									return new SSOAuthenticatonFailure(getLoginFailedErrorMessage(pwdSettings), request.username);
								}
							}
							
							// throws login failed exception if password was not correct
							PasswordAuth.checkUserCredentialsAndMigrate(ctx, user, request.password, pwdSettings);
							
							// Users matched by isAutoBlockedUser keep their counter even after a
							// successful login.
							if(pwdSettings.isMaxConsecutiveFailedLoginsEnabled() && !isAutoBlockedUser(user)) {
								resetConsecutiveFailedLoginCount(user);
							}

							return manager.authenticationSucces(user.getObjectID());
						} catch (LoginFailedException e) {
							// Only a user with an id gets its counter raised and its name logged.
							// An unknown username is logged without a name.
							if(StringUtils.checkForValue(user.getId())) {
								if(pwdSettings.isMaxConsecutiveFailedLoginsEnabled()) {
									increaseConsecutiveFailedLoginCount(user, pwdSettings);
								}
								log.log(Level.INFO, "Login failed for " + user.getName());
							}
							else {
								log.log(Level.INFO, "Login failed");
							}
							return new SSOAuthenticatonFailure(e.getMessage(), request.username);
						}
					}
				});
			} catch (Exception e) {
				log.log(Level.SEVERE, "failed login", e);
				return new SSOAuthenticatonFailure(e.getMessage());
			}
		}

		/**
		 * Double-checked lazy lookup. The outer check avoids locking once the bean is cached, and
		 * the inner check under GUARD stops two threads from both looking it up. If the lookup
		 * returns null, the caller gets IllegalStateException and a later call tries again.
		 */
		public ContextPoviderBean getCp() {
			if (this.cp == null) {
				synchronized (GUARD) {
					if (this.cp == null) {
						this.cp = LocalBeanFinder.find(ContextPoviderBean.class);
					}
					if (this.cp == null)
						throw new IllegalStateException("failed to load context provider");
				}
			}
			return this.cp;
		}

		/**
		 * Renders the per-user settings form. It fills a Velocity context with the instance
		 * configuration, the user's saved config, and flags derived from the role, the password
		 * settings and the user's failed-login state, then merges it into the shared template.
		 */
		@Override
		public String getUserConfigXHTML(SSOManagerCallbackAPI manager, ConfRole role, SSOUser user, SSOUserConfig config)
		        throws Exception {
			final Properties userConfig;
			// With no saved config, the template still gets an empty property set.
			if (config != null)
				userConfig = SSODefaultUtil.read(config.getConfig());
			else
				userConfig = new Properties();

			PasswordSettings pwdSettings = getCp().execInContext(new ContextPoviderBean.InContextExec<PasswordSettings>() {
				@Override
				public PasswordSettings exec(AppContext ctx) throws Exception {
					PasswordSettings pwdSettings = new PasswordSettings();

					if (passwordSettingsDB.load(ctx, pwdSettings) == false)
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
						        "failed to load password settings");

					return pwdSettings;
				}
			});
			
			String complexPasswordsRequired = pwdSettings.getComplexPasswordsRequired();

			boolean passwordExpired = false;
			// The user is cast to User here and in the helpers below, so callers must pass that
			// type.
			if (user != null)
				passwordExpired = ((User) user).getPasswordForcedExpired();
			
			int nConsecutiveFailedLogins = getConsecutiveFailedLoginCount(user);
			Timestamp consecutiveFailedLoginsUserBlockedDate = getConsecutiveFailedLoginBlockedTimestamp(user);
			// With a null user the count is 0, so this is false unless the configured maximum is 0
			// or less.
			boolean maxConsecutiveFailedLoginsReached = nConsecutiveFailedLogins >= pwdSettings.getMaxConsecutiveFailedLogins();
			boolean autoBlockedUser = isAutoBlockedUser(user);

			// Chains the user's properties over the instance context. Names missing from
			// userConfig, such as id, are looked up in configContext.
			VelocityContext vc = new VelocityContext(userConfig, this.configContext);
			if (user != null)
				vc.put(USERID, user.getId());
			// ADMIN gets both flags, USER_CREATOR gets only the creator flag, and other roles get
			// neither, so the template sees those keys as unset.
			if (role == ConfRole.ADMIN) {
				vc.put(ISADMIN, true);
			}
			if (role == ConfRole.USER_CREATOR || role == ConfRole.ADMIN) {
				vc.put(ISUSERCREATOR, true);
			}
			// Any stored value other than the string "0" counts as requiring complex passwords,
			// including null.
			vc.put(COMPLEX_PASSWORD_REQUIRED, !"0".equals(complexPasswordsRequired));
			vc.put(PASSWORD_CHANGE_REQUIRED, passwordExpired);
			vc.put(MAX_CONSECUTIVE_FAILED_LOGINS_REACHED, maxConsecutiveFailedLoginsReached);
			vc.put(N_CONSECUTIVE_FAILED_LOGINS, nConsecutiveFailedLogins);
			// The blocked date is passed as epoch milliseconds, or as the string "0" when none is
			// stored.
			vc.put(CONSECUTIVE_FAILED_LOGINS_USER_BLOCKED_DATE, consecutiveFailedLoginsUserBlockedDate == null ? "0" : consecutiveFailedLoginsUserBlockedDate.getTime());
			vc.put(IS_AUTO_BLOCKED_USER, autoBlockedUser);
			vc.put(MAX_CONSECUTIVE_FAILED_LOGINS_ENABLED, pwdSettings.isMaxConsecutiveFailedLoginsEnabled());
			vc.put(MINIMUM_COMPLEX_PASSWORD_CHARS, pwdSettings.getMinimumPasswordLength());

			return velocity.templateMerge(userConfigTemplate, vc);
		}

		/**
		 * Parses the instance configuration into properties once and builds the base Velocity
		 * context from them, with the instance id added under id.
		 */
		private PasswordInstance(@Nonnull SSOInstanceConfig config) {
			super(PasswordAuth.this);

			final Properties data = SSODefaultUtil.read(config.getConfig());
			this.configParsed = data;

			this.configContext = new VelocityContext(configParsed);
			this.configContext.put("id", config.getId());
			ssoiid = config.getId();
		}

		private final String ssoiid;

		/**
		 * Applies a submitted settings form. It validates the password pair first, reads the
		 * admin-only flags, and touches the database only when something is to change. Inside one
		 * context it rejects reuse of the current password and of recent history, assigns a random
		 * password when the new one fails the strength rules, writes the user, and then appends
		 * the previous hash to the history.
		 */
		@Override
		public void processUserConfig(final SSOManagerCallbackAPI manager, ConfRole role, final SSOUser user, SSOUserConfig config,
		        Map<String, List<String>> submitdata) throws Exception {
			final String password = SSOHttpUtil.getParameter(submitdata, PASSWORD);
			final String passConf = SSOHttpUtil.getParameter(submitdata, PASS_CONF);
			final boolean passchanged;

			// Both fields empty means no password change. One field filled without the other, or
			// two different values, is rejected with WRONGPWD.
			if (!StringUtils.checkForValue(password)) {
				if (StringUtils.checkForValue(passConf)) { // only password check
					                                       // value is entered,
					                                       // password is
					                                       // missing
					throw new WebCenterRemoteException(LoginErrorTags.WRONGPWD);
				}
				passchanged = false;
			} else {// pasword field is set
				if (!StringUtils.checkForValue(passConf))
					throw new WebCenterRemoteException(LoginErrorTags.WRONGPWD);
				if (!password.equals(passConf))
					throw new WebCenterRemoteException(LoginErrorTags.WRONGPWD);
				passchanged = true;
			}

			final boolean requireChangepass;
			final boolean resetConsecutiveFailedLogins;

			// Only the ADMIN role can force a password change or clear the counter; for other
			// roles both flags are false even if submitted. A flag is set only when its value
			// parses as true, and Boolean.parseBoolean ignores case, so "TRUE" also counts.
			if (role == ConfRole.ADMIN) {
				String changepassStr = SSOHttpUtil.getParameter(submitdata, CHANGEPASS);
				requireChangepass = StringUtils.checkForValue(changepassStr) && Boolean.parseBoolean(changepassStr);
				
				String resetConsecutiveFailedLoginsStr = SSOHttpUtil.getParameter(submitdata, RESET_CONSECUTIVE_FAILED_LOGINS);
				resetConsecutiveFailedLogins = StringUtils.checkForValue(resetConsecutiveFailedLoginsStr) && Boolean.parseBoolean(resetConsecutiveFailedLoginsStr);
			} else {
				resetConsecutiveFailedLogins = false;
				requireChangepass = false;
			}

			// Nothing is written unless a password was entered or an admin flag is set; otherwise
			// the stored values stay as they are.
			if (passchanged || requireChangepass || resetConsecutiveFailedLogins) {
				getCp().execInContext(new ContextPoviderBean.InContextExec<Object>() {
					@Override
					public Object exec(AppContext ctx) throws Exception {
						User wcrUser = new User();

						if (userDB.load(ctx, user.getId(), wcrUser) == false)
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "failed to load user");

						PasswordSettings pwdSettings = new PasswordSettings();
						if (passwordSettingsDB.load(ctx, pwdSettings) == false)
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
							        "failed to load password settings");

						// recheck reports whether the submitted password matches the current one,
						// and a match is rejected as reuse. The error quotes the enforced history
						// length when complex passwords are required, and 1 otherwise.
						if (recheck(manager, user, password)) { // check
																// same
																// password
							int history_length = pwdSettings.isComplexPasswordRequired() ? pwdSettings
							        .getEnforcedPasswordHistory() : 1;
							throw new WebCenterRemoteException(LoginErrorTags.SAMEPWD.parameterize(history_length));
						}

						boolean randomPasswordAssigned = false;
						Triplet<Integer, String, String> originalHashTriplet = null;
						if (passchanged) {
							// History is checked only when complex passwords are required and more
							// than one password is enforced. In that case the current hash is kept
							// in originalHashTriplet so it can be added to the history after the
							// update.
							if (pwdSettings.isComplexPasswordRequired() && pwdSettings.getEnforcedPasswordHistory() > 1) {
								// need to check if the new password is not in
								// the password history
								if (checkEnforcedHistory(wcrUser, password, pwdSettings)) {
									throw new WebCenterRemoteException(LoginErrorTags.SAMEPWD.parameterize(pwdSettings
									        .getEnforcedPasswordHistory()));
								}
								// need to store the original password hash
								originalHashTriplet = userDB.loadUserPasswordHashSalt(ctx, user.getId());
							}
							if (!pwdSettings.checkPassword(wcrUser, password)) {
								// use a random password in such case, so the
								// password will surely fail to be checked
								wcrUser.setPassword(Encryption.generateRandomPassword(16));
								randomPasswordAssigned = true;
							} else {
								wcrUser.setPassword(password);
							}

							// Hands the updated user to the manager together with bytes made from
							// a random long drawn from the thread's secure random source.
							manager.storeUserConfig(wcrUser, null,
							        HashUtil.long2bytes(ThreadLocalResources.getLocalSecureRandom().nextLong()));
						}
						// Runs on every path through this block. A non-admin change always clears
						// the forced-expiry flag, and an admin submission clears it unless the
						// changepass box was set.
						wcrUser.setPasswordForcedExpired(requireChangepass);
						if(resetConsecutiveFailedLogins) {
							wcrUser.setNumConsecutiveFailedLogins(0);
    						wcrUser.setConsecutiveFailedLoginsUserBlockedDate(null);
						}
						userDB.update(ctx, wcrUser);

						// The error is raised only after userDB.update. By then the random
						// password, the expiry flag and any counter reset are already saved before
						// the caller sees NOTSTRONGPASSWORDSUBMITTED.
						if (randomPasswordAssigned) {
							throw new WebCenterRemoteException(LoginErrorTags.NOTSTRONGPASSWORDSUBMITTED.parameterize(wcrUser
							        .getName()));
						}

						// user password has been reseted, if we store the history, keep the original password in user history
						if (originalHashTriplet != null) {
							// History is saved only after a successful, strong password change.
							// savePasswordHistory is given the enforced history length along with
							// the old hash.
							PasswordHistoryDB passwordHistoryDB = new PasswordHistoryDB();
							PasswordHistory history = new PasswordHistory();
							history.setUserID(user.getId());
							history.setHashVersion(originalHashTriplet.getA());
							history.setHashValue(originalHashTriplet.getB());
							history.setHashSalt(originalHashTriplet.getC());
							passwordHistoryDB.savePasswordHistory(ctx, history, user.getId(), pwdSettings.getEnforcedPasswordHistory());
						}
						return null;
					}
				});
			}
		}

		/**
		 * Runs after login to enforce password expiry. A user whose password has not expired
		 * passes, and an expired user passes only over localhost. Otherwise, a request for the
		 * password page, its action page or help is reported invalid with no redirect, and any
		 * other request is redirected to the password page.
		 */
		@Override
		public PostLoginValidationResult validate(SSOManagerCallbackAPI manager, SSOHttpRequest request, SSOUser loggedInUser)
		        throws Exception {
			User user = (User) loggedInUser;
			if (isPasswordExpired(user)) {
				// redirect to password page only if this happens not on
				// this one, for which we know the localhost authentication
				// mechanism is enforced
				if (isOverLocalhost(request))
					return new PostLoginValidationResult(true, "password was expired but was sent over localhost", null);
				if (!((request.uri.endsWith(MY_PASSWORD_PAGE)) || (request.uri.endsWith(MY_PASSWORD_EDIT)) || (request.uri
				        .endsWith(HELP_PAGE)))) {
					// The afterDone target reuses an existing afterDone parameter, or else the
					// originally wanted URL, encoded as UTF-8. For example, a wanted /a?b=1
					// becomes ?afterDone=%2Fa%3Fb%3D1.
					String afterDoneUrl = "?afterDone="
					        + URLEncoder.encode(
					                (request.parameters.containsKey("afterDone") ? request.parameters.get("afterDone").get(0)
					                        : request.urlwanted), "UTF-8");
					return new PostLoginValidationResult(false, "password expired", SSOHttpResponse.redir(request.contextPath
					        + MY_PASSWORD_PAGE + afterDoneUrl));
				} else {
					return new PostLoginValidationResult(false, "password expired", null);
				}
			} else
				return new PostLoginValidationResult(true, "password no longer expired", null);
		}

		/**
		 * Checks the user password.
		 * 
		 * @param user
		 *            User to be checked
		 * @return True if the password is expired. False otherwise.
		 * @throws Exception
		 *             If {@link UserTMBean} cannot be reached
		 */
		private boolean isPasswordExpired(final User user) throws Exception {
			// The bean is looked up on every call. Only the expiry decision itself is delegated to
			// UserTMBean, inside the context.
			final UserTMBean userTM = LocalBeanFinder.find(UserTMBean.class);
			if (userTM == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not find UserTMBean");
			}
			return getCp().execInContext(new ContextPoviderBean.InContextExec<Boolean>() {
				@Override
				public Boolean exec(AppContext ctx) throws Exception {
					return userTM.isPasswordExpired(ctx, user);
				}
			});
		}

		/**
		 * Confirms the password of a signed-in user, found again by name. It follows the same
		 * block, verify and reset steps as evaluate, but without the localhost exemption. Every
		 * failure, including exceptions, is reported as false instead of a failure response.
		 */
		@Override
		public boolean recheck(final SSOManagerCallbackAPI manager, final SSOUser loggedInUser, final String password) {
			try {
				return getCp().execInContext(new ContextPoviderBean.InContextExec<Boolean>() {
					@Override
					public Boolean exec(AppContext ctx) throws Exception {
						PasswordSettings pwdSettings = new PasswordSettings();
						if (passwordSettingsDB.load(ctx, pwdSettings) == false)
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
							        "failed to load password settings");

						User user = new User();
						try {
							if (!userDB.findUserByUserName(ctx, loggedInUser.getName(), user)) {
								throw new LoginFailedException("Logon Failed - cannot find the user in the database");
							}
							
							if(pwdSettings.isMaxConsecutiveFailedLoginsEnabled()) {
								int nConsecutiveFailedLogins = getConsecutiveFailedLoginCount(user);
								if(nConsecutiveFailedLogins >= pwdSettings.getMaxConsecutiveFailedLogins()) {
									log.log(Level.SEVERE, "Max consecutive failed logins reached (" + nConsecutiveFailedLogins + ") "
									        + "for user " + user.getName() + ", blocked from authenticating.");
									return false;
								}
							}
							
							// throws login failed exception if password was not correct
							PasswordAuth.checkUserCredentialsAndMigrate(ctx, user, password, pwdSettings);
							
							if(pwdSettings.isMaxConsecutiveFailedLoginsEnabled() && !isAutoBlockedUser(user)) {
								resetConsecutiveFailedLoginCount(user);
							}
							
						} catch (LoginFailedException e) {
							// Here the blocking setting is checked before the id, the reverse of
							// evaluate. In both, the counter rises only for a found user while
							// blocking is on.
							if(pwdSettings.isMaxConsecutiveFailedLoginsEnabled()) {
								if(StringUtils.checkForValue(user.getId())) {
									increaseConsecutiveFailedLoginCount(user, pwdSettings);
								}
							}
							log.log(Level.WARNING, "password for user didn't match " + loggedInUser.getName());
							return false;
						} catch (Exception e) {
							log.log(Level.SEVERE, "failed recheck", e);
							return false;
						}
						return true;
					}
				});
			} catch (Exception e) {
				log.log(Level.SEVERE, "failed recheck", e);
			}
			return false;
		}
		
		/**
		 * Tells whether a password recheck should be attempted at all, without touching the
		 * counter. An expired password is refused first, then a reached limit, and any exception
		 * maps to the unknown-failure tag.
		 */
		public Pair<Boolean, ErrorTag> canCheckPassword(User user, PasswordSettings pwdSettings) {
			try {
				if(isPasswordExpired(user)) {
					return new Pair<>(false, PasswordRecheckErrorTags.PASSWORD_RECHECK_BASIC_PASSWORD_EXPIRED);
				}
				if(pwdSettings.isMaxConsecutiveFailedLoginsEnabled()) {
					int nConsecutiveFailedLogins = getConsecutiveFailedLoginCount(user);
					if(nConsecutiveFailedLogins >= pwdSettings.getMaxConsecutiveFailedLogins()) {
						return new Pair<>(false, PasswordRecheckErrorTags.PASSWORD_RECHECK_BASIC_PASSWORD_BLOCKED);
					}
				}
				return new Pair<>(true, null);
			}
			catch (Exception e) {
				return new Pair<>(false, PasswordRecheckErrorTags.PASSWORD_RECHECK_FAILED_UNKNOWN);
			}
		}

		/**
		 * Compares the candidate password against stored history entries, in the order
		 * loadByUserId returns them. Each entry's salt is placed on the user's key for its
		 * comparison. Any exception is logged and treated as no match.
		 */
		private boolean checkEnforcedHistory(final User user, final String password, final PasswordSettings pwdSettings) {
			try {
				return getCp().execInContext(new ContextPoviderBean.InContextExec<Boolean>() {
					@Override
					public Boolean exec(AppContext ctx) throws Exception {
						// if complexPassword not required, do not check
						// the history and just finish
						if (pwdSettings.isComplexPasswordRequired() && pwdSettings.getEnforcedPasswordHistory() != 1) {
							// load the history
							String originalSalt = user.getUserKey();
							PasswordHistoryDB passwordHistoryDB = new PasswordHistoryDB();
							List<PasswordHistory> historyList = passwordHistoryDB.loadByUserId(ctx, user.getObjectID());
							// The current password is checked separately by recheck, so one fewer
							// than the enforced count is read from history. Example: with 5
							// enforced and 7 stored entries, entries 0 to 3 are tried.
							int length = Math.min(historyList.size(), pwdSettings.getEnforcedPasswordHistory() - 1);
							for (int i = 0; i < length; i++) {
								PasswordHistory history = historyList.get(i);
								int hashVersion = history.getHashVersion();
								String hash = history.getHashValue();
								String salt = history.getHashSalt();
								user.setUserKey(salt);
								if (PasswordHashingUtility.getHashVersion(hashVersion).comparePassword(user, password, hash)) {
									return true;
								}
							}
							// Puts back the key the user had before the loop.
							user.setUserKey(originalSalt);
						}
						return false;
					}
				});
			} catch (Exception e) {
				log.log(Level.SEVERE, "failed recheck", e);
			}
			return false;
		}

		/**
		 * Reloads the user by id and zeroes both the counter and the blocked date. If the user
		 * cannot be loaded, nothing happens.
		 */
		public void resetConsecutiveFailedLoginCount(final SSOUser user) throws Exception {
			if(user == null) return;
			
			getCp().execInContext(new ContextPoviderBean.InContextExec<Object>() {
				@Override
				public Object exec(AppContext ctx) throws Exception {
					User wcrUser = new User();
					
					if(userDB.load(ctx, user.getId(), wcrUser)) {
						wcrUser.setNumConsecutiveFailedLogins(0);
						wcrUser.setConsecutiveFailedLoginsUserBlockedDate(null);
						userDB.update(ctx, wcrUser);
					}
					
					return null;
				}
			});
		}
		
		/**
		 * Reloads the user and records one more failure, treating a negative stored count as 0
		 * first. The date is refreshed only while the count is below the maximum, so it ends as
		 * the time of the failure that reached the limit. Example: with a maximum of 3 and a count
		 * of 2, the date is set and the count becomes 3; a further failure leaves the date and
		 * makes it 4.
		 */
		public void increaseConsecutiveFailedLoginCount(final SSOUser user, final PasswordSettings pwdSettings) throws Exception {
			if(user == null) return;
			
			getCp().execInContext(new ContextPoviderBean.InContextExec<Object>() {
				@Override
				public Object exec(AppContext ctx) throws Exception {
					User wcrUser = new User();
					
					if(userDB.load(ctx, user.getId(), wcrUser)) {
						
						if(wcrUser.getNumConsecutiveFailedLogins() < 0) {
							wcrUser.setNumConsecutiveFailedLogins(0);
						}
						
						if(wcrUser.getNumConsecutiveFailedLogins() < pwdSettings.getMaxConsecutiveFailedLogins()) {
							Timestamp ts = new Timestamp(System.currentTimeMillis());
							wcrUser.setConsecutiveFailedLoginsUserBlockedDate(ts);
						}
						
						wcrUser.setNumConsecutiveFailedLogins(wcrUser.getNumConsecutiveFailedLogins() + 1);
						userDB.update(ctx, wcrUser);
					}
					
					return null;
				}
			});
		}
		

		/**
		 * Reads the count from the passed object, not the database. A negative value is repaired
		 * to 0 and saved on the way, and a null user counts as 0.
		 */
		public int getConsecutiveFailedLoginCount(final SSOUser user) throws Exception {
			if(user == null) return 0;
			
			return getCp().execInContext(new ContextPoviderBean.InContextExec<Integer>() {
				@Override
				public Integer exec(AppContext ctx) throws Exception {
					User wcUser = (User) user;
					
					if(wcUser.getNumConsecutiveFailedLogins() < 0) {
						wcUser.setNumConsecutiveFailedLogins(0);
						UserDB userDB = new UserDB();
						userDB.update(ctx, wcUser);
					}
					
					return wcUser.getNumConsecutiveFailedLogins();
				}
			});
		}
		
		/**
		 * Reads from the passed object without a database call. Returns null when there is no user
		 * or no stored date.
		 */
		public Timestamp getConsecutiveFailedLoginBlockedTimestamp(final SSOUser user) throws Exception {
			if(user == null) return null;
			
			User wcUser = (User) user;
			return wcUser.getConsecutiveFailedLoginsUserBlockedDate();
		}
		
		/**
		 * Requests over localhost are never refused for reaching the limit, but their failed
		 * passwords are still counted in evaluate.
		 */
		private boolean canBeBlockedByConsecutiveFailedLogins(SSOHttpRequest request) {
    		return !isOverLocalhost(request);
    	}
    	
    	/**
    	 * A request with no local address is never treated as localhost.
    	 */
    	private boolean isOverLocalhost(SSOHttpRequest request) {
    		return request.localAddress != null && CadXServerSecurityManager.isLocalHost(request.localAddress);
    	}

    	/**
    	 * Matches three fixed object ids, ignoring case. For these users a successful login leaves
    	 * the counter untouched.
    	 */
    	private boolean isAutoBlockedUser(SSOUser user) {
    		if(user == null) return false;
    		
    		User wcUser = (User) user;
    		return wcUser.getObjectID().equalsIgnoreCase("00001_0000000002")
    				|| wcUser.getObjectID().equalsIgnoreCase("00001_0000000003")
    				|| wcUser.getObjectID().equalsIgnoreCase("00001_0000000004");
    	}
		
		/**
		 * Shared by all calls on this instance; each call supplies its own AppContext.
		 */
		private final UserDB userDB = new UserDB();
		private final PasswordSettingsDB passwordSettingsDB = new PasswordSettingsDB();
		private final Properties configParsed;
		private final VelocityContext configContext;
	}

	@Override
	public String name() {
		return NAME;
	}

	/**
	 * Reads the bundled form template from the classpath next to this class, registers it under a
	 * fixed key in the Velocity string repository, and compiles it. A read failure aborts
	 * construction with a RuntimeException.
	 */
	public PasswordAuth() {
		String template = "";
		InputStream in = PasswordAuth.class.getResourceAsStream("pass_user_config.xml");
		try {
			try {
				template = IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			log.log(Level.SEVERE, "should not occur", e);
			throw new RuntimeException(e);
		}

		final String key = "userConfigTemplate";
		velocity.repository().putStringResource(key, template);
		this.userConfigTemplate = velocity.engine().getTemplate(key);
	}

	/**
	 * Each call builds a new instance; the manager argument is not used.
	 */
	@Override
	public SSOInstance instance(SSOManagerCallbackAPI manager, SSOInstanceConfig config) {
		return new PasswordInstance(config);
	}

	public SSOInstance instance(SSOInstanceConfig config) {
		return new PasswordInstance(config);
	}

	/**
	 * There is no instance configuration form, so null is returned.
	 */
	@Override
	public String getInstanceConfigXHTML(SSOManagerCallbackAPI manager, SSOInstanceConfig config) throws Exception {
		return null;
	}

	@Override
	public String processInstanceConfig(SSOManagerCallbackAPI manager, SSOInstanceConfig config, SSOHttpRequest submitdata)
	        throws Exception {
		// config is empty, so should the result be
		return null;
	}
}
