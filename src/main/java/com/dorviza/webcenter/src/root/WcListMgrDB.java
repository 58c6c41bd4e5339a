package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.list.ListOrderByColumn;
import com.dorviza.webcenter.list.ListWriter;
import com.dorviza.webcenter.list.ListWriterFromExcel;
import com.dorviza.webcenter.list.ListWriterFromXML;
import com.dorviza.webcenter.list.data.CellValue;
import com.dorviza.webcenter.list.data.ListRow;
import com.dorviza.webcenter.list.data.ListSelection;
import com.dorviza.webcenter.list.data.db.ListLookup;
import com.dorviza.webcenter.list.definition.ColumnDefinition;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.DBType;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlDDLFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Database access for lists: the rows of the Wc_Lists table and the per-list data tables they own.
 * Every method reuses the formatter held by the context, so each one clears it before building a
 * statement.
 */
public class WcListMgrDB extends BaseMgr
{
    private static final Logger _logger = LogMgr.getLogger(WcListMgrDB.class);
	/**
	 * Default maximum number of versions
	 */
	public static final int MAX_VERSION_VALUE = 30000;

	/**
	 * Default number of versions to be purged if the limit is exceeded
	 */
	public static final int NR_VERSIONS_PURGE = 20000;

    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String EXACT_MATCH = "exact_match";
    /*
	 * Whether null values should also match
	 */
	public static final String NULL_MATCH = "null_match";	
	public static final String COMBINATIONSCOL ="combinations" ;
	private static final String INDEXTOKEN="~";
	/**
	 * Indicates "OR" operator for match
	 */
	private static final String MULTIVALUETOKEN=" | ";
	public static final String ROWSCOLININDEX="rows_col_in_index";
	public static final String ROWSCOLINTOTAL="rows_col_total";

	public WcListMgrDB()
	{
		super();
	}
	
	/**
	 * List all lists in the system ordered by name (filter applied if defined)
	 *
	 * @param ctx The application context
     * @param filterList The filter to use
     * @return Vector of lists
     * @exception SQLException the error while selecting data from database
     * @exception Exception general exception while selects
	 */
	public Vector<WcList> loadLists(AppContext ctx, Vector<Criteria> filterList)throws SQLException, Exception
	{
                  String statementString="";
                  Statement s=null;
                  ResultSet rs=null;
                  Vector<WcList> lists=null;
                  
                  try
                  {    
                                  SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                                  formatter.clear();
                                  formatter.setView("Wc_Lists");
                                  formatter.addBooleanWhereField(false, "Deleted");

                                  // An empty or null filter list returns every non-deleted list.
                                  if( ! VectorUtils.isEmptyOrNull(filterList))
                                  {
                                                Filter filter = new Filter();
                                                filter.buildWhereClause(formatter, filterList);
                                  }


                                  formatter.addOrderByField("Name",(short) -1 /* ascending */);

                                  statementString=formatter.getStatement();
                                  s=ctx.getConnection().createStatement();
                                  rs=s.executeQuery(statementString);

                                  WcListDB wcListDB=new WcListDB();
                                  WcList wcList=null;
                                  lists=new Vector<WcList>();
                                  while(rs.next())
                                  {
                                                wcList=new WcList();
                                                // Rows rejected by loadData are skipped. Within this
                                                // class, only this loader fills the list type data.
                                                if(wcListDB.loadData(rs,wcList))
                                                {
                                                  		wcListDB.loadListTypeData(ctx, wcList);
                                                  		wcList.successfulUpdate();
                                                  		lists.addElement(wcList);
                                                }
                                  }
                  }
                  catch(SQLException ex)
                  {
                                _logger.log(Level.SEVERE, "loadEventDefaults", ex);
                                throw ex;
                  }
                  catch(RuntimeException ex)
                  {
                                _logger.log(Level.SEVERE, "loadEventDefaults", ex);
                                throw ex;
                  }
                  finally
                  {
                                try
                                {
                                	// Close failures are swallowed, so they never replace the
                                	// result or an exception from the query.
                                	if(null!=rs)
                                	{
                                		rs.close();
                                	}
                                                
                                	if(null!=s)
                                	{
                                		s.close();
                                	}
                                }
                                catch(SQLException e)
                                {
                                }
                  }
                  return lists;
	}

	/**
	 * Load the lists that use the given document as their source document.
	 * SQL errors are logged and the lists loaded so far are returned.
	 * 
	 * @param ctx				The application context
	 * @param documentID		The ID of the document to use
	 * @return List of lists  if available.
	 * @throws SQLException
	 * */
	public List<WcList> loadListsByDocumentID(AppContext ctx, String documentID)
			throws SQLException, Exception {
		
		List<WcList> retVal = null;
		List<WcList> listArray = new ArrayList<WcList>();
		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Wc_Lists");
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addIdWhereField(documentID, "Source_Document_Id",(short)1/*equal */);
		formatter.addOrderByField("Name",(short) -1 /* ascending */);

		// SQL errors are logged and not rethrown, so callers get the lists read so far, possibly
		// none. As a result, isListDocument and updateListData treat a failed read as no lists.
		try(Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(formatter.getStatement()))
		{
			while(rs.next())
			{
				WcList list = new WcList();
				WcListDB wcListDB = new WcListDB();
				// Rows rejected by loadData are skipped. These lists get no list type data.
				if( wcListDB.loadData(rs,list) )
				{
					list.successfulUpdate();
					listArray.add(list);
				}
			}
		}
		catch(SQLException e) 
		{
			_logger.log(Level.SEVERE, "Error when loading lists from DB, WCListMgrDB:loadListsByDocumentID", e);
		}

		retVal = listArray;
		return retVal;
	}
	/**
	 * Load one list given its ID
	 *
	 * @param ctx The application context
     * @param listID The ID of the list to use
     * @return WcList valid if found
     * @exception SQLException the sql excpetion
     * @exception Exception A generic exception
	 */
	public WcList loadList(AppContext ctx, String listID)throws SQLException, Exception
	{
                String statementString="";
                Statement s=null;
                ResultSet rs=null;
                WcList list = null;

                try
                {
            
                                SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                                formatter.clear();
                                formatter.setView("Wc_Lists");
                                formatter.addBooleanWhereField(false, "Deleted");
                                formatter.addIdWhereField(listID,"ID",(short) 1 /* equal */);

                                formatter.addOrderByField("Name",(short) -1 /* ascending */);

                                statementString=formatter.getStatement();
                                s=ctx.getConnection().createStatement();
                                rs=s.executeQuery(statementString);

                                WcListDB wcListDB=new WcListDB();
                                // Only the first row is read, and no row gives null. A row is
                                // returned as a WcList even when loadData reports false;
                                // successfulUpdate is then not called.
                                if(rs.next()) 
                                {
                                                list = new WcList();
                                                if(wcListDB.loadData(rs,list))
                                                {
                                                  		list.successfulUpdate();
                                                }
                                }

           }
           catch(SQLException ex)
           {
                         _logger.log(Level.SEVERE, "loadEventDefaults", ex);
                         throw ex;
           }
           catch(RuntimeException ex)
           {
                         _logger.log(Level.SEVERE, "loadEventDefaults", ex);
                         throw ex;
           }
           finally
           {
                         try
                         {
                                       if(null!=rs)
                                       {
                                    	   rs.close();
                                       }
                                                    
                                       if(null!=s)
                                       {
                                    	   s.close();
                                       }
                         }
                         catch(SQLException e)
                         {
                         }
           }
           return list;
	}


