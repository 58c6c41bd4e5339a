/*
 * Compares two folder group permission entries; the group-difference callback is the only method
 * an implementer must supply.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.comparator.data.FolderGroupMemberPermission;

import java.util.Objects;

public interface FolderGroupPermissionComparator extends ConfigurationComparator<FolderGroupMemberPermission>,
                                                 PermissionComparator{

  
  default void compare(FolderGroupMemberPermission obj1, FolderGroupMemberPermission obj2) {
    if(!Objects.equals(obj1.getGroupID(), obj2.getGroupID())) {
       handleGroupDifference(obj1, obj2);   
    }  
    
    // Runs even after a group mismatch, so one pair can report both a group and a permission
    // difference; Objects.equals above treats two null group IDs as equal.
    comparePermissions(obj1.getPerm(),  obj2.getPerm());    
  }
  
  void handleGroupDifference(FolderGroupMemberPermission obj1, FolderGroupMemberPermission obj2);

}
