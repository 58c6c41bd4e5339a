package com.dorviza.webcenter.search.results;

import com.dorviza.webcenter.search.BaseSearchResultData;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.model.dataobjects.FunctionValue;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything a search hands back for display: the hits (see {@link BaseSearchResultData}), one
 * display row per typed result id in page order, additional data beside the rows (such as the
 * facet counts under "db_facet"), the dropdown values of the shown fields, the SDK XML dump of the
 * results, and the error text of a search that failed.
 */
public class SearchResultsData extends BaseSearchResultData implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Whether the SDK dump of the results could be made. */
	public enum SDKReturnType { OK, ERROR }

	/** Data that belongs to the whole result rather than to one row, by key. */
	public static class AdditionalFieldData implements Serializable {

		private static final long serialVersionUID = 1L;

		private final Map<String, RFDataValue> additionalFieldDataMap = new LinkedHashMap<String, RFDataValue>();

		public Map<String, RFDataValue> getAdditionalFieldDataMap() {
			return additionalFieldDataMap;
		}
	}

	private final Map<String, RFDataRow> rowDisplayInformationList = new LinkedHashMap<String, RFDataRow>();
	private final AdditionalFieldData additionalFieldData = new AdditionalFieldData();
	private Map<String, List<SearchFieldDropdownEntry>> valueListData;
	private Triplet<SDKReturnType, String, List<Pair<String, String>>> sdkSearchResultsXmlBlob;
	private String error;

	public Map<String, RFDataRow> getRowDisplayInformationList() {
		return rowDisplayInformationList;
	}

	public AdditionalFieldData getAdditionalFieldData() {
		return additionalFieldData;
	}

	public Map<String, RFDataValue> getAdditionalFieldDataMap() {
		return additionalFieldData.getAdditionalFieldDataMap();
	}

	public void setValueListData(Map<String, List<SearchFieldDropdownEntry>> valueListData) {
		this.valueListData = valueListData;
	}

	public Map<String, List<SearchFieldDropdownEntry>> getValueListData() {
		return valueListData;
	}

	public Triplet<SDKReturnType, String, List<Pair<String, String>>> getSdkSearchResultsXmlBlob() {
		return sdkSearchResultsXmlBlob;
	}

	public void setSdkSearchResultsXmlBlob(Triplet<SDKReturnType, String, List<Pair<String, String>>> sdkSearchResultsXmlBlob) {
		this.sdkSearchResultsXmlBlob = sdkSearchResultsXmlBlob;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * Hands every function value of the given type, in the cell values and cell metadata of all
	 * rows and in the additional data, to the resolver, with the value that holds it and its key.
	 */
	public <T extends FunctionValue> void resolve(Class<T> type, RFDataValue.FunctionValueResolver<T> resolver) {
		for (RFDataRow row : rowDisplayInformationList.values()) {
			for (RFDataCell cell : row.getDataCells().values()) {
				for (RFDataValue value : cell.getValues()) {
					value.resolve(type, resolver);
				}
				cell.getMetaData().resolve(type, resolver);
			}
		}
		for (RFDataValue value : additionalFieldData.getAdditionalFieldDataMap().values()) {
			value.resolve(type, resolver);
		}
	}
}
