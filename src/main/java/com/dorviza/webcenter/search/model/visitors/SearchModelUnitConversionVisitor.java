/*
 * Rewrites the numeric criteria of a search setup in place so their values are expressed in the
 * unit a field uses for the chosen unit system. adapt stores the provider, setup, target system
 * and execution flag in fields, indexes the given conversions by name pair, then sends this
 * visitor through each top-level criterion. Integer, float and cape float criteria reach one
 * shared numeric routine, advanced query tree criteria pass each leaf criterion back through the
 * same visitor, and all other kinds are returned untouched. The lookup map only grows, so a second
 * adapt call on one instance still sees the conversions of the first.
 */
package com.dorviza.webcenter.search.model.visitors;

import com.dorviza.webcenter.search.model.criteria.types.UnknownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.ApprovalSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.AdvancedQueryTreeSearchCriterion;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.criteria.types.AbstractNumericSearchCriterion;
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
import com.dorviza.webcenter.search.model.criteria.types.UserORMeSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.src.root.Conversion;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Visitor that adapts the numeric criteria of a search model to use the given units.
 */
public class SearchModelUnitConversionVisitor implements SearchCriterionVisitor<Void, Void> {

	///////////
	// Data
	///////////
	
	private SearchInformationProvider info;
	private SearchSetupInformation searchSetup;
	/**
	 * Keyed as "fromName~toName"; a later conversion with the same pair replaces an earlier one.
	 */
	private Map<String, Conversion> conversionLookup = new HashMap<String, Conversion>();
    private SearchFieldUnit.UseLocation unitsToUse;
    /**
     * When true, an equals-mode numeric criterion with an empty tolerance is given a default
     * tolerance before its values are converted.
     */
    private boolean rightBeforeExecution;

	///////////
	// Adapt
	///////////
	public void adapt(SearchInformationProvider info, SearchSetupInformation searchSetup, Vector<Conversion> conversionList
	                                         , SearchFieldUnit.UseLocation unitsToUse, boolean rightBeforeExecution) {
	    
	    this.unitsToUse = unitsToUse;
		this.searchSetup = searchSetup;
		this.info = info;
		this.rightBeforeExecution = rightBeforeExecution;
	    // Conversions must be in the lookup before any criterion is visited, since each numeric
	    // visit reads its factor from it.
	    for (Conversion conv: conversionList) {
			addConversionToLookup(conv);
		}
		
		// Adapt search criteria
	    for (SearchCriterion criterion : this.searchSetup.getCriteriaList().getList()) {
			// Only the criteria of the top-level list are visited here; criteria nested in a query
			// tree are reached through visitAdvancedQueryTreeSearchCriterion.
			criterion.visit(this, null);
		}
	}
	
	///////////
	// Helpers
	///////////
	
	private SearchFieldUnit getFieldUnits(String fieldId) {
	    return info.getFields().findFieldInformationByFieldId(fieldId).getUnits();
	}
			
	private void addConversionToLookup(Conversion conv) {
		conversionLookup.put(conv.getFromName()+"~"+conv.getToName(), conv);
	}
	
	private double lookupConversionFactor(String from, String to) {
		
		// The direct pair is tried first, then the reverse. With a "m~mm" conversion of factor
		// 1000, m to mm gives 1000 and mm to m gives 1/1000 = 0.001; with no pair either way the
		// factor is 1.0, which leaves values unchanged.
		Conversion conv = conversionLookup.get(from+"~"+to);
		if (conv!=null) {
			return conv.getFactor();
		}
		conv = conversionLookup.get(to+"~"+from);
		if (conv!=null) {
			return 1.0/conv.getFactor();
		}
		return 1.0;
	}
	

	private void applyConversion(SmartnameableString value, double factor) {
	
		// A factor of 1.0 means same unit or no known conversion, so the text is returned without
		// being reparsed and reformatted.
		if (factor==1.0) return;
		if (value.isEmptyString()) return;
		
		// A value bound to a smart name holds a name rather than a number, so it is left for
		// smart-name resolution and not scaled.
		if (value.hasSmartname()) {
			return;
		} 
		
		// Try convert as float
		try {
			// Parsing and rewriting go through float, so the result carries float precision and
			// float formatting: "2.5" with factor 1000 becomes "2500.0". Text that does not parse
			// is left as typed.
			float floatval = Float.parseFloat(value.getValue(false));
			value.setValue(""+((float)(floatval*factor)), false);
		} catch (NumberFormatException e) {
			// Not a number, could not be converted
		}
	}
	
	///////////
	// Visitor methods
	///////////
	
    @Override
    public Void visitTextSearchCriterion(TextSearchCriterion criterion, Void data) {
		// Text criteria carry no units; this and every other non-numeric visit returns null and
		// leaves the criterion as it is.
		return null;
	}
    
    @Override
    public Void visitQueryDropdownSearchCriterion(QueryDropdownSearchCriterion criterion, Void data) {
		return null;
	}