	/**
	 * Load one list given a list name
	 * @param ctx The application context
     * @param listName The name of the list to use
     * @return WcList valid if found
     * @exception SQLException the sql excpetion
	 */
	public WcList loadListByName(AppContext ctx, String listName)throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Wc_Lists");
		formatter.addBooleanWhereField(false, "Deleted");
		// The name is matched ignoring case. If several lists match, the first in name order is
		// returned.
		formatter.addStringWhereField(listName, "Name",(short) 1 /* equal */, (short) 4 /* nocase */);
		formatter.addOrderByField("Name", (short) -1);
	
		String statementString=formatter.getStatement();
		try(Statement s=ctx.getConnection().createStatement();
				ResultSet rs=s.executeQuery(statementString))
		{
			WcList list = null;
			if(rs.next())
			{
				WcListDB wcListDB=new WcListDB();
				list = new WcList();
				if(wcListDB.loadData(rs,list))
				{
					list.successfulUpdate();
				}
			}
			return list;
		}
		catch(SQLException ex)
        {
           _logger.log(Level.SEVERE, "WcListMgrDB::loadListByName", ex);
           throw ex;
        }
	}

	/**
	 * Find a list using his source doc id
	 *
	 * @param ctx The application context
     * @param docID The ID of the source document
     * @return WcList valid if found
      * @exception SQLException the sql excpetion
      * @exception Exception A generic exception
	 */
	
	public WcList loadListSourceDocID(AppContext ctx, String docID)throws SQLException, Exception
	{
		return loadListWithDocID(ctx, docID, "Source_Document_Id");
	}
		
	
	/**
	 * Find a list using his Log doc id
	 *
	 * @param ctx The application context
     * @param docID The ID of the log document
     * @return WcList valid if found
     * @exception SQLException the sql excpetion
     * @exception Exception A generic exception
	 */
	public WcList loadListLogDocID(AppContext ctx, String docID)throws SQLException, Exception
	{
		return loadListWithDocID(ctx, docID, "Log_File_Document_Id");
	}
	/**
	 * Insert a single row into a List Table
	 *
	 * @param ctx The application context
     * @param data The data to insert
     * @param tableName the table
      * @exception SQLException the sql exception
	 */
	public void insertDataRowIntoList(AppContext ctx, Properties data, String tableName)throws SQLException
	{
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(tableName);
		
		// Every value is added as a string field. Column order follows the key enumeration of
		// Properties, not the order the caller put the keys in.
		Enumeration<?> columns = data.keys();
		while(columns.hasMoreElements())
		{
			String columnName = (String) columns.nextElement();
			String value = data.getProperty(columnName);
			formatter.addStringField(columnName,value,false);
		}
		
		String statementString = formatter.getInsertStatement();
		_logger.log(Level.INFO,statementString);
		
		try 
		(
				Statement stmt = ctx.getConnection().createStatement();
				)
		{
			stmt.executeUpdate(statementString);
		}
	}
	
	
	/**
	 * Runs a distinct select of the given columns on a List Table, filtered by the given conditions,
	 * wrapped in a CTE that adds the total item count and returns at most maxRows rows.
	 *
	 * @param ctx The application context
     * @param columns The columns to return
     * @param values The conditions to match
     * @param orderByColumns The columns to order by, the first column if none
     * @param tableName the table
     * @param maxRows maximum number of lines to return
     * @param s The statement used to run the query
      * @exception SQLException the sql exception
	 */
	private ResultSet createResultDataSet(AppContext ctx,List<String> columns, Vector<Properties> values, Vector<ListOrderByColumn> orderByColumns, String tableName, int maxRows, Statement s) throws SQLException
	{
		ResultSet rs;
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		// DISTINCT applies to the selected columns only, so rows that differ only in other columns
		// collapse into one.
		formatter.setDistinct(true);
		formatter.setView(tableName);
		
		/*add where*/
		for (int i=0; i<values.size(); i++) 
		{
			Properties condition = values.elementAt(i);
			// VALUE must be present. A condition without it throws NullPointerException at the
			// contains check below.
			String key = condition.getProperty(KEY);
			String value = condition.getProperty(VALUE);
			// Defaults when the flags are absent: exact match, and null values do not match.
			String exact = "1" ;
			String nullMatch = "0";
			if (condition.containsKey(EXACT_MATCH))
				exact = condition.getProperty(EXACT_MATCH);
			
			if (condition.containsKey(NULL_MATCH))
				nullMatch = condition.getProperty(NULL_MATCH);
			
			
			/*check if the value holds several alternatives*/
			boolean isMultiValueInput = value.contains(MULTIVALUETOKEN);
			
			// Any EXACT_MATCH value other than "1" (case ignored) selects operator 4 instead of
			// equality. Both paths compare values ignoring case.
			short operator;
			if (exact.equalsIgnoreCase("1"))
				operator = 1;
			else 
				operator = 4;
			
			if (!isMultiValueInput)
			{
				short grouping = 0;
				// NULL_MATCH takes effect only when it is exactly "1".
				if(nullMatch.equals("1"))
				{
					// When nulls match, IS NULL is added with OR before the value test, and the
					// value test takes grouping 2, so both tests form one group.
					formatter.addIsNullWhereField(key, 2 /* or */, (short) 1 /* equal */);
					grouping = 2; /*end with OR*/
				}
				formatter.addStringWhereField(value, key,operator,(short) 4 /* nocase */, 1 /* and */,grouping);
			}
			else 
			{
				// The token needs a space on both sides. "a | b" gives two alternatives, while
				// "a|b" stays one literal value.
				Vector<String> inputValues = parseInputValues(value);
				for (int j=0; j<inputValues.size(); j++) 
				{
					// There are always at least two alternatives here, so the first and last
					// elements are never the same. The first alternative opens the group with
					// grouping 1 and the last closes it with grouping 2. Inner alternatives join
					// with OR, and the last one joins the next condition with AND. Example "a | b
					// | c": a opens the group, b follows with OR, and c closes it.
					short groupingMode=0;
					int connector =2/*or*/;
					if(j==0 )
					{
						groupingMode=1;
						if (nullMatch.equals("1"))
						{
							// With NULL_MATCH set, the IS NULL test is added with OR ahead of the
							// first alternative, and that alternative then takes no grouping of
							// its own.
							formatter.addIsNullWhereField(key, 2 /* or */, (short) 1 /* equal */);
							groupingMode=0;
						}
					}
					
					if(j==inputValues.size()-1)
					{
						groupingMode=2;
						connector=1 /*and*/;
					}
					
					formatter.addStringWhereField(inputValues.get(j), key,operator,(short) 4 /* nocase */, connector, groupingMode);
				}
			}
		}	

		for(String column: columns)
		{
			formatter.addResultField(column);
		}
		// The inner statement must be read before clear(), because the same formatter then builds
		// the outer query over the CTE.
		String cte=formatter.getStatement();
		String selectCTE="selectCTE";
		formatter.clear();
		for(String column: columns)
		{
			formatter.addResultField(column);
		}
		// The outer query adds the totalItems column, which callers read from the first row.
		formatter.deprecatedAddTotalItemsResultField();
		formatter.setView(selectCTE);
		
		if(CollectionUtils.checkForValue(orderByColumns))
		{
			orderByColumns.stream().forEach(order -> order.addOrderBy(formatter));	
		}
		else
		{
			// Without order columns the first requested column is used. In that case columns must
			// not be empty, because get(0) throws on an empty vector.
			formatter.addOrderByField(columns.get(0));
		}

		// Example shape: WITH selectCTE AS(SELECT DISTINCT ...) followed by the outer select,
		// paged from row 0 for maxRows rows. The caller owns s and must close both s and the
		// returned result set.
		rs = s.executeQuery(String.format("WITH %s AS(%s) %s", selectCTE, cte, formatter.getPagedStatement(0, maxRows, false)));
		return rs;
	}
	/**
	 * Select rows from a List Table; a condition value may hold several alternatives separated by " | "
	 *
	 * @param ctx The application context
     * @param columns The columns to return
     * @param values The conditions to match
     * @param orderByColumns The columns to order by
     * @param tableName the table
     * @param maxRows - maximum number of lines to return
     * @return - total number of items and the result data
      * @exception SQLException the sql exception
	 */
	public Pair<Integer,Vector<Properties>> selectDataRowIntoList(AppContext ctx, List<String> columns, Vector<Properties> values, Vector<ListOrderByColumn> orderByColumns,String tableName, int maxRows)throws SQLException
	{
		Vector<Properties> rows = new Vector<Properties>();
		ResultSet rs=null;
		Statement s = null;
		int totalItems=0;
		
		
		try
		{
			s = ctx.getConnection().createStatement();
			rs= createResultDataSet(ctx,columns, values, orderByColumns, tableName, maxRows, s);
			
			while (rs.next())
			{
				Properties props = new Properties();
				// The total is taken from the first row only. With no rows it stays 0.
				if(totalItems==0)
					totalItems = JdbcUtility.getInt(rs,"totalItems");
				// Each row maps column name to string value. rows holds at most maxRows entries,
				// and totalItems is the count the query reports.
				for(int i=0;i<columns.size();i++)
				{
					String value = JdbcUtility.getString(rs,columns.get(i));
					props.put(columns.get(i),value);
				}
				rows.add(props);
			}		
		}
		finally
		{
			try
			{
				if(rs!=null)
					rs.close();
			}
			catch(SQLException se)
			{
			}

			try
			{
				if(s!=null)
					s.close();
			}
			catch(SQLException se)
			{
			}
		}
		return new Pair<Integer, Vector<Properties>>(totalItems,rows);
	}
	
	/**
	 * Select the rows a list lookup asks for: its columns, restricted to its values, in its order.
	 *
	 * @param ctx The application context
	 * @param lookup The list, columns, restrictions, order and maximum number of rows
	 * @return the selected rows
	 * @exception SQLException the sql exception
	 */
	public ListSelection selectData(AppContext ctx, ListLookup lookup) throws SQLException
	{
		List<String> columns = lookup.getColumns().map(ColumnDefinition::getColumnName).collect(Collectors.toList());
		Vector<Properties> values = new Vector<Properties>();
		for (CellValue value : lookup.getValueRestrictions())
		{
			Properties condition = new Properties();
			condition.setProperty(KEY, value.getColumnName());
			condition.setProperty(VALUE, value.getValue());
			values.add(condition);
		}
		// A lookup without a maximum (-1) selects every row.
		int maxRows = lookup.getMaxRows() < 0 ? Integer.MAX_VALUE : lookup.getMaxRows();
		Vector<Properties> rows = selectDataRowIntoList(ctx, columns, values, new Vector<ListOrderByColumn>(lookup.getOrderByColumns()),
				lookup.getTableName(), maxRows).getRight();
		List<ListRow> listRows = new ArrayList<ListRow>();
		for (Properties props : rows)
		{
			ListRow row = new ListRow();
			for (String column : columns)
				row.addValue(new CellValue(column, props.getProperty(column)));
			listRows.add(row);
		}
		return new ListSelection(listRows);
	}

	public boolean checkDatabaseTable(AppContext ctx,String tableName) 
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField("Name",(short) 9 /* Count */);
		formatter.setView("wcrTablesQ");
		formatter.addStringWhereField(tableName,"Name", (short)1/* = */, (short) 4 /* nocase */);
		
		String statementString = formatter.getStatement();
		
		        try(Statement s = ctx.getConnection().createStatement();
		        		ResultSet resultSet = s.executeQuery(statementString);)
				{
		        	// True only when exactly one table name matches, ignoring case. An SQL error
		        	// gives false.
		        	return resultSet.next() && resultSet.getInt(1) == 1;
				}
				catch(SQLException e)
				{
		            _logger.log(Level.SEVERE, "WcListMgrDB::checkDatabaseTable", e);
		            return false;
				}
	}

	/**
	 * columnNames - column names for the table
	 * returns properties object with column names as key and vector of column data as values
	 *
	 */
	private Properties createColumnDataHolders(Vector<String> columns)
    {
            // Builds the holder map: one empty Vector per column, plus COMBINATIONSCOL (a Vector)
            // and ROWSCOLININDEX and ROWSCOLINTOTAL (Properties). These three keys are put after
            // the columns, so a column with one of those names is overwritten. The values are not
            // strings, so readers must use get; getProperty returns null for them.
            Properties props = new Properties();
            for(String columnName: columns)
            {
                    Vector<String> dataColumn = new Vector<String>();
                    props.put(columnName, dataColumn);
            }
           //Create a vector that holds values that represents the 
           // indexed row.
           Vector<String> combinationColumn = new Vector<String>();
           props.put(COMBINATIONSCOL, combinationColumn);
           // Create the Properties which holds the number of elements 
           //in the column name set which are part of index
           Properties valuesOfColsInIndex = new Properties();
           props.put(ROWSCOLININDEX, valuesOfColsInIndex);
           Properties valuesOfColsTotal = new Properties();
           props.put(ROWSCOLINTOTAL, valuesOfColsTotal);           
            return props;
    }
	
	
	/**
	 * Select rows from a List Table as indexed data: the distinct values per column
	 * and, per row, the combination of indexes into those values
	 *
	 * @param ctx The application context
     * @param columns The columns to return
     * @param values The conditions to match
     * @param tableName the table
     * @param maxRows - maximum number of lines to return
     * @param maxColRows - maximum number of values per column
     * @return - total number of items and the result data
      * @exception SQLException the sql exception
	 */
	public Pair<Integer,Properties> selectIndexedDataRowIntoList(AppContext ctx, Vector<String> columns, Vector<Properties> values, String tableName, int maxRows, int maxColRows)throws SQLException
	{
            // Result layout example: columns [Color, Size] with rows (red,S), (blue,S), (red,M)
            // give Color [red, blue], Size [S, M] and combinations "0~0", "1~0", "0~1". Each
            // combination holds one index per column, in column order, joined by "~".
            Properties outputColumns = createColumnDataHolders(columns);
            
            ResultSet rs=null;
            Statement s = null;
            int totalItems=0;
            try
            {
                s = ctx.getConnection().createStatement();
                // No order columns are passed, so the page is ordered by the first column.
                rs= createResultDataSet(ctx,columns, values, null, tableName, maxRows, s);

                while (rs.next())
                {
                    String indexedValue = "";
                    if (totalItems == 0)
                        totalItems = JdbcUtility.getInt(rs,"totalItems");

                    for(int i=0;i<columns.size();i++)
                    {
                        String value = JdbcUtility.getString(rs,columns.get(i));
                        Vector<String> dataColumn = (Vector<String>)outputColumns.get(columns.get(i));
                        // Each value is kept once per column, in first-seen order, and indexOf
                        // then finds its position. Vector.contains uses equals, so values that
                        // differ only in case become separate entries.
                        if (!dataColumn.contains(value))
                            dataColumn.add(value);
                        int indexOfValue = dataColumn.indexOf(value);

                        if(indexedValue.length() > 0)
                            indexedValue += INDEXTOKEN;

                        indexedValue += Integer.toString(indexOfValue);
                    }

                    Vector<String> combinations = (Vector<String>)outputColumns.get(COMBINATIONSCOL);
                    combinations.add(indexedValue);

                }

                /*
                 For each column, count the number of distinct items and 
                 add the value to the property(ROWSCOLININDEX)
                 */
                for(int i=0; i<columns.size(); i++)
                {
                    String columnName = columns.get(i);
                    Vector<String> outputValues = (Vector<String>) outputColumns.get(columnName);
                    Properties valuesColsInIndex = (Properties)outputColumns.get(ROWSCOLININDEX);
                    // The index count is taken before the column is topped up below. It tells how
                    // many leading values the combinations can refer to; values added later are
                    // referenced by no combination.
                    int nrValuesInIndex = outputValues.size();
                    valuesColsInIndex.put(columnName, nrValuesInIndex);
                    outputColumns.put(ROWSCOLININDEX, valuesColsInIndex);

                    // The previous result set and statement are closed before each per-column
                    // query. The finally block closes only the last ones.
                    rs.close();
                    s.close();
                    s = ctx.getConnection().createStatement();
                    int nrRowsLeftToFetch = maxColRows - nrValuesInIndex;
                    int totalItemInCols=0;
                    // Fetch data out of column with name columnName
                    Vector<String> dataColumn = (Vector<String>)outputColumns.get(columnName);
                    Vector<String> oneColumn = new Vector<String>();
                    oneColumn.add(columnName);

                    // A second query on this column alone, limited to maxColRows, adds further
                    // distinct values that were not in the paged rows.
                    rs= createResultDataSet(ctx,oneColumn, values, null, tableName, maxColRows, s);
                    while(rs.next())
                    {
                        // The column total is read before the limit check, so it is recorded even
                        // when the column is already full.
                        if(totalItemInCols == 0) //Column data should also be returned to client in the result
                            totalItemInCols = JdbcUtility.getInt(rs,"totalItems");
                           // A column that already holds maxColRows values from the paged rows
                           // gets no new values.
                           if(maxColRows <= dataColumn.size())  // number of rows exceeded
                                   break;
                           //Check if the item is in the index, if not, add it
                           String valueInCol = JdbcUtility.getString(rs,columnName);
                           if (!dataColumn.contains(valueInCol))
                                   dataColumn.add(valueInCol);
                    }

                       /*
                        Populate the value of rowsCol in total
                       */
                       Properties valuesColsInTotal = (Properties)outputColumns.get(ROWSCOLINTOTAL);
                       // This stays 0 when the single-column query returns no rows.
                       valuesColsInTotal.put(columnName, totalItemInCols);
                }
            }
            finally
            {
                try
                {
                    if(rs!=null)
                          rs.close();
                }
                catch(SQLException se)
                {
                      // ignore
                }
                
                try
                {
                    if(s!=null)
                          s.close();
                }
                catch(SQLException se)
                {
                      // ignore
                }
            }
            return new Pair<Integer, Properties>(totalItems,outputColumns);
	}
	
	
	/**
	 * Update rows of a List Table matching the given conditions
	 *
	 * @param ctx The application context
     * @param data The data to set
     * @param conditions The conditions to match
     * @param tableName the table
      * @exception SQLException the sql exception
	 */
	
	public void updateDataRowIntoList(AppContext ctx, Properties data, Vector<Properties> conditions,  String tableName)throws SQLException
	{
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(tableName);
		
		Enumeration<?> columns = data.keys();
		while(columns.hasMoreElements())
		{
			String columnName = (String) columns.nextElement();
			String value = data.getProperty(columnName);
			formatter.addStringField(columnName,value,false);
		}
		
		// Conditions are ANDed with case-sensitive equality. Unlike the select path, they neither
		// ignore case nor accept " | " alternatives.
		for(int i=0; i<conditions.size(); i++) 
		{
			Properties condition = conditions.elementAt(i);
			String key = condition.getProperty(KEY);
			String value = condition.getProperty(VALUE);
			/*add where*/
			formatter.addStringWhereField(value, key, (short) 1 /*equal*/, (short) -1 /*case sensitive*/, 1 /*and*/, (short) 0 /*no grouping*/);
		}
		String statementString = formatter.getUpdateStatement();
		_logger.log(Level.INFO,statementString);
		
		try(Statement s = ctx.getConnection().createStatement())
		{
			s.executeUpdate(statementString);
		}
	}
	
	/**
	 * Check if the version counter is greater than the configured limit. If so, shift
	 * version numbers and return the max versions and the number of purged versions.
	 * Nothing is done when the document is used in more than one project.
	 *
	 * @param ctx The application context
	 * @param docVersion The document version to check
      * @exception SQLException the sql exception
	 */
	public Optional<Pair<Integer, Integer>> purgeDocumentVersions(AppContext ctx, DocVersion docVersion) throws SQLException, Exception
	{
           Pair<Integer, Integer> newVersions = null;
           ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
           // A missing profile key (null) falls back to MAX_VERSION_VALUE or NR_VERSIONS_PURGE.
           String maxVersionString = profileDefaultDB.loadKey(ctx, "WC_DOCVERSION_MAX_VERSION_NUMBER");
           String nrVersionsToPurgeString = profileDefaultDB.loadKey(ctx, "WC_DOCVERSION_NR_VERSIONS_TO_PURGE");

           try
           {
                   int maxVersions;
                   int nrVersionToPurges;
                   ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
                   List<ProjectDoc> projectDocList = new ArrayList<ProjectDoc>();
                   projectDocMgrDB.loadByDocumentId(ctx, docVersion.getDocumentID(), projectDocList);

                   // A document shared by several projects is never purged. This check runs before
                   // the profile values are parsed, so invalid values go unreported for such
                   // documents.
                   if(projectDocList.size() > 1)
                           return Optional.empty();

                   maxVersions = maxVersionString != null ? Integer.parseInt(maxVersionString) : MAX_VERSION_VALUE;
                   nrVersionToPurges = nrVersionsToPurgeString != null ? Integer.parseInt(nrVersionsToPurgeString) : NR_VERSIONS_PURGE;

                   // Both values must be positive and the maximum must exceed the purge count;
                   // otherwise InvalidParameterException is thrown. Example with the defaults: a
                   // counter of 30001 shifts version numbers by 20000 and returns (30000, 20000),
                   // while a counter of 30000 returns empty.
                   if(maxVersions > 0 && nrVersionToPurges > 0 && maxVersions > nrVersionToPurges)
                   {
                           if(docVersion.getVersionCounter() > maxVersions)
                           {
                                   DocVersionMgrDB docVersionDB = new DocVersionMgrDB();
                                   //purge is done for the actual version counter (not the version id)
                                   docVersionDB.shiftVersionNumbers(ctx, docVersion, nrVersionToPurges);
                                   newVersions = new Pair<Integer, Integer>(new Integer(maxVersions), new Integer(nrVersionToPurges));
                           }
                           else
                                   return Optional.empty();
                   }	
                   else
                           throw new InvalidParameterException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                                   "Invalid number for the max versions " + maxVersions + " and/or number of versions to purge " + nrVersionToPurges);
           }
           catch(NumberFormatException e)
           {
                   // Non-numeric profile values surface as InvalidParameterException carrying both
                   // raw strings.
                   throw new InvalidParameterException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
                           "Profile key WC_DOCVERSION_MAX_VERSION_NUMBER (" + maxVersionString + ") and/or profile key "
                           + "WC_DOCVERSION_NR_VERSIONOS_TO_PURGE (" + nrVersionsToPurgeString + ") is set but is not an integer");
           }

           return Optional.of(newVersions);
	}
		
	/**
	 * Check if the document of the version is the source document of a list
	 *
	 * @param ctx The application context
     * @param docVersion The document version
      * @exception SQLException the sql exception
      * @exception Exception the generic exception
	 */
	
	public boolean isListDocument(AppContext ctx, DocVersion docVersion) throws SQLException, Exception
	{
		// A database error while loading counts as not a list document.
		List<WcList> lists = loadListsByDocumentID(ctx, docVersion.getDocumentID());
		return !lists.isEmpty();
	}

	/**
	 * Update all list using this document with this doc version 
	 *
	 * @param ctx The application context
     * @param docVersion The document version
     * @param isRunning The running flag
      * @exception SQLException the sql exception
      * @exception Exception the generic exception
	 */
	public void updateListData(AppContext ctx, DocVersion docVersion, AtomicBoolean isRunning) throws SQLException, Exception
	{
		List<WcList> lists = loadListsByDocumentID(ctx, docVersion.getDocumentID());
		WcListDB wcListDB = new WcListDB();
		for(WcList wcList : lists)
		{
			try
			{
				ListWriter listWriter = null;
				// Input type 0 reads Excel and type 1 reads XML. Any other type is skipped without
				// an update.
				if(wcList.getInputType() == 0)
					listWriter = new ListWriterFromExcel(ctx, wcList, isRunning);
				else if(wcList.getInputType() == 1)
					listWriter = new ListWriterFromXML(ctx, wcList, isRunning);
			
				if(null != listWriter)
				{
					listWriter.updateList(docVersion);
					// The last document version is stored only if the writer is still running
					// after the update. A stopped run keeps the previously recorded version.
					if (listWriter.isRunning())
					{
					   wcList.setLastDocVersion(docVersion.getObjectID());
					   wcListDB.update(ctx, wcList);
					}
				}
			}
			catch(Exception e)
			{
				// A failure on one list is logged, and the loop moves on to the next list.
				_logger.log(Level.SEVERE, "WcListMgrDB::updateListData", e);
			}
		}
	}
	
	
	/**
	 * Empty a list table 
	 *
	 * @param ctx The application context
     * @param databaseTable the table to delete from
      * @exception SQLException the sql exception
	 */
	public void flushDataInList(AppContext ctx, String databaseTable)throws SQLException
	{
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(databaseTable);
		// No where fields are added, so the delete covers every row of the table.
		String statementString = formatter.getDeleteStatement();

		try(Statement s = ctx.getConnection().createStatement())
		{
			s.executeUpdate(statementString);
		}
	}
	
	/**
	 * Update modification date 
	 *
	 * @param ctx The application context
     * @param id The id of the list
      * @exception SQLException the sql exception
	 */
	public void updateModificationDate(AppContext ctx, String id)throws SQLException
	{
	        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
	        formatter.clear();
	        formatter.setView("Wc_Lists");
	        formatter.addTimestampField("last_modified");
	        formatter.addIdWhereField(id, "ID",(short)1/*equal */);
           String statementString=formatter.getUpdateStatement();

            try(Statement s=ctx.getConnection().createStatement())
            {
                  s.executeUpdate(statementString);
            }
	}
	
	/**
	 * Creates a table for a WcList given database column names
	 * The table name is specified by list the getWcrDatabaseTablemethod
	 *
	 * @param ctx The application context
	 * @param con The db connection
     * @param wcList The List to use
     * @exception ParserConfigurationException the parser exception
     * @exception SQLException the sql exception
	 */
	public void createWcListTable(AppContext ctx, Connection con, WcList wcList) throws SQLException, ParserConfigurationException, SAXException, IOException
	{
		
		Statement s=null;
		String statementString="";
		try
		{
			SqlDDLFormatter formatter = ctx.getSqlDDLFormatter();
			formatter.setTableName(wcList.getWcrDatabaseTable());
			formatter.setColumns(wcList.getListColumns(),false);
			formatter.setUniqueColumns(wcList.getUniqueIDColumns(), false);
			statementString=formatter.getCreateTableStatement();
			
			// A given connection is used instead of the context connection. Either way, the
			// statement is closed in finally.
			if(con!=null)
				s=new Statement(con.createStatement(), null, null,true);
			else
	                s=ctx.getConnection().createStatement();
	
	                s.execute(statementString);
	                
	                // If necessary, add the sequence and auto-increment trigger
	                
	                statementString = formatter.getCreateSequenceStatement();
	                // The sequence and trigger run only after the table exists, and the sequence
	                // before the trigger. An empty statement from the formatter skips that step.
	                if(StringUtils.checkForValue(statementString))
	                	s.execute(statementString);
	                statementString = formatter.getCreateAutoIncrementTriggerStatement();
	                if(StringUtils.checkForValue(statementString))
	                	s.execute(statementString);
            }
			catch(IllegalArgumentException ex)
			{
		        _logger.log(Level.SEVERE, "createWcListTable", ex);
		        throw ex;
			}
			catch(SQLException ex)
			{
				 // On Oracle, ORA-01450 is turned into a WebCenterRemoteException with a readable
				 // message. Other SQL errors are logged with the statement that failed, since
				 // statementString is updated before each execute.
				 if (ctx.getDbtype()==DBType.ORACLE && ex.getMessage().toUpperCase().contains("ORA-01450"))
				 {
					 String errorMsg="You are hitting the limit of the index that can be created on oracle. See KB article \"KB104334807: WebCenter - How to Create a List with more than one column set to be a unique identifier (Oracle)\" for a workaround.";
					 _logger.log(Level.SEVERE, errorMsg, ex);
					 throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,errorMsg);
				 }
				 else 
				 {
					 _logger.log(Level.SEVERE, statementString, ex);
					 throw ex;
				 }
			}
			catch(RuntimeException ex)
			{
				_logger.log(Level.SEVERE, statementString, ex);
				throw ex;
			}
			finally
			{
                if(s!=null)
                	s.close();
			}
	}
	
	/**
	 * Drops the table associated to the particular wclist
	 * The table name is specified by list the getWcrDatabaseTablemethod
	 *
	 * @param ctx The application context
	 * @param con The db connection
     * @param wcList The List to use
     * @exception ParserConfigurationException the parser exception
     * @exception SQLException the sql exception
     */
	public void dropWcListTable(AppContext ctx, Connection con, WcList wcList) throws SQLException, ParserConfigurationException, SAXException, IOException
	{
		
		Statement s=null;
		String statementString="";
		try
		{
			SqlDDLFormatter formatter = ctx.getSqlDDLFormatter();
			formatter.setTableName(wcList.getWcrDatabaseTable());
			formatter.setUniqueColumns(wcList.getUniqueIDColumns(), false);

			if(con!=null)
				s=new Statement(con.createStatement(), null, null,true);
			else
	            s=ctx.getConnection().createStatement();
	
			// Objects are dropped in reverse order of creation: trigger, then sequence, then
			// table.
			statementString=formatter.getDropAutoIncrementTriggerStatement();
            if(StringUtils.checkForValue(statementString))
            {
	            try
	            {
	            	s.execute(statementString);
	            }
	            catch(SQLException e)
	            {
	            	// Each drop failure is only logged as a warning, so the method completes even
	            	// when an object is missing. Even a failed table drop does not throw.
	            	_logger.log(Level.WARNING, "WcListMgrDB::dropWcListTable unable to delete the trigger, probably the trigger was missing",e);
	            }
            }
            
            statementString=formatter.getDropSequenceStatement();
            if(StringUtils.checkForValue(statementString))
            {
	            try
	            {
	            	s.execute(statementString);
	            }
	            catch(SQLException e)
	            {
	            	_logger.log(Level.WARNING, "WcListMgrDB::dropWcListTable unable to delete the sequence, probably the sequence was missing",e);
	            }
            }
            
            statementString=formatter.getDropTableStatement();
            try
            {
            	s.execute(statementString);
            }
            catch(SQLException e)
            {
            	_logger.log(Level.WARNING, "WcListMgrDB::dropWcListTable unable to delete the supporting table, probably the DB user has no drop table rights or the Database has replication configured",e);
            }
        }
		catch(IllegalArgumentException ex)
		{
	        _logger.log(Level.SEVERE, "dropWcListTable", ex);
	        throw ex;
		}
		catch(SQLException ex)
		{
			 _logger.log(Level.SEVERE, "dropWcListTable", ex);
			 throw ex;
		}
		catch(RuntimeException ex)
		{
			_logger.log(Level.SEVERE, "dropWcListTable", ex);
			throw ex;
		}
		finally
		{
            if(s!=null)
            	s.close();
		}
	}
	
	

        /**
         * Load one wcList given a document ID
         * @param ctx The application context
     * @param colName The name of the colum of the docID
     * @param docID The docID of the list to use
     * @return WcList valid if found
     * @exception SQLException the sql exception
     * @exception Exception the generic exception
	 */
	
	private WcList loadListWithDocID(AppContext ctx, String docID, String colName)throws SQLException, Exception
	{
		String statementString="";
		Statement s=null;
		ResultSet rs=null;
		WcList list = null;
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			
			formatter.clear();
			formatter.setView("Wc_Lists");
			formatter.addBooleanWhereField(false, "Deleted");

			// The single ID goes in as an ID set. Only the first match in name order is returned,
			// or null when none.
			Vector<String> ids = new Vector<String>();
			ids.add(docID);
			formatter.addIdSetWhereField(ids,colName);
			formatter.addOrderByField("Name",(short) -1 /* ascending */);

			statementString=formatter.getStatement();
			s=ctx.getConnection().createStatement();
			rs=s.executeQuery(statementString);

			if(rs.next()) 
			{
				WcListDB wcListDB=new WcListDB();
				list = new WcList();
				if(wcListDB.loadData(rs,list))
				{
					list.successfulUpdate();
				}		
			}
		}
		catch(SQLException ex)
		{
			_logger.log(Level.SEVERE, "loadListWithDocID", ex);
			throw ex;
		}
		catch(RuntimeException ex)
		{
			_logger.log(Level.SEVERE, "loadListWithDocID", ex);
			throw ex;
		}
		finally
		{
			try
		{
			if(null!=rs)
			{
				rs.close();
			}
			if(null!=s)
			{
				s.close();
			}
		}
		catch(SQLException e)
		{
		}
	}
	return list;
}
		
    /**
	 * Runs the base cleanup on the Wc_Lists table
	 *
	 * @param ctx The application context
     * @param age The age of the records to purge
     * @param running The flag to use
      * @exception SQLException the sql exception
      * @exception Exception the generic exception
	 */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		// Delegates to the shared base cleanup for the Wc_Lists table, using a WcListDB.
		cleanup(ctx, age, running, "Wc_Lists", new WcListDB());
	}

	/**
	 * Parse multiple values separated by the " | " token
	 * */
	private Vector<String> parseInputValues(String inputValue)
	{
		Vector<String> result = new Vector<String>();
		// Splits on every " | " and keeps the pieces exactly as they are, with no trimming; empty
		// pieces are kept. "red | blue" gives [red, blue], and "red | " gives [red, ""]. The text
		// after the last token is always added, so the result is never empty.
		while (inputValue.contains(MULTIVALUETOKEN))
		{
			int index = inputValue.indexOf(MULTIVALUETOKEN);
			if (index >= 0)
			{
				String value = inputValue.substring(0, index);
				result.add(value);
				inputValue=inputValue.substring(index+MULTIVALUETOKEN.length());
			}
		}
		
		result.add(inputValue);
		return result;
	}

    /**
     * Returns the lists of the ListManager project whose source document has the given name,
     * except the list with the given name if one is given
     */
    public List<WcList> getListsUsingSameSourceDocument(AppContext ctx, String documentName, String ignoreListName) throws SQLException
    {
        String query = getListsReferencingDocumentQuery(ctx, "Source_Document_Id", documentName, ignoreListName);
        List<WcList> lists = new ArrayList<WcList>();

        try(Statement s = ctx.getConnection().createStatement();
        	ResultSet rs = s.executeQuery(query))
        {
            WcListDB listDB = new WcListDB();
        	while(rs.next())
            {
        		WcList list = new WcList();
                // Unlike the other loaders, successfulUpdate is not called on these lists.
                if(listDB.loadData(rs, list))
                	lists.add(list);
            }
		}
		catch(SQLException e)
		{
			_logger.log(Level.SEVERE, "WcListMgrDB:getListsUsingSameSourceDocument", e);
			throw e;
		}
        return lists;
    }
    
    
    private String getListsReferencingDocumentQuery(AppContext ctx, String columnName, String documentName, String ignoreListName)
    {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.addResultField("Wc_Lists.*");

        // Joins Projects, Project_Docs, Documents and Wc_Lists, keeping only rows where none of
        // the four is deleted, the project is named ListManager and the document has the given
        // name. columnName selects which document reference of the list is joined on.
        formatter.setView("Projects");
        formatter.addJoin("Project_Docs", "Project_Docs", "Project_Docs.Project_Id", "Projects.ID", (short) 0);
        formatter.addJoin("Documents", "Documents", "Project_Docs.Doc_Id", "Documents.ID", (short) 0);
        formatter.addJoin("Wc_Lists", "Wc_Lists", "Wc_Lists." + columnName, "Documents.ID", (short) 0);

        formatter.addBooleanWhereField(false, "Projects.Deleted");
        formatter.addBooleanWhereField(false, "Project_Docs.Deleted");
        formatter.addBooleanWhereField(false, "Documents.Deleted");
        formatter.addBooleanWhereField(false, "Wc_Lists.Deleted");
        formatter.addStringWhereField("ListManager", "Projects.ProjectName");
        formatter.addStringWhereField(documentName, "Documents.DocName");

        // With an empty or null ignoreListName every matching list is returned. Otherwise that
        // name is compared with operator 11 and case mode -1.
        if(StringUtils.checkForValue(ignoreListName))
            formatter.addStringWhereField(ignoreListName, "Wc_Lists.Name", (short) 11, (short) -1);

        return formatter.getStatement();
    }
    
    /**
	 * Returns whether the specified list is using the latest version or not 
	 *
	 * @param ctx . The application context
     * @param listID . The ID of the list
     * @return true if the list has no pending update
     * @exception SQLException. the sql exception
	 */
	public boolean isListLatestVersion(AppContext ctx, String listID) throws SQLException
	{
		// A list with no pending row counts as up to date. This includes an unknown or deleted ID,
		// or a list whose source document has no non-deleted version.
		return !CollectionUtils.checkForValue(getListsPendingUpdates(ctx, Arrays.asList(listID)));
	}
	
		/**
		 * Given a list of list ids return the lists which have not yet been updated to the latest document version. 
		 * @param ctx . The application context
	     * @param listIDs . The list of list IDs to check, all lists if empty
	     * @return the list id, its current version and the last document version for each list pending an update
	     * @exception SQLException. the sql exception
		 */
	public List<Triplet<String, String, String>> getListsPendingUpdates(AppContext ctx, List<String> listIDs) throws SQLException
	{
		List<Triplet<String, String, String>> result = new ArrayList<Triplet<String, String, String>>();
		
		String cte = "cte";
		String cteID="id";
		String cteCurrentVersion = "currentVersion";
		String cteLastVersion = "lastVersion";

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
	    formatter.clear();
	    // The CTE column list renames the three result fields by position, so they must stay in
	    // this order: list ID, Last_Doc_Version, then the aggregated Doc_Version.ID.
	    formatter.addResultField("Wc_Lists.ID");
	    formatter.addResultField("Wc_Lists.Last_Doc_Version");
	    
	    // Doc_Version IDs are aggregated with function 11, giving one value per list through the
	    // grouping below.
	    formatter.addResultField("Doc_Version.ID", (short) 11);
	    formatter.setView("Wc_Lists");
	    formatter.addJoin("Doc_Version", "Doc_Version", "Doc_Version.Doc_Id", "Wc_Lists.Source_Document_Id", (short) 0);
	    // The filter on Doc_Version.Deleted leaves no row for a list that has no non-deleted
	    // version.
	    formatter.addBooleanWhereField(false, "Doc_Version.Deleted");
	    formatter.addBooleanWhereField(false, "Wc_Lists.Deleted");
	    
	    // An empty or null ID list adds no ID filter, so every list is checked.
	    if(CollectionUtils.checkForValue(listIDs))
	    	formatter.addIdSetWhereField(listIDs, "Wc_Lists.ID");
	  
	    formatter.addGroupByField("Wc_Lists.ID");
	    formatter.addGroupByField("Wc_Lists.Last_Doc_Version");
	    
	    // Produces "WITH cte(id,currentVersion,lastVersion)AS(SELECT ...)", followed directly by
	    // the outer select.
	    String cteQuery = "WITH " + cte +"(" + cteID + "," + cteCurrentVersion + "," +cteLastVersion +")AS("+ formatter.getStatement() +")";
	
	    formatter.clear();
	    formatter.setView(cte);
	   // Order matters, first cteCurrentVersion, then cteLastVersion
	    formatter.addColumnWhereField(cteCurrentVersion, cteLastVersion, (short) 2, 1, (short) 0);
	  

	    String query = cteQuery + formatter.getStatement();			
				        
		try(Statement s = ctx.getConnection().createStatement();
			ResultSet rs=s.executeQuery(query);)
		{
			while(rs.next())
				result.add(new Triplet<String, String, String>(JdbcUtility.getID(rs, cteID), JdbcUtility.getID(rs, cteCurrentVersion), JdbcUtility.getID(rs, cteLastVersion)));
		}
		catch(SQLException e)
		{
	           _logger.log(Level.SEVERE, "WcListMgrDB::getListsPendingUpdates", e);
	           throw e;
		}
		
		return result;
	}

	/**
	 * Returns the listManager 
	 *
	 * @param ctx . The application context
     * @return listManager
     * @exception SQLException. the sql exception
	 */
	public Optional<Project> getListManager(AppContext ctx) throws IllegalArgumentException, SQLException
	{
		
	    // Returns empty when no project named ListManager is loaded. This is the same project name
	    // the document query joins on.
	    Project listManager = new Project();
	    new ProjectDB().findByName(ctx, "ListManager", listManager);
		return listManager.isLoaded() ? Optional.of(listManager) : Optional.empty();
	      
	}

}
