package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.TextContentConstants;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * 
 * Support methods to get data from ContentElementTypes
 */
@Stateless(name = "ContentElementTypesTM")
@TransactionManagement(TransactionManagementType.BEAN)
@LocalBean
@Remote(ContentElementTypesTM.class)
public class ContentElementTypesTMBean implements ContentElementTypesTM
{
    /**
     * cached copy of the table element_type list
     */
    private static Vector<Properties> _tableElementTypeListCache = null;

    /**
     * timestamp of the table element_type list
     */
    private static Date _tableElementTypeListLastLoadTime = null;


    /**
     * cached copy of the element_type list
     */
    private static Vector<Properties> _elementTypeListCache = null;

    /**
     * timestamp of the element_type list
     */
    private static Date _elementTypeListLastLoadTime = null;

    /**
     * ListManagerTMBean pointer
     */
    @EJB
    protected ListManagerTMBean _listmgrTm = null;

    /**
     * Member variables for logging support
     */
    private static Logger _logger = LogMgr.getLogger(ContentLanguagesTMBean.class);

    /**
     * This method gets the Human Readable form for the Element Type from the database
     * against the Element Type Code provided.
     *
     * @param elementTypeCode
     * @param userIdentity
     * @return the Human Readable form
     */
    @Override
    public String getElementTypeHumanReadable(String userIdentity, String elementTypeCode)
    {
        // Validate the user
        UserIdUtils.userIdCheck(userIdentity);

        // The user is checked first. The lookup itself needs no user.
        return getElementTypeHumanReadableLocal(elementTypeCode);
    }

    public String getElementTypeHumanReadableLocal(String elementTypeCode)
    {
        String elementTypeReadable = null;

        // edge case
        if(!StringUtils.checkForValue(elementTypeCode))
            return null;

        try
        {
            // Refresh cache
            reloadElementTypeList();
        }
        catch(WebCenterRemoteException ex)
        {
            // A failed load is only logged. The lookup then runs on the cache as it stands. That
            // cache is null if the fetch itself failed, and the result is null.
            _logger.log(Level.SEVERE,
                        "ContentElementTypesTMBean - getElementTypeHumanReadable - Error while loading ElementType list [ELEMENT_TYPES] \n",
                        ex);
        }

        Vector<Properties> elementTypeList = getElementTypeListCache();
        if(null != elementTypeList)
        {
            // search the cached list
            for(Properties rowData : elementTypeList)
            {
                // Only the input is trimmed, because stored codes were trimmed at load. So " abc "
                // matches a stored "ABC".
                if(elementTypeCode.trim().equalsIgnoreCase(rowData.getProperty("ELEMENT_TYPES")))
                {
                    elementTypeReadable = rowData.getProperty("HUMAN_READABLE_FORM");
                    break; // break from here we found what we need
                }
            }
        }

        // Null when the code is blank or no row matches.
        return elementTypeReadable;
    }

    /**
     * @return returns a collection of element type- colour data pair corresponding to each element type
     */
    @Override
    public Map<String, Pair<String, String>> getElementTypeData()
    {
        Map<String, Pair<String, String>> elementTypeData = new HashMap<String, Pair<String, String>>();

        try
        {
            // Refresh cache
            reloadElementTypeList();
        }
        catch(WebCenterRemoteException ex)
        {
            _logger.log(Level.SEVERE,
                        "ContentElementTypesTMBean - getElementTypeHumanReadable - Error while loading ElementType list [ELEMENT_TYPES] \n",
                        ex);
        }

        Vector<Properties> elementTypeList = getElementTypeListCache();
        if(null != elementTypeList)
        {
            // search the cached list
            for(Properties rowData : elementTypeList)
            {
                String elemTypeCode = rowData.getProperty("ELEMENT_TYPES");
                if(elemTypeCode != null)
                {
                    String humanReadable = rowData.getProperty("HUMAN_READABLE_FORM");
                    String color         = rowData.getProperty("COLOR");
                    // Left is the human-readable form, right is the colour. If a code appears
                    // twice, the later row overwrites the earlier one.
                    elementTypeData.put(elemTypeCode, new Pair<String, String>(humanReadable, color));
                }
            }
        }
        // Empty, never null, when the list could not be loaded.
        return elementTypeData;
    }



