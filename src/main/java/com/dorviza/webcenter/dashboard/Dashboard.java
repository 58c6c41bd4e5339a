package com.dorviza.webcenter.dashboard;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.Xml;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

/**
 * A dashboard: its JSON configuration (blocks, parameters, display context), its name and context,
 * and whom it belongs to. A user's own dashboard has a user id, a company dashboard a company id;
 * a dashboard with neither is a global (named) dashboard or, without a name, the default one.
 */
public class Dashboard extends BaseObject {

	private static final long serialVersionUID = -3183312926213637405L;

	public enum Type {
		USER,
		COMPANY,
		GLOBAL,
		DEFAULT
	}

	protected String _Configuration = "";
	protected String _UserID = "";
	protected String _CompanyID = "";
	protected String _Name = null;
	protected String _Context = null;
	protected String _CategoryID = null;
	protected String _TaskTypeID = null;

	public Type getType() {
		if (StringUtils.checkForValue(_UserID)) {
			return Type.USER;
		} else if (StringUtils.checkForValue(_CompanyID)) {
			return Type.COMPANY;
		} else if (StringUtils.checkForValue(_Name)) {
			return Type.GLOBAL;
		}
		return Type.DEFAULT;
	}

	/**
	 * A configuration with no blocks, for a dashboard that is created before its content.
	 */
	public static JSONObject getEmptyDashboardConfiguration() {
		return new DashboardConfiguration().getJSONConfiguration();
	}

	public String getConfiguration() {
		return _Configuration;
	}

	public void setConfiguration(String configuration) {
		_Configuration = configuration;
		_Modified = true;
	}

	public String getUserID() {
		return _UserID;
	}

	public void setUserID(String userID) {
		_UserID = userID;
		_Modified = true;
	}

	public String getCompanyID() {
		return _CompanyID;
	}

	public void setCompanyID(String companyID) {
		_CompanyID = companyID;
		_Modified = true;
	}

	public String getName() {
		return _Name;
	}

	public void setName(String name) {
		_Name = name;
		_Modified = true;
	}

	public String getContext() {
		return _Context;
	}

	public void setContext(String context) {
		_Context = context;
		_Modified = true;
	}

	public String getCategoryID() {
		return _CategoryID;
	}

	public void setCategoryID(String categoryID) {
		_CategoryID = categoryID;
		_Modified = true;
	}

	public String getTaskTypeID() {
		return _TaskTypeID;
	}

	public void setTaskTypeID(String taskTypeID) {
		_TaskTypeID = taskTypeID;
		_Modified = true;
	}

	@Override
	public void copy(BaseObject base) {
		if (!(base instanceof Dashboard)) {
			throw new IllegalArgumentException("Argument cannot be null and must be an instance of Dashboard.");
		}
		super.copy(base);
		Dashboard dashboard = (Dashboard) base;
		_Configuration = dashboard.getConfiguration();
		_UserID = dashboard.getUserID();
		_CompanyID = dashboard.getCompanyID();
		_Name = dashboard.getName();
		_Context = dashboard.getContext();
		_CategoryID = dashboard.getCategoryID();
		_TaskTypeID = dashboard.getTaskTypeID();
	}

	/**
	 * The configuration, for comparing two dashboards; null when there is none.
	 */
	public String toComparableString() {
		return StringUtils.checkForValue(_Configuration) ? new JSONObject(_Configuration).toString() : null;
	}

	/**
	 * The configuration without its context entry, which is compared on its own.
	 */
	public String toComparableStringNoContext() {
		if (!StringUtils.checkForValue(_Configuration)) {
			return null;
		}
		JSONObject configuration = new JSONObject(_Configuration);
		configuration.remove(DashboardConstants.CONTEXT);
		return configuration.toString();
	}

	public String toXML() {
		StringBuilder xml = new StringBuilder();
		xml.append(Xml.getBeginTagWithIdAttribute("Dashboard", getObjectID()));
		xml.append(Xml.getFieldXml("Name", StringEscapeUtils.escapeXml10(_Name)));
		xml.append(Xml.getFieldXml("Context", StringEscapeUtils.escapeXml10(_Context)));
		xml.append(Xml.getFieldXml("UserID", _UserID));
		xml.append(Xml.getFieldXml("CompanyID", _CompanyID));
		xml.append(Xml.getFieldXml("Configuration", StringEscapeUtils.escapeXml10(_Configuration)));
		xml.append(Xml.getEndTag("Dashboard"));
		return xml.toString();
	}
}
