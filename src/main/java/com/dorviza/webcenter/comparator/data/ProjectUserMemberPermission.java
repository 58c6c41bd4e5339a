/*
 * Project user permission that can carry its resolved user member, plus a key builder that
 * identifies the member.
 */
package com.dorviza.webcenter.comparator.data;

import com.dorviza.webcenter.gson.GraphJson;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.ProjectUserPermission;

public class ProjectUserMemberPermission extends ProjectUserPermission {

  private static final long serialVersionUID = 1L;

  @GraphJson(exclude = true)
  private ProjectUserMember member;

  public ProjectUserMember getMember() {
    return this.member;
  }

  public void setMember(ProjectUserMember member) {
    this.member = member;
  }

  /**
   * Returns the member's generated key when a member is attached, otherwise the raw member ID,
   * with no folder part as in the folder keys.
   */
  public static String generateKey(ProjectUserMemberPermission prm) {
    if (prm.getMember() != null) {
      return ProjectUserMember.generateMemberKey(prm.getMember());
    }
    return prm.getMemberID();
  }

}
