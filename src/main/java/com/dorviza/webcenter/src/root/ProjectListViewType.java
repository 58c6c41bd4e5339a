package com.dorviza.webcenter.src.root;

/**
 * Which projects a project list view loads.
 */
public enum ProjectListViewType
{
	TEMPLATES_AND_PROJECTS, TEMPLATES_ONLY, PROJECTS_ONLY
}
