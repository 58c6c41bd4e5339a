/*
 * Defines a double-dispatch interface for operations over the search criterion classes. The
 * parameter types are concrete criterion classes, so an implementation can treat kinds that share
 * an XML tag in SearchCriterionConfig.Type differently.
 */
package com.dorviza.webcenter.search.model.criteria;

import com.dorviza.webcenter.search.model.criteria.types.AdvancedQueryTreeSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.ApprovalSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.CapeFloatSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.CharacteristicsSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DateSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DocRefSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FacetSelectionCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FirstOrAnySearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FloatSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FolderORRootSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.InkSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.IntegerSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.OperatorSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.PersonalToggleSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.QueryDropdownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.RestrictedSetSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.RevisionSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SimpleMultiModeTextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextContentSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UnknownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeORGroupSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeSearchCriterion;

/**
 * One method per criterion class, matching the values of SearchCriterionConfig.Type. Adding
 * a criterion type needs a method here and in every implementation. R is the result type, and D is
 * passed through unchanged.
 */
public interface SearchCriterionVisitor<R, D>
{
  /**
   * Text and query-dropdown criteria both use the tag "text_search_criterion" but reach separate
   * methods, so a visitor cannot rely on the tag to tell them apart.
   */
  public R visitTextSearchCriterion(TextSearchCriterion criterion, D data);
  public R visitQueryDropdownSearchCriterion(QueryDropdownSearchCriterion criterion, D data);
  
  public R visitIntegerSearchCriterion(IntegerSearchCriterion criterion, D data);

  /**
   * Plain and cape float criteria share "float_search_criterion"; each gets its own method.
   */
  public R visitFloatSearchCriterion(FloatSearchCriterion criterion, D data);
  public R visitCapeFloatSearchCriterion(CapeFloatSearchCriterion criterion, D data);

  public R visitTextContentSearchCriterion(TextContentSearchCriterion criterion, D data);

  /**
   * Used for the logical operator kind, which its config marks as tokenized, never using stars,
   * with the special-characters checkbox on.
   */
  public R visitOperatorSearchCriterion(OperatorSearchCriterion criterion, D data);

  public R visitCharacteristicsSearchCriterion(CharacteristicsSearchCriterion criterion, D data);

  public R visitDateSearchCriterion(DateSearchCriterion criterion, D data);

  public R visitDocRefSearchCriterion(DocRefSearchCriterion criterion, D data);

  public R visitInkSearchCriterion(InkSearchCriterion criterion, D data);


  /**
   * Revision, user, folder and restricted-set criteria all come from configs that carry
   * interpretation and quoting options, unlike the float, date, facet and unknown kinds.
   */
  public R visitRevisionSearchCriterion(RevisionSearchCriterion criterion, D data);

  /**
   * The group variant is a separate class from the plain user variant on the next method, so
   * implementing one does not cover the other.
   */
  public R visitUserORMeORGroupSearchCriterion(UserORMeORGroupSearchCriterion criterion, D data);

  public R visitUserORMeSearchCriterion(UserORMeSearchCriterion criterion, D data);

  public R visitFolderORRootSearchCriterion(FolderORRootSearchCriterion criterion, D data);

  public R visitRestrictedSetSearchCriterion(RestrictedSetSearchCriterion criterion, D data);
  
  /**
   * Named for facets but typed with FacetSelectionCriterion, the class the FACET type's generator
   * comes from.
   */
  public R visitFacetSearchCriterion(FacetSelectionCriterion criterion, D data);
  
  public R visitFirstOrAnySearchCriterion(FirstOrAnySearchCriterion criterion, D data);
  public R visitPersonalToggleSearchCriterion(PersonalToggleSearchCriterion criterion, D data);

  /**
   * The method name says "Field" while the parameter class says "Text"; both refer to the
   * SIMPLEMULTIMODETEXT type.
   */
  public R visitSimpleMultiModeFieldSearchCriterion(SimpleMultiModeTextSearchCriterion criterion, D data);

  public R visitAdvancedQueryTreeSearchCriterion(AdvancedQueryTreeSearchCriterion criterion, D data);

  /**
   * Matches APPROVALSTATUS, which has no config constant or valueOf entry in
   * SearchCriterionConfig, yet still needs handling here.
   */
  public R visitApprovalSearchCriterion(ApprovalSearchCriterion criterion, D data);

  /**
   * Covers the UNKNOWN type, so a visitor must still return a result for criteria of unrecognised
   * kind.
   */
  public R visitUnknownSearchCriterion(UnknownSearchCriterion criterion, D data);
}
