package com.dorviza.webcenter.src.root;

/**
 * A template configuration with the name of its template.
 */
public class TemplateConfigSetupExt extends TemplateConfigSetup
{
	private String _templateName = "";

	public String getTemplateName()
	{
		return _templateName;
	}

	public void setTemplateName(String templateName)
	{
		_templateName = templateName;
		_Modified = true;
	}
}
