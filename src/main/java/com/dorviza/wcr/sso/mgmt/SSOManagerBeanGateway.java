/*
 * Stateless EJB that exposes `SSOManager` both remotely and as a local no-interface bean. Every
 * method forwards its arguments unchanged to the injected `SSOManagerBean` and returns that bean's
 * result. Because transaction management is bean-managed, the container does not wrap these calls
 * in transactions; any transaction handling is left to the delegate.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithUserConf;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserInfo;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.User;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * The mapped name is the lookup name clients use to reach this bean.
 */
@Stateless(mappedName = "webcenter/ejb/SSOManager")
@LocalBean
@Remote(SSOManager.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class SSOManagerBeanGateway implements SSOManager {

	/**
	 * The container injects this delegate, which does all the work; this class holds no state of
	 * its own.
	 */
	@EJB
	private SSOManagerBean singleton;

	@Override
	public List<Pair<SSOInstanceConfigRecord, Boolean>> listInstaces(String encryptedID) {
		return singleton.listInstaces(encryptedID);
	}

	@Override
	public void updateConfigurations(String encryptedID, List<SSOInstanceConfigRecord> configurations) {
		singleton.updateConfigurations(encryptedID, configurations);
	}

	@Override
	public SSOInstanceConfigRecord getInstanceConfig(String encryptedID, String id) {
		return singleton.getInstanceConfig(encryptedID, id);
	}

	@Override
	public List<Triplet<String, String, Boolean>> listEnabledSSOs() {
		return singleton.listEnabledSSOs();
	}

	@Override
	public Map<String, String> listSSOPlugins(String encryptedID, boolean forceFresh) {
		return singleton.listSSOPlugins(encryptedID,forceFresh);
	}


	@Override
	public Pair<SSOInstanceConfigRecord, String> getInstanceConfigXHTML(String encryptedID, String ssoiid) {
		return singleton.getInstanceConfigXHTML(encryptedID, ssoiid);
	}

	@Override
	public String processInstanceConfig(String encryptedID, String ssoiid, SSOHttpRequest submitdata) {
		return singleton.processInstanceConfig(encryptedID, ssoiid, submitdata);
	}

	@Override
	public UserConfigPackage getUserConfigXHTML(String encryptedID, SSOInstanceWithUserConf.ConfRole role,
			String userID, String localAddress) {
		// Forwards the role and local address as given, so any check on them happens in the
		// delegate.
		return singleton.getUserConfigXHTML(encryptedID, role, userID,localAddress);
	}

	@Override
	public List<Triplet<String, Boolean, ErrorTag>> processUserConfig(String encryptedID,
			SSOInstanceWithUserConf.ConfRole role, String userID, long timestamp, UUID uuid, SSOHttpRequest data) {
		// The timestamp and UUID go to the delegate untouched; this class does no validation.
		return singleton.processUserConfig(encryptedID, role, userID, timestamp, uuid, data);
	}

	@Override
	public SSOUserInfo getUserInfo(String encryptedID, long timestamp, UUID uuid, SSOHttpRequest req) {
		return singleton.getUserInfo(encryptedID, timestamp, uuid, req);
	}

	@Override
	public SSOSystemConfig getSystemSettings(String encryptedID) {
		return singleton.getSystemSettings(encryptedID);
	}

	@Override
	public void saveSystemSettings(String encryptedID, SSOSystemConfig config) {
		singleton.saveSystemSettings(encryptedID, config);
	}


	@Override
	public boolean userIsAllowedToUsePassAuth(String localAddress, User user, boolean throwException) {
		return singleton.userIsAllowedToUsePassAuth(localAddress, user, throwException);
	}

	@Override
	public boolean hasAuthenticatingURL(User user) {
		return singleton.hasAuthenticatingURL(user);
	}

	@Override
	public String getAuthenticatingUrl(User user, String url) {
		return singleton.getAuthenticatingUrl(user, url);
	}

	@Override
	public boolean hasEnabledTokenSSOs() {
		return singleton.hasEnabledTokenSSOs();
	}
}
