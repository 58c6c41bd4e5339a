/*
 * Holds one saved search: its owner, name, type, XML criteria, scope, two flags and a title label,
 * with defaults that give a personal search with empty strings. Each setter of a stored field also
 * sets _Modified, so a changed object can be told from one just loaded. The visibility list and
 * type-check data are held beside the stored fields; their setters leave _Modified alone, and copy
 * does not carry them over. clear returns every field to the value a new object has.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchTypeCheckInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A search that a user stored under a name: the search type, its criteria as XML and its scope
 * (0 global, set up by an administrator; 1 personal, the default). One row of Saved_Searches.
 */
public class SavedSearch extends BaseObject implements Serializable
{
   private static final long serialVersionUID = 1L;

   public static final int SCOPE_GLOBAL = 0;
   public static final int SCOPE_PERSONAL = 1;

   protected String _UserID = "";
   protected String _Name = "";
   protected String _Type = "";
   protected String _XmlCriteria = "";
   /**
    * New and cleared searches are personal unless a scope is set.
    */
   protected int _ScopeType = SCOPE_PERSONAL;
   protected boolean _SmartNameContext = false;
   protected String _NameI18nLabel = null;
   protected boolean _HasConditionalFormatting = false;
   /**
    * Starts as an empty list rather than null, but setSavedSearchVisibility stores whatever list
    * it is given, null included.
    */
   protected List<SavedSearchVisibility> _SavedSearchVisibility = new ArrayList<SavedSearchVisibility>();
   /**
    * Being transient, this is not serialized, so it is null on a deserialized copy until set
    * again.
    */
   protected transient SearchTypeCheckInfo _TypeCheckData = null;

   public SavedSearch()
   {
   }

   /**
    * Only type and criteria are set; owner and name stay empty and scope stays personal.
    */
   public SavedSearch(String type, String xmlCriteria)
   {
      _Type = type;
      _XmlCriteria = xmlCriteria;
   }

   @Override
   public void clear()
   {
      super.clear();
      _UserID = "";
      _Name = "";
      _Type = "";
      _XmlCriteria = "";
      _ScopeType = SCOPE_PERSONAL;
      _SmartNameContext = false;
      _NameI18nLabel = null;
      _HasConditionalFormatting = false;
      // A new list is made instead of emptying the old one, so a list a caller got earlier from
      // getSavedSearchVisibility keeps its entries.
      _SavedSearchVisibility = new ArrayList<SavedSearchVisibility>();
      _TypeCheckData = null;
   }

   /**
    * Copies the stored fields of other; the object ID is kept.
    */
   public void copy(SavedSearch other)
   {
      // Going through the setters marks this object modified even when every value is equal.
      setUserID(other.getUserID());
      setName(other.getName());
      setType(other.getType());
      setXmlCriteria(other.getXmlCriteria());
      setScopeType(other.getScopeType());
      setIsSmartNameContext(other.isSmartNameContext());
      setNameI18nLabel(other.getNameI18nLabel());
      setHasConditionalFormatting(other.hasConditionalFormatting());
   }

   public String getUserID()
   {
      return _UserID;
   }

   public void setUserID(String userID)
   {
      _UserID = userID;
      // Every stored-field setter sets this flag, even when the value does not change.
      _Modified = true;
   }

   public String getName()
   {
      return _Name;
   }

   public void setName(String name)
   {
      _Name = name;
      _Modified = true;
   }

   public String getType()
   {
      return _Type;
   }

   public void setType(String type)
   {
      _Type = type;
      _Modified = true;
   }

   public String getXmlCriteria()
   {
      return _XmlCriteria;
   }

   public void setXmlCriteria(String xmlCriteria)
   {
      _XmlCriteria = xmlCriteria;
      _Modified = true;
   }

   public int getScopeType()
   {
      return _ScopeType;
   }

   public void setScopeType(int scopeType)
   {
      _ScopeType = scopeType;
      _Modified = true;
   }

   public boolean isSmartNameContext()
   {
      return _SmartNameContext;
   }

   public void setIsSmartNameContext(boolean smartNameContext)
   {
      _SmartNameContext = smartNameContext;
      _Modified = true;
   }

   /**
    * The encoded label entries shown as the search's title (column Title); null when none.
    */
   public String getNameI18nLabel()
   {
      return _NameI18nLabel;
   }

   public void setNameI18nLabel(String nameI18nLabel)
   {
      _NameI18nLabel = nameI18nLabel;
      _Modified = true;
   }

   public boolean hasConditionalFormatting()
   {
      return _HasConditionalFormatting;
   }

   public void setHasConditionalFormatting(boolean hasConditionalFormatting)
   {
      _HasConditionalFormatting = hasConditionalFormatting;
      _Modified = true;
   }

   public List<SavedSearchVisibility> getSavedSearchVisibility()
   {
      // Returns the held list itself, so a caller's changes to it change this search.
      return _SavedSearchVisibility;
   }

   public void setSavedSearchVisibility(List<SavedSearchVisibility> visibility)
   {
      // Unlike the stored-field setters, this does not set _Modified.
      _SavedSearchVisibility = visibility;
   }

   /**
    * The types of the objects the criteria refer to, filled when the search is read for import.
    */
   public SearchTypeCheckInfo getTypeCheckData()
   {
      return _TypeCheckData;
   }

   public void setTypeCheckData(SearchTypeCheckInfo typeCheckData)
   {
      // Does not set _Modified, matching the visibility setter.
      _TypeCheckData = typeCheckData;
   }
}
