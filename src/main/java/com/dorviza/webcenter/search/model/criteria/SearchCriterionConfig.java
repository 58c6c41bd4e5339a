/*
 * Describes how a search field is searched: a criterion kind plus options that steer how the query
 * text is read. The Type enum pairs each kind with an XML tag name and a generator that builds the
 * matching SearchCriterion. Simple kinds are shared static constants; kinds whose options vary
 * come from static factory methods that build a new instance on each call. The three optional
 * settings stay null for kinds built without them, and their getters throw instead of returning a
 * default. valueOf translates older string names of field types into configs.
 */
package com.dorviza.webcenter.search.model.criteria;

import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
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
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SimpleMultiModeTextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextContentSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeORGroupSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UnknownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;

import java.io.Serializable;

public class SearchCriterionConfig implements Serializable
{
  /**
   * Several constants share the tag "text_search_criterion" (and FLOAT and FLOAT_CAPE share
   * "float_search_criterion"), so a tag name alone does not identify the Type; the generator is
   * what tells them apart.
   */
  public enum Type
  {
    TEXT("text_search_criterion", TextSearchCriterion.generator),
    QUERYDROPDOWN("text_search_criterion", QueryDropdownSearchCriterion.generator),
    FLOAT("float_search_criterion", FloatSearchCriterion.generator),
    INT("int_search_criterion", IntegerSearchCriterion.generator),
    FLOAT_CAPE("float_search_criterion", CapeFloatSearchCriterion.generator),
    TEXTCONTENT("textcontent_search_criterion", TextContentSearchCriterion.generator),
    OPERATOR("logical_operator_search_criterion", OperatorSearchCriterion.generator),
    DOCUMENTREFERENCE("docref_search_criterion", DocRefSearchCriterion.generator),
    CHARACTERISTICS("char_search_criterion", CharacteristicsSearchCriterion.generator),
    INK("ink_search_criterion", InkSearchCriterion.generator),
    DATE("date_search_criterion", DateSearchCriterion.generator),
    USERORME("text_search_criterion", UserORMeSearchCriterion.generator),
    USERORMEORGROUP("text_search_criterion", UserORMeORGroupSearchCriterion.generator),
    FOLDERORROOT("text_search_criterion", FolderORRootSearchCriterion.generator),
    REVISION("revision_search_criterion", RevisionSearchCriterion.generator),
    FACET("facet_selection_criterion", FacetSelectionCriterion.generator),
    RESTRICTEDSET("text_search_criterion", RestrictedSetSearchCriterion.generator),
    FIRSTORANY("text_search_criterion", FirstOrAnySearchCriterion.generator),
    PERSONALTOGGLE("toggle_search_criterion", PersonalToggleSearchCriterion.generator),
    SIMPLEMULTIMODETEXT("text_search_criterion", SimpleMultiModeTextSearchCriterion.generator),
    APPROVALSTATUS("approval_search_criterion", ApprovalSearchCriterion.generator),
    ADVANCEDQUERYTREE("advancedquerytree_search_criterion", AdvancedQueryTreeSearchCriterion.generator),
    UNKNOWN("unknown_search_criterion", UnknownSearchCriterion.generator);


    private String xmlTagName;
    private SearchDataEntryGenerator<SearchCriterion> generator;
    

    private Type(String xmlTagName, SearchDataEntryGenerator<SearchCriterion> generator)
    {
      this.xmlTagName = xmlTagName;
      this.generator = generator;
    }
    
    
    public String getXmlTagName()
    {
      return(xmlTagName);
    }
    
    /**
     * Delegates to the generator, so every call returns whatever the generator builds for this
     * field id.
     */
    public SearchCriterion makeCriterion(String fieldid)
    {
      return(generator.make(fieldid));
    }
  }


  /**
   * Builds a fresh config on each call with all four options set explicitly.
   */
  public static final SearchCriterionConfig TEXT(boolean indexFieldIsTokenized, SearchQueryInterpretationModeEnum queryInterpretationMode, boolean ignoreSpecialCharactersCheckbox,
          boolean quoteDropdownValues)
  {
    return (new SearchCriterionConfig(Type.TEXT, indexFieldIsTokenized, queryInterpretationMode, ignoreSpecialCharactersCheckbox, quoteDropdownValues));
  }

