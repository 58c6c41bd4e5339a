/*
 * Loads the stored values of attributes for one kind of parent (project, document, task or
 * sub-version, as given by type()) into BaseAttrValue subclasses. The constructor fills an options
 * builder and picks a by-category or by-value basic loader. loadValues asks that loader for the
 * base select, lets the caller's criteria add conditions, and turns each row into an instance with
 * a plain, XML or empty value. Document-reference values are gathered by object ID; after the main
 * result set closes, their references and then those references' properties are fetched in batches
 * by ID and attached. Subclasses supply the tables and may override column names and hooks.
 */
package com.dorviza.webcenter.attributes;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.annotations.VisibleForTesting;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Represents a generic attribute value loader.
 * Depending on the loader options, the values are loaded by value
 * (@see AttributeValueBasicAttributeLoaderByValue) or by category using joins
 * (@see AttributeValueBasicAttributeLoaderByCategory).
 */
abstract class AttributeValueLoader<T extends BaseAttrValue> implements AttributeValueBasicAttributeLoaderByCategory.ParentAndValueJoiner {

	/**
	 * Default value-table column names; they are reached only through the overridable getters near
	 * the end of the class, so subclasses can map other schemas.
	 */
	private static class ValueColumns {
        public static final String ATTRIBUTE_ID = "Attr_Id";
        public static final String ATTRIBUTE_VALUE = "Attr_Value";
        public static final String ATTRIBUTE_VALUE_XML = "Attr_Value_XML";
        public static final String USES_XML_VALUE = "Uses_XML_Value";
	}
	
	/**
	 * Default column names of the attribute-category map table, returned by
	 * categoryMapAttributeColumn and categoryMapDisplayOrderColumn.
	 */
	private static class MapColumns {
		public static final String ATTRIBUTE_ID = "Attr_Id";
		public static final String DISPLAY_ORDER = "display_order";
		
	}
	
	/**
	 * loadGeneralAttributeValueFields reads the attribute ID under this alias, so the query built
	 * by loaderImpl must select it under this name.
	 */
	static class ValueColumnAliases {
		public static final String ATTRIBUTE_ID = "safe_attr_id";
	}
	
	/**
	 * Aliases set in setupDocRefFields and read back in loadDocRefValue; the two lists must stay
	 * in step. The DOC_ and VERSION_ columns exist only when loadBasicDocumentInfo is set.
	 */
	private static class DocRefColumnAliases {
		public static final String DOCREF_ID = "DOCREF_ID";
		public static final String DOCREF_DELETED = "DOCREF_DELETED";
		public static final String DOCREF_TIMESTAMP = "DOCREF_TIMESTAMP";
		public static final String DOCREF_ORDER = "DOCREF_ORDER";
		public static final String DOCREF_VERSION_ID = "DOCREF_VERSION_ID";
		public static final String DOCREF_PARENT_ID = "DOCREF_PARENT_ID";
		public static final String DOC_NAME = "DOC_NAME";
		public static final String DOC_ID = "DOC_ID";
		public static final String VERSION_APP_STATUS = "VERSION_APP_STATUS";
		public static final String VERSION_APP_CYCLE = "VERSION_APP_CYCLE";
		public static final String VERSION_COUNTER = "VERSION_COUNTER";
		public static final String VERSION_DOC_TYPE = "VERSION_DOC_TYPE";
	}
	
	/**
	 * Number of IDs per batch in the doc-ref and property queries. It is read once when the class
	 * loads, and Integer.getInteger falls back to 500 when the property is missing or not a
	 * number.
	 */
	protected static final int BATCH_SIZE = Integer.getInteger("com.dorviza.webcenter.attributeloader.batchsize", 500);
    /**
     * When true, the doc-ref query joins Doc_Version and Documents and each reference view also
     * gets basic document data.
     */
    private final boolean loadBasicDocumentInfo;
    /**
     * When true, deleted rows are excluded from the basic query and from the doc-ref, document,
     * version and property queries.
     */
    private final boolean applyDeletedFlag;
    
