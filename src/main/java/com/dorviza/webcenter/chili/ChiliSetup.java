package com.dorviza.webcenter.chili;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.util.logging.Logger;

/**
 * This class defines the system setup related properties for CHILI.
 * 
 */

public class ChiliSetup extends BaseObject implements Serializable {
	/**
	 * Kept fixed so serialized setups stay readable across compatible class changes.
	 */
	private static final long serialVersionUID = 8875638496139211007L;
	private static final Logger _logger = LogMgr.getLogger(ChiliSetup.class);

	public static final String DEFAULT_ID = "00001_0000000001";
	public static final String SERVICE_NAME = "main.asmx";
	public static final String CHILI_SYNC_TRIM_TEXT = "CHILI_SYNC_TRIM_TEXT";
	public static final String CHILI_SAVE_LOAD_NEWVERSION = "CHILI_SAVE_LOAD_NEWVERSION";
	public static final String CHILI_LEGACY_PREVIEW = "CHILI_LEGACY_PREVIEW";
	public static final String CHILI_SIDE_BY_SIDE = "CHILI_SIDE_BY_SIDE";

	// class specific variables
	protected String _EnvironmentName = "";
	protected String _UserLogin = "";
	protected String _UserPasswd = "";
	protected String _Name = "";
	protected String _Url = "";
	protected String _Share = "";
	protected boolean _UseHtml5 = false;
	protected boolean _UseSideBySideView = false;
	protected boolean _SyncTrimText = false;
	protected boolean _LegacyPreview = false; 
	/**
	 * Defaults to true, unlike the other flags; clear() restores the same value.
	 */
	protected boolean _SaveLoadNewVersion = true;
	protected boolean _UseRestApi = false;
	protected boolean _CloudChiliServer = false;
	/**
	 * Not touched by clear, copy or clone.
	 */
	private String hostName = null;

	/**
	 * Resets all setup properties to their defaults
	 * 
	 */
	@Override
	public void clear() {
		super.clear();
		_EnvironmentName = "";
		_UserLogin = "";
		_UserPasswd = "";
		_Name = "";
		_Url = "";
		_Share = "";
		_UseHtml5 = false;
		_UseSideBySideView = false;
		_SyncTrimText = false;
		_LegacyPreview = false;
		_SaveLoadNewVersion = true;
		_UseRestApi = false;
		_CloudChiliServer = false;
	}

	/* Copies setups from another ChiliSetup */
	public void copy(ChiliSetup item) {
		// Assigns the fields directly instead of calling the setters, so these lines never set
		// _Modified on this setup.
		super.copy(item);
		_EnvironmentName = item.getEnvironmentName();
		_UserLogin = item.getUserLogin();
		_UserPasswd = item.getUserPassword();
		_Name = item.getName();
		_Url = item.getUrl();
		_Share = item.getShare();
		_UseHtml5 = item.getUseHtml5();
		_UseSideBySideView = item.getUseSideBySideView();
		_SyncTrimText = item.getSyncTrimText();
		_LegacyPreview = item.getLegacyPreview();
		_SaveLoadNewVersion = item.getSaveLoadNewVersion();
		_UseRestApi = item.getUseRestApi();
		_CloudChiliServer = item.getCloudChiliServer();
	}

	/**
	 * Builds a new setup from src only; the instance this is called on is neither read nor
	 * changed. Because the setters run on a fresh object, it is marked modified whenever a copied
	 * value differs from the defaults.
	 */
	public ChiliSetup clone(ChiliSetup src) {
		ChiliSetup dest = new ChiliSetup();
		dest.setObjectID(src.getObjectID());
		dest.setLoaded(src.isLoaded());
		dest.setDeleted(src.isDeleted());
		dest.setModTimeStamp(src.getModTimeStamp());
		dest.setEnvironmentName(src.getEnvironmentName());
		dest.setUserLogin(src.getUserLogin());
		dest.setUserPassword(src.getUserPassword());
		dest.setName(src.getName());
		dest.setUrl(src.getUrl());
		dest.setShare(src.getShare());
		dest.setUseHtml5(src.getUseHtml5());
		dest.setUseSideBySideView(src.getUseSideBySideView());
		dest.setSyncTrimText(src.getSyncTrimText());
		dest.setLegacyPreview(src.getLegacyPreview());
		dest.setSaveLoadNewVersion(src.getSaveLoadNewVersion());
		dest.setUseRestApi(src.getUseRestApi());
		dest.setCloudChiliServer(src.getCloudChiliServer());
		return dest;
	}

	/* EnvironmentName */
	/**
	 * return the name of the environment to use
	 * 
	 * @return name of the environment
	 */
	public String getEnvironmentName() {
		return _EnvironmentName;
	}

	/**
	 * set the name of the environment to use
	 * 
	 * @param envName
	 *            name of the environment
	 */
	public void setEnvironmentName(String envName) {
		// A null argument is ignored and keeps the current value. _Modified is set only when the
		// value actually changes; the other string setters follow the same rule.
		if (null == envName)
			return;
		if (0 != envName.compareTo(_EnvironmentName)) {
			_EnvironmentName = envName;
			_Modified = true;
		}
	}

	/* UserLogin */
	/**
	 * get the login to use for this environment
	 * 
	 * @return login name
	 */
	public String getUserLogin() {
		return _UserLogin;
	}