  public static final SearchCriterionConfig QUERYDROPDOWN(boolean indexFieldIsTokenized, SearchQueryInterpretationModeEnum queryInterpretationMode,
          boolean ignoreSpecialCharactersCheckbox, boolean quoteDropdownValues)
  {
    return (new SearchCriterionConfig(Type.QUERYDROPDOWN, indexFieldIsTokenized, queryInterpretationMode, ignoreSpecialCharactersCheckbox, quoteDropdownValues));
  }

  /**
   * Same as the four-option TEXT factory with quoteDropdownValues fixed to true.
   */
  public static final SearchCriterionConfig TEXT(boolean indexFieldIsTokenized, SearchQueryInterpretationModeEnum queryInterpretationMode, boolean ignoreSpecialCharactersCheckbox)
  {
    return (new SearchCriterionConfig(Type.TEXT, indexFieldIsTokenized, queryInterpretationMode, ignoreSpecialCharactersCheckbox, true));
  }

  /**
   * Uses the DEFAULT interpretation mode and leaves the special-characters checkbox off.
   */
  public static final SearchCriterionConfig TEXT(boolean indexFieldIsTokenized, boolean quoteDropdownValues)
  {
    return (new SearchCriterionConfig(Type.TEXT, indexFieldIsTokenized, SearchQueryInterpretationModeEnum.DEFAULT, false, quoteDropdownValues));
  }

  /**
   * Goes through the four-option constructor, which sets quoteDropdownValues to true.
   */
  public static final SearchCriterionConfig SIMPLEMULTIMODETEXT(boolean indexFieldIsTokenized, SearchQueryInterpretationModeEnum queryInterpretationMode,
          boolean ignoreSpecialCharactersCheckbox)
  {
    return (new SearchCriterionConfig(Type.SIMPLEMULTIMODETEXT, indexFieldIsTokenized, queryInterpretationMode, ignoreSpecialCharactersCheckbox));
  }


  /**
   * Built with the type-only constructor, so tokenized is true and the interpretation mode,
   * checkbox and quoting options stay null; their getters throw for this config. The same holds
   * for INT, FLOAT_CAPE, DATE, FACET, ADVANCEDQUERYTREE and UNKNOWN.
   */
  public static final SearchCriterionConfig FLOAT = new SearchCriterionConfig(Type.FLOAT);
  public static final SearchCriterionConfig INT = new SearchCriterionConfig(Type.INT);
  public static final SearchCriterionConfig FLOAT_CAPE = new SearchCriterionConfig(Type.FLOAT_CAPE);
  /**
   * The four-argument constructor sets quoteDropdownValues to true, so TEXTCONTENT, OPERATOR,
   * CHARACTERISTICS, INK, REVISION and the RESTRICTEDSET factory all quote dropdown values.
   */
  public static final SearchCriterionConfig TEXTCONTENT = new SearchCriterionConfig(Type.TEXTCONTENT, true, SearchQueryInterpretationModeEnum.DEFAULT, false);
  public static final SearchCriterionConfig OPERATOR = new SearchCriterionConfig(Type.OPERATOR, true, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true);
  public static final SearchCriterionConfig DOCUMENTREFERENCE = new SearchCriterionConfig(Type.DOCUMENTREFERENCE, false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true, true);
  public static final SearchCriterionConfig CHARACTERISTICS = new SearchCriterionConfig(Type.CHARACTERISTICS, true, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true);
  public static final SearchCriterionConfig INK = new SearchCriterionConfig(Type.INK, false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true);
  public static final SearchCriterionConfig DATE = new SearchCriterionConfig(Type.DATE);
  /**
   * Calls with a null mode still get DEFAULT, because the full constructor replaces null.
   */
  public static final SearchCriterionConfig USERORME(SearchQueryInterpretationModeEnum queryInterpretationMode)
  {
    return (new SearchCriterionConfig(Type.USERORME, true, queryInterpretationMode, false, false));
  }

