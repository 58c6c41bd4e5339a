package com.dorviza.webcenter.search.model;

import java.io.Serializable;

/**
 * All feature flags default to false.
 */
public class SearchFieldFeaturesInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Whether special search characters are used.*/
	private boolean useSpecialSearchChars = false;
	
	/** Whether smart names are used.*/
	private boolean useSmartNames = false;
	
	/** Whether results are ordered by their scores.*/
	private boolean useScoring = false;
	
	public boolean getUseSmartNames(){
		return useSmartNames;
	}
	public void setUseSmartNames(boolean useSmartNames){
		this.useSmartNames = useSmartNames;
	}
	
	public boolean getUseSpecialSearchCharacters() {
		return useSpecialSearchChars;
	}
	public void setUseSpecialSearchCharacters(boolean useSpecialSearchChars) {
		this.useSpecialSearchChars = useSpecialSearchChars;
	}
	public boolean getUseScoring() {
		return useScoring;
	}
	public void setUseScoring(boolean useScoring) {
		this.useScoring = useScoring;
	}
	public static SearchFieldFeaturesInfo createWithNoFeatures() {
		return new SearchFieldFeaturesInfo();
	}
	/**
	 * Returns a modified copy and leaves this instance unchanged. The smart-name flag is carried
	 * over.
	 */
	public SearchFieldFeaturesInfo withUseAdvancedCharacters() {
		SearchFieldFeaturesInfo copy = copy();
		copy.setUseSpecialSearchCharacters(true);
		return copy;
	}		
	/**
	 * Any new flag must be copied here and in setFrom too, or instances derived through the with methods lose it.
	 */
	/** Takes over every flag of the other features. */
	public void setFrom(SearchFieldFeaturesInfo other) {
		this.setUseSmartNames(other.getUseSmartNames());
		this.setUseSpecialSearchCharacters(other.getUseSpecialSearchCharacters());
		this.setUseScoring(other.getUseScoring());
	}
	public SearchFieldFeaturesInfo copy() {
		SearchFieldFeaturesInfo copy = new SearchFieldFeaturesInfo();
		copy.setUseSmartNames(this.getUseSmartNames());
		copy.setUseSpecialSearchCharacters(this.getUseSpecialSearchCharacters());
		copy.setUseScoring(this.getUseScoring());
		return copy;
	}
}
