/*
 * Project group permission that can carry its resolved group member, plus a key builder that
 * identifies the member.
 */
package com.dorviza.webcenter.comparator.data;

import com.dorviza.webcenter.gson.GraphJson;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupPermission;

public class ProjectGroupMemberPermission extends ProjectGroupPermission {

  private static final long serialVersionUID = 1L;

  @GraphJson(exclude = true)
  private ProjectGroupMember member;

  public ProjectGroupMember getMember() {
    return this.member;
  }

  public void setMember(ProjectGroupMember member) {
    this.member = member;
  }

  /**
   * Returns the member's generated key when a member is attached, otherwise the raw member ID,
   * with no folder part as in the folder keys.
   */
  public static String generateKey(ProjectGroupMemberPermission prm) {
    if (prm.getMember() != null) {
      return ProjectGroupMember.generateMemberKey(prm.getMember());
    }
    return prm.getMemberID();
  }

}
