package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.BaseObject;

/**
 * A document of a project as the project document lists show it.
 */
public class ProjectDocView extends BaseObject
{
}
