/*
 * Holds a list's metadata (name, source and log documents, backing table name, flags) and its
 * column definition, kept as XML bytes and parsed into a ListDefinition only when first needed.
 * The parsed definition is cached in a transient field: setColumnInfoXML drops it,
 * setAndValidateColumnInfoXML replaces it only after parsing and validating. Every column accessor
 * goes through getDefinition, which throws when there is no XML to parse. The list type is derived
 * on first read from the source document id, the table name and whether the definition has a
 * query, then cached. Table names must match WC_LIST followed by ten digits before
 * getValidDatabaseIdTableName hands them out.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.enums.ListType;
import com.dorviza.webcenter.functional.FileExtension;
import com.dorviza.webcenter.list.definition.ColumnDefinition;
import com.dorviza.webcenter.list.definition.ListDefinition;
import com.dorviza.webcenter.list.io.ListDefinitions;
import com.dorviza.webcenter.src.root.json.ListTypeAdapter;
import com.dorviza.webcenter.src.root.json.XmlByteArrayAdapter;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.gson.annotations.JsonAdapter;
import com.veracode.annotation.SQLQueryCleanser;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class WcList extends BaseObject implements Serializable {
	private static final long serialVersionUID = -7066164728049671546L;
	
	private static final Predicate<String> hasExcelExtension = FileExtension.hasExtension(FileExtension.XLS,FileExtension.XLSX);
	private static final Predicate<String> hasXMLExtension = FileExtension.hasExtension(FileExtension.XML);

	/**
	 * Short codes stored in _InputType; From_Excel (0) is the default at declaration and after
	 * clear.
	 */
	public static class InputTypeValues {
		public static final short From_Excel	= 0;
		public static final short From_XML 		= 1;
	}

	public static final String DBTABLE_PREFIX = "WC_LIST";
	public static final String LIST_MANAGER_NAME = "ListManager";

	/**
	 * Whole-name match, any case: "wc_list0000000042" matches, while "WC_LIST42" and
	 * "WC_LIST0000000042x" do not.
	 */
	public static final Pattern list_pattern = Pattern.compile ("WC_LIST\\d{10}", Pattern.CASE_INSENSITIVE);

	protected String _Name;
	protected String _Description;
	protected short _InputType = InputTypeValues.From_Excel ;
	protected String _SourceDocumentId;
	protected String _LogFileDocumentId;
	protected String _DataLocation;
	protected boolean _FlushData = false;
	protected boolean _PwReqOnDelete = false;
	protected String _WcrDatabaseTable;
	@JsonAdapter(XmlByteArrayAdapter.class)
	protected byte[] _ColumnInfoXML;
	protected String _CreatorID;
	private String _lastDocVersion;
	@JsonAdapter(ListTypeAdapter.class)
	private ListType listType;

	/**
	 * Transient, so it is null after deserialization and definition() rebuilds it from
	 * _ColumnInfoXML.
	 */
	private transient ListDefinition definition;


	/**
	 * Parses at most once per cache reset; with null XML bytes it returns empty instead of
	 * throwing.
	 */
	public Optional<ListDefinition> definition() {
		if (definition == null && _ColumnInfoXML != null) {
			definition = ListDefinitions.fromXML(_ColumnInfoXML);
		}
		return Optional.ofNullable(definition);
	}

	/**
	 * Turns a missing definition into a WebCenterRemoteException with the illegal-state tag; all
	 * the column accessors below depend on this.
	 */
	public ListDefinition getDefinition() {
		return definition().orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No definition available"));
	}

	@Override
	public void clear() {
		super.clear();
		_Name = null;
		_Description = null;
		_InputType = InputTypeValues.From_Excel;
		_SourceDocumentId = null;
		_LogFileDocumentId = null;
		_DataLocation = null;
		_FlushData = false;
		_PwReqOnDelete = false;
		_WcrDatabaseTable = null;
		// An empty array rather than null, so getColumnInfoXMLString still yields a string after
		// clear.
		_ColumnInfoXML = new byte [0];
		definition = null;
		_CreatorID = null;
	}

	/**
	 * Copies base state and fields, but the XML byte array is shared with the source list. The
	 * cached definition and listType start out null, so they are rebuilt on first use.
	 */
	public static WcList clone (WcList list)
	{
		WcList clonedList = new WcList();
		clonedList.setObjectID(list.getObjectID());
		clonedList.setLoaded(list.isLoaded());
		clonedList.setDeleted(list.isDeleted());
		clonedList.setModTimeStamp(list.getModTimeStamp());
		clonedList._Name = list._Name;
		clonedList._Description = list._Description;
		clonedList._InputType = list._InputType;
		clonedList._SourceDocumentId = list._SourceDocumentId;
		clonedList._LogFileDocumentId = list._LogFileDocumentId;
		clonedList._DataLocation = list._DataLocation;
		clonedList._FlushData = list._FlushData;
		clonedList._PwReqOnDelete = list._PwReqOnDelete;
		clonedList._WcrDatabaseTable = list._WcrDatabaseTable;
		clonedList._ColumnInfoXML = list._ColumnInfoXML;
		clonedList._CreatorID = list._CreatorID;
		return clonedList;
	}

	public String getName() {
		return _Name;
	}

	public void setName(String name) {
		_Name = name;
	}

	public String getDescription() {
		return _Description;
	}

	public void setDescription(String description) {
		_Description = description;
	}

	public short getInputType() {
		return _InputType;
	}

	public void setInputType(short inputType) {
		_InputType = inputType;
	}

	public String getSourceDocumentId() {
		return _SourceDocumentId;
	}

	public void setSourceDocumentId(String sourceDocumentId) {
		_SourceDocumentId = sourceDocumentId;
	}

	public String getLogFileDocumentId() {
		return _LogFileDocumentId;
	}

	public void setLogFileDocumentId(String logFileDocumentId) {
		_LogFileDocumentId = logFileDocumentId;
	}

	public String getDataLocation() {
		return _DataLocation;
	}

	public void setDataLocation(String dataLocation) {
		_DataLocation = dataLocation;
	}

	public String getCreatorID() {
		return _CreatorID;
	}

	public void setCreatorID(String creatorID) {
		_CreatorID = creatorID;
	}

	public void setLastDocVersion(String lastDocVersion) {
		// The object is marked modified only on a real change, including null to a value; setting
		// the same value again leaves the flag alone.
		if(!Objects.equals(_lastDocVersion, lastDocVersion)) {
			setModified(true);
		}
		_lastDocVersion = lastDocVersion;
	}

	public String getLastDocVersion() {
		return _lastDocVersion;
	}

	public boolean getFlushData() {
		return _FlushData;
	}

	public void setFlushData(boolean flushData) {
		_FlushData = flushData;
	}

	public boolean getPwReqOnDelete() {
		return _PwReqOnDelete;
	}

	public void setPwReqOnDelete(boolean pwReqOnDelete) {
		_PwReqOnDelete = pwReqOnDelete;
	}

	public String getWcrDatabaseTable() {
		return _WcrDatabaseTable;
	}

	/**
	 * Returns the stored name only when it fits list_pattern and otherwise throws with the
	 * illegal-argument tag; the annotation marks this getter as the checked route for table names
	 * used in queries.
	 */
	@SQLQueryCleanser(userComment = "Table name must meet specific pattern (see isValidDatabaseIdTableName method).")
	public String getValidDatabaseIdTableName() {
		if(isValidDatabaseIdTableName()) {
			return _WcrDatabaseTable;
		}
		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Invalid document list database table name");
	}

	public void setWcrDatabaseTable(String wcrDatabaseTable) {
		_WcrDatabaseTable = wcrDatabaseTable;
	}

	public byte[] getColumnInfoXML() {
		return _ColumnInfoXML;
	}

	public String getColumnInfoXMLString() {
		// Decodes with UTF-8, the same charset setAndValidateColumnInfoXML encodes with.
		return new String(_ColumnInfoXML, StandardCharsets.UTF_8);
	}

	public void setColumnInfoXML(byte[] columnInfoXML) {
		_ColumnInfoXML = columnInfoXML;
		// Dropping the cache makes the next definition() call parse the new bytes.
		definition = null;
	}

	public ListType getListType() {
		// Computed once and then kept; later changes to the source id, table or XML do not alter
		// it unless setListType is called.
		if(listType == null) {
			listType = calculateListType(this);
		}
		return listType;
	}

	public void setListType(ListType listType) {
		this.listType = listType;
	}

	public void setAndValidateColumnInfoXML(String columnInfoXML) throws WebCenterRemoteException {
		// Both parsing and validation run before any field changes, so if either throws, the
		// previous XML and definition stay as they were.
		ListDefinition oDefinition = ListDefinitions.fromXML(columnInfoXML);
		oDefinition.validate();
		_ColumnInfoXML = columnInfoXML.getBytes(StandardCharsets.UTF_8);
		definition = oDefinition;
	}

	public static String generateDatabaseTableName(String id) {
		// Returns null for an id not in IdGenerator's format, so callers must check for null.
		if(IdGenerator.isIDFormat(id)) {
			return DBTABLE_PREFIX + IdGenerator.getIterator(id);
		} else {
			return null;
		}
	}

	public boolean isValidDatabaseIdTableName() {
		return ( _WcrDatabaseTable == null )
				? false
				: list_pattern.matcher(_WcrDatabaseTable).matches();
	}

	public static boolean isXMLDocument(String docName) {
		return hasXMLExtension.test(docName);
	}

	public static boolean isExcelDocument(String docName) {
		return hasExcelExtension.test(docName);
	}

	public Map<String,String> getColumnsMap() {
		// Maps each input name to its list column; Collectors.toMap throws IllegalStateException
		// if two columns share an input name.
		return getDefinition().getColumns().stream().collect(Collectors.toMap(ColumnDefinition::getName, ColumnDefinition::getColumnName));
	}

	/**
	 * Lower-cased and deduplicated, so callers can test membership without regard to case.
	 */
	public Set<String> getColumnNames() {
		return getDefinition().getColumns().stream()
				.map(ColumnDefinition::getColumnName)
				.map(String::toLowerCase)
				.collect(Collectors.toSet());
	}
	/**
	 * Only the columns flagged unique, in definition order.
	 */
	public List<String> getUniqueIDColumns()
	{
		return getDefinition().getColumns().stream()
				.filter(ColumnDefinition::isUnique)
				.map(ColumnDefinition::getColumnName)
				.collect(Collectors.toList());
	}


	public List<String> getListColumns()
	{
		return getDefinition().getColumns().stream()
				.map(ColumnDefinition::getColumnName)
				.collect(Collectors.toList());
	}

	/**
	 * One entry a column: its input name under "inputcol" and its list column under "listcol".
	 */
	public Vector<Properties> getColumns()
	{
		Vector<Properties> columns = new Vector<>();
		for (ColumnDefinition column : getDefinition().getColumns()) {
			Properties props = new Properties();
			props.put("inputcol", column.getName());
			props.put("listcol", column.getColumnName());
			columns.add(props);
		}
		return columns;
	}

	public List<String> getInputColumns()
	{
		return getDefinition().getColumns().stream()
				.map(ColumnDefinition::getName)
				.collect(Collectors.toList());
	}

	private static final String _DEFAULT_PK_NAME = "WcList_Row_ID";

	public static String generatePrimaryKeyName (Vector<String> columns)
	{
		String result = _DEFAULT_PK_NAME;
		int counter = 1;
		// contains is case-sensitive; with "WcList_Row_ID" and "WcList_Row_ID_1" taken, the loop
		// returns "WcList_Row_ID_2".
		while (columns.contains(result))
		{
			result = _DEFAULT_PK_NAME + "_" + counter;
			counter++;
		}
		return result;
	}

	public boolean isGeneratedPKNeeded ()
	{
		// True when CollectionUtils.checkForValue finds no value in the unique column list.
		return !CollectionUtils.checkForValue(getUniqueIDColumns());
	}

	public static boolean isGeneratedPKNeeded (List<String> primaryKeys)
	{
		return !CollectionUtils.checkForValue(primaryKeys);
	}

	public JSONObject getJSON() {
		JSONObject objJSON = new JSONObject();
		objJSON.put("id", _ObjectId);
		objJSON.put("name", _Name);
		objJSON.put("description", _Description);
		objJSON.put("creator_user_id", _CreatorID);
		objJSON.put("source_doc_id", _SourceDocumentId);
		objJSON.put("logfile_doc_id", _LogFileDocumentId);
		objJSON.put("wcr_db_tablename", _WcrDatabaseTable);
		objJSON.put("flush_data", _FlushData);
		objJSON.put("req_pw_on_del", _PwReqOnDelete);

		// Goes through getDefinition, so this throws when there is no column XML; the order of the
		// "columns" array follows the map's keys and is not defined.
		Map<String, String> colsMap = getColumnsMap();
		if(CollectionUtils.checkForValue(colsMap)) {
			JSONArray colsListJSON = new JSONArray();
			colsMap.keySet().forEach(inputCol -> {
				JSONObject colJSON = new JSONObject();
				colJSON.put("input_name", inputCol);
				colJSON.put("column_name", colsMap.get(inputCol));
				colsListJSON.put(colJSON);
			});
			objJSON.put("columns", colsListJSON);
		}

		return objJSON;
	}

	public static ListType calculateListType(WcList target) {
		// Checked in order: a document-based list needs both an IdGenerator-format source id and a
		// valid table name. Otherwise a query in the definition makes it a scriptable view, and
		// anything else is custom. definition() is used here instead of getDefinition, so missing
		// XML yields CUSTOM_LIST rather than an exception.
		if(IdGenerator.isIDFormat(target.getSourceDocumentId()) && target.isValidDatabaseIdTableName() ) {
			return ListType.DOCUMENT_BASED_LIST;
		} else if(target.definition().flatMap(ListDefinition::getQueryDefinition).isPresent()) {
			return ListType.SCRIPTABLE_VIEW_LIST;
		} else {
			return ListType.CUSTOM_LIST;
		}
	}
}
