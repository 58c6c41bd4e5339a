/*
 * Holds a folder criterion that is either a named folder or the project root, and writes it to and
 * reads it from ValueData under the keys "folderType" and "value". The folder type decides whether
 * the name counts at all. In ROOT mode the criterion is never empty and never reports a smart
 * name, whatever folderName holds.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;


/**
 * A criterion on the folder of a document: a named folder, or the root of the project.
 */
public class FolderORRootSearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  public enum FolderType { FOLDER, ROOT }

  /**
   * Starts as FOLDER with an empty name, so a new criterion is empty until a name is set.
   */
  private FolderType folderType = FolderType.FOLDER;
  private SmartnameableString folderName = new SmartnameableString();

  public FolderORRootSearchCriterion(String fieldId) {
    super(fieldId);
  }

  public FolderType getFolderType() {
    return folderType;
  }

  public SmartnameableString getFolderName() {
    return folderName;
  }

  @Override
  public boolean isEmpty() {
    // ROOT needs no name, so only a FOLDER criterion whose name is blank counts as empty.
    return folderType == FolderType.FOLDER && folderName.isEmptyString();
  }

  @Override
  public boolean containsSmartName() {
    return folderType == FolderType.FOLDER && folderName.hasSmartname();
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    data.setValue("folderType", folderType.name());
    // The name is written in both modes, so a ROOT entry still carries whatever name was held.
    folderName.putIntoValueData(data, "value", features, origin);
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // FOLDER.name() is the fallback handed to getValue. A stored string that names no constant
    // makes valueOf throw IllegalArgumentException.
    folderType = FolderType.valueOf(data.getValue("folderType", FolderType.FOLDER.name()));
    folderName.getFromValueData(data, "value", features, origin);
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitFolderORRootSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      // Each call returns a new criterion for the field id, with the defaults above.
      return new FolderORRootSearchCriterion(fieldid);
    }
  };
}
