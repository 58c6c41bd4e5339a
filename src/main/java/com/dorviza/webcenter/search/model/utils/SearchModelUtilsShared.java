package com.dorviza.webcenter.search.model.utils;

import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchActionMenuEntryPermission;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.conditionalformatting.CellFormatting;
import com.dorviza.webcenter.search.model.conditionalformatting.EvalContext;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.SearchResultsTableConstants;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionalFormattingFieldIdCollector;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.instanceconfig.types.BlockSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.FacetSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.model.visitors.SearchModelUsedSmartNamesVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Class with static utility methods for searchmodel
 */
public abstract class SearchModelUtilsShared {


	/**
	 * The setup without what only a run of it holds: the smart-name source with its resolved values
	 * that the front end sends along. The setup is changed in place and returned.
	 */
	public static SearchSetupInformation cleanupRuntimeInformation(SearchSetupInformation searchSetup) {
		searchSetup.setResolvingSource(null);
		return searchSetup;
	}

	/**
	 * The cluster with the run-time information of its setup and of each child setup removed.
	 */
	public static SetupInfoCluster cleanupRuntimeInformation(SetupInfoCluster cluster) {
		cleanupRuntimeInformation(cluster.getSetup());
		cluster.getChildSetups().values().forEach(child -> cleanupRuntimeInformation(child));
		return cluster;
	}

	/**
	 * Collects the fields used in the display columns, design panel, criteria,
	 * search instance configurations and conditional formatting rules, each field once.
	 *  
	 * @param info
	 * @param searchSetup
	 * @return the used fields
	 */
	public static List<SearchField> collectUsedSearchFields(SearchInformationProvider info, SearchSetupInformation searchSetup) {
				
		// Fields in order of first use: columns, design panel, criteria, instanced fields, then
		// conditional formatting.
		List<SearchField> fields = new ArrayList<SearchField>();
		
		// Duplicates are detected by the id of the resolved field, not by the id string that was
		// looked up.
		Set<String> fieldIdsFound = new HashSet<String>();
		
		
		// Fields in columns
		for (SearchDisplayColumn displayColumn: searchSetup.getDisplayColumns().getList()) {
			String fieldId = displayColumn.getFieldId();
			SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
			// Ids that resolve to no field are skipped silently. The same check repeats for every
			// source below.
			if (field!=null && !fieldIdsFound.contains(field.getFieldId())) {
				fieldIdsFound.add(field.getFieldId());
				fields.add(field);
			}
		}
		
		// Fields in design panel
		for (SearchDesignPanelItem designPanelItem: searchSetup.getDesignPanelItems().getList()) {
			String fieldId =  designPanelItem.getFieldId();
			SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
			if (field!=null && !fieldIdsFound.contains(field.getFieldId())) {
				fieldIdsFound.add(field.getFieldId());
				fields.add(field);
			}
		}
		
		// Fields in criteria
		for (SearchCriterion criterion: searchSetup.getCriteriaList().getList()) {
			String fieldId =  criterion.getFieldId();
			SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
			if (field!=null && !fieldIdsFound.contains(field.getFieldId())) {
				fieldIdsFound.add(field.getFieldId());
				fields.add(field);
			}
		}
		
		// Fields in facet and block search instances
		if (searchSetup.getInstancedFieldConfiguration() != null) {
			SearchInstancedFieldConfiguration ifc = searchSetup.getInstancedFieldConfiguration();	
			for (String instanceId : ifc.getInstancedFieldIDs()) {
				SearchInstanceConfig instanceConfig = ifc.getFieldInstanceConfiguration(instanceId);
				if(instanceConfig != null && (instanceConfig instanceof FacetSearchInstanceConfig)) {	
					for (String facetId : ((FacetSearchInstanceConfig) instanceConfig).getFacetsIds()) {
						// Facet ids are composite strings, so the field id must be split out
						// before lookup.
						FacetIdData facetIdData = info.getFields().splitFacetIdString(facetId);
						String fieldId = facetIdData.getActualFieldId();
						SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
						if (field!=null && !fieldIdsFound.contains(field.getFieldId())) {
							fieldIdsFound.add(field.getFieldId());
							fields.add(field);
						}
					}
				} 
				// Checked separately from the facet case, so a config matching both types
				// contributes from both.
				if(instanceConfig != null && (instanceConfig instanceof BlockSearchInstanceConfig)) {
					String fieldId = ((BlockSearchInstanceConfig) instanceConfig).getBlockFieldId();
					// A block config without a field id is skipped.
					if(fieldId != null) {
						SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
						if(field != null && !fieldIdsFound.contains(field.getFieldId())) {
							fieldIdsFound.add(field.getFieldId());
							fields.add(field);
						}
					}
				}
				
			}
			
		}

		// Fields in conditional formatting rules
		Collection<String> fieldIds = collectAllFieldIdsInConditionalFormatting(searchSetup.getConditionalFormattingConfiguration());
		for (String fieldId : fieldIds) {
			SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
			if (field!=null && !fieldIdsFound.contains(field.getFieldId())) {
				fieldIdsFound.add(field.getFieldId());
				fields.add(field);
			}
		}
		
		return fields;
	}
	
