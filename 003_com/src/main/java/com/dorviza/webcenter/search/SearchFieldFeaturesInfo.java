package com.dorviza.webcenter.search;

/**
 * Both feature flags default to false.
 */
public class SearchFieldFeaturesInfo {
	/** Whether special search characters are used.*/
	private boolean useSpecialSearchChars = false;
	
	/** Whether smart names are used.*/
	private boolean useSmartNames = false;
	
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
	 * Any new flag must be copied here too, or instances derived through the with methods lose it.
	 */
	public SearchFieldFeaturesInfo copy() {
		SearchFieldFeaturesInfo copy = new SearchFieldFeaturesInfo();
		copy.setUseSmartNames(this.getUseSmartNames());
		copy.setUseSpecialSearchCharacters(this.getUseSpecialSearchCharacters());
		return copy;
	}
}
