/*
 * Reads subversion characteristic rows from the doc_subversion_char view and either groups them by
 * Version_Id into a caller-supplied hashtable or returns them as one vector. Each method builds
 * its SQL with the context's SqlSelectFormatter, clearing it before each statement, and runs it on
 * the context's connection. Each row becomes an object through the inherited loadData. The two
 * grouping methods depend on ORDER BY Version_Id so that each version's rows arrive together.
 * Every method logs and rethrows a failure, then closes the result set and statement in finally.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

public class DocSubVersionCharacteristicMgrDB extends DocSubVersionCharacteristicDB {
    /**
     * Fills ht with one vector per version for the owner's non-deleted characteristics, restricted
     * by a subquery to Doc_Id values of the project's non-deleted Project_Docs rows. The hashtable
     * is cleared first, so whatever it held before is lost.
     */
    public boolean loadDocSubVersionCharsByProjectId(AppContext ctx, String projectId, String ownerId, Hashtable<String, Vector<DocSubVersionCharacteristic>> ht) throws Exception, SQLException
    {
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        
        if (ht == null)
            ht = new Hashtable<>();
        ht.clear();
        
        try
        {
          SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		  formatter.clear();
		  formatter.clear();
		  formatter.addResultField("Doc_Id"); 
		  formatter.setView("Project_Docs");
		  formatter.addIdWhereField(projectId, "Project_Id", (short)1);
		  formatter.addBooleanWhereField(false, "Deleted");
		  // The first statement is only built, never executed; its text becomes the value of the
		  // Version_Id condition in the second statement.
		  String subQuery = formatter.getStatement();
	  
		  // Clearing again drops the subquery's view, result field and conditions so they don't
		  // leak into the main statement.
		  formatter.clear();
		  formatter.setView("doc_subversion_char");
		  formatter.addStringWhereField(subQuery, "Version_Id", (short)9, (short)-1);
		  formatter.addBooleanWhereField(false, "Deleted");
		  formatter.addIdWhereField(ownerId, "Owner_id", (short)1);
		  // The grouping loop below needs this ordering: unsorted rows would split a version into
		  // several batches, and each later put would overwrite the earlier one.
		  formatter.addOrderByField("Version_Id");
		  statementString = formatter.getStatement();
		 
		  s = ctx.getConnection().createStatement();
		  rs = s.executeQuery(statementString);
		    
		  String saveVersionID = "", versionID="";
		  Vector<DocSubVersionCharacteristic> charList = new Vector<DocSubVersionCharacteristic>();
		  DocSubVersionCharacteristic object = null;
		  int count = 0;
		  ResultSet resSet = rs;
		        
		 // Example: rows for versions A, A, B give put(A, [a1, a2]) when B arrives; B's row then
		 // starts a new batch, which is stored after the loop.
		 while (resSet.next()) 
		 {
		            versionID = JdbcUtility.getID(resSet, "Version_Id");
		            count++;
		            if (count == 1) 
		            {
		                saveVersionID = versionID;   // for the first time, save what we got
		            }
		             
		            // IDs that differ only in letter case are treated as the same version.
		            if (saveVersionID.equalsIgnoreCase(versionID))  // still the same version ID 
		            { 
		                object = new DocSubVersionCharacteristic();
		                // A row that loadData rejects is dropped but still counted, so a version
		                // whose rows are all rejected still gets a key with an empty vector.
		                if (loadData(resSet, object))
		                { 
		                       charList.addElement(object);
		                }
		            } 
		            else 
		            {      
		                // no longer the same version ID 
		                Vector<DocSubVersionCharacteristic>	 cloneList = new Vector<DocSubVersionCharacteristic>();
		                // A copy is stored because charList is reused and emptied on the next
		                // line; storing charList itself would empty the hashtable entry as well.
		                cloneList.addAll(charList);
		                ht.put(saveVersionID, cloneList);
		                charList.removeAllElements();

		                object = new DocSubVersionCharacteristic();
		                if (loadData(resSet, object)) 
		                {    
		                	charList.addElement(object);
		                }
		                
		                // The saved ID moves to the new version only after the previous batch has
		                // been stored under the old one.
		                saveVersionID = versionID;
		            }
		        }
		      /* Take care of the very last batch
		       */
		      if (count > 0)
		      {
		          // The last batch is never stored inside the loop because no later row ends it;
		          // the count guard keeps an empty result from adding an entry under the initial
		          // empty-string key.
		          Vector<DocSubVersionCharacteristic> cloneList = new Vector<DocSubVersionCharacteristic>();
		          cloneList.addAll(charList);
		          ht.put(saveVersionID, cloneList);
		      }
		       // True means at least one key was stored, even if its vector is empty because every
		       // row for it was rejected.
		       if (!ht.isEmpty()) 
		       { 
		            retval = true;
		       } 
		       else 
		       { 
		       	retval = false; 
		       }

        }
		  catch (SQLException ex)
		  {
		    LogMgr.getLogger().logp( Level.SEVERE, "DocVersionCharacteristicMgrDB", "loadDocSubVersionCharsByProjectId", statementString, ex);
		    throw ex;
		  }
		  catch (Exception ex)
		  {
		    LogMgr.getLogger().logp( Level.SEVERE, "DocVersionCharacteristicMgrDB", "loadDocSubVersionCharsByProjectId", statementString, ex);
		    throw ex;
		  }
		  finally
		  {
		    // Close failures are ignored so they cannot replace an exception already being thrown
		    // or change the returned value.
		    try
		    {
		      if (rs != null)
		        rs.close();
		      if (s != null)
		        s.close();
		    }
		    catch (SQLException e) 
		    {
		    }
		  }
  
        return retval;
    }       

   /**
    * loadDocSubVersionCharacteristicsByVersionIds
    * 
    * Load the subversion characteristics of the given document version IDs owned by the given owner.
    * The passed hashtable is filled with the document's version IDs as keys and, for each,
    * a vector containing all its subversion characteristics.
    * 
    * Returns true if at least one entry was loaded.
    *  
    */
   
    public boolean loadDocSubVersionCharacteristicsByVersionIds(AppContext ctx, List<String> idList, String ownerId, Hashtable<String, Vector<DocSubVersionCharacteristic>> ht) throws Exception, SQLException
    {
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        
        if (ht == null)
            ht = new Hashtable<String, Vector<DocSubVersionCharacteristic>>();
        ht.clear();
        
        try
        {  
          SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		  formatter.clear();
		  formatter.clear();
		  formatter.setView("doc_subversion_char");
		  // Version_Id is matched against the supplied list directly, with no project subquery.
		  formatter.addIdSetWhereField(idList, "Version_Id");
		  formatter.addIdWhereField(ownerId, "Owner_id", (short)1);
		  formatter.addBooleanWhereField(false, "Deleted");
		  formatter.addOrderByField("Version_Id");
		  statementString = formatter.getStatement();
		  // The statement is logged at INFO level before it runs, in addition to the SEVERE log on
		  // failure.
		  LogMgr.getLogger().logp( Level.INFO, "DocSubVersionCharacteristicMgrDB", "loadDocSubVersionCharacteristicsByVersionIds", statementString);
		  
		  s = ctx.getConnection().createStatement();
		  rs = s.executeQuery(statementString);
		    
		  String saveDocVersionID = "", docVersionID="";
		  Vector<DocSubVersionCharacteristic> charList = new Vector<DocSubVersionCharacteristic>();
		  DocSubVersionCharacteristic object = null;
		  int count = 0;

		  	// Same contiguous-batch grouping as the project-based load: a change of Version_Id
		  	// stores the finished batch and starts a new one.
		  	while (rs.next()) 
		  	{
		       docVersionID = JdbcUtility.getID(rs, "Version_Id");
		       count++;
		       if (count == 1) 
		       {
		            saveDocVersionID = docVersionID;   // for the first time, save what we got
		       }
		          
		       if (saveDocVersionID.equalsIgnoreCase(docVersionID))  // still the same version ID 
		       { 
		    	   object = new DocSubVersionCharacteristic();
		    	   if (loadData(rs, object))
		    	   { 
		    		   charList.addElement(object);
		    	   }
		       } 
		       else 
		       {      
		                // no longer the same version ID 
		       	Vector<DocSubVersionCharacteristic>	 cloneList = new Vector<DocSubVersionCharacteristic>();
		       	// The copy is needed because charList is cleared and refilled for the next
		       	// version.
		       	cloneList.addAll(charList);
		       	ht.put(saveDocVersionID, cloneList);
		    	charList.removeAllElements();

		    	object = new DocSubVersionCharacteristic();
		    	if (loadData(rs, object)) 
		    	{    
		    		charList.addElement(object);
		    	}
		                
		    	saveDocVersionID = docVersionID;
		       }
		  	}
		 /* Take care of the very last batch
		  */
		  if (count > 0)
		  {
		      // Stores the final batch, which no later row ends; skipped when the query returned
		      // no rows.
		      Vector<DocSubVersionCharacteristic> cloneList = new Vector<DocSubVersionCharacteristic>();
		      cloneList.addAll(charList);
		      ht.put(saveDocVersionID, cloneList);
		  }
		  
		  // True whenever any version key was stored, including keys whose vectors are empty.
		  if (!ht.isEmpty()) 
		  { 
			  retval = true;
		  } 
		  else 
		  { 
			  retval = false; 
		  }
      }
	  catch (SQLException ex)
	  {
	    LogMgr.getLogger().logp( Level.SEVERE, "DocSubVersionCharacteristicMgrDB", "loadDocSubVersionCharacteristicsByVersionIds", statementString, ex);
	    throw ex;
	  }
	  catch (Exception ex)
	  {
	    LogMgr.getLogger().logp( Level.SEVERE, "DocSubVersionCharacteristicMgrDB", "loadDocSubVersionCharacteristicsByVersionIds", statementString, ex);
	    throw ex;
	  }
	  finally
	  {
	    // Errors while closing are swallowed so the original outcome of the query stands.
	    try
	    {
	      if (rs != null)
	        rs.close();
	      if (s != null)
	        s.close();
	    }
	    catch (SQLException e) 
	    {
	    }
	  }
      return retval;

    }   

    /**
     * Load the subversion characteristic rows owned by the specified author
     * for the designated version ID.
     */
    
    public Vector<DocSubVersionCharacteristic> loadDocSubVersionCharacteristics(AppContext ctx, String authorId, String versionId) throws SQLException, Exception
    {
        // A vector is always returned; it is empty when no non-deleted row matches both the owner
        // and the version.
        Vector<DocSubVersionCharacteristic> returnList = new Vector<DocSubVersionCharacteristic>();
        DocSubVersionCharacteristic object = null;
        String statementString = "";
        ResultSet rs = null;
        Statement s = null;
        
        try
        {  
    	  SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		  formatter.clear();
		  formatter.setView("doc_subversion_char");
		  formatter.addIdWhereField(authorId, "Owner_id", (short)1);
		  formatter.addIdWhereField(versionId, "Version_Id", (short)1);
		  formatter.addBooleanWhereField(false, "Deleted");
		  formatter.addOrderByField("Version_Id");
		  statementString = formatter.getStatement();
		  
		  LogMgr.getLogger().logp( Level.INFO, "DocSubVersionCharacteristicMgrDB", "loadDocSubVersionCharacteristics", statementString);
          s = ctx.getConnection().createStatement();
          rs = s.executeQuery(statementString); 

          while (rs.next())
          {
              object = new DocSubVersionCharacteristic();
              // Here loadData's result is not checked, so every row adds an element; each is then
              // flagged as loaded and unmodified.
              loadData(rs, object);
              object.setLoaded(true);
        	  object.setModified(false);
              returnList.addElement(object);
          }
      }
	  catch (SQLException ex)
	  {
	    LogMgr.getLogger().logp( Level.SEVERE, "DocSubVersionCharacteristicMgrDB", "loadDocSubVersionCharacteristics", statementString, ex);
	    throw ex;
	  }
	  catch (Exception ex)
	  {
	    LogMgr.getLogger().logp( Level.SEVERE, "DocSubVersionCharacteristicMgrDB", "loadDocSubVersionCharacteristics", statementString, ex);
	    throw ex;
	  }
	  finally
	  {
	    // Closing errors are ignored so the returned vector or the rethrown exception is
	    // unaffected.
	    try
	    {
	      if (rs != null)
	        rs.close();
	      if (s != null)
	        s.close();
	    }
	    catch (SQLException e) 
	    {
	    }
	  }
      return returnList;

    }
}
