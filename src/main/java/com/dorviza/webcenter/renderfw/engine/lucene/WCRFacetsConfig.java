package com.dorviza.webcenter.renderfw.engine.lucene;

import com.dorviza.webcenter.search.fields.SearchInformationProvider;

import org.apache.lucene.facet.FacetsConfig;

/**
 * Configuration for the usage of the faceted search.
 */
class WCRFacetsConfig extends FacetsConfig {
	
	private SearchInformationProvider info ;
	
	/**
	 * Constructor
	 */
	public WCRFacetsConfig() {
		;
	}
	
	public WCRFacetsConfig(SearchInformationProvider info) {
		this.info = info;
	}
	
	/** Sets the DimConfig to multivalued.
	 */
	@Override
	public synchronized DimConfig getDimConfig(String dimName) {		
		// Every dimension is forced to multivalued, so a document may hold several values per
		// dimension.
		DimConfig ft = super.getDimConfig(dimName);
		
		ft.multiValued = true;
		return ft;
	}
	

}