	/**
	 * Return all dropdown lists referenced by the used fields, or
	 * when on the search setup, by all fields
	 * @param info
	 * @param searchSetup 
	 * @param isOnSearchSetup whether the dropdown lists of all fields are needed
	 * @return the ids of the dropdown value lists
	 */
	public static Set<String> collectListDataDependencies(SearchInformationProvider info, SearchSetupInformation searchSetup, boolean isOnSearchSetup) {
		
	    List<SearchField> referencedFields = collectUsedSearchFields(info, searchSetup);
        // On the search setup every known field is added, even ones already collected. The
        // duplicates collapse in the returned set.
        if (isOnSearchSetup) {
            for (SearchField field : info.getFields()) {
                referencedFields.add(field);
            }
        }
        
		Set<String> globalDataIds = new HashSet<String>();
		for (SearchField searchField : referencedFields){ 
			// Assumes every field has a dropdown config. Fields with no lists add nothing.
			globalDataIds.addAll(searchField.getDropdownConfig().getAllDropdownValuesListIds());
		}
		return globalDataIds;
	}
	
	/**
	 * Returns a set containing all the smartnames in the search set up. 
	 * @param searchSetup
	 * @return all the smartnames in the search setup, 
	 */
	public static Set<String> collectAllSmartNamesInSearch(SearchSetupInformation searchSetup) {
		SearchModelUsedSmartNamesVisitor collector = new SearchModelUsedSmartNamesVisitor();
		return collector.getAllSmartnamesInSearch(searchSetup);
	}
	
	/**
	 * Returns a set containing all the fieldIds in conditionalFormattingConfiguration
	 * @param conditionalFormattingConfiguration search setup conditional formatting configuration
	 * @return all the fields in conditional formatting; 
	 */
	public static Collection<String> collectAllFieldIdsInConditionalFormatting (
			SearchConditionalFormattingConfiguration conditionalFormattingConfiguration) {
		ConditionalFormattingFieldIdCollector collector = new ConditionalFormattingFieldIdCollector();
		return collector.getAllFieldIdsInConditionalFormatting(conditionalFormattingConfiguration);
	}
	
