/*
 * Collects the smart names that a search setup's criteria use in their values, as a visitor that
 * each criterion dispatches back into through its matching visit method. Every visit method reads
 * only the value fields that its criterion's current mode or operator actually uses, and adds
 * their smart names to one shared set field. Both entry points set up that set before any
 * visiting, so the visit methods depend on being reached through them. The set is instance state,
 * so two calls running at once on one instance would write into the same set. Advanced query trees
 * are walked recursively, and each leaf criterion is fed back into this same visitor.
 */
package com.dorviza.webcenter.search.model.visitors;

import com.dorviza.webcenter.search.model.criteria.types.UnknownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.ApprovalSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.AdvancedQueryTreeSearchCriterion;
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
import com.dorviza.webcenter.shared.util.Triplet;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * visitor utility on the search model which extracts all smart names used in the search parameters.
 */
public class SearchModelUsedSmartNamesVisitor implements SearchCriterionVisitor<Void, Object> {

    /**
     * Accumulator that every visit method writes into through addAll. It starts null and is only
     * set by the two getAllSmartnamesInSearch methods, so it must be filled before any visit
     * method runs.
     */
    private Set<String> smartnameset = null;

    /**
     * As getAllSmartnamesInSearch, and fills smartNamesInFilterMapping with, for each smart name,
     * the field ids of the criteria that use it.
     */
    public Set<String> getAllSmartnamesInSearch(SearchSetupInformation csi, Map<String, Set<String>> smartNamesInFilterMapping) {
        Set<String> all = new HashSet<String>();
        for (SearchCriterion sc : csi.getCriteriaList().getList()) {
            // A fresh set for each criterion lets its names be tied to that criterion's field id.
            // For example, field "title" using names A and B, then field "desc" using A, gives the
            // mapping A to {title, desc} and B to {title}.
            smartnameset = new HashSet<String>();
            sc.visit(this, null);
            for (String smartName : smartnameset) {
                smartNamesInFilterMapping.computeIfAbsent(smartName, k -> new HashSet<String>()).add(sc.getFieldId());
            }
            all.addAll(smartnameset);
        }
        // The field is left holding the union, which matches what the single-argument overload
        // leaves behind.
        smartnameset = all;
        return all;
    }

    public Set<String> getAllSmartnamesInSearch(SearchSetupInformation csi) {
        // One set serves all criteria, so a name used by several criteria appears only once.
        smartnameset = new HashSet<String>();
        for (SearchCriterion sc : csi.getCriteriaList().getList()) {
            sc.visit(this, null);
        }
        return smartnameset;
    }

    /**
     * Requires smartnameset to be non-null, which only holds after an entry point has run.
     */
    protected void addAll(final SmartnameableString i) {
        smartnameset.addAll(i.getSmartNames());
    }

    @Override
    public Void visitTextSearchCriterion(final TextSearchCriterion sc, final Object data) {
        addAll(sc.getValue());
        return null;
    }

    @Override
    public Void visitQueryDropdownSearchCriterion(final QueryDropdownSearchCriterion sc, final Object data) {
        addAll(sc.getQuery());
        return null;
    }

    /**
     * Only the values of the active mode count, so leftover values stored for the other mode are
     * ignored. In any other mode nothing is added.
     */
    private void visitAbstractNumericSearchCriterion(final AbstractNumericSearchCriterion sc) {
        if (sc.getSearchMode() == AbstractNumericSearchCriterion.ModeEnum.EQUALS) {
            addAll(sc.getEqualsValue());
            addAll(sc.getEqualsTolerance());
        } else if (sc.getSearchMode() == AbstractNumericSearchCriterion.ModeEnum.RANGE) {
            addAll(sc.getRangeGreaterThanVal());
            addAll(sc.getRangeLessThanVal());
        }
    }

    @Override
    public Void visitIntegerSearchCriterion(final IntegerSearchCriterion sc, final Object data) {
        visitAbstractNumericSearchCriterion(sc);
        return null;
    }

    @Override
    public Void visitFloatSearchCriterion(final FloatSearchCriterion sc, final Object data) {
        visitAbstractNumericSearchCriterion(sc);
        return null;
    }

    @Override
    public Void visitCapeFloatSearchCriterion(final CapeFloatSearchCriterion sc, final Object data) {
        visitAbstractNumericSearchCriterion(sc);
        return null;
    }

    @Override
    public Void visitTextContentSearchCriterion(final TextContentSearchCriterion sc, final Object data) {
        addAll(sc.getTextContent());
        addAll(sc.getTextStatus());
        return null;
    }

    @Override
    public Void visitOperatorSearchCriterion(final OperatorSearchCriterion sc, final Object data) {
        return null;
    }

    @Override
    public Void visitCharacteristicsSearchCriterion(final CharacteristicsSearchCriterion sc, final Object data) {
        return null;
    }

    @Override
    public Void visitDateSearchCriterion(final DateSearchCriterion sc, final Object data) {
        // The from and to values are read only under the range operator. Every other date operator
        // contributes no names.
        if (sc.getOperator() == DateSearchCriterion.DateOperator.DATETIME_RANGE) {
            addAll(sc.getFromMillis());
            addAll(sc.getToMillis());
        }
        return null;
    }

    @Override
    public Void visitDocRefSearchCriterion(final DocRefSearchCriterion sc, final Object data) {
        // Only the two matching modes carry a matches value. Other modes add nothing.
        if (sc.getDocRefMode().in(DocRefSearchCriterion.Mode.MATCHES, DocRefSearchCriterion.Mode.MATCHES_MULTI)) {
            addAll(sc.getMatchesValue());
        }
        return null;
    }

