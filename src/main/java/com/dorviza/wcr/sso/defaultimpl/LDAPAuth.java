/*
 * SSO provider that checks user passwords against LDAP. The provider loads two Velocity templates
 * from the classpath once, at construction, into a shared engine. instance() builds an LDAPIntance
 * per stored configuration, which handles login, password recheck, user detail lookup and the user
 * config form. Configuration travels as UTF-8 properties bytes: processInstanceConfig parses the
 * multipart form, settles the password and stores the bytes through the manager.
 * getInstanceConfigXHTML reads those bytes back, tests the connection and strips the password
 * before rendering the admin form.
 */
package com.dorviza.wcr.sso.defaultimpl;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.wcr.ssoapi.SSOProvider;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.http.SSOHttpUtil;
import com.dorviza.wcr.ssoapi.http.SSOMultipartForms;
import com.dorviza.wcr.ssoapi.instance.AbstractSSOInstance;
import com.dorviza.wcr.ssoapi.instance.SSOInstance;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceConfig;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithPasswordRecheck;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithUserConf;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithUserInfo;
import com.dorviza.wcr.ssoapi.plugapi.SSOAuthenticatonFailure;
import com.dorviza.wcr.ssoapi.plugapi.SSOConfigUtil;
import com.dorviza.wcr.ssoapi.plugapi.SSOManagerCallbackAPI;
import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;
import com.dorviza.wcr.ssoapi.plugapi.SSOUser;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserConfig;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserInfo;
import com.dorviza.wcr.ssoapi.util.MultipartProcessor;
import com.dorviza.webcenter.exceptions.LDAPConnectionException;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;

import org.apache.commons.configuration.ConfigurationConverter;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

public class LDAPAuth implements SSOProvider {
	private static final Logger log = LogMgr.getLogger(LDAPAuth.class);

	/**
	 * Keys in the stored configuration properties. ENFORCE and AUTOUPDATE count as on only when
	 * their value is exactly "1".
	 */
	public static final String ENFORCE = "enforce";
	public static final String AUTOUPDATE = "autoupdate";
	public static final String USERNAME = "username";
	public static final String USERID = "userid";
	public static final String ISADMIN = "isadmin";
	/**
	 * Velocity variable names read by the instance config template.
	 */
	public static final String LDAP_PROPERTIES_SETTINGS = "ldapsettings";
	public static final String LDAP_PASSWORD_SET = "ldap_password_set";
	public static final String LDAP_TEST_CONNECTION = "ldap_test_connection";
	public static final String LDAP_TEST_CONNECTION_ERROR = "ldap_test_connection_error";
	/**
	 * Placeholder tag returned as the message of every failed login from evaluate.
	 */
	public static final String LOGON_FAILED = "${LOGON_FAILED_LDAP}";

	/**
	 * Compiled in the constructor from string resources put into the velocity repository.
	 */
	private final Template userConfigTemplate;
	private final Template instanceConfigTemplate;
	/**
	 * Owns both the string repository and the engine. Templates must be put into the repository
	 * before getTemplate can find them.
	 */
	private final SSOConfigUtil.V velocity = SSOConfigUtil.newVelocity();

