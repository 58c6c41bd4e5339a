/*
 * Declares one callback per concrete search instance config class, so code can handle each kind
 * separately without instanceof chains. Each config's visit method calls the callback for its own
 * class with itself and the caller's data argument, and returns that callback's result as R. D
 * carries whatever extra input the visitor needs. Adding a method here forces every implementation
 * to handle the new kind.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

public interface SearchInstanceConfigVisitor<R,D> {
	public R visitBasicSearchInstanceConfig(BasicSearchInstanceConfig inst, D data);
	public R visitBlockSearchInstanceConfig(BlockSearchInstanceConfig inst, D data);
	public R visitDashboardResultLayoutInstanceConfig(DashboardResultLayoutInstanceConfig inst, D data);
	public R visitFacetSearchInstanceConfig(FacetSearchInstanceConfig inst, D data);
	public R visitGlobalSmartNameSettingsInstanceConfig(GlobalSmartNameSettingsInstanceConfig inst, D data);
	public R visitItemListsSearchInstanceConfig(ItemListsSearchInstanceConfig inst, D data);
	public R visitSmartNameFieldIdentityFieldInstanceConfig(SmartNameFieldIdentityFieldInstanceConfig inst, D data);
	public R visitSourceDAMSearchInstanceConfig(SourceDAMSearchInstanceConfig inst, D data);
	public R visitSourceDocumentTemplatesInstanceConfig(SourceDocumentTemplatesInstanceConfig inst, D data);
	public R visitSourceDropFromSavedSearchInstanceConfig(SourceDropFromSavedSearchInstanceConfig inst, D data);
	public R visitSourceSavedSearchInstanceConfig(SourceSavedSearchInstanceConfig inst, D data);
	public R visitSourceUploadInstanceConfig(SourceUploadInstanceConfig inst, D data);
	public R visitUserSearchInstanceConfig(UserSearchInstanceConfig inst, D data);
	public R visitUnknownSearchInstanceConfig(UnknownSearchInstanceConfig inst, D data);
	public R visitCreateTaskActionButtonSearchInstanceConfig(CreateTaskActionButtonSearchInstanceConfig inst, D data);
	public R visitOpenInDashboardSearchInstanceConfig(OpenInDashboardSearchInstanceConfig inst, D data);
	public R visitRoleSearchInstanceConfig(RoleSearchInstanceConfig inst, D data);
	public R visitTableActionsSearchInstanceConfig(TableActionsSearchInstanceConfig inst, D data);
	public R visitNamedUserScriptSearchInstanceConfig(NamedUserScriptSearchInstanceConfig inst, D data);
	/**
	 * CompositeSearchInstanceConfig has a callback here but no constant in
	 * SearchInstanceConfigDataTypeEnum.
	 */
	public R visitCompositeSearchInstanceConfig(CompositeSearchInstanceConfig inst, D data);
}
