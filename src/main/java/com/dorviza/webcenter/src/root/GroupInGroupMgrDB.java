package com.dorviza.webcenter.src.root;

/**
 * The class handling groups within groups in the database.
 */
public class GroupInGroupMgrDB
    extends GroupInGroupDB
{
  /**
   * Creates a new instance of a GroupInGroup Management Database Interface
   *   object.
   */
  public GroupInGroupMgrDB()
  {
  }//end GroupInGroupMgrDB
}//end GroupInGroupMgrDB
