/*
 * Carries four HashSets of ids, named as user, group, restrict-user and ProjMgr-group lists, from
 * the constructor to callers through plain getters.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.base;

import java.util.HashSet;

public class UsersWithViewPermission {

  private HashSet<String> lUniqueUserList;
  private HashSet<String> lUniqueGroupList;
  private HashSet<String> lUniqueRestrictUserList;
  private HashSet<String> lUniqueProjMgrGroupList;

  public UsersWithViewPermission(HashSet<String> lUniqueUserList, HashSet<String> lUniqueGroupList,
      HashSet<String> lUniqueRestrictUserList, HashSet<String> lUniqueProjMgrGroupList) {
    // The sets are stored as passed and returned as the same instances, so a caller changing one
    // changes it for every holder of this object.
    this.lUniqueUserList = lUniqueUserList;
    this.lUniqueGroupList = lUniqueGroupList;
    this.lUniqueRestrictUserList = lUniqueRestrictUserList;
    this.lUniqueProjMgrGroupList = lUniqueProjMgrGroupList;
  }

  public HashSet<String> getlUniqueUserList() {
    return lUniqueUserList;
  }

  public HashSet<String> getlUniqueGroupList() {
    return lUniqueGroupList;
  }

  public HashSet<String> getlUniqueRestrictUserList() {
    return lUniqueRestrictUserList;
  }

  public HashSet<String> getlUniqueProjMgrGroupList() {
    return lUniqueProjMgrGroupList;
  }

}
