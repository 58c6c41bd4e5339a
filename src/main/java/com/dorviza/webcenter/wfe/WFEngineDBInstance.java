/*
 * Gives the workflow engine its database layer. The constructor reads the configured database
 * type, loads the matching DBMS and JDBC descriptor trees from classpath .cfs resources, and
 * installs them on the base DB_TDB. Connections come fresh from the data source that EjbSetup
 * looks up, and they go back by being closed. Table schemas are checked against XML resources,
 * parsed with SAXBuilder, that sit under the same resource folder.
 */
package com.dorviza.webcenter.wfe;

import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.gen.db.DB_IAlerter;
import com.barco.bg.core.server.gen.db.DB_TDB;
import com.barco.bg.core.server.gen.db.DB_TTableSchema;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.EjbSetup;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

public class WFEngineDBInstance extends DB_TDB {
    private static final Logger log = LogMgr.getLogger(WFEngineDBInstance.class);
    private static long sExpTime = 0;
    private static int sMaxConn = 1;
    
    private String iDBMS;
    private String iJDBC;
    
    public WFEngineDBInstance()
    {
        // Passes the static values 0 and 1 to the base constructor; nothing in this class changes
        // them.
        super(sExpTime,sMaxConn);
        // Must run before the two Calc calls below, because they read iDBMS and iJDBC, which are
        // null until initDatabase sets them.
        initDatabase();		
        BG_TTree dbmsInf=null;
        if (dbmsInf==null)
            dbmsInf=CalcDBMSInfo(iDBMS);
        SetDBMSInfo(iDBMS,dbmsInf);
        BG_TTree jdbcInf=null;
        if (jdbcInf==null)
            jdbcInf=CalcJDBCInfo(iJDBC);
        // The JDBC tree is applied after SetDBMSInfo has installed the DBMS tree; keep the two
        // calls in this order.
        OverruleDBMSInfo(jdbcInf);
    }

    private void initDatabase() {
    	AppConfig wcconfig = AppConfig.getInstance();
    	String dbType = wcconfig.getDatabaseType();
    	
    	// A case-insensitive match on the type picks the first name pair. Any other configured
    	// value, including a misspelled one, falls back to the second pair.
    	if (dbType.equalsIgnoreCase("ORACLE")) {
            iJDBC = "oracle10g";
            iDBMS = "oracle10g";
    	} else {
            iDBMS = "sqlserver";
            iJDBC = "jtds"; 
    	}
    }
    
    /**
     * Each call asks the looked-up data source for a new connection. On any failure it logs, lets
     * EjbSetup inspect the exception, and rethrows it wrapped in a RuntimeException, so callers
     * get either a connection or an exception.
     */
    private Connection getConnection() {
        try {
            return EjbSetup.lookUpDataSource().getConnection();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "will throw runtime exception", ex);
            EjbSetup.checkIfDBWasDown(ex);
            throw new RuntimeException(ex);
        }
    }
    
    private static BG_TTree CalcJDBCInfo(String jdbcUrl)
    {
        BG_TTree retval=null;
        try {
            retval=CalcFromFile("jdbc_",jdbcUrl);
        } catch(Throwable t) {
            t.printStackTrace();
        }
        return retval;
    }
    
    private static BG_TTree CalcDBMSInfo(String dbms) {
        // Maps this alternative spelling onto the resource name, so both spellings load
        // dbms_sqlserver.cfs.
        if ("MSSQLServer".equalsIgnoreCase(dbms))
        {
            dbms="sqlserver";
        }
        return CalcFromFile("dbms_",dbms);
    }
    
    /**
     * Reads the first object of the resource; a leading String is treated as a comment and
     * skipped. A BG_TTree is returned as is. A missing resource, an object of another type, or any
     * read error yields a new empty BG_TTree instead of null.
     */
    private static BG_TTree CalcFromFile(String prefix,String dbms)
    {
        BG_TTree retval=null;
        InputStream fin=null;
        URL cfsUrl = null;
        try {
        	  cfsUrl = buildURL(prefix, dbms);
        	  if (cfsUrl!=null) {
        		  fin=cfsUrl.openConnection().getInputStream();
        		  BG_THumanReadableInputStream bin=new BG_THumanReadableInputStream(fin);
        		  Object obj=bin.ReadObject();
        		  if (obj!=null)
        		  {
        			  if (obj instanceof String)//first string is the comment
        			  {
        				  obj=bin.ReadObject();
        			  }
        			  if (obj!=null && obj instanceof BG_TTree)
        			  {
        				 retval=(BG_TTree)obj;
        				 log.log(Level.INFO, "Read dbms info from "+cfsUrl);
        			  }
        		  }
        	  }
        } catch(Throwable t) {
        	if (cfsUrl!=null) {
        		log.log(Level.INFO, "Failed reading "+cfsUrl.toString());
        	}
    		log.log(Level.SEVERE, "", t);
        } finally {
            // Errors on close are swallowed so they cannot replace the result that was already
            // read.
            try {if(fin!=null) fin.close();} catch(Throwable t) {}
        }
        return retval!=null ? retval : new BG_TTree();
    }
    
    private static URL buildURL(String prefix, String dbms) {
    	// Example: prefix "dbms_" and "sqlserver" give com/dorviza/wf/swft/db/dbms_sqlserver.cfs.
    	// getResource returns null when the resource is absent.
    	String src="com/dorviza/wf/swft/db/"+prefix+dbms+".cfs";

    	// the resource is loaded through the classloader of DB_TDB
    	return DB_TDB.class.getClassLoader().getResource(src);
    }
    
    public Document ParseDBXmlFile(String name) throws Exception
    {
        return Table2Doc(name);
    }

    /**
     * Resolves the resource with this class's loader, while buildURL uses DB_TDB's loader. For
     * example, "wf_tokens" gives com/dorviza/wf/swft/db/wf_tokens.xml.
     */
    private Document Table2Doc(String tableName) throws Exception
    {
        String xmlLoc = "com/dorviza/wf/swft/db/"+tableName+".xml";
        URL url = getClass().getClassLoader().getResource(xmlLoc);
        URLConnection uc = url.openConnection();

        SAXBuilder builder = new SAXBuilder();
        return builder.build(uc.getInputStream());
    }
	
    @Override
    public DB_TTableSchema VerifyTable(String tableName)
    {
        try {
            Document doc = Table2Doc(tableName);

            String xmlLoc = "com/dorviza/wf/swft/db/"+tableName+".xml";
            String name = xmlLoc;

            // Keeps only the text between the last "/" and the last ".". For example, "wf_tokens"
            // becomes "wf_tokens", and "a/b" becomes "b", because the folder part is dropped.
            name= name.substring(name.lastIndexOf("/")+1, name.lastIndexOf("."));
            return VerifyTable(name, doc);
        } catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
    }
    
    protected DB_IAlerter GetAlerter()
    {
        return null;
    }

    @Override
    public Connection BorrowConnection() {
        return getConnection();
    }
    
	/**
	 * Returning means closing. A null connection is ignored, and a close failure is logged without
	 * being rethrown.
	 */
	@Override
	public void ReturnConnection(Connection con) {
	   try {
		    if (con!=null) {
		        con.close();
		    }
		} catch (SQLException e) {
		    log.log(Level.SEVERE, "Error while closing connection", e);
		}
	}
	
    /**
     * Does the same close-and-log as ReturnConnection.
     */
    public void GiveUpConnection(Connection con) {
       try {
           if (con!=null) {
               con.close();
           }
       } catch (SQLException e) {
           log.log(Level.SEVERE, "Error while closing connection", e);
       }
    }
    
}
