/*
 * Holds a smart name as a name plus a mutable argument list, converting to and from the encoded
 * string form through SmartNameArgumentEncoding.DEFAULT. The string constructor decodes, and
 * getFullName, toString and hashCode re-encode. getArguments hands out the live list, so callers
 * such as ListSmartNameUtil edit arguments in place, and those edits change equals and hashCode.
 */
package com.dorviza.webcenter.smartnames;

import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartName implements Serializable
{
  protected static final long  serialVersionUID = 1545980145761450565L;
  protected String             name;
  protected List<String>       arguments;
  
  public SmartName(String smartName)
  {
    super();

    // The first decoded part becomes the name and the rest become arguments; unlike the other
    // constructor, no empty-name check is made here.
    List<String> parts = SmartNameArgumentEncoding.DEFAULT.decodeSmartNameArguments(smartName);
    
    name = parts.get(0);
    // Copied so the arguments stay mutable and detached from the decoded list.
    arguments = new ArrayList<String>(parts.subList(1, parts.size()));
  }
  
  /**
   * The arguments are copied into an ArrayList, so the arguments are fully mutable.
   */
  public SmartName(String name, String... arguments)
  {
    super();
    if(!StringUtils.checkForValue(name))
    {
      throw new IllegalArgumentException("The name parameter can not be null or empty for a SmartName");
    }
    this.name = name;
    this.arguments = new ArrayList<String>(Arrays.asList(arguments));
  }
  
  public String getName()
  {
    return name;
  }
  
  public List<String> getArguments()
  {
    return arguments;
  }
  
  public String getFullName()
  {
    return SmartNameArgumentEncoding.DEFAULT.encodeSmartName(name, arguments);
  }

  @Override
  public String toString()
  {
    return this.getFullName();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if(obj instanceof SmartName)
    {
      SmartName other = (SmartName) obj;
      boolean nameMatches, argumentsMatches;
      
      nameMatches = other.getName().equals(this.name);
      // Order-sensitive list comparison, so the same arguments in a different order are unequal.
      argumentsMatches = other.getArguments().equals(this.arguments);
      
      return nameMatches && argumentsMatches;
    }
    else
    {
      return false;
    }
  }
  
  @Override
  public int hashCode() // Overwritten to make hashCode equality consistent with equals.
  {
    // Equal names and arguments encode to the same string, keeping this in step with equals; do
    // not change arguments while the object sits in a hash-based collection.
    return getFullName().hashCode();
  }

  public JSONObject toJSON() throws JSONException
  {
    JSONObject smartNameJSON = new JSONObject(); 

    JSONArray argumentsJSON = new JSONArray();
    for(String argument : this.getArguments())
    {
      argumentsJSON.put(argument);
    }
    smartNameJSON.put("name", this.getName());
    smartNameJSON.put("arguments", argumentsJSON);
    return smartNameJSON;
  }
}