	/**
	 * set the login name to use
	 * 
	 * @param user
	 *            login user name
	 */
	public void setUserLogin(String user) {
		if (null == user)
			return;
		if (0 != user.compareTo(_UserLogin)) {
			_UserLogin = user;
			_Modified = true;
		}
	}

	/* UserPasswd */
	/**
	 * get the password to use for this environment
	 * 
	 * @return password
	 */
	public String getUserPassword() {
		return _UserPasswd;
	}

	/**
	 * set the password to use
	 * 
	 * @param pwd
	 *            password
	 */
	public void setUserPassword(String pwd) {
		if (null == pwd)
			return;
		if (0 != pwd.compareTo(_UserPasswd)) {
			_UserPasswd = pwd;
			_Modified = true;
		}
	}

	/* Name */
	/**
	 * get the name of this setup item
	 * 
	 * @return name
	 */
	public String getName() {
		return _Name;
	}

	/**
	 * set the name of this setup item
	 * 
	 * @param nm
	 *            name
	 */
	public void setName(String nm) {
		if (null == nm)
			return;
		if (0 != nm.compareTo(_Name)) {
			_Name = nm;
			_Modified = true;
		}
	}

	/* URL */
	/**
	 * get the API access URL to Chili from this environment, ending with
	 * main.asmx
	 * 
	 * @return URL
	 */
	public String getUrl() {
		return _Url;
	}

	/**
	 * set the API access URL to Chili for this environment; main.asmx is
	 * appended when missing
	 * 
	 * @param url
	 *            URL
	 */
	public void setUrl(String url) {
		if(StringUtils.checkForValue(url) && (!url.toLowerCase().endsWith("/main.asmx")))
		{
			url += url.endsWith("/")?"":"/";
			url += "main.asmx";
		}
		
		if (null == url)
			return;
		if (0 != url.compareTo(_Url)) {
			_Url = url;
			_Modified = true;
		}
	}

	/* Share */
	/**
	 * get the share name to use for this Chili environment
	 * 
	 * @return Share name
	 */
	public String getShare() {
		return _Share;
	}

	/**
	 * set the share name to use for this Chili environment
	 * 
	 * @param share
	 *            share name
	 */
	public void setShare(String share) {
		if (null == share)
			return;
		if (0 != share.compareTo(_Share)) {
			_Share = share;
			_Modified = true;
		}
	}

	/* UseHtml5 */
	/**
	 * get the useHtml5 flag for the Chili environment
	 * 
	 * @return UseHtml5
	 */
	public boolean getUseHtml5() {
		return _UseHtml5;
	}

	/**
	 * set the useHtml5 flag for the Chili environment
	 * 
	 * @param useHtml5
	 *            flag
	 */
	public void setUseHtml5(boolean useHtml5) {
		// Like the string setters, the flag setters mark the setup modified only on an actual
		// change.
		if (_UseHtml5 != useHtml5) {
			_UseHtml5 = useHtml5;
			_Modified = true;
		}
	}

	/* UseSideBySideView */
	/**
	 * get the useSideBySideView flag to indicate whether the CE is shown next
	 * to the preview
	 * 
	 * @return _UseSideBySideView
	 */
	public boolean getUseSideBySideView() {
		return _UseSideBySideView;
	}

	/**
	 * set the useSideBySideView flag for the Chili environment
	 * 
	 * @param useSideBySideView
	 *            flag
	 */
	public void setUseSideBySideView(boolean useSideBySideView) {
		if (_UseSideBySideView != useSideBySideView) {
			_UseSideBySideView = useSideBySideView;
			_Modified = true;
		}
	}
		
	public boolean getSyncTrimText() {
		return _SyncTrimText;
	}

	/**
	 * set the syncTrimText flag for the Chili environment
	 * @param syncTrimText flag
	 */
	public void setSyncTrimText(boolean syncTrimText) {
		if (_SyncTrimText != syncTrimText) {
			_SyncTrimText = syncTrimText;
			_Modified = true;
		}
	}
	
	public boolean getLegacyPreview() {
		return _LegacyPreview;
	}
	
	/**
	 * set whether the legacy preview is used for the Chili environment
	 * @param useLegacy 'use legacy preview'
	 */
	public void setLegacyPreview(boolean useLegacy) {
		if (_LegacyPreview != useLegacy) {
			_LegacyPreview = useLegacy;
			_Modified = true;
		}
	}
	
	public boolean getSaveLoadNewVersion() {
		return _SaveLoadNewVersion;
	}
	
	/**
	 * set whether a new version is loaded after save ("load new version after save")
	 * 
	 * @param newVersion flag
	 */
	public void setSaveLoadNewVersion(boolean newVersion) {
		if (_SaveLoadNewVersion != newVersion) {
			_SaveLoadNewVersion = newVersion;
			_Modified = true;
		}
	}

	public boolean getUseRestApi() {
		return _UseRestApi;
	}

	public void setUseRestApi(boolean useRestApi) {
		if (_UseRestApi != useRestApi) {
			_UseRestApi = useRestApi;
			_Modified = true;
		}
	}

	public boolean getCloudChiliServer() {
		return _CloudChiliServer;
	}

	public void setCloudChiliServer(boolean cloudChiliServer) {
		if (_CloudChiliServer != cloudChiliServer) {
			_CloudChiliServer = cloudChiliServer;
			_Modified = true;
		}
	}
}