    /**
     * Chosen once in the constructor; it builds the base query, supplies the criteria adapter and
     * reads the fields specific to its mode.
     */
    private final AttributeValueBasicAttributeLoader<T> loaderImpl;
    /**
     * Called once per result row, so it must return a new object each time. A null result makes
     * Optional.of throw.
     */
    private final Supplier<T> createInstance;
    
    /**
     * The flags are copied out of a fresh builder, so later changes to it have no effect.
     * initParentTable and initValueTable are called from this constructor, before subclass fields
     * are set, so overrides must not depend on those fields.
     */
    protected AttributeValueLoader(Consumer<AttributeValueLoaderOptionsBuilder> loaderOptions, Supplier<T> createInstance) {
    	AttributeValueLoaderOptionsBuilder builder = new AttributeValueLoaderOptionsBuilder();
    	loaderOptions.accept(builder);
    	this.loadBasicDocumentInfo = builder.loadBasicDocumentInfo;
		this.applyDeletedFlag = builder.applyDeletedFlag;
		final boolean loadUsingCategory = builder.loadUsingCategory;
		final boolean includeEmptyAttributes = builder.includeEmptyAttributes;
		
		// In category mode this loader is passed as the join supplier, so getJoinCriteria below
		// sets the join. includeEmptyAttributes is used only in that mode.
		if(loadUsingCategory) {
			this.loaderImpl = new AttributeValueBasicAttributeLoaderByCategory<>(this, initParentTable(), initValueTable(), applyDeletedFlag, includeEmptyAttributes);
    	} else {
			this.loaderImpl = new AttributeValueBasicAttributeLoaderByValue<>(this, initValueTable(), applyDeletedFlag);
		}
		this.createInstance = createInstance;
	}