    /**
     * This method gets the column data from the Element Type From the Database against the
     * Column Name provided.
     *
     * @param colName, String
     * @return columnValue, String
     */
    @Override
    public String getElementTypeColumn(String elementTypeCode, String colName)
    {
        String columnValue = null;
        try
        {
            // Refresh cache
            reloadElementTypeList();
        }
        catch(WebCenterRemoteException ex)
        {
            _logger.log(Level.SEVERE,
                        "ContentElementTypesTMBean - getElementTypeColumn - Error while loading ElementType list [ELEMENT_TYPES] \n",
                        ex);
        }

        Vector<Properties> elementTypeList = getElementTypeListCache();
        if(null != elementTypeList)
        {
            // search the cached list
            for(Properties rowData : elementTypeList)
            {
                // colName may name any property. Columns outside the four that were loaded give
                // null.
                if(elementTypeCode.trim().equalsIgnoreCase(rowData.getProperty("ELEMENT_TYPES").trim()))
                {
                    columnValue = rowData.getProperty(colName);
                    break; // break from here we found what we need
                }
            }
        }
        return columnValue;
    }

    /**
     * This method gets the Element Types data from the Element Types List from the DB
     *
     * @param userIdentity
     * @return returnList - Vector<Properties>
     */
    public Vector<Properties> getElementTypesList(String userIdentity)
    {
        // Validate the user
        UserIdUtils.userIdCheck(userIdentity);

        return getElementTypesListLocal();
    }

    /**
     * This method gets the Element Types data from the Element Types List from the DB
     *
     * @return returnList - Vector<Properties>
     */
    public Vector<Properties> getElementTypesListLocal()
    {
        Vector<Properties> returnList = new Vector<Properties>();
        try
        {
            // Refresh cache
            reloadElementTypeList();

            Vector<Properties> elementTypeList = getElementTypeListCache();
            if (elementTypeList != null)
            {
              // This is the shared cache Vector itself. A caller that modifies it changes what
              // every later lookup in this class sees.
              returnList = elementTypeList;
            }
            return(returnList);

        }
        catch (WebCenterRemoteException ex)
        {
            // A load failure is rethrown here, unlike the lookup methods, which only log it.
            throw(ex);
        }
        catch (Exception ex)
        {
            // Other exceptions are wrapped. Only their message is kept, under UNKNOWN_EXCEPTION.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    ex.getMessage());
        }

    }
    /**
     * This method reloads the ElementType list on save, insert, delete of the list.
     *
     */

    private void reloadElementTypeList() throws WebCenterRemoteException
    {
        synchronized(ContentElementTypesTMBean.class)
        {
        // Reloads when the stored list changed after the last load, or when there is no cache yet.
        if(isElementTypeListReloadRequired() || null == _elementTypeListCache)
        {
            // reset the list
            _elementTypeListCache = null;

            // The load time is taken before the fetch. A change saved while rows are being read
            // then carries a later timestamp, so the next call reloads rather than keeping a copy
            // that is out of date.
            _elementTypeListLastLoadTime = new Date();

            // Initialize variables
            String listName               = "ELEMENT_TYPES";
            Vector<String> columns        = new Vector<String>();
            Vector<Properties> values     = new Vector<Properties>();
            columns.addElement("ELEMENT_TYPES");
            columns.addElement("HUMAN_READABLE_FORM");
            columns.addElement("ELEMENT_CATEGORY");
            columns.addElement("COLOR");

            Pair<Integer, Vector<Properties>> elementTypeListData = _listmgrTm.getListDataByLocal(listName,
                                                                                                 columns,
                                                                                                 values,
                                                                                                 null,
                                                                                                 TextContentConstants.ELEMLIST_MAX_ROWS);
            // trim any white space etc
            for(Properties elementTypeData : elementTypeListData.getRight())
            {
                // Rows are trimmed once here, and null values become "". Lookups can then compare
                // stored values without trimming them or checking for null. COLOR is left as
                // loaded and may be null.
                elementTypeData.setProperty("ELEMENT_TYPES",
                                            elementTypeData.getProperty("ELEMENT_TYPES") != null ? elementTypeData.getProperty("ELEMENT_TYPES").trim() : "");
                elementTypeData.setProperty("HUMAN_READABLE_FORM",
                                            elementTypeData.getProperty("HUMAN_READABLE_FORM") != null ? elementTypeData.getProperty("HUMAN_READABLE_FORM").trim() : "");
                elementTypeData.setProperty("ELEMENT_CATEGORY",
                                            elementTypeData.getProperty("ELEMENT_CATEGORY") != null ? elementTypeData.getProperty("ELEMENT_CATEGORY").trim() : "");
            }
            // The cache is published only after every row has been trimmed.
            _elementTypeListCache = elementTypeListData.getRight();
        }
        }
    }

