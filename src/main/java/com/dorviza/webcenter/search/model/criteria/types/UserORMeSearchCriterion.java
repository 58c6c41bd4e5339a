/*
 * Holds a user criterion that is either a named user or ME, the searching user, stored in
 * ValueData under "userType" and "value". The name matters only in USER mode. In ME mode the
 * criterion is never empty and never reports a smart name, whatever name is held.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;


/**
 * A criterion on a user field: a named user, or the searching user (ME).
 */
public class UserORMeSearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  public enum UserType { USER, ME }

  /**
   * USER with an empty name by default, so a new criterion is empty until a name is set.
   */
  private UserType userType = UserType.USER;
  private SmartnameableString userName = new SmartnameableString();

  public UserORMeSearchCriterion(String fieldId) {
    super(fieldId);
  }

  public UserType getUserType() {
    return userType;
  }

  public void setUserType(UserType userType) {
    // The value must not be null, because toValueData calls userType.name().
    this.userType = userType;
  }

  public SmartnameableString getUserName() {
    return userName;
  }

  @Override
  public boolean isEmpty() {
    // ME needs no name, so only USER with a blank name counts as empty.
    return userType == UserType.USER && userName.isEmptyString();
  }

  @Override
  public boolean containsSmartName() {
    // A smart name is reported only in USER mode, where the name is in use.
    return userType == UserType.USER && userName.hasSmartname();
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    data.setValue("userType", userType.name());
    // The name is written in both modes, so it is kept while ME is chosen.
    userName.putIntoValueData(data, "value", features, origin);
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // USER.name() is the fallback handed to getValue. A stored string that names no constant makes
    // valueOf throw IllegalArgumentException.
    userType = UserType.valueOf(data.getValue("userType", UserType.USER.name()));
    userName.getFromValueData(data, "value", features, origin);
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitUserORMeSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new UserORMeSearchCriterion(fieldid);
    }
  };
}