    /**
     * Loads the attribute values matching the given criteria.
     *
     * @param ctx ApplicationContext current context
     * @param criteria LoaderCriteria the load criteria.
     * @return List the loaded attribute values.
     * @throws SQLException if there is an SQL error
     */
    protected final List<T> loadValues(AppContext ctx, LoaderCriteria criteria) throws SQLException {
        // Order matters: the formatter is built first, then the criteria write their conditions
        // into that formatter.
        SqlSelectFormatter formatter = loaderImpl.setupBasicAttributeValueQuery(ctx);
        // The criteria adapter is tied to the formatter just built, so conditions added by the
        // criteria land in this query.
        AttributeValueLoaderCriteria criteriaTransformer = loaderImpl.getCriteria(formatter);
        criteria.apply(criteriaTransformer);
        List<T> attributeValues = new ArrayList<>();
        // Doc-reference instances keyed by their object ID, which loadDocumentReferenceValue
        // matches against the parent column of DocRef_Attributes.
        Map<String, T> docRefMap = new HashMap<>(); // for later

        try (Statement statement = ctx.getConnection().createStatement();
             ResultSet rs = statement.executeQuery(formatter.getStatement())){
            while(rs.next()) {
                // Optional.of never yields an empty Optional here, so every row produces an
                // instance.
                loadGeneralAttributeValueFields(rs).ifPresent((instance) -> {
                    try {
                        Attribute attribute = getAttribute(ctx, instance.getAttributeID());
                        // Only rows whose object ID is in ID format hold a stored value. Other
                        // rows become unmodified placeholders, and a doc-reference placeholder
                        // gets an empty reference list.
                        if (IdGenerator.isIDFormat(instance.getObjectID())) {
                            // A doc-reference value is not read from this row; its references come
                            // from the later batched queries.
                            if (attribute.isDocReferenceType()) {
                                attributeValues.add(instance);
                                docRefMap.put(instance.getObjectID(), instance);
                            } else {
                                attributeValues.add(loadNormalAttributeValue(rs, instance));
                            }
                        } else {
                            // rectify some possible errors (get a non null list of docrefs)
                            if (attribute.isDocReferenceType()) {
                                instance.setDocReferences(new Vector<>());
                            }
                            // there is not a real value: set the modified to false.
                            instance.setModified(false);
                            attributeValues.add(instance);
                        }
                    } catch (SQLException sqlException) {
                        // A Consumer lambda cannot throw the checked SQLException, so it is
                        // wrapped in an exception thrown through ifPresent.
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqlException);
                    }
                });
            }
        }
        // Runs after the main result set is closed, when every doc-reference instance is already
        // in the map.
        loadDocumentReferenceValue(ctx, docRefMap);
        return attributeValues;
    }
    
    /**
     * Gets the attribute from cache or from the database.
     * @param ctx WebCenter context
     * @param attributeID attribute ID
     * @return Attribute
     * @throws SQLException if there is an SQL error
     */
    Attribute getAttribute(AppContext ctx, String attributeID) throws SQLException {
        // The static cache is checked first. On a miss the attribute is loaded from the database
        // and put into the cache, so later rows with the same attribute ID skip the query.
        Attribute attribute = AttributeDB.getAttribute(attributeID);
        if (attribute == null) {
			// the attribute was not in cache
			attribute = new Attribute();
			new AttributeDB().load(ctx, attributeID, attribute);
			// A value that points at an attribute that cannot be loaded fails the whole load
			// instead of being skipped.
			if (attribute.isLoaded() == false) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Trying to load the value of a non existing attribute");
			}
			AttributeDB.cacheUpdate(attribute);
		}
        return attribute;
    }
    
    /**
     * Fills the fields common to every value kind, then loaderImpl adds the fields of its own
     * mode. The exception wrapping is needed because map takes a lambda.
     */
    private Optional<T> loadGeneralAttributeValueFields(ResultSet rs) throws SQLException {
		return Optional.of(createInstance()).map(result -> {
			try {
				result.setObjectID(JdbcUtility.getID(rs, "ID"));
				result.setDeleted(JdbcUtility.getBoolean(rs, "Deleted"));
				result.setModTimeStamp(rs.getTimestamp("last_modified"));
				result.setAttributeID(JdbcUtility.getID(rs, ValueColumnAliases.ATTRIBUTE_ID));
				loaderImpl.loadSpecificFields(result, rs);
	        	return result;
			} catch (SQLException e) {
				 throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		});
	}
	
	/**
	 * The Uses_XML flag decides the source: XML values are decoded from the byte column, all
	 * others are read from the plain string column. Subclasses may rename all three columns.
	 */
	private T loadNormalAttributeValue(ResultSet rs, T instance) throws SQLException {
		boolean usesXMLValue = JdbcUtility.getBoolean(rs, usesXMLColumn());
		instance.setUsesXmlValue(usesXMLValue);
		if (usesXMLValue) {
			instance.setStringValue(loadXMLValue(rs, xmlValueColumn()));
		} else {
			instance.setStringValue(JdbcUtility.getString(rs, valueColumn()));
		}
		instance.successfulUpdate();
		return instance;
	}
    
    /**
     * Each batch of parent IDs runs one query, so the number of queries grows with the number of
     * batches rather than with the number of doc-reference values.
     */
    private void loadDocumentReferenceValue(AppContext ctx, Map<String, T> docRefMap) throws SQLException {
		Map<String, DocumentReferenceAttributeView> docRefAttViewMap = new HashMap<>();
		final String docrefTableName = "DocRef_Attributes";
		for (List<String> batch : CollectionUtils.batch(docRefMap.keySet(), BATCH_SIZE )) {
			SqlSelectFormatter formatter = setupDocRefFields(ctx);
			if (applyDeletedFlag) {
				formatter.addBooleanWhereField(false, docrefTableName + ".Deleted");
			}
			// The parent column depends on type(); for TASK, for example, rows are filtered on
			// DocRef_Attributes.Task_Attr_Id.
			formatter.addIdSetWhereField(batch, docrefTableName + "." + type().documentReferenceTableParentColumn);
			// A parent's rows are always in the same batch, so ordering each query by
			// Doc_Ref_Order hands addDocReference each parent's references in stored order.
			formatter.addOrderByField(docrefTableName + ".Doc_Ref_Order");
			try (Statement statement = ctx.getConnection().createStatement();
				 ResultSet rs = statement.executeQuery(formatter.getStatement())){
				while(rs.next()) {
					String parentID = JdbcUtility.getString(rs, DocRefColumnAliases.DOCREF_PARENT_ID);
					// The query only asks for parent IDs taken from the map keys. The lookup
					// therefore depends on getString returning the same text that getObjectID
					// held.
					T instance = docRefMap.get(parentID);
					DocumentReferenceAttributeView docRefValue = loadDocRefValue(rs, parentID);
					instance.addDocReference(docRefValue);
					// Collected by reference ID so loadReferenceProperties can fetch all their
					// properties in batches afterwards.
					docRefAttViewMap.put(docRefValue.getObjectID(), docRefValue);
					docRefValue.successfulUpdate();
					instance.successfulUpdate();
				}
			}
		}
		loadReferenceProperties(ctx, docRefAttViewMap);
	}
	
	/**
	 * clear() is needed because the formatter comes from the context and may still hold an earlier
	 * query.
	 */
	private SqlSelectFormatter setupDocRefFields(AppContext ctx) {
		String docrefTableName = "DocRef_Attributes";
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField(docrefTableName + ".ID", DocRefColumnAliases.DOCREF_ID);
		formatter.addResultField(docrefTableName + ".Deleted", DocRefColumnAliases.DOCREF_DELETED);
		formatter.addResultField(docrefTableName + ".last_modified", DocRefColumnAliases.DOCREF_TIMESTAMP);
		formatter.addResultField(docrefTableName + ".Doc_Ref_Order", DocRefColumnAliases.DOCREF_ORDER);
		formatter.addResultField(docrefTableName + ".DocRef_Version_Id", DocRefColumnAliases.DOCREF_VERSION_ID);
		formatter.addResultField(docrefTableName + "." + type().documentReferenceTableParentColumn, DocRefColumnAliases.DOCREF_PARENT_ID);
		formatter.setView(docrefTableName);
		if(loadBasicDocumentInfo) {
			// Both joins are added only when basic document info is wanted, so the extra result
			// fields below exist only then.
			formatter.addJoin("Doc_Version", "Doc_Version", docrefTableName + ".DocRef_Version_Id", "Doc_Version.ID", (short) 0);
			formatter.addJoin("Documents", "Documents", "Doc_Version.Doc_Id", "Documents.ID", (short) 0);
			formatter.addResultField("Documents.DocName", DocRefColumnAliases.DOC_NAME);
			formatter.addResultField("Documents.ID", DocRefColumnAliases.DOC_ID);
			formatter.addResultField("Doc_Version.App_Status_ID", DocRefColumnAliases.VERSION_APP_STATUS);
			formatter.addResultField("Doc_Version.App_Cycle", DocRefColumnAliases.VERSION_APP_CYCLE);
			formatter.addResultField("Doc_Version.Version_counter", DocRefColumnAliases.VERSION_COUNTER);
			formatter.addResultField("Doc_Version.upload_doc_type_id", DocRefColumnAliases.VERSION_DOC_TYPE);
			// These deleted filters exist only with the joins. Without loadBasicDocumentInfo,
			// references to deleted documents or versions are not filtered out.
			if(applyDeletedFlag) {
                formatter.addBooleanWhereField(false, "Documents.Deleted");
                formatter.addBooleanWhereField(false, "Doc_Version.Deleted");
            }
		}
		return formatter;
	}

	private DocumentReferenceAttributeView loadDocRefValue(ResultSet rs, String parentID) throws SQLException {
		DocumentReferenceAttributeView result = new DocumentReferenceAttributeView();
		result.setObjectID(JdbcUtility.getID(rs, DocRefColumnAliases.DOCREF_ID));
		result.setDeleted(JdbcUtility.getBoolean(rs, DocRefColumnAliases.DOCREF_DELETED));
		result.setModTimeStamp(rs.getTimestamp(DocRefColumnAliases.DOCREF_TIMESTAMP));
		result.setOrder(JdbcUtility.getInt(rs, DocRefColumnAliases.DOCREF_ORDER));
		result.setDocVersionID(JdbcUtility.getID(rs, DocRefColumnAliases.DOCREF_VERSION_ID));
		// The type code comes from the enum, e.g. DOCUMENT gives 1 and SUB_VERSION gives 3.
		result.setTypeAndParent(type().attrValueType, parentID);
		if (loadBasicDocumentInfo) {
			String docName = JdbcUtility.getString(rs, DocRefColumnAliases.DOC_NAME);
			String docId = JdbcUtility.getString(rs, DocRefColumnAliases.DOC_ID);
			String appStatusId = JdbcUtility.getString(rs, DocRefColumnAliases.VERSION_APP_STATUS);
			short appCycle = JdbcUtility.getShort(rs, DocRefColumnAliases.VERSION_APP_CYCLE);
			int verCounter = JdbcUtility.getInt(rs, DocRefColumnAliases.VERSION_COUNTER);
			String docTypeId = JdbcUtility.getString(rs, DocRefColumnAliases.VERSION_DOC_TYPE);
			// Name, document ID and version counter go to both setters; the status, cycle and type
			// ID each go to only one of them.
			result.setBasicProperties(docName, docId, appStatusId, appCycle, verCounter, null);
			result.setBasicDocProperties(docName, docId, verCounter, docTypeId);
		}
		return result;
	}
	
	/**
	 * Attaches property rows to their doc-reference views. Like the reference load, it runs one
	 * query per batch of reference IDs, matched on DocRefAttrID.
	 */
	private void loadReferenceProperties(AppContext ctx, Map<String, DocumentReferenceAttributeView> docRefMap) throws SQLException {
		for(List<String> batch : CollectionUtils.batch(docRefMap.keySet(), BATCH_SIZE)) {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
            formatter.setView("DocRefAttr_Properties");
			if(applyDeletedFlag) {
                formatter.addNotDeletedWhereField();
            }
			formatter.addIdSetWhereField(batch, "DocRefAttrID");
			try (Statement statement = ctx.getConnection().createStatement();
				 ResultSet rs = statement.executeQuery(formatter.getStatement())){
				DocumentReferenceAttributeView docref;
				while(rs.next()) {
				    DocumentRefAttrProperty refProp = loadDocRefProperty(rs);
				    docref = docRefMap.get(refProp.getDocRefAttributeID());
				    // The property list is created on a view's first property, so views with no
				    // property rows are left as they were.
				    Vector<DocumentRefAttrProperty> properties = docref.getDocRefProperties();
				    if(properties == null) {
				        properties = new Vector<>();
				        docref.setDocRefProperties(properties);
                    }
					refProp.successfulUpdate();
				    docref.successfulUpdate();
				    properties.add(refProp);
				}
			}
		}
	}
	
	/**
	 * Property rows use fixed column names, not the overridable getters, so subclass column
	 * overrides do not reach them.
	 */
	private DocumentRefAttrProperty loadDocRefProperty(ResultSet rs) throws SQLException {
	    DocumentRefAttrProperty result = new DocumentRefAttrProperty();
	    result.setObjectID(JdbcUtility.getID(rs, "ID"));
	    result.setAttributeID(JdbcUtility.getID(rs, "Attr_Id"));
	    result.setDocRefAttributeID(JdbcUtility.getID(rs, "DocRefAttrID"));
	    boolean usesXMLValue = JdbcUtility.getBoolean(rs, "Uses_XML_Value");
	    result.setUsesXmlValue(usesXMLValue);
	    if(usesXMLValue) {
	        result.setStringValue(loadXMLValue(rs, "Attr_Value_XML"));
        } else {
            result.setStringValue(JdbcUtility.getString(rs, "Attr_Value"));
        }
        result.successfulUpdate();
	    return result;
    }
	
	/**
	 * A null XML column yields an empty string rather than null; any other bytes are decoded as
	 * UTF-8.
	 */
	private String loadXMLValue(ResultSet rs, String columnName) throws SQLException {
		byte[] bytes = JdbcUtility.getBytes(rs, columnName);
		if (bytes == null) {
			return "";
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * Selects the doc-ref parent column and the type code used for reference views.
	 */
	protected abstract AttributeType type();
	/**
	 * Called from the constructor in category mode only; initValueTable is called in both modes.
	 */
	protected abstract Table<T> initParentTable();
	protected abstract Table<T> initValueTable();
	
	/**
	 * The caller's hook for adding load conditions; it gets an adapter tied to the current query's
	 * formatter.
	 */
	interface LoaderCriteria {
		void apply(AttributeValueLoaderCriteria loader);
	}
	
	/**
	 * Each constant pairs the parent column in DocRef_Attributes with the type code given to
	 * setTypeAndParent.
	 */
	enum AttributeType {
		PROJECT("Proj_Attr_Id", 0),
		DOCUMENT("Doc_Attr_Id", 1),
		TASK("Task_Attr_Id", 2),
		SUB_VERSION("Sub_Version_Attr_Id", 3);
		
		final String documentReferenceTableParentColumn;
		final int attrValueType;

        AttributeType(String documentReferenceTableParentColumn, int attrValueType) {
            this.documentReferenceTableParentColumn = documentReferenceTableParentColumn;
            this.attrValueType = attrValueType;
        }
    }
	
	/**
	 * Gives a new value object for each row through the supplier passed to the constructor.
	 */
	protected final T createInstance() {
		return createInstance.get();
	}
	
	protected String attributeIDColumn() {
		return ValueColumns.ATTRIBUTE_ID;
	}
	
	protected String usesXMLColumn() {
		return ValueColumns.USES_XML_VALUE;
	}
	
	protected String xmlValueColumn() {
		return ValueColumns.ATTRIBUTE_VALUE_XML;
	}
	
	protected String valueColumn() {
		return ValueColumns.ATTRIBUTE_VALUE;
	}
	
	/**
	 * Default category-map table and category column; subclasses may override them to use another
	 * map table.
	 */
	protected String categoryMapTable() {
		return "Attribute_Category_Map";
	}
	
	protected String categoryMapCategoryColumn() {
		return "Category_Id";
	}
	
	protected String categoryMapAttributeColumn() {
		return MapColumns.ATTRIBUTE_ID;
	}
	
	protected String categoryMapDisplayOrderColumn() {
		return MapColumns.DISPLAY_ORDER;
	}
	
	/**
	 * Empty by default; subclasses override it, together with loadMapFields, to add and read extra
	 * columns from the joining table.
	 */
	protected void addMapResultFields(SqlSelectFormatter formatter) {}
	
	/**
	 * Loads the record in the joining table extra fields to the instance.
	 *
	 * @param instance instance to load the values into.
	 * @param rs ResultSet the result set.
	 */
	protected void loadMapFields(T instance, ResultSet rs) throws SQLException {}
	
	/**
	 * Parent key that is just the parent ID. Equality and hash use only that ID, so a key read
	 * from a parent row equals one read from a value row with the same ID. Two null IDs are also
	 * equal.
	 */
	private static class DefaultParentKey implements ParentValueJoinCriteria.ParentKey {

		private final String parentID;

		/**
		 * Creates a new default parent key with a given parent id.
		 * @param parentID the parent id
		 */
		public DefaultParentKey(final String parentID) {
			this.parentID = parentID;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof DefaultParentKey) {
				return Objects.equals(parentID, ((DefaultParentKey) obj).parentID);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return Objects.hash(parentID);
		}

		@Override
		public void applyValueCriteriaToFormatter(SqlSelectFormatter formatter, Table<?> valueTable) {
			// Limits the value query to rows whose foreign-key column holds this parent's ID.
			formatter.addIdWhereField(parentID, valueTable.fkColumn());
		}
	}
	
	@Override
	public List<Pair<String, String>> getJoinCriteria(Table<?> parent, Table<?> value) {
		ParentValueJoinCriteria criteria = new ParentValueJoinCriteria(parent, value) {			
			@Override
			public ParentValueJoinCriteria.ParentKey loadKeyFromValueTable(ResultSet rs) throws SQLException {
				// The value side takes the key from its foreign-key column and the parent side
				// takes it from ID, so matching rows give equal keys.
				return new DefaultParentKey(JdbcUtility.getID(rs, value.fkColumn()));
			}
			
			@Override
			public ParentValueJoinCriteria.ParentKey loadKeyFromParentTable(ResultSet rs) throws SQLException {
				return new DefaultParentKey(JdbcUtility.getID(rs, "ID"));
			}
		};
		criteria.addCriteria("ID", value.fkColumn());
		return criteria.toFormatterJoin();
	}

	/**
	 * Exposes the chosen strategy so tests can check which mode the options selected.
	 */
	@VisibleForTesting
	AttributeValueBasicAttributeLoader<T> loaderImpl() {
		return loaderImpl;
	}

}