    private static Vector<Properties> getElementTypeListCache()
    {
        synchronized(ContentElementTypesTMBean.class)
        {
            return _elementTypeListCache;
        }
    }

    private final boolean isElementTypeListReloadRequired() throws WebCenterRemoteException
    {
        if(_elementTypeListLastLoadTime == null)
            return true; // lets get the list if timer is null

        // The stored list's modification time is read on every call, even when the cache is warm.
        Timestamp elementTypeListModifyTimestamp = _listmgrTm.getListByNameLocal("ELEMENT_TYPES").getModTimeStamp();
        long elementTypeListModifyTime = elementTypeListModifyTimestamp.getTime();

        // The check is strictly less-than. A modification time equal to the load time counts as
        // fresh.
        if(_elementTypeListLastLoadTime.getTime() < elementTypeListModifyTime)
        {
            return true;// list was modified after we got it, refresh
        }
        else
        {
            return false;
        }
    }

    /**
     * This method figures out that reload is neccessary or not from table ElementTypeList
     *
     */
    private final boolean isTableElementTypeListReloadRequired() throws WebCenterRemoteException
    {
        if(_tableElementTypeListLastLoadTime == null)
            return true; // lets get the list if timer is null

        Timestamp tableElementTypeListModifyTimestamp = _listmgrTm.getListByNameLocal("TABLE_ELEMENT_TYPES").getModTimeStamp();
        long tableEmentTypeListModifyTime = tableElementTypeListModifyTimestamp.getTime();

        if(_tableElementTypeListLastLoadTime.getTime() < tableEmentTypeListModifyTime)
        {
            return true;// list was modified after we got it, refresh
        }
        else
        {
            return false;
        }
    }

    /**
     * This method reloads the Table ElementType list. when save, insert, delete of the list happen.
     *
     */
    private void reloadTableElementTypeList() throws WebCenterRemoteException
    {
        // Same reload pattern as the ELEMENT_TYPES list: the cache is cleared and the load time
        // set before the fetch, for the same reasons.
        synchronized(ContentElementTypesTMBean.class)
        {
        if(isTableElementTypeListReloadRequired() || null == _tableElementTypeListCache)
        {
          // reset the list
          _tableElementTypeListCache = null;

          _tableElementTypeListLastLoadTime = new Date();

            // Initialize variables
          String listName            = "TABLE_ELEMENT_TYPES";
          Vector<String> columns     = new Vector<String>();
          Vector<Properties> values   = new Vector<Properties>();
          columns.addElement("STRUCT_ELEMENT_TYPES");
          columns.addElement("STRUCT_HUMAN_READABLE_FORM");
          columns.addElement("STRUCT_ELEMENT_CATEGORY");

            // Get list data from the database
          Pair<Integer, Vector<Properties>> tableElemeTypeListData = _listmgrTm.getListDataByLocal(listName,
                                                                                                   columns,
                                                                                                   values,
                                                                                                   null,
                                                                                                   TextContentConstants.TABLE_ELEMLIST_MAX_ROWS);
          // trim any white space etc
          for(Properties elementTypeData : tableElemeTypeListData.getRight())
          {
              // Table rows are trimmed the same way, so their STRUCT_ values are never null after
              // a reload.
              elementTypeData.setProperty("STRUCT_ELEMENT_TYPES",
                                          elementTypeData.getProperty("STRUCT_ELEMENT_TYPES") != null ? elementTypeData.getProperty("STRUCT_ELEMENT_TYPES").trim() : "");
              elementTypeData.setProperty("STRUCT_HUMAN_READABLE_FORM",
                                          elementTypeData.getProperty("STRUCT_HUMAN_READABLE_FORM") != null ? elementTypeData.getProperty("STRUCT_HUMAN_READABLE_FORM").trim() : "");
              elementTypeData.setProperty("STRUCT_ELEMENT_CATEGORY",
                                          elementTypeData.getProperty("STRUCT_ELEMENT_CATEGORY") != null ? elementTypeData.getProperty("STRUCT_ELEMENT_CATEGORY").trim() : "");
          }
          _tableElementTypeListCache = tableElemeTypeListData.getRight();
        }
        }
    }

