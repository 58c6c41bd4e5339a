package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.filter.Parameters;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CharacteristicDB
       extends BaseObjectDB<Characteristic>
       implements IDestroy {

  private static final Logger _logger = LogMgr.getLogger(CharacteristicDB.class);


  public static final String TABLENAME = "Characteristics";

  /**
   * Operation codes for buildSelect. A code with no case there produces an empty statement string.
   */
  public static final short LOAD_SINGLE         = 0;
  public static final short LOAD_LEVEL          = 1;
  public static final short LOAD_BRANCH         = 2;
  public static final short LOAD_TREE           = 3;
  public static final short LOAD_ROOT_LEVEL     = 4;
  public static final short LOAD_PARENTS        = 5;
  public static final short LOAD_SINGLE_BY_PARENT = 6;


  //note a single zero means the top of the tree
  public static final String ROOT_PATH = "0";

  public class Columns {
    public static final String NAME = "CharName";
    public static final String PATH = "FullPath";
  }

  /**
   * Column names carrying the CH_ prefix, read by loadDataFromView instead of the table columns.
   */
  public class ViewColumns {
    public static final String CHARACTERISTIC_ID = "CH_Id";
    public static final String CHARACTERISTIC_DELETED = "CH_Deleted";
    public static final String CHARACTERISTIC_LAST_MODIFIED = "CH_Last_Modified";
    public static final String CHARACTERISTIC_NAME = "CH_Name";
    public static final String CHARACTERISTIC_DESCRIPTION = "CH_Description";
    public static final String CHARACTERISTIC_PATH = "CH_FullPath";
  }


  public CharacteristicDB() {
  }

  @Override
  protected void setupResultFields(SqlSelectFormatter formatter) {
  }


  /**
   * Loads the specifics after the base class data.
   * @param   rs     <c>ResultSet</c> contains data.
   * @param characteristic <c>Characteristic</c> object to update.
   * @return <code>true</code> if load is successful.
   * @throws SQLException
   **/
  @Override
  protected boolean loadData(ResultSet rs, Characteristic characteristic) throws SQLException {

    boolean retval = false;

    retval = super.loadData( rs, characteristic );
    if( retval ) {
      try {
        characteristic.setName( JdbcUtility.getString(rs, Columns.NAME) );
        //data load
        String path = JdbcUtility.getString(rs, Columns.PATH) ;
        characteristic.setFullPath( path );
        // Each path level is one 16-character id, and a root-level node has the path "0". So "0"
        // gives 0 (root), a 16-character path gives 1, and a 32-character path gives 2. A null
        // path throws here and is logged below.
        short level = new Integer(path.length() / 16).shortValue();
        characteristic.setLevel( level );
        retval = true;
      }
      catch( SQLException ex) {
        _logger.log(Level.SEVERE, "CharacteristicDB::loadData", ex);
        throw ex;
      }
      catch( RuntimeException ex) {
        _logger.log(Level.SEVERE, "CharacteristicDB::loadData", ex);
        throw ex;
      }

    }
    return retval;
  }


  public List<Characteristic> loadList( AppContext ctx ) throws SQLException {

    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView( TABLENAME );
    formatter.addBooleanWhereField(false, "Deleted" );

    try (Statement s = ctx.getConnection().createStatement() ) {
      try (ResultSet rs = s.executeQuery( formatter.getStatement() ) ) {
        List<Characteristic> resultList = new ArrayList<>();
        while (rs.next()) {
          Characteristic result = new Characteristic();
          loadData(rs, result);
          resultList.add(result);
        }
        return resultList;
      }
    }
    catch (SQLException e) {
      throw e;
    }

  }

  /**
   * Loads a characteristic from the columns of a view.
   * @param   rs     <c>ResultSet</c> contains data.
   * @param characteristic <c>Characteristic</c> object to update.
   * @return <code>true</code> if load is successful.
   * @throws SQLException
   **/
  public boolean loadDataFromView(ResultSet rs, Characteristic characteristic) throws SQLException {
    boolean retval = false;
    try {
	    characteristic.setObjectID(JdbcUtility.getID(rs,ViewColumns.CHARACTERISTIC_ID));
	    characteristic.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.CHARACTERISTIC_DELETED));
	    characteristic.setModTimeStamp(rs.getTimestamp(ViewColumns.CHARACTERISTIC_LAST_MODIFIED));
	    characteristic.setName(JdbcUtility.getString(rs, ViewColumns.CHARACTERISTIC_NAME));
        //data load
        String path = JdbcUtility.getString(rs, ViewColumns.CHARACTERISTIC_PATH);
        characteristic.setFullPath(path);
        // Same level rule as loadData: 48 path characters give level 3.
        short level = new Integer(path.length() / 16).shortValue();
        characteristic.setLevel(level);
        retval = true;
    } catch (SQLException ex) {
        _logger.log(Level.SEVERE, "CharacteristicDB::loadDataFromView", ex);
        throw ex;
    }
    return retval;
  }

  public boolean load( AppContext ctx, String Id, Characteristic base) throws SQLException {
    return super.load(ctx, TABLENAME, Id, base);
  }

  /*
   * Loads the whole characteristic tree.
   */
  public boolean loadTree(AppContext ctx, List<Characteristic> objectList, List<Criteria> filterList)
  				throws SQLException, Exception {
    return getCharacteristics( ctx, "", objectList, filterList, LOAD_TREE );
  }

  /*
   * Loads the direct children of the given characteristic.
   */
  public boolean loadLevel( AppContext ctx, String Id, List<Characteristic> objectList, List<Criteria> filterList)
  				throws SQLException, Exception {
    return getCharacteristics( ctx, Id, objectList, filterList, LOAD_LEVEL );
  }

  public boolean loadRootLevel( AppContext ctx, List<Characteristic> objectList, List<Criteria> filterList)
  				throws SQLException, Exception {
    return getCharacteristics( ctx, "", objectList, filterList, LOAD_ROOT_LEVEL );
  }


  /*
   * Loads the given characteristic together with all its descendants.
   */
  public boolean loadBranch( AppContext ctx, String Id, List<Characteristic> objectList, List<Criteria> filterList)
  				throws SQLException, Exception {
    return getCharacteristics( ctx, Id, objectList, filterList, LOAD_BRANCH );
  }


  /*
   * Loads the characteristics whose ids make up the path of the given characteristic.
   */
  public boolean loadParents( AppContext ctx, String Id, List<Characteristic> objectList, List<Criteria> filterList)
  				throws SQLException, Exception {
    return getCharacteristics( ctx, Id, objectList, filterList, LOAD_PARENTS );
  }

  public Characteristic loadByNameAndPath( AppContext ctx, String name, String fullPath)
  				throws SQLException {

    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView( TABLENAME );
    formatter.addStringWhereField(name, CharacteristicDB.Columns.NAME, (short) 1, (short) 4);
    formatter.addStringWhereField(fullPath, CharacteristicDB.Columns.PATH, (short) 1, (short) -1);
    formatter.addBooleanWhereField(false, "Deleted");
    String statement=formatter.getStatement();

    try (Statement s = ctx.getConnection().createStatement()) {
      try (ResultSet rs = s.executeQuery(statement) ) {
        Characteristic characteristic = null;
        // Only the first matching row is used. null means no undeleted characteristic has this
        // name at this path.
        if(rs.next()) {
          characteristic = new Characteristic();
          loadData(rs, characteristic);
          // Marks the freshly loaded object with successfulUpdate, as the list loaders do.
          characteristic.successfulUpdate();
        }
        return characteristic;
      }
    }
    catch (SQLException e) {
		  _logger.log(Level.SEVERE, "CharacteristicDB: loadByNameAndPath", e);
      throw e;
    }
  }


  private boolean getCharacteristics( AppContext ctx, String id, List<Characteristic> objectList, List<Criteria> filterList, short operation)
  				throws SQLException, Exception {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    try {
      statementString = buildSelect( ctx, id, filterList, operation);
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      CharacteristicDB objectDB = new CharacteristicDB();
      Characteristic object = null;
      // The caller's list is cleared first. Only rows that loadData accepts are added, each marked
      // with successfulUpdate.
      objectList.clear();
      while(rs.next()) {
        object = new Characteristic();
        retval = objectDB.loadData( rs, object);
        if( retval ) {
          object.successfulUpdate();
          objectList.add(object);
        }
      }
      // The result is true only when at least one row was loaded. An empty result is reported as
      // false, not as an error.
      if( objectList.size() > 0 ) {
        retval = true;
      }
      else {
        retval = false;
      }
    }
    catch( SQLException ex) {
		  _logger.log(Level.SEVERE, "CharacteristicDB::load", ex);
			throw ex;
    }
    catch( Exception ex) {
		  _logger.log(Level.SEVERE, "CharacteristicDB::load", ex);
      throw ex;
    }
    finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException x) {}
    }
    return retval;
  }


  protected void setupResultFieldsForLoad( SqlSelectFormatter formatter ) {

    // These first three fields must stay first. LOAD_BRANCH orders its UNION by column positions
    // 1, 2 and 3.
    formatter.addResultField( Columns.PATH, (short) 2 );
    formatter.addResultField( Columns.PATH );
    formatter.addResultField( Columns.NAME );
    formatter.addResultField( "ID" );
    formatter.addResultField( "Deleted" );
    formatter.addResultField( "last_modified" );
  }

  private String buildSelect( AppContext ctx, String Id, List<Criteria> filterList, short operation)
  				throws SQLException, Exception {

    String statementString = "";
    String searchPath = "";

    // These operations first load the node to get its path. Its direct children store that path
    // plus the node Id, or just the Id when the node sits at root.
    if( ( operation == LOAD_LEVEL ) || ( operation == LOAD_BRANCH ) || (operation == LOAD_PARENTS) ) {
      Characteristic loadChar = new Characteristic();
      load(ctx, Id, loadChar);

      String fullPath = loadChar.getFullPath();
      if( fullPath.compareTo(ROOT_PATH) == 0) {
        //we are already at the root
        searchPath = Id;
      }
      else {
        //append the Id of the loaded object to it's path to find children
        searchPath = loadChar.getFullPath() + Id;
      }
    }

    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    setupResultFieldsForLoad( formatter );
    formatter.setView( TABLENAME );

    switch( operation ) {
      // For this operation the id argument holds a name and is matched against CharName, not ID.
      // loadNode relies on this.
      case LOAD_SINGLE :
        formatter.addStringWhereField(Id, Columns.NAME, (short) 1, (short) 4 );
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addOrderByField( Columns.NAME, (short)4  );
        statementString = formatter.getStatement();
        break;
      case LOAD_LEVEL :
        formatter.addStringWhereField( searchPath, Columns.PATH, (short) 1, (short) -1 );
        if ( ( filterList != null ) && ( filterList.size() > 0 ) ) {
          Filter filter = new Filter();
          filter.buildWhereClause(formatter, filterList);
        }
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addOrderByField( Columns.NAME, (short)4  );
        statementString = formatter.getStatement();
        break;
      case LOAD_BRANCH :
        formatter.addStringWhereField( searchPath, Columns.PATH, (short) 2, (short) -1 );
        formatter.addBooleanWhereField(false, "Deleted");

        String firstSelect="";
        String secondSelect="";

        // With an Id, the node itself is added by a second select. Without one, a single ordered
        // select is used.
        if( ( Id != null ) && ( Id.length() > 0 ) ) {
          //select the branch, then the node itself, and order the union
          //by the first three result columns
          firstSelect=formatter.getStatement();
          formatter.clear();
          setupResultFieldsForLoad( formatter );
          formatter.setView( TABLENAME );
          formatter.addIdWhereField( Id, "ID", (short) 1 );
          formatter.addBooleanWhereField(false, "Deleted");
          // Positional ORDER BY over the whole UNION. Columns 1 to 3 are the first three result
          // fields from setupResultFieldsForLoad. Reordering those fields changes how the branch
          // is sorted.
          formatter.addOrderByField( "1, 2, 3" );
          secondSelect=formatter.getStatement();

          //build full statement, 1-branch 2-self, that produces ordered result set
          statementString =firstSelect+" UNION "+secondSelect;
        } else {
          formatter.addOrderByField( Columns.PATH, (short)2 );
          formatter.addOrderByField( Columns.PATH );
          formatter.addOrderByField( Columns.NAME, (short)4  );
          statementString = formatter.getStatement();
        }
        break;

      case LOAD_TREE :
        if ( ( filterList != null ) && ( filterList.size() > 0 ) ) {
          Filter filter = new Filter();
          filter.buildWhereClause(formatter, filterList);
        }
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addOrderByField( Columns.PATH, (short)2 );
        formatter.addOrderByField( Columns.PATH );
        formatter.addOrderByField( Columns.NAME, (short)4  );
        statementString = formatter.getStatement();
        break;

      case LOAD_ROOT_LEVEL :
        formatter.addStringWhereField( ROOT_PATH, Columns.PATH, (short) 1, (short) -1 );
        if ( ( filterList != null ) && ( filterList.size() > 0 ) ) {
          Filter filter = new Filter();
          filter.buildWhereClause(formatter, filterList);
        }
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addOrderByField( Columns.NAME, (short)4  );
        statementString = formatter.getStatement();
        break;
      case LOAD_PARENTS :
           // searchPath ends with the node's own Id, so the node is returned along with its
           // ancestors. This query adds no Deleted filter.
           List<String> parentIDList= new ArrayList<>();
            //get ID for each parent of starting Id
            buildParentPathList(searchPath, parentIDList);
            //add Id's to where clause
            formatter.addIdSetWhereField( parentIDList , "ID");
            //order the parents from the top of the tree down
            if( parentIDList.size() > 1   ) {
                formatter.addOrderByField( Columns.PATH, (short)2 );
                formatter.addOrderByField( Columns.PATH );
                formatter.addOrderByField( Columns.NAME, (short)4  );
            }
            statementString = formatter.getStatement();
        break;
      default:
        break;
    }

    return statementString;
  }


  /**
   * Splits a path of 16 character characteristic ids into the single ids.
   * If the path is exactly 16 characters long, only that id is added.
   * @param path - path of 16 character characteristic ids
   * @param parentIDList - cleared and filled with the ids
   */
    public static  void  buildParentPathList(String path, List<String> parentIDList) {
        // The path length must be a positive multiple of 16. Any other length, including empty,
        // makes substring throw StringIndexOutOfBoundsException. A 48-character path yields the
        // ids at offsets 0, 16 and 32.
        parentIDList.clear();
        boolean getOut = false;
        // A 16-character path is a first-level node's own id, so the list holds just that id.
        if(path.length()==16) {
            // adding self only id
            parentIDList.add(path);
            return;
        }
        int beginIndex=0;
        while (!getOut) {
            String parentID = path.substring(beginIndex, beginIndex + 16);            // 16 because the id length is
            parentIDList.add(parentID); // parent id found add to the parentIDList
            beginIndex+=16;
            if(beginIndex>=path.length()) {
                //no more parents
                getOut = true;
            }
        }
    }


  /*
   * Loads the first characteristic with the given name into object.
   */
  public boolean loadNode(AppContext ctx, String charName, Characteristic object)
  				throws SQLException, Exception {
    boolean retval = false;
    List<Characteristic> list = new ArrayList<Characteristic>();
    object.clear();
    retval = getCharacteristics( ctx, charName, list, null,  LOAD_SINGLE);
    // Only the first row, the lowest by name order, is copied. The object stays cleared when
    // nothing matches.
    if( retval ) {
      Characteristic charTmp = list.get(0);
      object.copy( charTmp );
    }
    return retval;
  }

  protected String getParentPath( AppContext ctx, String parentId)
  				throws SQLException, Exception {
    String parentPath = "";
    Characteristic parentChar = new Characteristic();
    boolean retval = load( ctx, parentId, parentChar);
    if( retval ) {
      parentPath = parentChar.getFullPath();
      if( parentPath.compareTo( ROOT_PATH ) == 0 ) {
        // Children of a root-level node store only the node's id as their path, so "0" is dropped
        // rather than prefixed.
        parentPath = "";
      }
    }
    return parentPath;
  }

  @Override
  public void setupData(SqlUpdateFormatter formatter, Characteristic object) {
    String path = object.getFullPath();

    formatter.addStringField( Columns.NAME, object.getName(), false );
    // The path is stored trimmed, because level and parent lookups depend on its exact length.
    formatter.addStringField( Columns.PATH, path.trim(), false );
    formatter.addBooleanField( "Deleted", object.isDeleted() );
  }


  @Override
  public void update( AppContext ctx, Characteristic base)
  				throws SQLException, Exception {

    // A match with this object's own id, compared ignoring case, is not a conflict. Saving without
    // renaming therefore passes.
    String existID = existsNameForParent(ctx, base);
    //another characteristic with this name exists under the same parent
    if((existID != null) && (existID.length() > 0)
       && (existID.compareToIgnoreCase(base.getObjectID()) != 0)) {
        throw new Exception("Name is not unique for that parent.");
    }

    super.update(ctx, TABLENAME, base);
  }


  protected String existsNameForParent( AppContext ctx, Characteristic base)
  				throws SQLException, Exception {
    String out = "";

    String name = base.getName();
    String path = base.getFullPath();
    String parentId = "";

    path = path.trim();
    // The parent id is the last 16 characters of the path. An empty path or "0" means root level,
    // so the name is checked among root-level nodes.
    if( ( 0 != path.length() ) && ( path.compareToIgnoreCase(ROOT_PATH) != 0 ) ) {
      parentId = path.substring( path.length() - 16, path.length());
    }

    List<Characteristic> objectList = new ArrayList<Characteristic>();
    Criteria criteria = new Criteria();
    criteria.setCategory(Parameters.Category.PROJECT_CHARACTERISTICS);
    criteria.setField( 2 );
    criteria.setFromValue( name );

    List<Criteria> filterList = new ArrayList<Criteria>();
    filterList.add(criteria);

    boolean retval = false;
    if( (parentId != null) && (parentId.length() != 0) ) {
      retval = loadLevel( ctx, parentId, objectList, filterList);
    }
    else {
      retval = loadRootLevel( ctx, objectList, filterList);
    }

    // This returns the id of the first same-named node under that parent, or "" when there is
    // none.
    if( retval || ( CollectionUtils.checkForValue( objectList ) ) ) {
      Characteristic existChar = objectList.get(0);
      out = existChar.getObjectID();
    }

    return out;
  }

  @Override
  public void insert( AppContext ctx, String Id, Characteristic base)
  				throws SQLException, Exception, NameConflictException {

    // Any existing match conflicts on insert. An empty path is already checked as root level,
    // matching the "0" it is given below.
    String existID = existsNameForParent(ctx, base);
    //a characteristic with this name exists under the same parent
    if((existID != null) && (existID.length() > 0)) {
      throw new Exception("Name is not unique for that parent.");
    }
    // An empty path is stored as ROOT_PATH, which marks a root-level node.
    if( 0 == base.getFullPath().trim().length() ) {
      base.setFullPath("0");
    }
    super.insert(ctx, TABLENAME, Id, base);

  }


  /**
   * Does nothing for characteristics.
   * @param   ctx       <code>AppContext</code> contains transation information.
   * @param   Id        Id of the characteristic.
   * @throws  SQLException
   **/
  public void markAsDeleted(AppContext ctx, String Id)
	throws SQLException, Exception, SQLForeignKeyException {
  }

  @Override
  protected void saveSubitems(AppContext ctx, Characteristic object)
  				throws SQLException, Exception {
  }

  /**
   * Deletes all characteristics below the given Id from all levels.
   *
   * @param   ctx       <code>AppContext</code> contains transation information.
   * @param   Id    Id whose subtree is destroyed.
   * @throws  SQLException
   **/
  private void destroySubtreeOnly(AppContext ctx, String Id)
  				throws SQLException, Exception {

    // getParentPath loads the node itself and returns its FullPath, or "" at root. Appending the
    // Id gives the path that every descendant's FullPath begins with.
    String parentPath = getParentPath( ctx, Id);
    String path = parentPath + Id;

    SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
    formatter.clear();
    formatter.setView(TABLENAME);
    formatter.addStringWhereField( path, Columns.PATH, (short) 2, (short) 4);
    String statementString = formatter.getDeleteStatement();

    try (Statement s = ctx.getConnection().createStatement()) {
			s.executeUpdate(statementString);
		}

  }

  private List<String> loadSubtreeIds(AppContext ctx, String Id)
  				throws SQLException, Exception {
    String path = getParentPath( ctx, Id) + Id;
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.addResultField( "ID" );
    formatter.setView(TABLENAME);
    formatter.addStringWhereField( path, Columns.PATH, (short) 2, (short) 4);
    List<String> ids = new ArrayList<>();
    try (Statement s = ctx.getConnection().createStatement()) {
      try (ResultSet rs = s.executeQuery( formatter.getStatement() ) ) {
        while (rs.next()) {
          ids.add(JdbcUtility.getID(rs, "ID"));
        }
      }
    }
    return ids;
  }

  /**
   * @param ctx     <code>AppContext</code> contains transation information.
   * @param Id Id of the characteristic to delete.
   * @throws SQLException
   **/
  @Override
  public void destroy(AppContext ctx, String Id)
  				throws SQLException, Exception {

    try {

      // Rows in these tables refer to the ids of this characteristic and its descendants. When
      // cascading is forced, they are removed before the characteristic rows.
      if (isForceCascadeDelete(ctx)) {
        List<String> ids = loadSubtreeIds(ctx, Id);
        ids.add(Id);
        for (String charId : ids) {
      	super.destroyByForeignKey( ctx, "Char_Id", charId, "Project_Characteristics");
				super.destroyByForeignKey( ctx, "Char_Id", charId, "Doc_Characteristics");
				super.destroyByForeignKey( ctx, "Characteristic_Id", charId, "Characteristics_Map");
        }
      }
      //delete all children, then this item
      destroySubtreeOnly(ctx, Id);
      // This must run after destroySubtreeOnly. That method loads this same Id to learn its path,
      // and it could not do so once the row is gone.
      destroy( ctx, Id, TABLENAME);
    }
    catch (SQLException x) {
      _logger.log(Level.SEVERE, "CharacteristicDB::destroy", x);
      throw x;
    }
  }

  /**
   * update last modified ts
   * @param ctx     <code>AppContext</code> contains transation information.
   * @param Id Id of the characteristic to update.
   * @param ts new timestamp.
   * @throws SQLException
   **/
  protected void updateRecordTimestamp( AppContext ctx, String Id, Timestamp ts)
  				throws SQLException, Exception {
   updateRecordTimestamp( ctx, TABLENAME, Id, ts );
  }


  public Vector<Characteristic> loadTreeModifiedSince( AppContext ctx, long modifiedSince) throws SQLException {

    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    setupResultFieldsForLoad( formatter );
    formatter.setView( TABLENAME );
    // A non-positive value loads every row. No Deleted filter is applied, so deleted
    // characteristics are returned too.
    if ( modifiedSince > 0 ) {
      formatter.addTimestampWhereField( new Timestamp( modifiedSince), "last_modified", (short) 4, 1, (short) 0);
    }

    formatter.addOrderByField( Columns.PATH, (short)2 );
    formatter.addOrderByField( Columns.PATH );
    formatter.addOrderByField( Columns.NAME, (short)4  );


    try (Statement s = ctx.getConnection().createStatement()) {
      try (ResultSet rs = s.executeQuery( formatter.getStatement() ) ) {
        Vector<Characteristic> characteristics = new Vector<Characteristic>();
        while ( rs.next() ) {
          Characteristic characteristic = new Characteristic();
          if ( loadData( rs, characteristic ) ) {
            characteristic.successfulUpdate();
            characteristics.add(characteristic);
          }
        }
        return characteristics ;
      }
    }

  }

  public List<Characteristic> getCharacteristicsByIDs(AppContext ctx, Collection<String> charIds)
		  throws SQLException  {

		List<Characteristic> characteristics = new ArrayList<Characteristic>();

		// The query runs only when CollectionUtils.checkForValue accepts charIds. Otherwise the
		// empty list is returned.
		if(CollectionUtils.checkForValue(charIds)){
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			setupResultFieldsForLoad(formatter);
			formatter.setView(TABLENAME);
			formatter.addBooleanWhereField( false, "Deleted" );
			formatter.addIdSetWhereField( charIds, "ID");
			String statementString = formatter.getStatement();

			try (Statement s = ctx.getConnection().createStatement()) {
				try (ResultSet rs = s.executeQuery(statementString)) {
					while (rs.next()) {
						Characteristic characteristic = new Characteristic();
						if(loadData(rs, characteristic)) {
							characteristic.successfulUpdate();
							characteristics.add(characteristic);
						}
					}
				}
			} catch (SQLException e) {
				LogMgr.getLogger(CharacteristicDB.class).log(Level.SEVERE, "CharacteristicDB.getCharacteristicsByIDs", e);
				throw e;
			}
		}

		return characteristics;
	}

  /**
   * Loads a Characteristic object based on a path that is relative to the root element.
   * <p>
   * All strings and path elements are assumed to be UTF-8 encoded to support non-ASCII characters.
   *
   * @param ctx                   application context
   * @param relativePath          URL-encoded path to the characteristic starting from root
   * @return Optional containing a matching Characteristic or empty if not found
   * @throws SQLException         when a database error occurs
   * @throws UnsupportedEncodingException
   */
  public Optional<Characteristic> loadByReadablePath(AppContext ctx, String relativePath)
		  throws SQLException, UnsupportedEncodingException {

    // The default handler gives up at the first missing element.
    return loadByReadablePathHandleMissing(ctx, relativePath,  (a, b, c) -> Optional.empty());
  }

  /**
    * Loads a Characteristic object based on a path that is relative to the root element.
    * <p>
    * All strings and path elements are assumed to be UTF-8 encoded to support non-ASCII characters.
    *
    * @param ctx                   application context
    * @param urlEncodedReadablePath    URL-encoded path to the characteristic starting from root
    * @param handler               handler for problems in the characteristic path, a functional interface
    *                               called when a characteristic doesn't exist for a given path element.
    * @return Optional containing a matching Characteristic or empty if not found
    * @throws SQLException         when a database error occurs
    * @throws UnsupportedEncodingException
    */
  public Optional<Characteristic> loadByReadablePathHandleMissing(AppContext ctx, String urlEncodedReadablePath,
                                                                  MissingCharacteristicHandler handler)
         throws SQLException, UnsupportedEncodingException {


    String[] charPathArray = urlEncodedReadablePath.split("/");

    //Prepare the internal path and the readable one
    StringBuilder fullpath = new StringBuilder(ROOT_PATH);
    StringBuilder humanReadable = new StringBuilder("ROOT");

    Characteristic characteristic = null;
    for(String charname: charPathArray) {

      //We simply must assume the path is encoded as UTF-8
      charname = URLDecoder.decode(charname, "UTF-8");
      // A "ROOT" element is skipped. A path made only of ROOT elements leaves characteristic null
      // and returns empty.
      if (charname.equals("ROOT")) {
        continue;
      }

      humanReadable.append("/").append(charname);
      characteristic = loadByNameAndPath(ctx, charname, fullpath.toString());
      if (characteristic == null) {
        //delegate the problem handling to the required path element
        Optional<Characteristic> optChar = handler.handle(charname, fullpath.toString(), humanReadable.toString());
        if (optChar.isPresent()) {
          characteristic = optChar.get();
        } else {
          return Optional.empty();
        }
      }

      // Children of root-level nodes store only the parent id as their path. So "0" is replaced by
      // the first id, not prefixed to it. For "ROOT/A/B", A is looked up under "0", and B under
      // A's id alone.
      if (fullpath.length() == 1) {
        fullpath.setLength(0); //Characteristic at root
      }
      fullpath.append(characteristic.getObjectID());
    }


    // The result is the characteristic for the last path element.
    return Optional.ofNullable(characteristic);
  }

  @FunctionalInterface
  public interface MissingCharacteristicHandler {
      Optional<Characteristic> handle(String charName, String fullPath, String humanReadablePath);
  }


}
