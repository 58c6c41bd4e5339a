/*
 * Holds a user criterion that is either a named user or group, or one of three modes tied to the
 * searching user. It is stored in ValueData under "userType" and "value". Only the USER and GROUP
 * modes use the name. The three CURRENT modes are never empty and never report smart names,
 * whatever value is held.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;


/**
 * A criterion on a user field: a named user or group, or the searching user, the searching
 * user's groups, or both.
 */
public class UserORMeORGroupSearchCriterion extends SearchCriterion {

  private static final long serialVersionUID = 1L;

  public enum UserType { USER, GROUP, CURRENTUSER, CURRENTGROUPS, CURRENTUSERANDGROUPS }

  /**
   * USER with an empty value by default, so a new criterion is empty.
   */
  private UserType userType = UserType.USER;
  private SmartnameableString value = new SmartnameableString();

  public UserORMeORGroupSearchCriterion(String fieldId) {
    super(fieldId);
  }

  public UserType getUserType() {
    return userType;
  }

  public void setUserType(UserType userType) {
    // The value must not be null, because toValueData calls userType.name().
    this.userType = userType;
  }

  public SmartnameableString getValue() {
    return value;
  }

  @Override
  public boolean isEmpty() {
    // Only USER and GROUP need a name. CURRENTUSER, CURRENTGROUPS and CURRENTUSERANDGROUPS are
    // full choices on their own.
    return (userType == UserType.USER || userType == UserType.GROUP) && value.isEmptyString();
  }

  @Override
  public boolean containsSmartName() {
    // A smart name counts only in the two modes that use the value.
    return (userType == UserType.USER || userType == UserType.GROUP) && value.hasSmartname();
  }

  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    data.setValue("userType", userType.name());
    // The value is written in every mode, so a name typed before switching to a CURRENT mode is
    // kept.
    value.putIntoValueData(data, "value", features, origin);
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    // USER.name() is the fallback handed to getValue. An unknown stored name makes valueOf throw
    // IllegalArgumentException.
    userType = UserType.valueOf(data.getValue("userType", UserType.USER.name()));
    value.getFromValueData(data, "value", features, origin);
  }

  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitUserORMeORGroupSearchCriterion(this, data);
  }

  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new UserORMeORGroupSearchCriterion(fieldid);
    }
  };
}