    private static Vector<Properties> getTableElementTypeListCache()
    {
        synchronized(ContentElementTypesTMBean.class)
        {
            return _tableElementTypeListCache;
        }
    }

    /**
     * This method gets the Human Readable form for the Table Element Type from the
     * TABLE_ELEMENT_TYPES list in the database against the Element Type Code provided
     *
     * @param tableElementTypeCode
     * @return the Human Readable form
     */
    public String getTableElementTypeHumanReadable(String tableElementTypeCode)
    {
        String tableElementTypeReadable = null;
        try
        {
            // Refresh cache
            reloadTableElementTypeList();
        }
        catch(WebCenterRemoteException ex)
        {
            _logger.log(Level.SEVERE,
                        "ContentElementTypesTMBean - getTableElementTypeHumanReadable - Error while loading Table ElementType list [TABLE_ELEMENT_TYPES] \n",
                        ex);
        }

        Vector<Properties> tableElementTypeList = getTableElementTypeListCache();
        if(null != tableElementTypeList)
        {
            // search the cached list
            for(Properties rowData : tableElementTypeList)
            {
                // The input is not trimmed here, unlike the other lookups. A code with surrounding
                // whitespace will not match.
                if(tableElementTypeCode.equalsIgnoreCase(rowData.getProperty("STRUCT_ELEMENT_TYPES")))
                {
                    tableElementTypeReadable = rowData.getProperty("STRUCT_HUMAN_READABLE_FORM");
                    break; // break from here we found what we need
                }
            }
        }
        return tableElementTypeReadable;
    }

    /**
    * This is a helper method  to get Table Element Type
    *
    * @param humanReadableForm
    * @return elementTypeCode
    */
   public String getTableElemTypeCode(String humanReadableForm)
   {
       String elementTypeCode = null;
       try
       {
           // Refresh cache
           reloadTableElementTypeList();
       }
       catch(WebCenterRemoteException ex)
       {
           _logger.log(Level.SEVERE,
                       "ContentElementTypesTMBean - getTableElementTypeHumanReadable - Error while loading Table ElementType list [TABLE_ELEMENT_TYPES] \n",
                       ex);
       }

       Vector<Properties> tableElementTypeList = getTableElementTypeListCache();
       if(null != tableElementTypeList)
       {
           // search the cached list
           for(Properties rowData : tableElementTypeList)
           {
               // This is the reverse lookup, from human-readable form to code. Both sides are
               // trimmed and case is ignored. If two codes share a form, the first row wins.
               if(humanReadableForm.trim().equalsIgnoreCase(rowData.getProperty("STRUCT_HUMAN_READABLE_FORM").trim()))
               {
                   elementTypeCode = (rowData.getProperty("STRUCT_ELEMENT_TYPES"));
                   break; // break from here we found what we need
               }
           }
       }
       // Null when nothing matches or the list could not be loaded.
       return elementTypeCode;
   }
}