    @Override
    public Void visitInkSearchCriterion(final InkSearchCriterion sc, final Object data) {
        // Both ink counts are numeric criteria, so they follow the same rule of reading values
        // only for the active EQUALS or RANGE mode.
        visitAbstractNumericSearchCriterion(sc.getNumberOfInks());
        visitAbstractNumericSearchCriterion(sc.getNumberOfPrintingInks());
        // Listed ink values count only in CUSTOM mode. The first element of each triplet holds the
        // string that may contain smart names.
        if (sc.getInkSearchMode() == InkSearchCriterion.INKSEARCHMODE.CUSTOM) {
            List<Triplet<SmartnameableString, InkSearchCriterion.INKGROUP, InkSearchCriterion.INKTYPE>> inkValueList = sc.getInkValueList();
            for (Triplet<SmartnameableString, InkSearchCriterion.INKGROUP, InkSearchCriterion.INKTYPE> ink : inkValueList) {
                addAll(ink.getA());
            }
        }
        return null;
    }

    @Override
    public Void visitRevisionSearchCriterion(final RevisionSearchCriterion sc, final Object data) {
        if (RevisionSearchCriterion.RevisionOption.SPECIFIC_REVISION == sc.getRevisionOption()) {
            addAll(sc.getRevisionLetter());
        }

        return null;
    }

    @Override
    public Void visitUserORMeORGroupSearchCriterion(final UserORMeORGroupSearchCriterion sc, final Object data) {
        // Only the GROUP and USER types carry a typed value. Any other user type adds nothing.
        if (sc.getUserType() == UserORMeORGroupSearchCriterion.UserType.GROUP
                || sc.getUserType() == UserORMeORGroupSearchCriterion.UserType.USER) {
            addAll(sc.getValue());
        }

        return null;
    }

    @Override
    public Void visitUserORMeSearchCriterion(final UserORMeSearchCriterion sc, final Object data) {
        // The user name counts only when the type is USER.
        if (sc.getUserType() == UserORMeSearchCriterion.UserType.USER) {
            addAll(sc.getUserName());
        }

        return null;
    }

    @Override
    public Void visitFolderORRootSearchCriterion(final FolderORRootSearchCriterion sc, final Object data) {
        // The folder name counts only when the type is FOLDER.
        if (sc.getFolderType() == FolderORRootSearchCriterion.FolderType.FOLDER) {
            addAll(sc.getFolderName());
        }

        return null;
    }

    @Override
    public Void visitRestrictedSetSearchCriterion(final RestrictedSetSearchCriterion sc, final Object data) {
        addAll(sc.getValue());
        return null;
    }

    @Override
    public Void visitFacetSearchCriterion(final FacetSelectionCriterion sc, final Object data) {
        return null;
    }

    @Override
    public Void visitFirstOrAnySearchCriterion(final FirstOrAnySearchCriterion sc, final Object data){
        addAll(sc.getValue());
        return null;
    }

    @Override
    public Void visitPersonalToggleSearchCriterion(final PersonalToggleSearchCriterion sc, final Object data){
        return null;
    }

    @Override
    public Void visitSimpleMultiModeFieldSearchCriterion(final SimpleMultiModeTextSearchCriterion sc, final Object data){
        addAll(sc.getValue());
        return null;
    }

    @Override
    public Void visitAdvancedQueryTreeSearchCriterion(final AdvancedQueryTreeSearchCriterion sc, final Object data) {
        // Each leaf criterion is passed back to this visitor, so its names land in the current
        // set. In the mapping overload, they are therefore credited to the tree criterion's field
        // id.
        visitQueryTreeLeaves(sc.getQuery(), leaf -> leaf.visit(this, null));
        return null;
    }

    @Override
    public Void visitApprovalSearchCriterion(final ApprovalSearchCriterion sc, final Object data) {
        if (sc.hasDateCriterion()) {
            // Reuses the date rule, so an approval's date adds names only when it uses the range
            // operator.
            visitDateSearchCriterion(sc.getDate(), null);
        }
        return null;
    }

    @Override
    public Void visitUnknownSearchCriterion(final UnknownSearchCriterion sc, final Object data) {
        return null;
    }

	/** Visits the criteria in the leaves of a query tree. */
	private void visitQueryTreeLeaves(AdvancedQueryTreeSearchCriterion.QueryTreeNode node, final java.util.function.Consumer<SearchCriterion> onLeaf) {
		// An absent subtree contributes no leaves.
		if (node == null) {
			return;
		}
		node.visit(new AdvancedQueryTreeSearchCriterion.QueryTreeNodeVisitor<Void, Void>() {
			@Override
			public Void onLogicQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode logicNode, Void data) {
				// Recurses into every child, so the recursion is as deep as the tree.
				for (AdvancedQueryTreeSearchCriterion.QueryTreeNode child : logicNode.getChildren()) {
					visitQueryTreeLeaves(child, onLeaf);
				}
				return null;
			}

			@Override
			public Void onLeafQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLeafNode leafNode, Void data) {
				// A leaf without a criterion is skipped rather than passed to the consumer.
				if (leafNode.getCriterion() != null) {
					onLeaf.accept(leafNode.getCriterion());
				}
				return null;
			}
		}, null);
	}
}
