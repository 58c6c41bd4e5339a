/*
 * Collects the required fields declared in dashboard configurations, keyed by dashboard id, and
 * includes the fields of sub-dashboards recursively. One FetchHandler is shared by everything
 * here. The constructor builds the dashboard loader from it, the loading methods queue result
 * chains on it, and getRequiredFields runs them all with loadAllAndGet. Each chain parses a
 * dashboard's configuration JSON and gathers two kinds of entries: required block fields, and the
 * required display columns of child setups referenced by blocks. It then appends what its
 * sub-dashboards yield. The finished map is kept and returned on later calls.
 */
package com.dorviza.webcenter.dashboard;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchLabelItem;
import com.dorviza.webcenter.search.model.SearchLabelItems;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.BlockSearchInstanceConfig;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtilShared;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class RequiredFieldsLoader {

	/**
	 * Built from the factory with fh, so dashboard fetches are queued on the same handler that
	 * loadAllAndGet later runs.
	 */
	Function<String, FetchResult<Dashboard>> loadDashboard;
	FetchHandler fh = new FetchHandler();
	
	SearchInformationProviderFactory searchInformationFactory;
	 	 
	/**
	 * Stays null until the first getRequiredFields call. After that it holds an entry for each
	 * dashboard whose chain resolved.
	 */
	Map<String, List<RFDataValue>> dashboardToRequiredfields;
	
	List<String> dashboardIds;
	
	RequiredFieldsLoader(Function<FetchHandler, Function<String, FetchResult<Dashboard>>> loadDashboardFactory, SearchInformationProviderFactory searchInformationFactory, List<String> dashboardIds) {
		this.loadDashboard = loadDashboardFactory.apply(fh);
		this.searchInformationFactory = searchInformationFactory;
		this.dashboardIds = dashboardIds;
	}
	
	/**
	 * The map must exist before loading starts, because the consume callbacks queued by
	 * loadRequiredFields write into it. Later calls return the same map without loading again.
	 */
	public Map<String, List<RFDataValue>> getRequiredFields() throws SQLException, Exception{
		if(dashboardToRequiredfields==null) {
			dashboardToRequiredfields = new HashMap<>();
			fh.loadAllAndGet(loadRequiredFields());
		}
		return dashboardToRequiredfields;
	}


	/**
	 * The returned nop result only serves as the target that errors from every dashboard chain
	 * bubble to. Nothing is fetched until fh.loadAllAndGet runs the queued work.
	 */
	private FetchResult<Void> loadRequiredFields() {
		FetchResult<Void> result = FetchResult.nop();
		for(String dashboardId:dashboardIds) {
			getRequiredFieldsForDashboard(dashboardId, result).consume(requiredFields->{
				dashboardToRequiredfields.put(dashboardId, requiredFields);
			});
		}
		return result;
	}


	/**
	 * Recursive. This dashboard's own fields come first, then the lists from each sub-dashboard
	 * are appended, and result resolves only once every sub-result has arrived. A null dashboard
	 * resolves with an empty list. Errors at any depth go to errorsBubbleTo.
	 */
	private FetchResult<List<RFDataValue>> getRequiredFieldsForDashboard(String dashboardId, FetchResult<Void> errorsBubbleTo){
		FetchResult<List<RFDataValue>> result = new FetchResult<>();
		List<RFDataValue> requiredFields = new ArrayList<>();
		loadDashboard.apply(dashboardId).errorsBubbleTo(errorsBubbleTo).consume(dashboard->{
			if(dashboard!=null) {
				JSONObject dashboardConfigurationJSON = new JSONObject(dashboard.getConfiguration());			
				requiredFields.addAll(getRequiredFields(dashboardConfigurationJSON));
				List<String> subDashboards = DashboardConfiguration.getSubDashboardsForValidation(DashboardConfigurationFactory.parseDashboardWithoutMigration(dashboardConfigurationJSON)).stream().map(subDashboard -> subDashboard.dashboardId).collect(Collectors.toList());
				// Each sub-dashboard id starts its own recursive lookup through the same handler
				// and the same error target.
				fh.all(subDashboards.stream().map(subdashboardId->getRequiredFieldsForDashboard(subdashboardId, errorsBubbleTo)).collect(Collectors.toList()))
				.consume(results->{
					for(List<RFDataValue> required: results) {
						requiredFields.addAll(required);
					}
					result.resolve(requiredFields);
				});
			}else {
				result.resolve(requiredFields);
			}
		});		
		return result;
	}

	/**
	 * For each display context, this reads the setup cluster and adds that setup's required
	 * blocks. Then, for each block whose field configuration is basic and has a non-empty setupid,
	 * it adds one entry. That entry holds the block's fieldId and the required display columns of
	 * the matching child setup.
	 */
	private List<RFDataValue> getRequiredFields(JSONObject dashboardConfigurationJSON) {
		List<RFDataValue> requiredFields = new ArrayList<RFDataValue>();				
		DashboardConfiguration dashboardConfiguration = DashboardConfigurationFactory.parseDashboardWithoutMigration(dashboardConfigurationJSON);
		Map<String, JSONObject> itemDisplayContexts = dashboardConfiguration.getDisplayContextMap();
		for(JSONObject itemDisplayContext: itemDisplayContexts.values()) {
			SetupInfoCluster searchSetupCluster = SearchModelReadWriteUtilShared.readSearchSetupInfoClusterFromJson(searchInformationFactory, itemDisplayContext, SearchDataEntryOriginEnum.STORAGE);			
			SearchFields fields = searchInformationFactory.getSearchInformationProvider(searchSetupCluster.getSetup().getSearchType()).getFields();				
			SearchLabelItems labelItems = searchSetupCluster.getSetup().getLabelItems();
			List<Pair<String,BlockSearchInstanceConfig>> blockConfigurations = searchSetupCluster.getSetup().getInstancedFieldConfiguration().ofType(BlockSearchInstanceConfig.class);
			requiredFields.addAll(getRequiredBlocks(blockConfigurations, fields, labelItems));
			for(Pair<String,BlockSearchInstanceConfig> pair: blockConfigurations) {
				BlockSearchInstanceConfig block = pair.getRight();
				String fieldId = block.getBlockFieldId();
				try {
					// Configurations of another type make this cast throw ClassCastException. The
					// catch below skips them, so one such block does not abort the whole
					// dashboard.
					BasicSearchInstanceConfig fieldConfig = (BasicSearchInstanceConfig)searchSetupCluster.getSetup().getInstancedFieldConfiguration().getFieldInstanceConfiguration(fieldId);
					if(fieldConfig!=null) {
						String setupId = fieldConfig.getValue().getValue("setupid", null);
						if(StringUtils.checkForValue(setupId)) {
							SearchSetupInformation setup = searchSetupCluster.getChildSetups().get(setupId);
							SearchFields docrefFields = searchInformationFactory.getSearchInformationProvider(setup.getSearchType()).getFields();	
							SearchLabelItems docRefLabelItems = setup.getLabelItems();
							Set<RFDataValue> requiredColumns = getRequiredDisplayColumns(setup.getDisplayColumns().getList(), docrefFields, docRefLabelItems);
							// A block whose child setup has no required columns adds no entry at
							// all.
							if(requiredColumns.size()>0) {
								RFDataValue docref = new RFDataValue();
								docref.setValue("fieldId", fieldId);
								docref.setSubList("requiredColumns", new ArrayList<>(requiredColumns));
								requiredFields.add(docref);	
							}
						}
					}
				}catch(ClassCastException e) {
					// ignore fields whose configuration is not a basic one
				}
			}
		}
		return requiredFields;
	}

	/**
	 * The label comes from the setup's own label item first, otherwise from the field information,
	 * otherwise it is an empty entry array. Example: a field with no label item but known to
	 * fields takes the field information's label entries.
	 */
	private RFDataValue makeRFDataForField(String fieldId, SearchFields fields, SearchLabelItems labels) {		
		RFDataValue value = new RFDataValue();
		value.setValue("fieldId", fieldId);
		SearchLabelItem label = labels.getLabelItemsById().get(fieldId);
		LabelEntry[] entries;
		if(label!=null) {
			entries = LabelEntryEncodingUtil.convertStringToLabelEntries(label.getLabel());
		}else if(fields.findFieldInformationByFieldId(fieldId)!=null) {
			entries = fields.findFieldInformationByFieldId(fieldId).getLabel();
		}else {
			entries = new LabelEntry[0];
		}
		value.setFunctionValue("label", new FunctionValueTranslated(entries));
		return value;
	}
	
	/**
	 * Only blocks marked required are kept. Collecting into a Set merges entries that RFDataValue
	 * equality treats as the same and drops their order.
	 */
	private Set<RFDataValue> getRequiredBlocks(List<Pair<String, BlockSearchInstanceConfig>> blockConfigurations, SearchFields fields, SearchLabelItems labels) {					
		return blockConfigurations.stream().filter(x->x.getRight().isRequired())
				.map(x->{
					String fieldId = x.getRight().getBlockFieldId();
					return makeRFDataForField(fieldId, fields, labels);
				}).collect(Collectors.toSet());
	}
	
	/**
	 * This follows the same rule as getRequiredBlocks, but for display columns flagged required,
	 * labelled from the child setup's own fields and labels.
	 */
	private Set<RFDataValue> getRequiredDisplayColumns(List<SearchDisplayColumn> displayColumns, SearchFields fields, SearchLabelItems labels) {
		return displayColumns.stream().filter(displayColumn->displayColumn.isRequired())
				.map(displayColumn->{
					String fieldId = displayColumn.getFieldId();
					return makeRFDataForField(fieldId, fields, labels);
				}).collect(Collectors.toSet());
	}
	
	
}
