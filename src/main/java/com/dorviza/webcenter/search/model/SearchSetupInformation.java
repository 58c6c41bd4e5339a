package com.dorviza.webcenter.search.model;

import com.dorviza.webcenter.search.fields.SearchFieldActionContext;
import com.dorviza.webcenter.search.fields.SearchFieldActionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriteriaList;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>This class is a Data Transfer Object (DTO) holding configuration data, saved searches, automated searches, etc.
 * It holds the source saved search it is based on.
 */
public class SearchSetupInformation implements Serializable{

	/**
	 * This setup hands out its sub-configurations by reference, so changes made through the
	 * getters alter this object.
	 */
	private static final long serialVersionUID = -8149660129385848111L;
	private String searchType;						// which search mode this structure processes
	private Triplet<String, Short, String> sourceSavedSearch = null;
	
	private SearchFieldFeaturesInfo features;
	private SearchDisplayColumns displayColumns;
	private Map<Pair<SearchFieldActionContext, SearchFieldActionType>, ActionsList> actionsList;
	private SearchDesignPanelItems designPanelItems;
	private SearchLabelItems labelItems;
	private SearchSortingCriteria sortingCriteria;
	private SearchCriteriaList criteria;
	private SearchLayoutOptions layoutOptions;
	private SearchDashboardConfiguration dashboardConfiguration;
	private SearchInstancedFieldConfiguration instancedFieldConfiguration;
	private SearchConditionalFormattingConfiguration conditionalFormattingConfiguration;
	private SmartNameResolvingSourceSetup resolvingSourceSetup = null;

	private boolean informationWasLost = false; //tracker for any feature info being lost. True when non-recognized features were found.
	
	/**
	 * Every sub-configuration starts empty, so those getters never return null. The resolving
	 * source and the source saved search stay null until set.
	 */
	public SearchSetupInformation(String searchType) {
		this.searchType = searchType;
		displayColumns = new SearchDisplayColumns();
		designPanelItems = new SearchDesignPanelItems();
		labelItems = new SearchLabelItems();
		sortingCriteria = new SearchSortingCriteria();
		criteria = new SearchCriteriaList();
		features = new SearchFieldFeaturesInfo();
		layoutOptions = new SearchLayoutOptions();
		dashboardConfiguration = new SearchDashboardConfiguration();
		instancedFieldConfiguration = new SearchInstancedFieldConfiguration();
		conditionalFormattingConfiguration = new SearchConditionalFormattingConfiguration();
		actionsList = new HashMap<Pair<SearchFieldActionContext, SearchFieldActionType>, ActionsList>();
	}
	
	/**
	 * The type of search this search setup is made for.
	 */
	public String getSearchType(){
		return this.searchType;
	}

	
	/**
	 * Returns the list of display columns for the search
	 */
	public SearchDisplayColumns getDisplayColumns() {
		return displayColumns;
	}
	/**
	 * Returns the list of actions for the search, creating an empty one for the given context and type if needed
	 */
	public ActionsList getActionsList(SearchFieldActionContext context, SearchFieldActionType type) {
		// A new key is built on each call, so earlier lists are found only if Pair compares by its
		// two members.
		Pair<SearchFieldActionContext, SearchFieldActionType> key = new Pair<>(context, type);
		// The list is created on first access, so a plain read adds an entry. Later calls return
		// the same instance, so changes made through it are kept.
		if(!actionsList.containsKey(key)) {
			actionsList.put(key, new ActionsList());
		}
		return actionsList.get(key);
	}

	/**
	 * Returns the list of design panel items for the search
	 */
	public SearchDesignPanelItems getDesignPanelItems(){
		return this.designPanelItems;
	}
	
	/**
	 * Get label items
	 */
	public SearchLabelItems getLabelItems() {
		return labelItems;
	}
	
	public SearchSortingCriteria getSortingCriteria(){
		return this.sortingCriteria;
	}
	
	public SearchCriteriaList getCriteriaList(){
		return this.criteria;
	}
	
	/**
	 * Retrieve features list.
	 */
	public SearchFieldFeaturesInfo getFeatures(){
		return this.features;
	}
	
	/**
	 * Retrieve layout options.
	 */
	public SearchLayoutOptions getLayoutOptions() {
		return this.layoutOptions;
	}
	
	/**
	 * Access dashboard configuration.
	 */
	public SearchDashboardConfiguration getDashboardConfiguration() {
		return dashboardConfiguration;
	}

	/**
	 * Access the list of custom field instances and their setup information
	 */
	public SearchInstancedFieldConfiguration getInstancedFieldConfiguration() {
		return instancedFieldConfiguration;
	}

	/**
	 * Configurations for Conditional formatting fields mapped to the search level
	 * 
	 * @return SearchConditionalFormattingConfiguration
	 */
	public SearchConditionalFormattingConfiguration getConditionalFormattingConfiguration() {
		return conditionalFormattingConfiguration;
	}
	
	/**
	 * Columns added this way are not editable.
	 */
	public void addDisplayColumn(String fieldid) {
		this.getDisplayColumns().addByFieldId(fieldid, false);
	}
	public void addDisplayColumn(String fieldid, Boolean editable) {
		this.getDisplayColumns().addByFieldId(fieldid, editable);
	}
    public void addSorting(String fieldid){
	   this.getSortingCriteria().addByFieldId(fieldid);
    }
	public SmartNameResolvingSourceSetup getResolvingSource() {
		return resolvingSourceSetup;
	}
	public void setResolvingSource(SmartNameResolvingSourceSetup resolvingSourceSetup) {
		this.resolvingSourceSetup = resolvingSourceSetup;
	}

	public void setSourceSavedSearch(Triplet<String, Short, String> sourceSavedSearch) {
		this.sourceSavedSearch = sourceSavedSearch;
	}
	public Triplet<String, Short, String> getSourceSavedSearch() {
		return this.sourceSavedSearch;
	}
	
	/**
	 * True when features that were not recognised were found while building this setup. Only
	 * setInformationWasLost changes it.
	 */
	public boolean getInformationWasLost(){
		return informationWasLost;
	}
	
	public void setInformationWasLost(boolean informationWasLost){
		this.informationWasLost = informationWasLost;
	}
}