	class LDAPIntance extends AbstractSSOInstance implements SSOInstance,
			SSOInstanceWithUserInfo, SSOInstanceWithUserConf,
			SSOInstanceWithPasswordRecheck {
		private final LDAPUserAuthentication ldap;
		private final boolean enforce;
		private final boolean autoUpdate;
		/**
		 * Holds every config property plus "id". It is the parent context for each user config
		 * form, so per-call puts do not change it.
		 */
		private final VelocityContext configContext;

		private LDAPIntance(@Nonnull SSOInstanceConfig config)
				throws LDAPConnectionException, ConfigurationException,
				UnsupportedEncodingException {
			super(LDAPAuth.this);
			PropertiesConfiguration props = new PropertiesConfiguration();
			// With delimiter parsing off, a value containing commas, such as a DN like
			// "cn=x,dc=y", stays one string instead of being split into a list.
			props.setDelimiterParsingDisabled(true);
			byte[] bytes = config.getConfig();
			if (bytes != null) {
				props.load(new InputStreamReader(new ByteArrayInputStream(
						bytes), "UTF-8"));
				// A missing key gives null and therefore false. Values such as "true" also leave
				// the flag off.
				this.autoUpdate = "1".equals(props.getString(AUTOUPDATE));
				this.enforce = "1".equals(props.getString(ENFORCE));
				this.ldap = new LDAPUserAuthentication(props);
				this.configContext = new VelocityContext(
						ConfigurationConverter.getMap(props));
				configContext.put("id", config.getId());
			} else {
				// No saved configuration means no instance can be built.
				throw new IllegalStateException(
						"Cannot instantiate LDAP instance without configuration");
			}

		}

		@Override
		public SSOResponse evaluate(SSOManagerCallbackAPI manager,
				SSOHttpRequest request) {
			// Login succeeds only if the LDAP bind succeeds and a local user with the same name
			// exists. Otherwise the result is a failure carrying LOGON_FAILED and the username.
			if (this.ldap.ldapConnection(request.username, request.password)) {
				SSOUser user = manager.fetchUserByUserName(request.username);
				if (user != null) {
					return manager.authenticationSucces(user.getId());
				}
			}
			return new SSOAuthenticatonFailure(LOGON_FAILED, request.username);
		}

		@Override
		public SSOUserInfo getUserInfo(SSOManagerCallbackAPI manager,
				SSOHttpRequest request) throws Exception {
			// Reads the "username" request parameter; a blank value is rejected as an invalid
			// parameter.
			String username = SSOHttpUtil.getParameter(request, USERNAME);
			if (!StringUtils.checkForValue(username)) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.INVALIDPARAMETER_TAG,
						"username required");
			}
			return this.getUserInfo(manager, username);
		}

		@Override
		public SSOUserInfo getUserInfo(SSOManagerCallbackAPI manager,
				SSOUser user) throws Exception {
			return this.getUserInfo(manager, user.getName());
		}

		/**
		 * Shared lookup behind both public getUserInfo methods. Naming and unknown-host errors
		 * become login error tags, and an empty result becomes "no such user" with the name filled
		 * in.
		 */
		private SSOUserInfo getUserInfo(SSOManagerCallbackAPI manager,
				String username) throws Exception {
			ArrayList<Attribute> result;
			try {
				result = this.ldap.searchUserDetailsAD(username);
			} catch (NamingException e) {
				throw new WebCenterRemoteException(
						LoginErrorTags.SSO_LDAP_TEST_NAMING_ERROR,
						e.getMessage());
			} catch (UnknownHostException e) {
				throw new WebCenterRemoteException(
						LoginErrorTags.SSO_LDAP_CONNECTION_ERROR,
						e.getMessage());
			}
			if (result.size() == 0) {
				throw new WebCenterRemoteException(
						LoginErrorTags.SSO_LDAP_NO_SUCH_USER
								.parameterize(username));
			}
			String email = null;
			String firstName = null;
			String lastName = null;
			String extUsername = null;
			String mobile = null;
			String phone = null;
			String title = null;
			// Only non-empty String values count, and att.get() yields only the attribute's first
			// value. Keys match the attribute names held on ldap case-insensitively, and any field
			// with no matching attribute stays null.
			for (Attribute att : result) {
				String key = att.getID();
				Object valueObject = att.get();
				if (valueObject instanceof String) {
					String value = (String) valueObject;
					if (value.length() == 0) {
						continue;
					}
					if (key.equalsIgnoreCase(this.ldap.MAIL_ID)) {
						email = value;
					}
					if (key.equalsIgnoreCase(this.ldap.FIRST_NAME)) {
						firstName = value;
					}
					if (key.equalsIgnoreCase(this.ldap.LAST_NAME)) {
						lastName = value;
					}
					if (key.equalsIgnoreCase(this.ldap.USER_INITIALS)) {
						extUsername = value;
					}
					if (key.equalsIgnoreCase(this.ldap.MOBILE_NUMBER)) {
						mobile = value;
					}
					if (key.equalsIgnoreCase(this.ldap.PHONE_NUMBER)) {
						phone = value;
					}
					if (key.equalsIgnoreCase(this.ldap.TITLE)) {
						title = value;
					}
				}
			}
			// Note the argument order: phone is passed before mobile.
			return new SSOUserInfo(email, firstName, lastName, extUsername,
					phone, mobile, title);
		}

		@Override
		public boolean autoUpdate() {
			return this.autoUpdate;
		}

		@Override
		public boolean enforce() {
			return this.enforce;
		}

		@Override
		public String getUserConfigXHTML(SSOManagerCallbackAPI manager,
				ConfRole role, SSOUser user, SSOUserConfig config)
				throws Exception {
			// A child context over configContext, so the user and admin entries below stay local
			// to this call.
			VelocityContext vc = new VelocityContext(this.configContext);
			if (user != null) {
				vc.put(USERID, user.getId());
				vc.put(USERNAME, user.getName());
			}
			// ISADMIN is put only for ADMIN or USER_CREATOR. For other roles it is absent from the
			// context rather than false.
			if (role == ConfRole.ADMIN || role == ConfRole.USER_CREATOR) {
				vc.put(ISADMIN, true);
			}
			return velocity.templateMerge(userConfigTemplate, vc);
		}

		@Override
		public void processUserConfig(SSOManagerCallbackAPI manager,
				ConfRole role, SSOUser user, SSOUserConfig config,
				Map<String, List<String>> submitdata) throws Exception {
			// Nothing to do here
		}

		@Override
		public boolean recheck(SSOManagerCallbackAPI manager,
				SSOUser loggedInUser, String password) {
			// Returns true only when a bind with the logged-in user's name and the given password
			// succeeds.
			return this.ldap.ldapConnection(loggedInUser.getName(), password);
		}
	};

	/**
	 * Both template files are read as UTF-8 from next to this class, and each stream is closed in
	 * the inner finally. An IOException becomes a RuntimeException, so the provider cannot be
	 * constructed.
	 */
	public LDAPAuth() {
		InputStream userConfigInStream = LDAPAuth.class
				.getResourceAsStream("ldap_user_config.xml");
		String userConfigTemplateString;
		try {
			try {
				userConfigTemplateString = IOUtils.toString(userConfigInStream,
						"UTF-8");
			} finally {
				userConfigInStream.close();
			}
		} catch (IOException e) {
			log.log(Level.SEVERE, "should not occur", e);
			throw new RuntimeException(e);
		}

		InputStream instanceConfigInStream = LDAPAuth.class
				.getResourceAsStream("ldap_instance_config.xml");
		String instanceConfigTemplateString;
		try {
			try {
				instanceConfigTemplateString = IOUtils.toString(
						instanceConfigInStream, "UTF-8");
			} finally {
				instanceConfigInStream.close();
			}
		} catch (IOException e) {
			log.log(Level.SEVERE, "should not occur", e);
			throw new RuntimeException(e);
		}

		// Repository names: getTemplate below looks the templates up by exactly these keys.
		String userConfigKey = "userConfigTemplate";
		String instanceConfigKey = "instanceConfigTemplate";
		velocity.repository().putStringResource(userConfigKey,
				userConfigTemplateString);
		velocity.repository().putStringResource(instanceConfigKey,
				instanceConfigTemplateString);

		this.userConfigTemplate = velocity.engine().getTemplate(userConfigKey);
		this.instanceConfigTemplate = velocity.engine().getTemplate(
				instanceConfigKey);

	}

	@Override
	public String name() {
		return "LDAP password authentication";
	}

	@Override
	public SSOInstance instance(SSOManagerCallbackAPI manager,
			SSOInstanceConfig config) throws Exception {
		return new LDAPIntance(config);
	}

	@Override
	public String getInstanceConfigXHTML(SSOManagerCallbackAPI manager,
			SSOInstanceConfig config) throws Exception {
		// A fresh context, unrelated to any instance's configContext.
		VelocityContext vc = new VelocityContext();
		String value = "";
		boolean passwordSet = false;
		boolean connectionToLDAP = false;
		String connectionErrorLangKey = "";
		byte[] confBytes = config.getConfig();
		if (confBytes != null) {
			PropertiesConfiguration props = new PropertiesConfiguration();
			props.setDelimiterParsingDisabled(true);
			props.load(new InputStreamReader(new ByteArrayInputStream(
					confBytes), "UTF-8"));

			try {
				// The test runs on the saved settings while they still include the password. The
				// password is removed from props only afterwards, for display.
				connectionToLDAP = this.testLDAPConnection(props);
				if (!connectionToLDAP) {
					connectionErrorLangKey = "SSO_LDAP_TEST_FAIL";
				}
			} catch (WebCenterRemoteException e) {
				// Connection problems are shown on the form as a language tag instead of being
				// thrown.
				connectionErrorLangKey = e.getTag().getLanguageTag();
			}

			if (props.getString(LDAPConst.PASSWORD) != null) {
				// hide the stored password from the config form
				props.clearProperty(LDAPConst.PASSWORD);
				passwordSet = true;
			}
			Writer out = new StringWriter();
			props.save(out);
			out.close();
			value = out.toString();
			// The properties text is XML-escaped because it is embedded in the XHTML template.
			value = StringEscapeUtils.escapeXml(value);
		} else {
			// No stored config: empty settings, no connection test, and this error key.
			connectionErrorLangKey = "SSO_LDAP_TEST_NO_CONFIG";
		}
		vc.put(LDAP_PROPERTIES_SETTINGS, value);
		vc.put(LDAP_PASSWORD_SET, passwordSet);
		vc.put(LDAP_TEST_CONNECTION, connectionToLDAP);
		vc.put(LDAP_TEST_CONNECTION_ERROR, connectionErrorLangKey);
		return velocity.templateMerge(instanceConfigTemplate, vc);
	}

	/**
	 * Turns every failure into a WebCenterRemoteException so the single catch in
	 * getInstanceConfigXHTML can show it. An invalid-parameter error from LDAPUserAuthentication
	 * means settings are missing. Naming, unknown-host and any other Throwable get their own tags.
	 */
	private boolean testLDAPConnection(PropertiesConfiguration properties) {
		try {
			LDAPUserAuthentication ldap = new LDAPUserAuthentication(properties);
			return ldap.testConnection();
		} catch (WebCenterRemoteException e) {
			if (GeneralErrorTags.INVALIDPARAMETER_TAG.equals(e.getTag())) {
				throw new WebCenterRemoteException(
						LoginErrorTags.SSO_LDAP_TEST_NO_SETTINGS);
			}
			throw e;
		} catch (NamingException e) {
			throw new WebCenterRemoteException(
					LoginErrorTags.SSO_LDAP_TEST_NAMING_ERROR);
		} catch (UnknownHostException e) {
			throw new WebCenterRemoteException(
					LoginErrorTags.SSO_LDAP_CONNECTION_ERROR, e.getMessage());
		} catch (Throwable e) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
		}
	}

	@Override
	public String processInstanceConfig(SSOManagerCallbackAPI manager,
			SSOInstanceConfig config, SSOHttpRequest submitdata)
			throws Exception {

		Map<String, MultipartProcessor.FormData> submitdataMap = SSOMultipartForms
				.parse(submitdata);
		// A null result means the request was not multipart.
		if (submitdataMap == null) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"wrong data formatting, need multipart");
		}
		MultipartProcessor.FormData configForm = submitdataMap.get("config");
		if (configForm == null) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"config needs to be specified");
		}
		String configValue = configForm.value;
		final boolean success;
		// Empty or missing config text stores null, which clears the configuration.
		if (configValue != null && !configValue.isEmpty()) {

			PropertiesConfiguration props = new PropertiesConfiguration();
			props.setDelimiterParsingDisabled(true);
			props.load(new StringReader(configValue));
			// Password precedence: first a password written in the submitted text, then the
			// wc_ldappassword field with its confirmation, otherwise the previously stored
			// password. Since the form is rendered without the password, an unchanged resubmission
			// takes the keep-old branch.
			if (props.getString(LDAPConst.PASSWORD) == null) {
				MultipartProcessor.FormData passwordForm = submitdataMap.get("wc_ldappassword");
				String passwordValue = passwordForm != null ? passwordForm.value : null;
				if (passwordValue != null && !passwordValue.isEmpty()) {
					String passwordConfValue = submitdataMap
							.get("wc_ldappassword_conf").value;
					// On a mismatch nothing is stored.
					if (!passwordConfValue.equals(passwordValue)) {
						throw new WebCenterRemoteException(
								LoginErrorTags.WRONGPWD);
					}
					props.addProperty(LDAPConst.PASSWORD, passwordValue);
				} else {
					// if previous value exist, to keep the old password
					byte[] confBytes = config.getConfig();
					if (confBytes != null) {
						// The old bytes were written as UTF-8 by this method, so they are read
						// back with a UTF-8 reader.
						Properties prevProps = new Properties();
						prevProps
								.load(new InputStreamReader(
										new ByteArrayInputStream(confBytes),
										"UTF-8"));
						if (prevProps.getProperty(LDAPConst.PASSWORD) != null) {
							props.addProperty(LDAPConst.PASSWORD,
									prevProps.getProperty(LDAPConst.PASSWORD));
						}
					}
				}
			}
			// Saved as UTF-8 bytes, matching the UTF-8 readers in the instance constructor and
			// getInstanceConfigXHTML.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Writer wout = new OutputStreamWriter(out, "UTF-8");
			props.save(wout);
			wout.close();
			success = manager.storeInstanceConfigData(out.toByteArray());
		} else {
			success = manager.storeInstanceConfigData(null);
		}
		// Returns null on success and "failed" when the manager does not store the data.
		return success ? null : "failed";
	}

}