	/**
	 * Formats a number for display according to the field's units and type. With units: whole
	 * numbers get 0 decimals, values strictly between -1 and 1 get 3 decimals (metric) or 2, and
	 * anything else gets 4 decimals plus one per leading zero after the point, at most 10. Without
	 * units: "no_roundoff" passes the value through, FLOAT gets 3 decimals, INT gets 0, and other
	 * types keep the Double.toString text.
	 */
	public static String roundNumberForDisplay(SearchField field, double value,SearchFieldUnit.UseLocation userUnits) {
        boolean hasUnits = field.getUnits() != null;
        // The no_roundoff option is ignored when the field has units.
        boolean floatNoRoundoff = "no_roundoff".equals(field.getDisplayOption("float_decimals_mode")) && !hasUnits;
        // Double.toString text, used as the fallback result and for counting zeros after the
        // point.
        String numberStr = "" + value;
        if (hasUnits) {
            // Infinity and NaN fail this test. They also fail the next one, and with no '.' in
            // their text they are returned unchanged.
            if (value % 1 == 0) {
                // no decimals behind the point for integers
                numberStr = String.format(Locale.ENGLISH, "%.0f", value);
            }
            else if (value > -1 && value < 1) {
                // numbers -1<n<1 will display
                // metric: 3 decimals
                // other:  2 decimals
                if (userUnits == SearchFieldUnit.UseLocation.UNIT_USER_METRIC) {
                    numberStr = String.format(Locale.ENGLISH, "%.3f", value);
                }
                else {
                    numberStr = String.format(Locale.ENGLISH, "%.2f", value);
                }
            }
            else {
                // other numbers display 4 decimals, plus one extra for every
                // leading zero behind the decimal point, up to a max of 10
                
                int dpPos = numberStr.indexOf('.');
                // Finite doubles always print with a '.', so only Infinity and NaN skip this.
                if ( dpPos >= 0) {                
                    dpPos++; // go behind the decimal point
                    int num0s = 0;
                    while (dpPos < numberStr.length() && numberStr.charAt(dpPos) == '0') {
                        num0s++;
                        dpPos++;
                    }
                    // Example: 12.0034 prints as "12.0034", which has two zeros after the point,
                    // so 6 decimals give "12.003400". 5.25 gives "5.2500".
                    int numDP = num0s + 4;
                    if (numDP > 10) {
                        numDP = 10;
                    }
                    numberStr = String.format(Locale.ENGLISH, "%."+ numDP +"f", value);
                }
            }
        }
        else if (floatNoRoundoff) {
            //pass through
        }
        else {
            // for numbers without units
            // floats always use 3 decimals, integers always use zero decimals
            if (field.getDataType() == SearchFieldDataType.FLOAT) {
                numberStr = String.format(Locale.ENGLISH, "%.3f", value);
            }
            else if (field.getDataType() == SearchFieldDataType.INT) {
                numberStr = String.format(Locale.ENGLISH, "%.0f", value);
            }
        }
        return numberStr;
	}

	/**
	 * True when every required permission is granted in the resolved permissions; a permission
	 * that was not resolved counts as not granted.
	 */
	public static boolean hasPermissionForAction(Set<SearchActionMenuEntryPermission> requiredPermissions,
			Map<SearchActionMenuEntryPermission, Boolean> resolvedPermissions) {
		for (SearchActionMenuEntryPermission permission : requiredPermissions) {
			if (!Boolean.TRUE.equals(resolvedPermissions.get(permission))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A copy of the criterion for the field with the given id: the criterion's values are written
	 * out and read into an empty criterion of that field.
	 */
	public static SearchCriterion deepCopyCriterion(SearchInformationProvider info, SearchFieldFeaturesInfo features,
			SearchCriterion criterion, String fieldId) {
		SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
		SearchCriterion copy = field.makeEmptySearchCriterion();
		ValueData data = new ValueData();
		criterion.toValueData(data, features, SearchDataEntryOriginEnum.STORAGE, info);
		copy.fromValueData(data, features, SearchDataEntryOriginEnum.STORAGE);
		return copy;
	}

	/**
	 * Evaluates the formatting rules on the row and adds the styles of the matching ones to its
	 * conditional formatting cell: a row rule under the row key, a cell rule under each field id
	 * it formats.
	 */
	public static void addConditionalFormattingData(SearchInformationProvider info,
			SearchConditionalFormattingConfiguration conditionalFormattingConfiguration, RFDataRow row,
			TimeZone clientTimezone) {
		EvalContext evalContext = new EvalContext(row, info, clientTimezone);
		RFDataCell formattingCell = row.addCell(SearchResultsTableConstants.SRT_CONDITIONAL_FORMATTING);
		if (conditionalFormattingConfiguration.getRowRules() != null) {
			for (SearchConditionalFormattingRule rule : conditionalFormattingConfiguration.getRowRules().getRules()) {
				if (rule.getCondition().eval(evalContext)) {
					RFDataValue value = formattingCell.addValue();
					value.setValue(SearchResultsTableConstants.SRT_CONDITIONAL_FORMATTING_ROW, rule.getFormatting().getStyle());
				}
			}
		}
		if (conditionalFormattingConfiguration.getCellRules() != null) {
			for (SearchConditionalFormattingRule rule : conditionalFormattingConfiguration.getCellRules().getRules()) {
				if (rule.getFormatting() instanceof CellFormatting && rule.getCondition().eval(evalContext)) {
					RFDataValue value = formattingCell.addValue();
					for (String fieldId : ((CellFormatting) rule.getFormatting()).getFieldIds()) {
						value.setValue(fieldId, rule.getFormatting().getStyle());
					}
				}
			}
		}
	}
}
