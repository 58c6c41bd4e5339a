package com.dorviza.webcenter.src.root;

/**
 * A document of a project task, as ProjectTaskDocTM saves and finds it.
 */
public class ProjectTaskDoc extends BaseObject
{
}
