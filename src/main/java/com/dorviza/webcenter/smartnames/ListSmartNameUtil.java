package com.dorviza.webcenter.smartnames;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;

import org.json.JSONObject;

/**
 * This class is used to recognize list smartnames
 * and to visit the child smartnames (one level) for
 * list smartnames.
 */
public final class ListSmartNameUtil
{
  private ListSmartNameUtil()
  {
    //Do nothing 
  }
  
  /**
   * Tells if a smartname is a list smartname or not.
   * 
   * @param smartname the smartname object
   * @return true if the smartname is a list smartname
   */
  public static boolean isListSmartName(SmartName smartname)
  {
    // Only LIST_LOOKUP with 3 or 4 arguments counts. Any other argument count is not a list
    // smartname, and visiting leaves it untouched.
    return (smartname.getName().equals(SmartNameDictionary.LIST_LOOKUP.getName()) &&
        (smartname.getArguments().size() == 3 || smartname.getArguments().size() == 4));
  }
  
  /**
   * This method will visit the children of a list smartname
   * to allow modifications to the child smartname strings on one level.
   * 
   * A child parameter has a "Param" and a "String". The strings have to be processed
   * by any SmartName method that allows a subsequent SmartName Resolving.
   * 
   * @param smartName the smartname object.
   * @param visitor the visitor invoked for each subsmartname
   */
  public static void visitListSmartNameChildSmartNamesOneLevel(SmartName smartName, ListSmartNameVisitor visitor)
  {
    if(isListSmartName(smartName))
    {
      List<String> arguments = smartName.getArguments();
      // Visiting order: list name, result column, then each lookup column followed by its value.
      arguments.set(0, visitor.visitSubSmartNameString(Param.LISTNAME, arguments.get(0)));
      arguments.set(1, visitor.visitSubSmartNameString(Param.RESULTCOLUMN, arguments.get(1)));
      
      JSONObject lookupParams;
      
      if(arguments.size() == 3)
      {
        //New version: the third argument is the JSON string
        String rawLookupParams = arguments.get(2);
        try
        {
          lookupParams = new JSONObject(rawLookupParams);
        }
        catch (Exception e)
        {
          // Third argument that is not valid JSON is reported with its raw text.
          throw new WebCenterRemoteException(
              SmartNameErrorTags.SMARTNAME_ARGUMENT_NOT_RESOLVED.parameterize(rawLookupParams, "Lookup Parameters"));
        }
      }
      else // arguments.size() == 4
      {
        //Deprecated version: Arguments 3 and 4 for lookup values
        lookupParams = new JSONObject();
        // Legacy form ["L", "C", "col", "val"] becomes ["L", "C", {"col":"val"}] after the
        // migration below.
        lookupParams.put(arguments.get(2), arguments.get(3));
      }
      
      JSONObject lookupParamsNew = new JSONObject();
      // Pairs are visited in JSONObject key order, which need not match the order in the source
      // text.
      for(String rawLookupColumn : lookupParams.keySet())
      {
        String key = rawLookupColumn;
        String value = lookupParams.getString(rawLookupColumn);
        
        key = visitor.visitSubSmartNameString(Param.LOOKUPCOLUMN, key);
        value = visitor.visitSubSmartNameString(Param.LOOKUPVALUE, value);
        // If the visitor maps two columns to the same key, the later pair overwrites the earlier
        // one.
        lookupParamsNew.put(key, value);
      }
      arguments.set(2, lookupParamsNew.toString());
      // The size is still 4 here only for the legacy form, because set(2) does not change the
      // size.
      if(arguments.size() == 4) //if deprecated version: migrate the argument.
      {
        arguments.remove(3);
      }
    }
    
  }
  
  public enum Param
  {
    LISTNAME,
    RESULTCOLUMN,
    LOOKUPCOLUMN,
    LOOKUPVALUE
  }
  
  @FunctionalInterface
  public interface ListSmartNameVisitor
  {
    /**
     * Visits one child smartname string of a list smartname.
     * 
     * @param param the kind of argument the sourceTemplate stands for
     * @param sourceTemplate the child smartname string
     * @return the string to store in place of the sourceTemplate
     */
    public String visitSubSmartNameString(Param param, String sourceTemplate);
  }
}
