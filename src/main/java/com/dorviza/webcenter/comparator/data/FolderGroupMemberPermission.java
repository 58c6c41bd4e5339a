/*
 * Folder group permission that can carry its resolved project group member, plus a key builder
 * combining folder and member.
 */
package com.dorviza.webcenter.comparator.data;

import com.dorviza.webcenter.gson.GraphJson;
import com.dorviza.webcenter.src.root.FolderGroupPermission;
import com.dorviza.webcenter.src.root.ProjectGroupMember;

public class FolderGroupMemberPermission extends FolderGroupPermission {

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
   * Uses the attached member's generated key when one is set, else the raw member ID; folder "F"
   * with member ID "M" and no member gives "F: M".
   */
  public static String generateKey(FolderGroupMemberPermission prm) {
    if (prm.getMember() != null) {
      return prm.getFolderID() + ": " + ProjectGroupMember.generateMemberKey(prm.getMember());
    }
    return prm.getFolderID() + ": " + prm.getMemberID();
  }

}