	private void visitAbstractNumericSearchCriterion(AbstractNumericSearchCriterion criterion) {

	    // The default is set before conversion, so "0.001" counts as being in the criterion's
	    // original unit and is scaled along with the equals value; from mm to m with factor 0.001
	    // it becomes about 1.0E-6.
	    if (rightBeforeExecution && criterion.getSearchMode() == AbstractNumericSearchCriterion.ModeEnum.EQUALS
	            && criterion.getEqualsTolerance().isEmptyString()) {
	        // use a small default tolerance for equality matches
	        criterion.getEqualsTolerance().setValue("0.001", false);
	    }
        SearchFieldUnit unitInfo = getFieldUnits(criterion.getFieldId());
        // Without units the criterion keeps its unit and values, though a default tolerance set
        // above stays in place.
        if (unitInfo == null) {           
            return; // field has no units
        }
		String fromUnit = criterion.getUnit();
		// The field's unit name for the requested unit system is the target of the conversion.
		String toUnit = unitInfo.getUnit(unitsToUse);
		double conversionFactor = lookupConversionFactor(fromUnit, toUnit);
		// Only the values of the active search mode are scaled; the values of the other mode keep
		// their numbers.
		if (criterion.getSearchMode()==AbstractNumericSearchCriterion.ModeEnum.EQUALS) {
			applyConversion(criterion.getEqualsValue(), conversionFactor);
			applyConversion(criterion.getEqualsTolerance(), conversionFactor);
		} else {
			applyConversion(criterion.getRangeLessThanVal(), conversionFactor);
			applyConversion(criterion.getRangeGreaterThanVal(), conversionFactor);
		}
		// The unit is replaced even when the factor was 1.0, so after a pass the criterion is
		// labelled with the target unit and a repeat pass finds from and to equal.
		criterion.setUnit(toUnit);
	}
     
    @Override
    public Void visitIntegerSearchCriterion(IntegerSearchCriterion criterion, Void data) {
    	// Integer criteria share the numeric path, so their values are also rewritten through
    	// float and may gain a decimal part such as "2500.0".
    	visitAbstractNumericSearchCriterion(criterion);	
		return null;
	}

    @Override
    public Void visitFloatSearchCriterion(FloatSearchCriterion criterion, Void data) {
    	visitAbstractNumericSearchCriterion(criterion);
		return null;
	}
    
    @Override
    public Void visitCapeFloatSearchCriterion(CapeFloatSearchCriterion criterion, Void data) {
    	// A cape float criterion is handled exactly as a float criterion.
    	visitFloatSearchCriterion(criterion, data);
		return null;
	}
    
    @Override
    public Void visitTextContentSearchCriterion(TextContentSearchCriterion criterion, Void data) {
		return null;
	}

    @Override
    public Void visitOperatorSearchCriterion(OperatorSearchCriterion criterion, Void data) {
		return null;
	}

    @Override
    public Void visitCharacteristicsSearchCriterion(CharacteristicsSearchCriterion criterion, Void data) {
		return null;
	}

    @Override
    public Void visitDateSearchCriterion(DateSearchCriterion criterion, Void data) {
		return null;
	}

	@Override
	public Void visitDocRefSearchCriterion(DocRefSearchCriterion criterion, Void data) {
		return null;
	}

	@Override
	public Void visitInkSearchCriterion(InkSearchCriterion criterion, Void data) {
		return null;
	}

    @Override
    public Void visitRevisionSearchCriterion(RevisionSearchCriterion criterion, Void data) {
		return null;
	}

    @Override
    public Void visitUserORMeORGroupSearchCriterion(UserORMeORGroupSearchCriterion criterion, Void data) {
		return null;
	}

    @Override
    public Void visitUserORMeSearchCriterion(UserORMeSearchCriterion criterion, Void data)  {
		return null;
	}

    @Override
    public Void visitFolderORRootSearchCriterion(FolderORRootSearchCriterion criterion, Void data) {
		return null;
	}

    @Override
    public Void visitRestrictedSetSearchCriterion(RestrictedSetSearchCriterion criterion, Void data) {
		return null;
	}

    @Override
    public Void visitFacetSearchCriterion(FacetSelectionCriterion criterion, Void data) {
		return null;
	}

    @Override
    public Void visitFirstOrAnySearchCriterion(FirstOrAnySearchCriterion criterion, Void data) {
		return null;
	}

    @Override
    public Void visitPersonalToggleSearchCriterion(PersonalToggleSearchCriterion criterion, Void data) {
		return null;
	}
	
	@Override
	public Void visitSimpleMultiModeFieldSearchCriterion(SimpleMultiModeTextSearchCriterion criterion, Void data) {
		return null;
	}

	@Override
	public Void visitAdvancedQueryTreeSearchCriterion(AdvancedQueryTreeSearchCriterion criterion, Void data) {
		// Each leaf criterion goes through this same visitor, so numeric leaves are converted like
		// top-level criteria and a query tree inside a leaf is walked in turn.
		visitQueryTreeLeaves(criterion.getQuery(), leaf -> leaf.visit(this, null));
		return null;
	}

	@Override
	public Void visitApprovalSearchCriterion(ApprovalSearchCriterion criterion, Void data) {
		return null;
	}

	@Override
	public Void visitUnknownSearchCriterion(UnknownSearchCriterion criterion, Void data) {
		return null;
	}

	/** Visits the criteria in the leaves of a query tree. */
	private void visitQueryTreeLeaves(AdvancedQueryTreeSearchCriterion.QueryTreeNode node, final java.util.function.Consumer<SearchCriterion> onLeaf) {
		// A null node, such as an empty query, ends that branch without visiting anything.
		if (node == null) {
			return;
		}
		node.visit(new AdvancedQueryTreeSearchCriterion.QueryTreeNodeVisitor<Void, Void>() {
			@Override
			public Void onLogicQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode logicNode, Void data) {
				// Children are walked depth first in list order, so every leaf under a logic node
				// is reached however deep the nesting.
				for (AdvancedQueryTreeSearchCriterion.QueryTreeNode child : logicNode.getChildren()) {
					visitQueryTreeLeaves(child, onLeaf);
				}
				return null;
			}

			@Override
			public Void onLeafQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLeafNode leafNode, Void data) {
				// A leaf without a criterion is skipped rather than passed to the callback.
				if (leafNode.getCriterion() != null) {
					onLeaf.accept(leafNode.getCriterion());
				}
				return null;
			}
		}, null);
	}
}