  public static final SearchCriterionConfig USERORMEORGROUP(SearchQueryInterpretationModeEnum queryInterpretationMode)
  {
    return (new SearchCriterionConfig(Type.USERORMEORGROUP, true, queryInterpretationMode, false, false));
  }

  public static final SearchCriterionConfig FOLDERORROOT(SearchQueryInterpretationModeEnum queryInterpretationMode)
  {
    return (new SearchCriterionConfig(Type.FOLDERORROOT, false, queryInterpretationMode, false, false));
  }

  public static final SearchCriterionConfig REVISION = new SearchCriterionConfig(Type.REVISION, false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true);
  public static final SearchCriterionConfig RESTRICTEDSET(boolean indexFieldIsTokenized, boolean ignoreSpecialCharactersCheckbox)
  {
    return (new SearchCriterionConfig(Type.RESTRICTEDSET, indexFieldIsTokenized, SearchQueryInterpretationModeEnum.DEFAULT, ignoreSpecialCharactersCheckbox));
  }

  public static final SearchCriterionConfig FACET = new SearchCriterionConfig(Type.FACET);
  public static final SearchCriterionConfig ADVANCEDQUERYTREE = new SearchCriterionConfig(Type.ADVANCEDQUERYTREE);
  public static final SearchCriterionConfig UNKNOWN = new SearchCriterionConfig(Type.UNKNOWN);
  public static final SearchCriterionConfig FIRSTORANY = new SearchCriterionConfig(Type.FIRSTORANY, false, SearchQueryInterpretationModeEnum.DEFAULT, false, true);
  public static final SearchCriterionConfig PERSONALTOGGLE = new SearchCriterionConfig(Type.PERSONALTOGGLE, false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true, false);

  private Type type;
  /**
   * Defaults to true and is overwritten only by the constructors that take a tokenized flag.
   */
  private boolean indexFieldIsTokenized = true;
  /**
   * Null here marks an option the kind does not support; only the type-only and
   * type-plus-tokenized constructors leave these null, and only the first of those is used in this
   * class.
   */
  private SearchQueryInterpretationModeEnum queryInterpretationMode = null;
  private Boolean ignoreSpecialCharactersCheckbox = null;
  private Boolean quoteDropdownValues = null;



  private SearchCriterionConfig(Type type)
  {
    this.type = type;
  }

  /**
   * Sets only the tokenized flag; the full constructor calls it first and then fills in the other
   * options.
   */
  private SearchCriterionConfig(Type type, boolean indexFieldIsTokenized)
  {
    this(type);
    this.indexFieldIsTokenized = indexFieldIsTokenized;
  }

  /**
   * Fills the gaps with the DEFAULT mode and the checkbox off.
   */
  public SearchCriterionConfig(Type type, boolean indexFieldIsTokenized, boolean quoteDropdownValues)
  {
    this(type, indexFieldIsTokenized, SearchQueryInterpretationModeEnum.DEFAULT, false, quoteDropdownValues);
  }

  /**
   * Chains to the four-argument constructor with the checkbox off; that constructor then sets
   * quoting to true.
   */
  private SearchCriterionConfig(Type type, boolean indexFieldIsTokenized, SearchQueryInterpretationModeEnum queryInterpretationMode)
  {
    this(type, indexFieldIsTokenized, queryInterpretationMode, false);
  }

  public SearchCriterionConfig(Type type, boolean indexFieldIsTokenized, SearchQueryInterpretationModeEnum queryInterpretationMode, boolean ignoreSpecialCharactersCheckbox)
  {
    this(type, indexFieldIsTokenized, queryInterpretationMode, ignoreSpecialCharactersCheckbox, true);
  }

