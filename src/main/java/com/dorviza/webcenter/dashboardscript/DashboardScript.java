/*
 * Holds one dashboard script as a BaseObject. Its setters change a field and set the modified flag
 * only when the value differs, clear resets every field to its default, and getInXml writes the
 * fields out as a DashboardScript XML element. DashboardScriptMgrDB fills instances from table
 * rows through these setters.
 */
package com.dorviza.webcenter.dashboardscript;

import com.dorviza.webcenter.enums.DashboardContext;
import com.dorviza.webcenter.enums.DashboardScriptType;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.Xml;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.text.StringEscapeUtils;

/**
 * A named script that dashboards run (table Dashboard_Scripts): its description, the dashboard
 * context it is written for, its type and the script text.
 */
public class DashboardScript extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _name = "";
	protected String _description = "";
	/**
	 * NONE and UNKNOWN are the same defaults that clear restores, so a new and a cleared script
	 * start from the same values.
	 */
	protected DashboardContext _context = DashboardContext.NONE;
	protected DashboardScriptType _type = DashboardScriptType.UNKNOWN;
	protected String _script = "";

	public DashboardScript()
	{
	}

	@Override
	public void clear()
	{
		super.clear();
		_name = "";
		_description = "";
		_context = DashboardContext.NONE;
		_type = DashboardScriptType.UNKNOWN;
		_script = "";
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		// An equal value returns early, so setting the value already held leaves the modified flag
		// as it was; Objects.equals also counts two nulls as equal.
		if (Objects.equals(name, _name))
			return;
		_name = name;
		_Modified = true;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		if (Objects.equals(description, _description))
			return;
		_description = description;
		_Modified = true;
	}

	public DashboardContext getContext()
	{
		return _context;
	}

	public void setContext(DashboardContext context)
	{
		// Enum constants are compared by identity, which is enough for equality here.
		if (context == _context)
			return;
		_context = context;
		_Modified = true;
	}

	public DashboardScriptType getType()
	{
		return _type;
	}

	public void setType(DashboardScriptType type)
	{
		if (type == _type)
			return;
		_type = type;
		_Modified = true;
	}

	public String getScript()
	{
		return _script;
	}

	public void setScript(String script)
	{
		if (Objects.equals(script, _script))
			return;
		_script = script;
		_Modified = true;
	}

	/**
	 * The script as a DashboardScript element with its ID attribute and escaped fields.
	 */
	public String getInXml()
	{
		// Name, description and script text are escaped for XML 1.0, while context and type are
		// written as getContextName and getTypeName without escaping. A null context or type gives
		// a null field value.
		return Xml.getBeginTagWithIdAttribute("DashboardScript", getObjectID())
				+ Xml.getFieldXml("Name", StringEscapeUtils.escapeXml10(_name))
				+ Xml.getFieldXml("Description", StringEscapeUtils.escapeXml10(_description))
				+ Xml.getFieldXml("Context", null == _context ? null : _context.getContextName())
				+ Xml.getFieldXml("Type", null == _type ? null : _type.getTypeName())
				+ Xml.getFieldXml("Script", StringEscapeUtils.escapeXml10(_script))
				+ Xml.getEndTag("DashboardScript");
	}
}
