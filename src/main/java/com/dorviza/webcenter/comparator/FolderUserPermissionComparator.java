/*
 * Compares two folder user permission entries; the user-difference callback is the only method an
 * implementer must supply.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.comparator.data.FolderUserMemberPermission;

import java.util.Objects;

public interface FolderUserPermissionComparator extends ConfigurationComparator<FolderUserMemberPermission>,
                                         PermissionComparator {  
  
  default void compare(FolderUserMemberPermission obj1, FolderUserMemberPermission obj2) {
    if(!Objects.equals(obj1.getUserID(), obj2.getUserID())) {
       handleUserDifference(obj1, obj2);   
    }  
    
    // Runs even after a user mismatch, so one pair can report both a user and a permission
    // difference; two null user IDs count as equal.
    comparePermissions(obj1.getPerm(),  obj2.getPerm());    
  }
  
  void handleUserDifference(FolderUserMemberPermission obj1, FolderUserMemberPermission obj2);

}