  public SearchCriterionConfig(Type type, boolean indexFieldIsTokenized, SearchQueryInterpretationModeEnum queryInterpretationMode, boolean ignoreSpecialCharactersCheckbox,
          boolean quoteDropdownValues)
  {
    // Runs type and tokenized setup first, so the assignments below happen after the field
    // initializers. Every config built here has all three optional settings non-null.
    this(type, indexFieldIsTokenized);

    if(queryInterpretationMode == null)
    {
      queryInterpretationMode = SearchQueryInterpretationModeEnum.DEFAULT;
    }
    this.queryInterpretationMode = queryInterpretationMode;
    this.ignoreSpecialCharactersCheckbox = ignoreSpecialCharactersCheckbox;
    this.quoteDropdownValues = quoteDropdownValues;
  }




  /**
   * Taken from the Type, so configs of different kinds that share a tag name return the same
   * string.
   */
  public String getXmlTagName()
  {
    return(this.type.getXmlTagName());
  }
  
  public SearchCriterion makeCriterion(String fieldid)
  {
    return(this.type.makeCriterion(fieldid));
  }

  public Type getType()
  {
    return(this.type);
  }

  public boolean getIndexFieldIsTokenized()
  {
    return(this.indexFieldIsTokenized);
  }

  /**
   * Throws only for configs built without options, such as FLOAT or DATE, because the full
   * constructor never stores null.
   */
  public SearchQueryInterpretationModeEnum getQueryInterpretationMode()
  {
    if(this.queryInterpretationMode == null)
    {
      throw new IllegalStateException("This type of criterion does not support this option!");
    }
    return(this.queryInterpretationMode);
  }


  /**
   * Converts the stored Boolean to a primitive after the null check.
   */
  public boolean getQuoteDropdownValues()
  {
    if(this.quoteDropdownValues == null)
    {
      throw new IllegalStateException("This type of criterion does not support this option!");
    }
    return(this.quoteDropdownValues);
  }


  public boolean getIgnoreSpecialCharactersCheckbox()
  {
    if(this.ignoreSpecialCharactersCheckbox == null)
    {
      throw new IllegalStateException("This type of criterion does not support this option!");
    }
    return(this.ignoreSpecialCharactersCheckbox);
  }


  /**
   * Maps the old string representation of a search field type to a search config.
   *
   * @param stringRepr
   *          The string representation of the old search field type.
   *
   * @return The corresponding search config or <code>null</code> if the string representation has no 1:1 representation.
   */
  public static SearchCriterionConfig valueOf(String stringRepr)
  {
    // Upper-casing makes the match case-insensitive, so "text" and "Text" both map to the
    // tokenized TEXT config; a null argument throws NullPointerException. "TEXT" and
    // "TEXT_SINGLETOKEN" differ only in the tokenized flag, and both quote dropdown values.
    // Constants come back as shared instances, and the factory cases come back as new ones.
    switch(stringRepr.toUpperCase())
    {
      case "TEXT":
        return TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false);
      case "TEXT_SINGLETOKEN":
        return TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false);
      case "FLOAT":
        return FLOAT;
      case "INT":
        return INT;
      case "FLOAT_CAPE":
        return FLOAT_CAPE;
      case "TEXTCONTENT":
        return TEXTCONTENT;
      case "OPERATOR":
        return OPERATOR;
      case "DOCUMENTREFERENCE":
        return DOCUMENTREFERENCE;
      case "CHARACTERISTICS":
        return CHARACTERISTICS;
      case "INK":
        return INK;
      case "DATE":
        return DATE;
      case "USERORME":
        return USERORME(SearchQueryInterpretationModeEnum.DEFAULT);
      case "USERORMEORGROUP":
        return USERORMEORGROUP(SearchQueryInterpretationModeEnum.DEFAULT);
      case "FOLDERORROOT":
      // Both spellings fall through to the same FOLDERORROOT config.
      case "FOLDERORRROOT":
        return FOLDERORROOT(SearchQueryInterpretationModeEnum.DEFAULT);
      case "REVISION":
        return REVISION;
    }
    // Names not listed, such as "FACET", "UNKNOWN" or "APPROVALSTATUS", give null even though
    // those kinds exist in Type.
    return null;
  }


  private static final long serialVersionUID = 1408794687771283557L;
}
