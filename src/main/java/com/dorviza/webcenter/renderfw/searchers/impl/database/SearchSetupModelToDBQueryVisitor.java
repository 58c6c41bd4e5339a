/*
 * Turns a search setup into one SQL SELECT string for a database searcher. Each public transform
 * method (results, count or facet) stores the AppContext and runs preprocessCriteria, which
 * rewrites or removes some criteria. It then sets the table and fixed WHERE clauses from the
 * searcher config and visits each criterion, so the matching visit method appends its condition to
 * one shared SqlSelectFormatter. Fields that need joins become nested sub-selects, and an advanced
 * query tree is pruned and then written out as bracketed groups. Common table expressions picked
 * by certain criteria are placed before the paged statement as a WITH clause.
 */
package com.dorviza.webcenter.renderfw.searchers.impl.database;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.renderfw.queryparser.QBoolGroup;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.renderfw.queryparser.QTerms;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntryScope;
import com.dorviza.webcenter.search.fields.SearchFieldExternalFiltering;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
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
import com.dorviza.webcenter.search.model.criteria.types.UnknownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeORGroupSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeSearchCriterion;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchSetupModelToDBQueryVisitor implements SearchCriterionVisitor<Void,SearchSetupModelToDBQueryVisitor.QueryBuildingData> 
{

	/**
	 * Used only when the project-status sub-query fails, so that failure is logged instead of
	 * stopping the search.
	 */
	private static final Logger logger=LogMgr.getLogger(SearchSetupModelToDBQueryVisitor.class);
	/**
	 * Carries the per-call arguments of the visitor: the field a criterion belongs to, the
	 * formatter that receives the condition, and the connector that joins the condition to the
	 * ones before it. The advanced-tree code passes 1 to the children of AND and NOT nodes and 2
	 * to the children of OR nodes. Nested builds create a new instance instead of changing this
	 * one.
	 */
	class QueryBuildingData
	{
		public final SearchField field;
		public final SqlSelectFormatter formatter;
		public final Integer connector;
		QueryBuildingData(SearchField field,SqlSelectFormatter formatter, Integer connector)
		{
			this.field=field;
			this.formatter=formatter;
			this.connector=connector;
		}
		
	}
	/**
	 * Shared with callers; preprocessCriteria removes and rewrites entries in its criteria list,
	 * and those changes stay after the transform returns.
	 */
	private final SearchSetupInformation searchSetup;
	private final SearchInformationProvider info;
	private final SearchUser user;
	private final SearchExecutionContext context;
	/**
	 * Set to "nondeleted" by transform before the criteria are visited. A "db_deleted" criterion
	 * may overwrite it during the visit, and transform reads it afterwards to pick the Deleted
	 * condition. Changing the order of those steps would lose the user's choice.
	 */
	private String showDeleted;
	private final Supplier<Boolean> areGroupsExpanded;
	/**
	 * Null until a transform method runs. preprocessCriteria and its helpers use it for database
	 * lookups, so they must not be called before transform has set it.
	 */
	private AppContext ctx;
	
	public SearchSetupModelToDBQueryVisitor(SearchUser user, SearchExecutionContext context,SearchInformationProvider info,SearchSetupInformation searchSetup) {
		this.user=user;
		this.context=context;
		this.searchSetup=searchSetup;
		this.info=info;
		// Guava memoize runs the scan once, on the first get, and caches the answer. It is true
		// only when a "db_expand_project_group" criterion has the raw value "expand". Because the
		// result is cached, criteria added or changed after the first get do not affect it.
		this.areGroupsExpanded=Suppliers.memoize(() -> {
			for (SearchCriterion criterion : searchSetup.getCriteriaList().getList()) {
				if (Objects.equals("db_expand_project_group", criterion.getFieldId())) {
					String critVal=((TextSearchCriterion)criterion).getValue().getValue(false);
					if (Objects.equals(critVal,"expand")) {
						return true;
					}
				}
			}
			return false;
		});
	}
	
	/**
	 * Runs at the start of every transform, before any SQL is built. It uses the iterator's remove
	 * so that criteria can be dropped safely while the loop walks the live criteria list. Each
	 * dropped criterion adds no condition at all, instead of adding one that would match nothing.
	 */
	private void preprocessCriteria() {
		Iterator<SearchCriterion> iter = searchSetup.getCriteriaList().getList().iterator();
		while (iter.hasNext()) 
		{
			SearchCriterion criterion=iter.next();
			// The same field lookup is made again later in transform. Here it only decides which
			// of the three special field IDs, if any, needs preprocessing.
			SearchField field=info.getFields().findFieldInformationByFieldId(criterion.getFieldId());
			
			if (Objects.equals(field.getFieldId(),"db_projstatus_proj_id"))//drop the filter when its sub-query matches nothing
			{
				if(!shouldApplyProjectStatusIdFilter(field, criterion))
				{
					iter.remove();
				}
			}else if (Objects.equals(field.getFieldId(),"db_role_group_restriction")) 
			{
				TextSearchCriterion textCriterion=(TextSearchCriterion)criterion;
				String roleName = textCriterion.getValue().getValue(false);
				// Asks the database whether any non-role group is named after this role. Only then
				// is the criterion kept, with its value changed from a dropdown pick to a prefix
				// pattern.
				if (isRoleAssignmentRestricted(roleName)) {
				
					 //match the group names that have the role name as prefix
					 textCriterion.setDropDown(false);
					 // The value becomes two term patterns: the role name followed by a space,
					 // then a wildcard "*". Because setDropDown(false) was called first, the value
					 // is later parsed as free text rather than as a dropdown value. For example,
					 // a role "Editor" turns into a pattern for names that begin with "Editor ".
					 textCriterion.getValue().setValue(new QTerms(0, 0, new QTerms.TermPattern[] { new QTerms.TermPattern(false, roleName+" ", 0, 0), new QTerms.TermPattern(true, "*", 0, 0) }).toString(), false);
					
				} else {
					// role not restricted: drop the criterion
					iter.remove();
				}
			}else if (Objects.equals(field.getFieldId(),"db_role_user_restriction")) 
			{
				try {
					TextSearchCriterion textCriterion=(TextSearchCriterion)criterion;
					String roleName = textCriterion.getValue().getValue(false);
					// The profile key turns the check off only when its value is exactly "0". A
					// missing key (null) or any other value keeps the check on.
					boolean checkRestriction = !"0".equals(new ProfileDefaultDB().loadKey(ctx, "WC_ROLE_ASSIGNMENT_CHECK_GROUPNAMES_MATCH_ROLE"));
					// Both conditions must hold to keep the criterion. If the check is turned off,
					// or no matching group exists, the user-side restriction is removed
					// completely.
					if (checkRestriction && isRoleAssignmentRestricted(roleName)) {
						 //match the group names that have the role name as prefix
						textCriterion.setDropDown(false);
						textCriterion.getValue().setValue(new QTerms(0, 0, new QTerms.TermPattern[] { new QTerms.TermPattern(false, roleName+" ", 0, 0), new QTerms.TermPattern(true, "*", 0, 0) }).toString(), false);
					} else {
						// no restriction applies: drop the criterion
						iter.remove();
					}
				} catch (SQLException ex) {
					// A failed profile lookup is wrapped as a remote exception, so it stops the
					// whole transform rather than silently removing the criterion.
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
				}
					
				
			}
		}
	}

	/**
	 * Chooses how a criterion reaches the SQL. Fields with a join chain become nested sub-selects.
	 * Other fields are handed to the matching visit method, but only if they have an index
	 * searching key. A field with neither adds nothing. Both the top-level criteria loop and
	 * advanced-tree leaves come through here.
	 */
	private void applyFilter(SearchField field, SearchCriterion criterion, SqlSelectFormatter formatter,
			Integer connector) {

		if (field.getIndexFilteringRequiresJoins().isPresent()) {
			applyExternalFilter(field, criterion, formatter, connector);
		} else {
			if (field.getIndexSearchingKey() != null) {
				criterion.visit(this,new QueryBuildingData(field,formatter,connector));
			}
		}

	}

	/**
	 * The last entry of the join chain gives the outer column (its base key) and the operator. The
	 * rest of the chain is nested inside it by applyExternalFilterGeneral.
	 */
	private void applyExternalFilter(SearchField field, SearchCriterion criterion, SqlSelectFormatter formatter, int connector) {

		List<SearchFieldExternalFiltering> externalFilters = field.getIndexFilteringRequiresJoins().get();
		int externalFilterIndex = externalFilters.size() - 1;
		String fieldName = externalFilters.get(externalFilterIndex).getBaseKeyId();
		short filterOperator = applyExternalFilterGetOperator(criterion, field, externalFilterIndex);
		applyExternalFilterGeneral(criterion, field, formatter, fieldName, filterOperator, connector);

	}

	/**
	 * Builds one level of the join chain, working from the end of the list towards the start. The
	 * level at index selects its external key from its external table. At index 0 the criterion
	 * itself is visited inside that innermost sub-select, with connector 1. For a two-entry chain,
	 * entry 1's sub-select gets a WHERE on entry 0's base key, filled by a further sub-select over
	 * entry 0 that holds the criterion's own condition.
	 */
	private void applyExternalFilterGeneralImpl(List<SearchFieldExternalFiltering> externalFilterList, SearchCriterion criterion,
			SearchField field,SqlSelectFormatter formatter, int index) {
		
		applyExternalFilterBuildTable(externalFilterList.get(index), formatter);
		
		if (index == 0) {
			criterion.visit(this,new QueryBuildingData(field,formatter,1));
		} else {
			formatter.addStringInWhereField((SqlSelectFormatter subFormatter) -> applyExternalFilterGeneralImpl(
					externalFilterList, criterion, field, subFormatter, index - 1), externalFilterList.get(index - 1).getBaseKeyId(),
					applyExternalFilterGetOperator(criterion, field, index - 1), (short) -1);
		}
	}

	/**
	 * Adds the outermost sub-select condition on fieldName, and the recursion starts from the last
	 * chain index. It does nothing if the field has no join chain. Callers can pass a field other
	 * than the criterion's own, as the full-company filter does, so that one criterion value is
	 * checked through that field's joins.
	 */
	private void applyExternalFilterGeneral(SearchCriterion criterion, SearchField field, SqlSelectFormatter formatter,
			String fieldName, short filterOperator, int connector) {
		
		field.getIndexFilteringRequiresJoins().ifPresent(externalFilterList -> {
			
			formatter.addStringInWhereField(
					(SqlSelectFormatter subFormatter) -> applyExternalFilterGeneralImpl(externalFilterList, criterion, field, subFormatter,externalFilterList.size() - 1),
					fieldName, filterOperator, (short) -1,connector,(short)0);
			
		});
	}

	/**
	 * Clears the formatter before setting the external table, so that each nesting level starts
	 * empty. When the chain entry asks for it, a Deleted=false condition is added so that removed
	 * rows are not matched.
	 */
	private void applyExternalFilterBuildTable(SearchFieldExternalFiltering filter, SqlSelectFormatter formatter) {
		formatter.clear();
		formatter.setView(filter.getExternalDatabaseName());
		formatter.addResultField(filter.getExternalKeyId());

		if (filter.applyDeleted()) {
			formatter.addBooleanWhereField(false, "Deleted");
		}
	}

	/**
	 * Get operator to use for filtering If nothing is defined, use 'include' If
	 * 'include' is defined, use 'include' If 'exclude' is defined, use 'exclude'
	 * 
	 * @param criterion
	 * @param field
	 * @param externalFilterIndex
	 * @return
	 */
	private short applyExternalFilterGetOperator(SearchCriterion criterion, SearchField field,
			int externalFilterIndex) {
		// Modes are read only from the field's custom properties. A criterion is cast to a
		// multi-mode text criterion only when modes exist, so fields without modes never need that
		// criterion type.
		List<ValueData> modes = field.getCustomProperties().getSubList("modes");
		if (CollectionUtils.checkForValue(modes)) {
			for (ValueData mode : modes) {
				if (Objects.equals(mode.getValue("value"), ((SimpleMultiModeTextSearchCriterion) criterion).getModeString())) {
					List<ValueData> externalFilterOptions = mode.getSubList("filter");

					if (CollectionUtils.checkForValue(externalFilterOptions)) {
						// The filter list is indexed by the position in the join chain, so each
						// level of nesting can have its own operator. For example, with two chain
						// entries and a mode whose filter list is [include, exclude], level 0 gets
						// 9 and level 1 gets 13. Any other "sql" value throws instead of falling
						// back to the default.
						if (Objects.equals(externalFilterOptions.get(externalFilterIndex).getValue("sql"), "exclude")) {
							return 13;
						} else if (Objects.equals(externalFilterOptions.get(externalFilterIndex).getValue("sql"),"include")) {
							return 9;
						} else {
							throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "The specified external filter mode is not known");
						}
					}
				}
			}
		}

		// "Include" by default
		return 9;
	}
	
	/**
	 * Runs a query on Groups: the trimmed role name plus " _" is matched against GroupName with
	 * match mode 2, and the result is limited to non-role, non-deleted groups. The answer is true
	 * when at least one row exists. The formatter is cleared first because it comes from the
	 * shared context.
	 */
	private boolean isRoleAssignmentRestricted(String roleName) {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		
		formatter.setView("Groups");
		formatter.addStringWhereField(roleName.trim() + " _", "GroupName", (short)2, (short)-1);
		formatter.addBooleanWhereField(false, "IsRole");
		formatter.addNotDeletedWhereField();
		// try-with-resources closes the statement and the result set on every path. A SQL error
		// becomes a remote exception, so the search fails rather than guessing.
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
			return rs.next();
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
	}
	
	/**
	 * Builds the first join-chain level on its own and visits the criterion into it. It then runs
	 * that sub-query to see whether any row exists. If the query fails, it logs and returns true,
	 * so the filter is kept rather than quietly dropped.
	 */
	private boolean shouldApplyProjectStatusIdFilter(SearchField field, SearchCriterion criterion )
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		this.applyExternalFilterBuildTable(field.getIndexFilteringRequiresJoins().get().get(0),formatter);
		criterion.visit(this,new QueryBuildingData(field,formatter,1));
		String subQuery = formatter.getStatement();
		try(Statement s=ctx.getConnection().createStatement();ResultSet rs = s.executeQuery(subQuery)) 
		{
			return rs.next();
		}catch (SQLException ex) 
		{
			logger.log(Level.SEVERE, "SearchSetupModelToDBQueryVisitor::preprocessCriteria",ex);
			return true;
		}
	}

	/**
	 * Builds the paged result query, adding no extra result fields. The sort order is chosen in
	 * this order: explicit sorting criteria; else the configured default sorting field; else the
	 * configured ID column (default "ID"); else, when that column is "NONE", the sorting keys of
	 * each display column in display order.
	 */
	public String transformForResults(AppContext ctx,int startDoc,int numDocs) {
		return transform(ctx,startDoc,numDocs, 
				formatter -> {},
				formatter -> {
					String columnID=info.getSearcherConfig().getOrDefault("searcherprop_columnid","ID");
					// The default-order branches below always sort with direction 0. Only explicit
					// sorting criteria can ask for direction 1.
					if(searchSetup.getSortingCriteria().getList().size()==0){
						String defaultSortingFieldID=info.getSearcherConfig().get("searcherprop_defaultsortingfieldid");
						if(StringUtils.checkForValue(defaultSortingFieldID)){
							SearchField field=info.getFields().findFieldInformationByFieldId(defaultSortingFieldID);
							if(CollectionUtils.checkForValue(field.getIndexSortingKeys())){
								for(String sortingKey:field.getIndexSortingKeys()){
									formatter.addOrderByField(sortingKey, (short) -1, (short) 0);
								}
							}
						}else{
							if(!"NONE".equals(columnID)){
								formatter.addOrderByField(columnID, (short) -1, (short) 0);
							}else{
								for(SearchDisplayColumn column:searchSetup.getDisplayColumns().getList()){
									SearchField field=info.getFields().findFieldInformationByFieldId(column.getFieldId());
									if(CollectionUtils.checkForValue(field.getIndexSortingKeys())){
										for(String sortingKey:field.getIndexSortingKeys()){
											formatter.addOrderByField(sortingKey, (short) -1, (short) 0);
										}
									}
								}
							}
						}

					}else{
						for(SearchSortingCriterion searchSortingCriterion:searchSetup.getSortingCriteria().getList()){
							SearchField field=info.getFields().findFieldInformationByFieldId(searchSortingCriterion.getFieldId());
							String order=searchSortingCriterion.getOrder();
							if(CollectionUtils.checkForValue(field.getIndexSortingKeys())){
								for(String sortingKey:field.getIndexSortingKeys()){
									// Any order other than exactly "asc" gives direction 1. For
									// example, "desc" and "ASC" both give 1.
									formatter.addOrderByField(sortingKey, (short) -1, order.equals("asc") ? (short) 0 : (short) 1);
								}
							}
						}
					}
				}
				);
	}

	/**
	 * Passing -1 for both paging arguments makes transform pass (-2, -2) to the paged statement
	 * builder. Only count(1) is selected, and no ORDER BY is added.
	 */
	public String transformForCount(AppContext ctx) {
		return transform(ctx,-1,-1, 
				formatter -> {
					formatter.addResultField("count(1)");
				},
				formatter -> {

				}
				);

	}
	
	/**
	 * Selects the distinct searching-key values of every display column, so each combination of
	 * values appears once. The result is ordered by the first display column with mode 4, so at
	 * least one display column is required; with none, the get(0) call throws.
	 */
	public String transformForFacet(AppContext ctx,int startDoc,int numDocs) {

		return transform(ctx,startDoc,numDocs, 
				formatter -> {
					List<SearchDisplayColumn> columnList =  searchSetup.getDisplayColumns().getList();
					for (SearchDisplayColumn searchDisplayColumn:columnList) {
						SearchField field=info.getFields().findFieldInformationByFieldId(searchDisplayColumn.getFieldId());
						formatter.addResultField(field.getIndexSearchingKey());
					}
					formatter.setDistinct(true);
				},
				(SqlSelectFormatter formatter) -> {
					List<SearchDisplayColumn> columnList =  searchSetup.getDisplayColumns().getList();
					SearchField field=info.getFields().findFieldInformationByFieldId(columnList.get(0).getFieldId());
					formatter.addOrderByField(field.getIndexSearchingKey(), (short) 4, (short) 0);
				}
				);
	}
	
	
	/**
	 * The order of steps matters. ctx must be set before preprocessCriteria, because that method
	 * queries the database. The result fields are added, and the table set, before the fixed and
	 * criterion WHERE clauses. The criteria must be visited before showDeleted is read, and ORDER
	 * BY is added last. With startDoc 1 and numDocs 20, the paged statement gets (0, 21). The
	 * third argument is true only when no CTE text will be placed in front.
	 */
	private String transform(AppContext ctx,int startDoc,int numDocs,
			Consumer<SqlSelectFormatter> setupResultField,Consumer<SqlSelectFormatter> setupOrderByField) {
		this.ctx=ctx;
		preprocessCriteria();

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		
		String tablename=info.getSearcherConfig().get("searcherprop_tablename");
		setupResultField.accept(formatter);
		formatter.setView(tablename);

		// fixed where clauses
		String identifiableChars=info.getSearcherConfig().get("searcherprop_identifiablechars");
		showDeleted="nondeleted";// by default not deleted

		String parentId=info.getSearcherConfig().get("searcherprop_parentid");
		
		// A restricted-set value search is limited to the configured parent set only when a parent
		// id exists. Without one, values from every set remain.
		if(identifiableChars.equals(RFDataObjectTypeEnum.RESTRICTEDSETVALUES.getIdentifyingChars()) &&  StringUtils.checkForValue(parentId)){
			formatter.addStringWhereField(parentId, "RSet_Id");
		}else if(identifiableChars.equals(RFDataObjectTypeEnum.SAVEDSEARCH.getIdentifyingChars())){
			String scope=info.getSearcherConfig().get("searcherprop_savedsearchscope");
			if("GLOBAL".equals(scope)){
				// Only the "GLOBAL" saved-search scope adds a Scope_Type condition. Any other
				// scope value, or a missing one, adds none.
				formatter.addShortWhereField((short)0, "Scope_Type", (short)1, (short)-1);
			}
		}else if(identifiableChars.equals(RFDataObjectTypeEnum.TEMPLATE.getIdentifyingChars())){
			formatter.addBooleanWhereField(true, "IsTemplate");
		}else if(identifiableChars.equals(RFDataObjectTypeEnum.MENUS.getIdentifyingChars())){
			formatter.addIdNotInSetWhereField(Collections.singletonList("00001_0000000002"), "ID");
		}

		// Reads the list after preprocessing, so criteria removed there are skipped here. The
		// connector 1 is given to each top-level criterion.
		for(SearchCriterion criterion:searchSetup.getCriteriaList().getList()){
			SearchField field=info.getFields().findFieldInformationByFieldId(criterion.getFieldId());
			applyFilter(field, criterion, formatter, 1);
		}
		// "both" adds no deleted condition. "deleted" filters for true, and any other value
		// (including the "nondeleted" default) filters for false. Task types use WCTT_Deleted, and
		// list values get no deleted condition at all.
		if(!"both".equals(showDeleted)){
			final boolean deleted="deleted".equals(showDeleted);
			if(identifiableChars.equals(RFDataObjectTypeEnum.TASKTYPE.getIdentifyingChars())){
				formatter.addBooleanWhereField(deleted, "WCTT_Deleted");
			}else if(!identifiableChars.equals(RFDataObjectTypeEnum.LISTVALUE.getIdentifyingChars())){
				formatter.addBooleanWhereField(deleted, "Deleted");
			}
		}

		//hard coded additional filtering for dashboards
		if(identifiableChars.equals(RFDataObjectTypeEnum.DASHBOARDS.getIdentifyingChars())){
			formatter.addIsNotNullWhereField("Name");
		}
		
		setupOrderByField.accept(formatter);

		Optional<String> ctes=getCTEs();
		// An absent CTE becomes the empty string, so the WITH clause, when it exists, sits
		// directly in front of the SELECT.
		return ctes.orElse("")+formatter.getIndexedPagedStatement(startDoc-1,startDoc+numDocs,!ctes.isPresent());
	}


	@Override
	public Void visitTextSearchCriterion(TextSearchCriterion criterion,QueryBuildingData data) {
		SearchField field=data.field;
		SqlSelectFormatter formatter=data.formatter;
		Integer connector=data.connector;
		// A field with no searching keys gives no condition at all, even one of the special IDs
		// below.
		if (!CollectionUtils.checkForValue(field.getIndexSearchingKeys()))
			return null;// we rely on info for SQL column information

		if ("db_deleted".equals(field.getFieldId())) {
			// Only stores the raw value for transform to use after the visit. The actual Deleted
			// condition is added later, and only once.
			showDeleted = criterion.getValue().getValue(false);
			return null;
		}
		// Smart names are resolved only when the criterion says it contains one. Other special
		// cases below read this same value.
		String value = criterion.getValue().getValue(criterion.containsSmartName());
		// additional OR-ed filters appended after the main one
		Runnable extraORClause=null;
		
		if ("db_exclude_system_users".equals(field.getFieldId())) {
			// Excludes the service user IDs no matter what the criterion's value is.
			formatter.addIdNotInSetWhereField(User.serviceUserIds(), "ID");
			return null;
		}

		if ("db_active".equals(field.getFieldId())) 
		{
			// Admins choosing "both" get no condition. For other users, "both" becomes one group
			// of three conditions on the active flag (true, then false) and on Owner_Id equal to
			// the current user, so inactive entries are limited to those the user owns.
			if (Objects.equals(value, "both")) {
				if (!user.isAdmin()) {
					formatter.addGroupingWhereField((short) 1,connector);
					formatter.addBooleanWhereField(true, field.getIndexSearchingKey(), 2, (short) 0);
					formatter.addBooleanWhereField(false, field.getIndexSearchingKey(), 1, (short) 1);
					formatter.addIdWhereField(user.getUserId(), "Owner_Id", (short) 1, 1, (short) 2);
					formatter.addGroupingWhereField((short) 2,connector);
				}
			} else {
				// For any value other than "both", the flag is true only for "active". For
				// example, "inactive" filters for false and, for non-admins, also requires
				// Owner_Id to be the current user.
				formatter.addBooleanWhereField(Objects.equals(value, "active"), field.getIndexSearchingKey(), connector, (short) 0);
				if (Objects.equals(value, "inactive") && !user.isAdmin()) {
					formatter.addIdWhereField(user.getUserId(), "Owner_Id", (short) 1, connector, (short) 0);
				}
			}
			return null;
		}

		if ("db_role_or_group".equals(field.getFieldId())) {
			if (Objects.equals(value, "both")) {
				return null;
			}
			// "role" maps to "1", and any other value except "both" maps to "0". That string is
			// then parsed like a normal text value.
			value = Objects.equals(value, "role") ? "1" : "0";

		}else if ("db_attr_rs".equals(field.getFieldId())) {
			if (Objects.equals(value, "norestrictedset"))
			{
				formatter.addIsNullWhereField("RSet_Id", connector, (short) 0);
				return null;				
			}
		}else if ("db_user_full_company".equals(field.getFieldId())) 
		{
			// Deferred until after the main condition is written, so that the company and location
			// sub-selects end up in the same group, each joined with connector 2.
			extraORClause=()-> {
				applyExternalFilterGeneral(criterion, info.getFields().findFieldInformationByFieldId("db_user_company"),formatter, "Location_Id", (short) 9, 2);
				applyExternalFilterGeneral(criterion, info.getFields().findFieldInformationByFieldId("db_user_location"),formatter, "Location_Id", (short) 9, 2);
			};
		}

		Optional<QNode> tree=SearchTextQueryLogic.parse(value, criterion.isDropDownValue(), field, searchSetup.getFeatures(),field.getIndexTokenized(),true);

		
		// When extra OR clauses follow, the main condition is wrapped in a group that uses the
		// outer connector. The main tree then uses connector 2 inside that group.
		if(extraORClause!=null) {formatter.addGroupingWhereField((short) 1,connector);};	

		QueryToSqlFormatterVisitor visitor=new QueryToSqlFormatterVisitor(formatter,field.getIndexSearchingKeys(),field.getTranslationSearchTagIndexKey());
		visitor.transform(tree,extraORClause!=null?2:connector);
		
		if(extraORClause!=null) {
			extraORClause.run();
			// Closes the group opened above. The main field, the company join and the location
			// join together form one condition towards the rest of the WHERE clause.
			formatter.addGroupingWhereField((short) 2,connector);};			
		
		return null;
	}

	@Override
	public Void visitQueryDropdownSearchCriterion( QueryDropdownSearchCriterion criterion, QueryBuildingData data) {
		SearchField field=data.field;
		SqlSelectFormatter formatter=data.formatter;
		Integer connector=data.connector;
		if (criterion.getQuery().isEmptyString()) {
			List<String> picks = criterion.getPicks();
			List<QNode> children = new ArrayList<>();
			for (String pick: picks) {
				List<SearchFieldDropdownEntry> allDropdownStaticEntries = field.getDropdownConfig().getAllDropdownStaticEntries(SearchFieldDropdownEntryScope.FILTER);
				for (SearchFieldDropdownEntry searchFieldDropdownEntry: allDropdownStaticEntries) {
					if (pick.equals(searchFieldDropdownEntry.getData().getValue("id"))) {
						String actualValue = searchFieldDropdownEntry.getData().getValue("db_value");
						if (actualValue !=null) {
							pick = actualValue;
						}
					}					
				}
				Optional<QNode> tree=SearchTextQueryLogic.parse(pick, true, field, searchSetup.getFeatures(),field.getIndexTokenized(),true);	
				// Picks that parse to no tree are left out of the OR group, not added as empty
				// children.
				if (tree.isPresent()) {
					children.add(tree.get());
				}
			}
			QueryToSqlFormatterVisitor visitor=new QueryToSqlFormatterVisitor(formatter,field.getIndexSearchingKeys(),field.getTranslationSearchTagIndexKey());
			visitor.transform(Optional.of(QBoolGroup.createOr(children)),connector);
		} else {
			Optional<QNode> tree=SearchTextQueryLogic.parse(criterion.getQuery().getValue(false), false, field, searchSetup.getFeatures(),field.getIndexTokenized(),true);	
			QueryToSqlFormatterVisitor visitor=new QueryToSqlFormatterVisitor(formatter,field.getIndexSearchingKeys(),field.getTranslationSearchTagIndexKey());
			visitor.transform(tree,connector);
		}
		
		return null;
	}

	/**
	 * Integer criteria add no condition in this database searcher. The visit returns without
	 * touching the formatter, so such a criterion has no effect on the SQL.
	 */
	@Override
	public Void visitIntegerSearchCriterion(IntegerSearchCriterion criterion,QueryBuildingData data) 
	{
		return null;	
	}
	
	@Override
	public Void visitFloatSearchCriterion(FloatSearchCriterion criterion,QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitCapeFloatSearchCriterion(CapeFloatSearchCriterion criterion, QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitTextContentSearchCriterion(TextContentSearchCriterion criterion, QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitOperatorSearchCriterion(OperatorSearchCriterion criterion, QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitCharacteristicsSearchCriterion(CharacteristicsSearchCriterion criterion,QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitDateSearchCriterion(DateSearchCriterion criterion,QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitDocRefSearchCriterion(DocRefSearchCriterion criterion,QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitInkSearchCriterion(InkSearchCriterion criterion,QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitRevisionSearchCriterion(RevisionSearchCriterion criterion,QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitUserORMeORGroupSearchCriterion(UserORMeORGroupSearchCriterion criterion,QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitUserORMeSearchCriterion(UserORMeSearchCriterion criterion,QueryBuildingData data) {
		SearchField field=data.field;
		SqlSelectFormatter formatter=data.formatter;
		Integer connector=data.connector;

		String value=user.getUserId();
		if(criterion.getUserType()==UserORMeSearchCriterion.UserType.USER){
			value=criterion.getUserName().getValue(criterion.containsSmartName());
		}
		Optional<QNode> tree=SearchTextQueryLogic.parse(value, false, field, searchSetup.getFeatures(),field.getIndexTokenized(),true);

		QueryToSqlFormatterVisitor visitor=new QueryToSqlFormatterVisitor(formatter,field.getIndexSearchingKeys(),field.getTranslationSearchTagIndexKey());
		visitor.transform(tree,connector);
		return null;
	}

	@Override
	public Void visitFolderORRootSearchCriterion(FolderORRootSearchCriterion criterion,QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitRestrictedSetSearchCriterion(RestrictedSetSearchCriterion criterion,QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitApprovalSearchCriterion(ApprovalSearchCriterion criterion,QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitFacetSearchCriterion(FacetSelectionCriterion criterion,QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitFirstOrAnySearchCriterion(FirstOrAnySearchCriterion criterion,QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitPersonalToggleSearchCriterion(PersonalToggleSearchCriterion criterion,	QueryBuildingData data) {
		return null;	
	}

	@Override
	public Void visitSimpleMultiModeFieldSearchCriterion(SimpleMultiModeTextSearchCriterion criterion,QueryBuildingData data) {
		SearchField field=data.field;
		SqlSelectFormatter formatter=data.formatter;
		Integer connector=data.connector;
		Optional<QNode> tree=SearchTextQueryLogic.parse(criterion.getValue().getValue(criterion.containsSmartName()), false, field, searchSetup.getFeatures(),field.getIndexTokenized(),true);
		QueryToSqlFormatterVisitor visitor=new QueryToSqlFormatterVisitor(formatter,field.getIndexSearchingKeys(),field.getTranslationSearchTagIndexKey());
		visitor.transform(tree,connector);
		return null;	
	}

	@Override
	public Void visitUnknownSearchCriterion(UnknownSearchCriterion criterion,QueryBuildingData data) 
	{
		// Every criterion type this visitor knows has its own method. An unknown criterion that
		// reaches applyFilter stops the transform.
		throw new UnsupportedOperationException();	
	}


	/**
	 * Collects CTE definitions in order: the configured searcher CTE first, then those implied by
	 * certain criteria, in list order. They are joined as "WITH a,b,c". The order matters, because
	 * a PM CTE reads from the visible-users or visible-groups CTE added just before it. An empty
	 * list gives Optional.empty, which tells transform to build the statement without a prefix.
	 */
	private Optional<String> getCTEs() {
		List<String> ctes=new ArrayList<>();
		
		String cte=info.getSearcherConfig().get("searcherprop_cte");
		if(cte!=null){
			ctes.add(cte);
		}
		for(SearchCriterion criterion:searchSetup.getCriteriaList().getList()){
			if(Objects.equals(criterion.getFieldId(), "db_user_rights")){
				// The value is read raw. Any user type other than "all", "pm" and "unregistered"
				// throws instead of being ignored.
				String userType=((TextSearchCriterion)criterion).getValue().getValue(false);
				if(Objects.equals("all", userType)){
					ctes.add(getVisibleUsers("userRightsCTE"));
				}else if(Objects.equals("pm", userType)){
					String visibleUsersCTE="visibleUsers";
					ctes.add(getVisibleUsers(visibleUsersCTE));
					// Gives "WITH …,visibleUsers(ID) as(…),userRightsCTE(ID) as(… from
					// visibleUsers …)". The second entry depends on the first being defined before
					// it.
					ctes.add(getPMUserCTE("userRightsCTE",visibleUsersCTE));
				}else if(Objects.equals("unregistered", userType)){
					ctes.add(getUnregisteredUsersCTE("userRightsCTE"));
				}else {
					throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"specified user type is not (yet) supported");
				}
			}else if(Objects.equals(criterion.getFieldId(), "db_group_rights")){
				String groupType=((TextSearchCriterion)criterion).getValue().getValue(false);
				if(Objects.equals("all", groupType)){
					ctes.add(getVisibleGroups("groupRightsCTE"));
				}else if(Objects.equals("pm", groupType)){
					String visibleGroupsCTE="visibleGroups";
					ctes.add(getVisibleGroups(visibleGroupsCTE));
					ctes.add(getPMGroupCTE("groupRightsCTE",visibleGroupsCTE));
				}else {
					throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"specified group type is not (yet) supported");
				}
			}else if(Objects.equals(criterion.getFieldId(), "db_user_proj_mgr")){
				ctes.add(getUserIsPMCTE("userPM"));
			}else if(Objects.equals(criterion.getFieldId(), "db_user_proj_member")){
				ctes.add(getProjectMembersCTE());
			}else if(Objects.equals(criterion.getFieldId(), "db_user_role_member")){
				ctes.add(getRoleMembersCTE());
			}
		}

		if(CollectionUtils.checkForValue(ctes)){
			StringBuilder sb=new StringBuilder();
			sb.append("WITH ").append(ctes.get(0));
			for(int i=1;i<ctes.size();++i){
				sb.append(",").append(ctes.get(i));
			}
			return Optional.of(sb.toString());
		}else{
			return Optional.empty();
		}
	}
	
	// doubles single quotes so the value stays inside an SQL string literal
	private static String escapeSqlLiteral(String value){
		// Null passes through unchanged. For example, O'Neil becomes O''Neil, so the quote stays
		// inside the literal.
		return value==null?null:value.replace("'", "''");
	}
	
	/**
	 * Picks the visible users who hold one of two fixed role IDs, either directly through
	 * non-deleted User_Roles or through a non-deleted group membership whose group has that role.
	 * UNION removes users found by both paths.
	 */
	private String getPMUserCTE(String externalCTEName,String visibleUsersCTE){
		return externalCTEName
				+ "(ID) as("
				+ "select u.ID from "+visibleUsersCTE+" u join User_Roles ur on u.ID = ur.User_Id "
				+ "where ur.Role_Id IN('00001_0000000001','00001_0000000002') and ur.Deleted = 0 UNION "
				+ "select u.ID from "+visibleUsersCTE+" u join Users_In_Group uig on u.ID= uig.User_Id join Group_Roles gr on uig.Group_Id= gr.Group_Id where "
				+ "gr.Role_Id IN('00001_0000000001','00001_0000000002') and uig.Deleted=0 and gr.Deleted=0)";
	}
	
	
	/**
	 * Finds every non-deleted user whose location belongs to the same company as the current
	 * user's location. Each of the four joined rows must be non-deleted.
	 */
	private String getUsersInSameCompany(){
		return "SELECT tu.ID FROM Users su JOIN Locations sl ON su.Location_Id=sl.ID JOIN Locations tl ON tl.Company_ID=sl.Company_ID JOIN Users tu ON tl.ID=tu.Location_Id WHERE su.ID='"
						+ user.getUserId()
						+ "' and tu.Deleted=0 and tl.Deleted=0 and sl.Deleted=0 and su.Deleted=0";
	}

	/**
	 * Without a project context the result is empty. With one, it returns the project's direct
	 * user members and its single-user manager. When groups are expanded, it also includes members
	 * of the project's groups and members of a group acting as manager. The id is escaped before
	 * it is put into each literal.
	 */
	private Optional<String> getUsersInContext(){
		String id=context.getContextInfo(SearchExecutionContext.ContextType.projectID);
		if(id!=null){
			id=escapeSqlLiteral(id);
			String expandedGroups="";
			if(areGroupsExpanded.get()){
				expandedGroups="SELECT uig.User_Id FROM Project_Group_Members pgm JOIN Users_In_Group uig ON pgm.Group_ID=uig.Group_Id WHERE pgm.Project_Id='"
						+id+"' AND pgm.Deleted=0  AND uig.Deleted=0 "
						+ "UNION SELECT uig.User_Id FROM Projects p JOIN Users_In_Group uig on p.Manager_Id=uig.Group_Id AND p.Group_PM=1 WHERE p.ID='"+id+"' AND p.Deleted=0 and uig.Deleted=0 "//Group PM
						+ "UNION ";
			}
			return Optional.of(expandedGroups+"SELECT User_ID FROM Project_User_Members WHERE Deleted=0 AND Project_Id='"+id+"'"
					+" UNION SELECT Manager_Id FROM Projects WHERE Deleted=0 AND Group_PM=0 AND ID='"+id+"'"); //PM
		}else{
			return Optional.empty();
		}
	}
	
	/**
	 * Gives the full-visibility case: every non-deleted, registered user.
	 */
	private String getVisibleUsersFullVisibility(String visibleUserCTEName){
		return visibleUserCTEName+"(ID) as(select ID from Users where Deleted=0 AND Registered_User=1)";
	}
	
	/**
	 * A missing or empty criterion means no flexible admin right. Otherwise the raw value must
	 * name a FlexibleAdminRight constant exactly; Enum.valueOf throws for any other name.
	 */
	private boolean checkFlexibleAdminRight(){
		SearchCriterion criterion=searchSetup.getCriteriaList().lookupById("db_flexible_admin_right");
		if (criterion==null || criterion.isEmpty())
			return false;
		return user.hasFlexibleAdminRightFor(FlexibleAdminRight.valueOf(((TextSearchCriterion)criterion).getValue().getValue(false)));
	}
	
	/**
	 * A group context overrides everything else and returns that group's non-deleted members.
	 * Without one, admins and holders of the flexible admin right see all registered users.
	 * Managers and project creators see all users unless their visibility is limited. Everyone
	 * else sees users in their own company, plus project members when a project context exists.
	 */
	private String getVisibleUsers(String visibleUserCTEName){
		if(context.getContextInfo(SearchExecutionContext.ContextType.groupID)==null){
			if(user.isAdmin() || checkFlexibleAdminRight()){
				return getVisibleUsersFullVisibility(visibleUserCTEName);
			}else if (user.isMgr() || user.isProjectCreator()) {
				if(!user.hasLimitedVisibility()){
					return getVisibleUsersFullVisibility(visibleUserCTEName);
				}else{
					Optional<String> usersInContext=getUsersInContext();
					String usersInContextQuery=usersInContext.isPresent()?" UNION "+usersInContext.get():"";
							// Users with a null location are matched to visibility rows with a
							// null location by mapping both sides to 'NONE', because a plain
							// equality would never match two nulls.
							return visibleUserCTEName+"(ID) as( " 
								+"select u.ID from Users u join managers_company_visibility v on case when u.Location_Id is null then 'NONE' else u.Location_Id end = case when v.Location_ID is null then 'NONE' else v.Location_ID end  " 
								+"where u.Deleted=0 and u.Registered_User=1 and v.Deleted=0 and v.User_ID = '"+user.getUserId()+"'"//visible users 
								+" UNION "+getUsersInSameCompany()
								+usersInContextQuery+")";
				}
			}else{
				Optional<String> usersInContext=getUsersInContext();
				String usersInContextQuery=usersInContext.isPresent()?" UNION "+usersInContext.get():"";
				return visibleUserCTEName+" as("
						+getUsersInSameCompany()// same company
						+usersInContextQuery
						+")";
			}
		}else{
			// The group id is escaped before it is put into the literal.
			String groupID=escapeSqlLiteral(context.getContextInfo(SearchExecutionContext.ContextType.groupID));
			return visibleUserCTEName+"(ID) as(SELECT User_Id FROM Users_In_Group WHERE Group_Id='"+groupID+"' and Deleted=0)";
		}
	}
	
	/**
	 * Finds visible groups that hold one of the two fixed role IDs themselves, or that contain a
	 * user holding one. For the second path the user's Active_Until must be null or later than the
	 * current time.
	 */
	private String getPMGroupCTE(String externalCTEName,String visibilityCTEName){
		return externalCTEName
				+ "(ID) as(" + "select g.ID from "
				+ visibilityCTEName
				+ " g join Group_Roles gr on g.ID = gr.Group_Id "
				+ "where gr.Deleted=0 and gr.Role_Id IN('00001_0000000001','00001_0000000002') UNION "
				+ "select g.ID from "
				+ visibilityCTEName
				+ " g join Users_In_Group uig on g.ID = uig.Group_Id "
				+ "join User_Roles ur on uig.User_Id = ur.User_Id join Users u on u.ID=uig.User_Id where "
				+ "uig.Deleted=0 and ur.Deleted=0 "
				+ "and ur.Role_Id IN('00001_0000000001','00001_0000000002') "
				+"and (Active_Until IS NULL OR Active_Until>CURRENT_TIMESTAMP)"
				+")";
	}
	/**
	 * Returns the current user's non-deleted group memberships. Each non-admin branch of
	 * getVisibleGroups includes it.
	 */
	private String getGroupsIAmInQuery(){
		return "SELECT Group_Id FROM Users_In_Group WHERE Deleted=0 AND User_Id='"+user.getUserId()+"'";
	}
	/**
	 * Returns the groups attached to the project context, or empty when no project context is set.
	 * The project id is escaped.
	 */
	private Optional<String> getGroupsInContext(){
		String id=context.getContextInfo(SearchExecutionContext.ContextType.projectID);
		if(id!=null){
			return Optional.of("SELECT Group_ID FROM Project_Group_Members WHERE Deleted=0 AND Project_Id='"+escapeSqlLiteral(id)+"'");
		}else{
			return Optional.empty();
		}
	}
	
	/**
	 * Admins see all non-deleted groups. Unlimited managers and project creators see groups with
	 * Vis_Type 0 or 2, plus their own groups and the context groups. Limited ones see the groups
	 * granted in managers_group_visibility, plus Vis_Type 0 groups, their own groups and the
	 * context groups. Other users see only their own groups and the context groups.
	 */
	private String getVisibleGroups(String visibleGroupCTEName){
		
		if(user.isAdmin()){
			return visibleGroupCTEName+"(ID) as(select ID from Groups where Deleted=0)";
		}
		
		if(user.isMgr()||user.isProjectCreator()){
			if(!user.hasLimitedVisibility()){
				Optional<String> groupsInContext=getGroupsInContext();
				String groupsInContextQuery=groupsInContext.isPresent()?" UNION "+groupsInContext.get():"";
				return visibleGroupCTEName+"(ID) as(" 
				+"select ID from Groups where Deleted=0 and Vis_Type IN(0,2) "
				+ "UNION " + getGroupsIAmInQuery()
				+groupsInContextQuery
				+")";
			}else{
				Optional<String> groupsInContext=getGroupsInContext();
				String groupsInContextQuery=groupsInContext.isPresent()?" UNION "+groupsInContext.get():"";
				return visibleGroupCTEName+"(ID) as(" 
						+"SELECT Group_ID FROM managers_group_visibility WHERE Deleted=0 AND User_ID='"+user.getUserId()+"'"//visible groups by user rights
						+" UNION SELECT ID FROM Groups WHERE Vis_Type=0 AND Deleted=0 " //groups visible to all
						+ "UNION " + getGroupsIAmInQuery()
						+groupsInContextQuery
						+")";
			}
		}else{
			Optional<String> groupsInContext=getGroupsInContext();
			String groupsInContextQuery=groupsInContext.isPresent()?" UNION "+groupsInContext.get():"";
			return visibleGroupCTEName+"(ID) as("
					+ getGroupsIAmInQuery()
					+groupsInContextQuery
					+")";
		}
	}
	/**
	 * Lists each project with the user or users who manage it. A single manager comes straight
	 * from Manager_Id. A group manager is replaced by each member of that group. UNION ALL keeps
	 * duplicate rows.
	 */
	private String getUserIsPMCTE(String userPmCte){
		return userPmCte
				+ "(ID,ProjectName,U_Id) AS "
				+ "(SELECT ID,ProjectName,Manager_Id FROM Projects WHERE Group_PM= 0 UNION ALL "
				+ "SELECT p.ID,p.ProjectName,uig.User_Id FROM Projects p JOIN Users_In_Group uig ON p.Manager_Id= uig.Group_Id "
				+ "WHERE p.Group_PM=1)";
	}
	
	/**
	 * Selects the non-deleted, unregistered users that the current user has forwarded actions to.
	 */
	private String getUnregisteredUsersCTE(String cteName) {
		return cteName + "(ID) AS "
				+ "(select fa.FORWARDED_TO_ID from Forwarded_Actions fa JOIN Users su ON fa.FORWARDED_TO_ID=su.ID"
			 	+" where su.Deleted=0 AND fa.FORWARDED_BY_ID='" +user.getUserId()+ "' AND su.Registered_User=0)";
		
	}
	/**
	 * Builds (user, project) pairs from direct memberships and single-user managers across every
	 * non-deleted project. When groups are expanded, it also adds members of project groups and
	 * members of group managers.
	 */
	private String getProjectMembersCTE(){
		String expandedGroups="";
		if(areGroupsExpanded.get()){
			expandedGroups="SELECT uig.User_Id, pgm.Project_Id FROM Project_Group_Members pgm "
				+"JOIN Users_In_Group uig ON pgm.Group_ID=uig.Group_Id WHERE pgm.Deleted=0  AND uig.Deleted=0 "
				+" UNION SELECT uig.User_Id, p.ID FROM Projects p JOIN Users_In_Group uig on p.Manager_Id=uig.Group_Id AND p.Group_PM=1"
				+" WHERE p.Deleted=0 and uig.Deleted=0" 
				+" UNION ";
		}
		return "projectMemberCTE(User_ID,Project_Id) AS ("
				+expandedGroups
				+"SELECT User_ID,Project_Id FROM Project_User_Members WHERE Deleted=0 "
				+"UNION SELECT Manager_Id, ID FROM Projects WHERE Deleted=0 AND Group_PM=0) ";
	}

	private String getRoleMembersCTE(){
		
		// A null project id stays null after escaping, so checkForValue fails and both parts of
		// the CTE cover every project instead of one. Only rows with a Role_ID are kept.
		String projectID = escapeSqlLiteral(context.getContextInfo(SearchExecutionContext.ContextType.projectID));
		String expandedGroups="";
		if(areGroupsExpanded.get()){
			expandedGroups="SELECT uig.User_Id, pgm.Role_ID FROM webcenter.Project_Group_Members pgm "
					+ "JOIN webcenter.Users_In_Group uig ON pgm.Group_ID=uig.Group_Id "
					+ "WHERE pgm.Role_ID IS NOT NULL"+(StringUtils.checkForValue(projectID)?(" AND pgm.Project_Id='" + projectID+"'"):"")+" AND pgm.Deleted=0 AND uig.Deleted=0" 
					+" UNION ";
		}
		return "roleMemberCTE(User_ID,Role_ID) AS ("
				+expandedGroups
				+ "SELECT User_ID,Role_ID FROM Project_User_Members WHERE Role_ID IS NOT NULL"
					+(StringUtils.checkForValue(projectID)?(" AND Project_Id='" + projectID + "'"):"")+ " AND Deleted=0)";
	}
	
	@Override
	public Void visitAdvancedQueryTreeSearchCriterion(AdvancedQueryTreeSearchCriterion criterion,final QueryBuildingData data) 
	{
		AdvancedQueryTreeSearchCriterion.QueryTreeNode query = criterion.getQuery();
		if(query==null)
			return null;

		query=query.visit(new AdvancedQueryTreeSearchCriterion.QueryTreeNodeVisitor<AdvancedQueryTreeSearchCriterion.QueryTreeNode, Void>() {

					@Override
					public AdvancedQueryTreeSearchCriterion.QueryTreeNode onLogicQueryNodeVisit(
							AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode logicNode, Void _data) {
						
						List<AdvancedQueryTreeSearchCriterion.QueryTreeNode> children = new ArrayList<>();
						for (AdvancedQueryTreeSearchCriterion.QueryTreeNode child : logicNode.getChildren()) {
							AdvancedQueryTreeSearchCriterion.QueryTreeNode newChild = child.visit(this, null);
							if (newChild != null) {
								children.add(newChild);
							}
						}
						// The pruning replaces the children in the criterion's own tree, so the
						// removed nodes are gone for any later use of this criterion.
						logicNode.setChildren(children);

						if (logicNode.getOperator()==AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode.Operator.NOTIN || children.size() > 0) {
							return logicNode;
						} else {
							return null;
						}

					}

					@Override
					public AdvancedQueryTreeSearchCriterion.QueryTreeNode onLeafQueryNodeVisit(
							AdvancedQueryTreeSearchCriterion.QueryTreeLeafNode leafNode, Void _data) {

						if (leafNode.getCriterion() != null && !leafNode.getCriterion().isEmptyFilter()) {
							return leafNode;
						} else {
							return null;
						}

					}
				},null);

		if (query == null) {
			return null;
		}

		query.visit(new AdvancedQueryTreeSearchCriterion.QueryTreeNodeVisitor<Void, QueryBuildingData>() {

			@Override
			public Void onLogicQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode logicNode, QueryBuildingData _data) 
			{
				SqlSelectFormatter formatter=_data.formatter;
				if (logicNode.getOperator() == AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode.Operator.AND) {
					// Each logic node opens a group with connector 1 and closes it with its own
					// incoming connector. Children of AND and NOT get connector 1, and children of
					// OR get 2. For example, OR(a, b) under a top-level call adds a group holding
					// a, then b joined with 2, and that group joins the rest with 1.
					formatter.addGroupingWhereField((short) 1, 1);
					for(AdvancedQueryTreeSearchCriterion.QueryTreeNode child:logicNode.getChildren())
					{
						child.visit(this,new QueryBuildingData(_data.field,_data.formatter,1));
					}
					formatter.addGroupingWhereField((short) 2, _data.connector);
				} else if (logicNode.getOperator() == AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode.Operator.OR)
				{
					formatter.addGroupingWhereField((short) 1, 1);
					for(AdvancedQueryTreeSearchCriterion.QueryTreeNode child:logicNode.getChildren())
					{
						child.visit(this,new QueryBuildingData(_data.field,_data.formatter,2));
					}
					formatter.addGroupingWhereField((short) 2, _data.connector);
				}else if (logicNode.getOperator() == AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode.Operator.NOT) {
					// A NOT node puts the not marker in front of the group, so the whole
					// AND-joined group of its children is negated.
					formatter.addNotWhereField();
					formatter.addGroupingWhereField((short) 1, 1);
					for(AdvancedQueryTreeSearchCriterion.QueryTreeNode child:logicNode.getChildren()) {
						child.visit(this,new QueryBuildingData(_data.field,_data.formatter,1));
					}
					formatter.addGroupingWhereField((short) 2, _data.connector);
				}else if (logicNode.getOperator() == AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode.Operator.NOTIN) {
					formatter.addNotWhereField();
					formatter.addGroupingWhereField((short) 1, 1);
						
					// The sub-select compares on the first display column's searching key, so a
					// NOTIN node needs at least one display column. Children are applied inside
					// the sub-select, which reads from the searcher's own table, so NOTIN excludes
					// rows matching the children.
					SearchDisplayColumn searchDisplayColumn =  searchSetup.getDisplayColumns().getList().get(0);
					SearchField field=info.getFields().findFieldInformationByFieldId(searchDisplayColumn.getFieldId());

					formatter.addStringInWhereField((SqlSelectFormatter subFormatter) -> {
							
								subFormatter.setView(info.getSearcherConfig().get("searcherprop_tablename"));
								subFormatter.addResultField(field.getIndexSearchingKey());
								for(AdvancedQueryTreeSearchCriterion.QueryTreeNode child:logicNode.getChildren())
								{
									child.visit(this,new QueryBuildingData(field,subFormatter,1));
									
								}	
							}, 
						
							field.getIndexSearchingKey(),
							(short) 9, (short) -1,_data.connector,
							(short) 0);
					formatter.addGroupingWhereField((short) 2, _data.connector);
				}


				return null;
			}

			@Override
			public Void onLeafQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLeafNode leafNode, QueryBuildingData _data) 
			{
				// A leaf goes through applyFilter, so its field may use a join chain or be any
				// criterion type, with the connector chosen by its parent node.
				if(leafNode.getCriterion()!=null)
				{
					
					SearchCriterion criterion = leafNode.getCriterion();
					SearchField field = info.getFields().findFieldInformationByFieldId(criterion.getFieldId());
					applyFilter(field, criterion, _data.formatter,_data.connector);
				}
				return null;
			}

		},data);
		return null;	
		
	}

}
