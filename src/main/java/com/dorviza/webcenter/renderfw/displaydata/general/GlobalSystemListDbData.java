/*
 * Mutable holder for the lists loaded by DisplayDataListsBean.loadGlobalSystemData and later read
 * to build dropdowns. It has no behavior. A field left null means its list was not loaded. Callers
 * read and write the fields directly, and only the public ones are reachable outside the package.
 */
package com.dorviza.webcenter.renderfw.displaydata.general;

import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class GlobalSystemListDbData {

  @Deprecated
  public Map<String, WcTaskTypeView> taskTypeMap = null;

  @Deprecated
  Vector<WcStatus> statusList = null;
  /**
   * Keyed by object id and built from statusList, so the two fields are filled together.
   */
  @Deprecated
  public Hashtable<String, WcStatus> statusMap = null;
  @Deprecated
  Vector<RestrictedSet> restrictedsets = null;

  Set<User> users = null;
  Vector<Group> groups;
  Vector<Company> companies;
  Vector<Project> projects;
  Collection<Folder> folders;
  @Deprecated
  Vector<Properties> textContentElemTypesList;
}
