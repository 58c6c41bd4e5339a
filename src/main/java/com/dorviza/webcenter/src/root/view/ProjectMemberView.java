package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.BaseObject;

/**
 * A member of a project as lists show it: a user (ProjectUserMemberView) or a group
 * (ProjectGroupMemberView).
 */
public class ProjectMemberView extends BaseObject
{
}
