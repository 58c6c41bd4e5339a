package com.dorviza.webcenter.migration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.enums.ListType;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigCreatedByImportEvent;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.list.ListParserSingletonBean;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfigDB;
import com.dorviza.webcenter.list.cascadingconfig.ColumnToAttributeLink;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.renderfw.dataplugins.impl.attributes.CascadingDropdownsCache;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.ListManagerTMBean;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListDB;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless
@LocalBean
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class ImportListsBean extends GenericImportBean<ImportList> {
	
	private final static Logger _logger = LogMgr.getLogger(ImportListsBean.class);
	
	@Inject
	private ListManagerTMBean listManagerBean;
	
	@Inject
	private ListParserSingletonBean listParserBean;
	
	@Inject
	private EventBusBean eventbus;
	
	@Override
	protected Logger getLogger() {
		return _logger;
	}

	@Override
	protected List<ImportList> getImportItems(ImportSelfContainedProject selfContainedProject) {
		return selfContainedProject.getLists();
	}
	
	/**
	 * Upserts a custom list by name, then imports its cascading configurations. A custom list must
	 * not carry a source document.
	 */
	private void importCustomList(final AppContext ctx, final Operator operator, final MigrationChangeComment comment, final ImportList list, final StringBuilder sb) throws Exception{
		// first check if there are any sources.
		
		if (list.getSourceDocument() != null) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Did not expect documents for a custom list");
		}

		WcListMgrDB mgrDb = new WcListMgrDB();
		WcList existingList = mgrDb.loadListByName(ctx, list.getList().getName());
		boolean listExists = existingList != null && existingList.isLoaded();
		// Validation runs before any write, so a validation exception leaves the list table
		// untouched.
		listManagerBean.validateListTable(list.getList(), mgrDb, ctx, false);
		if (!listExists) {
			String id = ctx.getIdGenerator().getNextWCListIndex(ctx.getSiteID());
			new WcListDB().insert(ctx, id, list.getList());
		}
		else {
			// fill in the proper object id so that the following code
			// can do an update instead of an insert
			list.getList().setObjectID(existingList.getObjectID());
			new WcListDB().update(ctx, list.getList());						
		}
		// In the update branch the imported object already holds the existing ID, so both sides
		// give the same value. For a new list the ID is read back from the inserted object.
		String listId 
			= listExists ? existingList.getObjectID() : list.getList().getObjectID();
		sb.append(handleCascadingConfigurations(ctx, operator, comment, listId, list));
		// Drops the cached dropdown lists so that cascading dropdowns pick up the changed list and
		// configurations.
		CascadingDropdownsCache.getInstance().clearLists();
	}
	
	/**
	 * Imports a list backed by documents. Both the log file and the source document IDs must be in
	 * ID format. Otherwise an error element is appended and nothing is written. No exception is
	 * thrown, so the surrounding transaction still commits.
	 */
	private void importDocumentBasedList(
			final AppContext ctx, 
			final Operator operator, 
			final MigrationChangeComment comment, 
			final ImportList list, 
			final StringBuilder sb, 
			final DBCredentials credentials,
			final SubTransaction t) throws Exception {
		
		// if there is not source document, don't import the list
		// if there is not log file document, don't import the list
		if ((!IdGenerator.isIDFormat(list.getList().getLogFileDocumentId()))) {
			sb.append(Xml.getFieldXml("error", "List cannot be created, since log document cannot be found"));
		}
		else if ((!IdGenerator.isIDFormat(list.getList().getSourceDocumentId()))) {
			sb.append(Xml.getFieldXml("error", "List cannot be created, since source document cannot be found"));
		}
		else {
			String listName = list.getList().getName();
			WcListMgrDB listMgrDB = new WcListMgrDB();
			WcList existingList = listMgrDB.loadListByName(ctx, listName);

			boolean listExists = existingList != null && existingList.isLoaded();

			if (!listExists) {
				String id = ctx.getIdGenerator().getNextWCListIndex(ctx.getSiteID());
				new WcListDB().insert(ctx, id, list.getList());
			}
			else {
				// fill in the proper object id so that the following code
				// can do an update instead of an insert; the list keeps its own data table, which
				// the delete below drops
				list.getList().setObjectID(existingList.getObjectID());
				list.getList().setWcrDatabaseTable(existingList.getWcrDatabaseTable());
				new WcListDB().update(ctx, list.getList());
			}
            // After the write the list is loaded again by name, so later steps work on the stored
            // record rather than on the imported object.
            WcList existingListFinal = listMgrDB.loadListByName(ctx, listName);
			
			String listId = 
					handleCascadingConfigurations(
					        ctx, 
					        operator, 
					        comment, 
					        existingListFinal.getObjectID(), 
					        list);

			// The value appended is the XML returned by the cascading configuration handling.
			sb.append(listId);

			existingListFinal.setCreatorID(operator.getUserID());

			String tableName = existingListFinal.getWcrDatabaseTable();
			
			// String.matches must match the whole name, so this branch covers every table name
			// that starts with WC_LIST. The two branches pass different flags to the delete and
			// create calls.
			if (tableName.matches("WC_LIST.*")) {
				try {
					 // The list parser is paused only while the list is deleted. It is resumed in
					 // finally, so a failing delete never leaves it paused.
					 listParserBean.pause();
					listManagerBean.deleteListLocal(
					        ctx, 
					        existingListFinal,
					        listExists, 
					        credentials.isUseWCRUser(), 
					        credentials.getDbUsername(), 
					        credentials.getDbPassword());
				}
				finally {
					listParserBean.resume();
				}

				listManagerBean.createListLocal(ctx, existingListFinal, false,
				        credentials.isUseWCRUser(), credentials.getDbUsername(),
				        credentials.getDbPassword());

			}
			else {
				try {
					listParserBean.pause();
					listManagerBean.deleteListLocal(
					        ctx, 
					        existingListFinal,
					        false, 
					        credentials.isUseWCRUser(), 
					        credentials.getDbUsername(), 
					        credentials.getDbPassword());
				}
				finally {
					listParserBean.resume();
				}
					
				listManagerBean.createListLocal(ctx, existingListFinal, true,
				        credentials.isUseWCRUser(), credentials.getDbUsername(),
				        credentials.getDbPassword());
			}
			
			// Reloading the list data and clearing the dropdown cache are deferred to the
			// transaction listener. They happen only when info.real() is true.
			t.addListener(info -> {
				if (info.real()) {
					listParserBean.addActionToQueue(new ListParserSingletonBean.ListParserAction() {

						@Override
						public void performAction(AppContext ctx, AtomicBoolean isRunning) {
							// Runs later on the parser queue with the context it is given. Checked
							// exceptions are wrapped, with SQL errors tagged separately.
							try {
								listManagerBean.updateListDataLocal(ctx, existingListFinal, isRunning);
							}
							catch (SQLException e) {
								throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
							}
							catch (Exception e) {
								throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
							}
						}

						@Override
						public Optional<String> getDocumentID() {
							return Optional.of(existingListFinal.getSourceDocumentId());
						}
					});
					CascadingDropdownsCache.getInstance().clearLists();
				}
			});
		}
	}

	@Override
	protected String importItemsImpl(final AppContext ctx, final Operator operator, final MigrationChangeComment comment, final List<ImportList> items, final ImportSelfContainedProject selfContainedProject) 
					throws SQLException, NameConflictException, Exception {
		// All lists share one transaction. The first exception stops the loop and skips the
		// commit. Output written so far is returned, followed by the error element.
		try {
			return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<String>() {


				@Override
				public String exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
				    StringBuilder sb = new StringBuilder(); 
					try {					    
						for (ImportList list: items) {
							// The list type selects the import path. A scriptable view list
							// throws, which aborts the whole batch.
							ListType listType = WcList.calculateListType(list.getList());
							
							list.getList().setCreatorID(operator.getUserID());
							switch(listType) {
								case CUSTOM_LIST: 
									importCustomList(ctx, operator, comment, list, sb);
									break;
								case DOCUMENT_BASED_LIST:
									// DB credentials are required only for document-based lists.
									// If they are absent, the batch stops with an error.
									importDocumentBasedList(
											ctx, 
											operator, 
											comment, 
											list, 
											sb, 
											selfContainedProject.getDBCredentials()
													.orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Required DB credentials resource object is not available.")), 
											t);
									break;
								case SCRIPTABLE_VIEW_LIST:
									throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Scripted lists are not supported by this type of import");
							}
						}
						t.commit();
					}
					catch (WebCenterRemoteException e) {
						_logger.log(Level.SEVERE, "ImportListBean:importItemsImpl", e);
						sb.append(Xml.getFieldXml("error", XMLUtils.encodeXml(e.getMessage())));
					}
					catch (SQLException e) {
						_logger.log(Level.SEVERE, "ImportListBean:importItemsImpl", e);
						sb.append(Xml.getFieldXml("error", XMLUtils.encodeXml(e.getMessage())));
					}
					catch (Exception e) {
						_logger.log(Level.SEVERE, "ImportListBean:importItemsImpl", e);
						sb.append(Xml.getFieldXml("error", XMLUtils.encodeXml(e.getMessage())));
					}
					return sb.toString();
				}
			});
		}
		catch (SQLException e) {			
			// Reached only for errors raised by the transaction wrapper itself, since the body
			// catches its own exceptions.
			return Xml.getFieldXml("error", XMLUtils.encodeXml(e.getMessage()));
		}
		catch (WebCenterRemoteException e) {
			_logger.log(Level.WARNING, "ImportListBean:importItemsImpl", e);
			return Xml.getFieldXml("error", XMLUtils.encodeXml(e.getMessage()));

		}
	}

	/**
	 * 
	 * - If there are no cascadingConfigs in the importListObj, then
	 * return an empty String 
	 * 
	 * - For each ImportListCascadingConfig object in the importListObj, attempt
	 * to handle each configuration object individually (i.e. insert/update in DB if there
	 * are no validation issues); any issues found with the import data are recorded
	 * in the output XML string appended from the helper method calls (no rollback is
	 * needed here)
	 */
	private String handleCascadingConfigurations(
	        final AppContext ctx,
	        final Operator operator, 
	        final MigrationChangeComment comment, 
	        final String parentListID, 
	        final ImportList importListObj) {

	    // Each configuration gets its own transaction, so a failing configuration is reported and
	    // the rest are still processed. If no configurations are present, the result is an empty
	    // string.
	    final StringBuilder sb = new StringBuilder();

	    importListObj.getCascadingConfigs().ifPresent(configs -> {

	        final CascadingListConfigDB cascadingListDB = new CascadingListConfigDB();

	        configs.forEach(config -> {

	            try {
	                sb.append(
	                        TransactionUtil.withTransaction(_logger, ctx.getConnection(),
	                                new WTCode<String>() {

	                                    @Override
	                                    public String exec(SubTransaction t)
	                                            throws SQLException, WebCenterRemoteException {

	                                        StringBuilder singleConfXmlSb = new StringBuilder();
	                                        singleConfXmlSb.append(
	                                                handleCascadingConfiguration(
	                                                        ctx, 
	                                                        operator, 
	                                                        comment, 
	                                                        parentListID,
	                                                        config,
	                                                        cascadingListDB));

	                                        return singleConfXmlSb.toString();
	                                    }
	                                }));
	            } catch (WebCenterRemoteException | SQLException e) {
	                _logger.log(Level.SEVERE, "ImportListBean:handleCascadingConfigurations", e);
	                sb.append(Xml.getFieldXml("error", XMLUtils.encodeXml(e.getMessage())));
	            }
	        });
	    });

	    return sb.toString();

	}

	/**
	 * - If a configuration with the same name exists for the parent list,
	 * update it (in DB) with the imported info
	 * 
	 * -> if none exists, insert new configuration into DB
	 * 
	 * -> if it belongs to a different list, return error message
	 * 
	 * @return the XML with any errors or warnings found during the import
	 */
	private String handleCascadingConfiguration(
	        final AppContext ctx,
	        final Operator operator, 
	        final MigrationChangeComment comment, 
	        final String parentListID, 
	        final ImportListCascadingConfig importConfigObj,
	        final CascadingListConfigDB cascadingListDB) {

	    final StringBuilder sb = new StringBuilder();

	    final CascadingListConfig config = importConfigObj.getConfig();

	    try {

	        final Optional<CascadingListConfig> existingConfig = 
	                cascadingListDB.findByName(ctx, config.getName(), true);

	        // - check if any existing config with the same name matches the
	        // parent list ID from the import data;
	        // - if not, abort (illegal state migration)
	        if (existingConfig.isPresent()
	                && Objects.equals(parentListID, existingConfig.get().getListID()) == false) {

	            // The name of the other list is only used in the message. It falls back to N/A
	            // when that list cannot be loaded.
	            final WcList otherList = 
	                    new WcListMgrDB().loadList(ctx, existingConfig.get().getListID());

	            final String otherListName = 
	                    (otherList != null && otherList.isLoaded()) ? 
	                            otherList.getName() : "N/A";

	            sb.append(
	                    generateImportErrorMessage(
	                            "Error when creating a Cascading List Configuration with name: "
	                            + config.getName() 
	                            + ". An existing configuration was found associated with a different "
	                            + "List (with name " 
	                            + otherListName
	                            + ") - will not be saving the new configuration."));

	            return sb.toString();
	        }

	        // - Handle column to attribute mappings, if any
	        // - merge target column to attribute mappings into final CC info in case they
	        // differ (ok to overwrite any existing)
	        final List<ColumnToAttributeLink> processedMappings = 
	                processTargetColumn2AttributeMappings(
	                        importConfigObj.getColumnAttrMappings(), 
	                        sb);

	        // Links are replaced only when at least one mapping survived validation. Otherwise the
	        // configuration keeps the links it was imported with.
	        if (CollectionUtils.checkForValue(processedMappings)) {
	            config.setColumnToAttrLinks(processedMappings);
	        }

	        // - make sure list ID is also set to parent list ID instead of null
	        // (do it even when existing config is present so that doing an
	        // update won't assign null)
	        config.setWcListID(parentListID);

	        if(existingConfig.isPresent()) {
	            // Reusing the existing object ID makes the update target the stored row. The event
	            // receives both the new and the previous configuration.
	            config.setObjectID(existingConfig.get().getObjectID());
	            cascadingListDB.update(ctx, config); // update existing in DB
	            this.eventbus.submitEvent(
	                    new ListConfigChangedByImportEvent(ctx, operator, comment, config, existingConfig.get()));
	        } else {
	            // insert this configuration as a new one in DB
	            cascadingListDB.insert(ctx, ctx.getIdGenerator().getNextCascadingListID(ctx.getSiteID()), config);
	            this.eventbus.submitEvent(
	                    new ListConfigCreatedByImportEvent(ctx, operator, comment, config));
	        }
	    } catch (Exception e) {
	        // The exception is not rethrown, so the caller only sees the error text in the
	        // returned XML.
	        sb.append(generateImportErrorMessage(
	                "Error when creating/loading Cascading List Configuration with name: "
	                        + config.getName() + " " + XMLUtils.encodeXml(e.getMessage())));
	        _logger.log(Level.SEVERE, "ImportListBean:handleCascadingConfiguration", e);
	    }
	    return sb.toString();
	}

    /**
     * Helper method that associates Attributes with the migrated target column
     * names configured for the Cascading List Configuration being imported.
     * 
     * It will skip over any associations for which the Attribute couldn't be
     * found in the target WC (i.e. it skips any Attribute that is invalid
     * as a 'List Column to Attribute' mapping for the Cascading List Configuration
     * in question).
     * 
     * @param columnToAttrMappings - the list of migrated 'column name to Attribute'
     * links to process
     * @param sb - receives the warnings for skipped mappings
     * 
     * @return a validated list representing target 'List Column to Attribute'
     * mappings for the Cascading List Configuration being imported.
     */
    private List<ColumnToAttributeLink> processTargetColumn2AttributeMappings(
            final List<ImportColumnAttributeLink> columnToAttrMappings, StringBuilder sb) {

        final List<ColumnToAttributeLink> list = new ArrayList<>();

        if (CollectionUtils.checkForValue(columnToAttrMappings)) {

            // Sorts the caller's list in place by order, so the kept links follow the imported
            // order.
            columnToAttrMappings.sort(
                    Comparator.comparing(ImportColumnAttributeLink::getOrder));

            columnToAttrMappings.forEach(importMapping -> {
                // The stored link uses the resolved attribute ID. The loaded attribute is only
                // used for the type checks.
                final Optional<String> existAttrID = DependencyResolver.resolveAttribute(importMapping.getAttributeName());

                if (existAttrID.isPresent()) {

                    final Attribute existAttr = 
                            AttributeDB.findAttributeByName(importMapping.getAttributeName());

                    // Only text attributes without a restricted set become links. Every other
                    // mapping adds a warning and is skipped.
                    if(IdGenerator.isIDFormat(existAttr.getRestrictedSetID())) { // 'drop-down' Attribute check
                        sb.append(
                                generateImportWarningMessage(
                                        "Attribute with name "
                                                + importMapping.getAttributeName()
                                                + " is linked to a Restricted Set. Cannot "
                                                + "import 'List Column to Attribute' mapping (using column: "
                                                + importMapping.getColumnName() 
                                                + ") for a Cascading List Configuration."));

                    } else if (!existAttr.isTextAttributeType()) {

                        sb.append(
                                generateImportWarningMessage(
                                        "Attribute with name "
                                                + importMapping.getAttributeName()
                                                + " is not a Text-type Attribute. Cannot "
                                                + "import 'List Column to Attribute' mapping (using column: "
                                                + importMapping.getColumnName() 
                                                + ") for a Cascading List Configuration."));

                    } else {
                        final ColumnToAttributeLink processedMapping = new ColumnToAttributeLink();

                        processedMapping.setAttributeID(existAttrID.get());
                        processedMapping.setColumnName(importMapping.getColumnName());
                        processedMapping.setMultipleValuesEnabled(importMapping.isMultiValsAllowed());

                        list.add(processedMapping);
                    }
                } else {
                    sb.append(
                            generateImportWarningMessage(
                                    "Could not find Attribute with name "
                                            + importMapping.getAttributeName() 
                                            + ". Cannot import 'List Column to Attribute' "
                                            + "mapping for a Cascading List Configuration "
                                            + "that refers to this missing Attribute."));
                }
            });
        }
        // Empty when no mappings were given or none passed the checks.
        return list;
    }

}
