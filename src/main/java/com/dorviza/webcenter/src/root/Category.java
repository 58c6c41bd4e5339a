package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.xml.category.CategoryXmlComparator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * Category class is part of AttributeDefinition section
 * 
 */
public class Category extends BaseObject implements Serializable
{
	/**
	 * Category instances are serializable; changing this value makes previously serialized forms
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor - non parametered
	 */
	public Category()
	{
	}
	
	/**
	 * Constructor - use copy semantics
	 * @param cat
	 */
	public Category(Category cat)
	{
		// These setters mark the copy as modified whenever the source name or description differs
		// from the empty default.
		setObjectID(cat.getObjectID());
		setName(cat.getName());
		setDescription(cat.getDescription());
		if(null != cat.getAttributeCategoryList())
		{
			// A new vector holds the same element references as the source, so later adds and
			// removes stay separate but edits to shared elements do not. A null source list keeps
			// the empty default vector.
			_AttributeCategoryList = new Vector<AttributeCategory>();
			_AttributeCategoryList.addAll(cat.getAttributeCategoryList());
		}
		if(null != cat.getAttributeList()) 
		{
			_AttributeList = new Vector<Attribute>();
			_AttributeList.addAll(cat.getAttributeList());
		}
		// The XML is cloned so the copy owns its own byte array. A null source leaves it null.
		if (null != cat.getCategoryXML()) _CategoryXML = cat.getCategoryXML().clone(); 
		_CategoryXMLDirty = cat.getCategoryXMLDirty();
	}
	
	/** member variables **/
	protected String		_Name					= "";
	protected String		_Description			= "";
	protected Vector<AttributeCategory>	_AttributeCategoryList	= new Vector<AttributeCategory>(5,5);
	protected Vector<Attribute>	_AttributeList	= new Vector<Attribute>(5,5);
	protected byte[]		_CategoryXML			= null;
	protected boolean		_CategoryXMLDirty			= false;
	
	/**
	 * clear - resets all values to new as in constructors
	 * @see com.dorviza.webcenter.src.root.BaseObject#clear()
	 */
	@Override
	public void clear() 
	{
		super.clear();
		_Name					= "";
		_Description			= "";
		_AttributeCategoryList.removeAllElements();
		_AttributeList.removeAllElements();
		// After clear the XML is a zero-length array, not null as in a new instance.
		_CategoryXML			= new byte[0];
		_CategoryXMLDirty 		= false;
	}
	
	/**
	 * copy - copies the values of the given object into this one,
	 * list elements are appended to the existing lists
	 * @see com.dorviza.webcenter.src.root.BaseObject#copy(com.dorviza.webcenter.src.root.BaseObject)
	 */
	@Override
	public void copy(BaseObject base)
	{
		super.copy(base);
		setName(((Category)base).getName());
		setDescription(((Category)base).getDescription());
		// These lists are appended to, not replaced, so clear first to get an exact copy; the
		// elements are shared references.
		getAttributeCategoryList().addAll(((Category)base).getAttributeCategoryList());
		getAttributeList().addAll(((Category)base).getAttributeList());
		// Unlike the copy constructor, the array reference is shared with the source.
		setCategoryXML(((Category)base).getCategoryXML());
		setCategoryXMLDirty(((Category)base).getCategoryXMLDirty());
	}
	
	/**
	 * getCategoryXML
	 * @return _CategoryXML
	 */
	public byte[] getCategoryXML()
	{
		return _CategoryXML;
	}
	/**
	 * setCategoryXML
	 * @param categoryXML sets _categoryXML to new xml
	 */
	public void setCategoryXML(byte[] categoryXML)
	{
		// Stores the caller's array as is and always marks modified, even for the same array or
		// null.
		_CategoryXML = categoryXML;
		_Modified = true;
	}
	
	/**
	 * getName
	 * @return _Name
	 */
	public String getName()
	{
		return _Name;
	}
	
	/**
	 * setName
	 * @param newName sets _Name = newName
	 */
	public void setName(String newName)
	{
		if(null == newName) return;
		// The comparison is case-sensitive, so a change in case alone counts as a change.
		if(0 != newName.compareTo(_Name))
		{
			_Name = newName;
			_Modified = true;
		}
	}
	
	/**
	 * getDescription
	 * @return _Description
	 */
	public String getDescription()
	{
		return _Description;
	}
	
	/**
	 * setDescription
	 * @param newDescription sets _Description to newDescription
	 */
	public void setDescription(String newDescription)
	{
		if(null == newDescription) return;
		if(0 != newDescription.compareTo(_Description))
		{
			_Description = newDescription;
			_Modified = true;
		}
	}
	
	/**
	 * setCategoryXMLDirty
	 * @param dirtyFlag if it differs from _CategoryXMLDirty then _Modified = true
	 * and _CategoryXMLDirty is set to dirtyFlag
	 */
	public void setCategoryXMLDirty(boolean dirtyFlag)
	{
		if(dirtyFlag != _CategoryXMLDirty)
		{
			_Modified = true;
			_CategoryXMLDirty = dirtyFlag;
		}
	}
	
	/**
	 * getCategoryXMLDirty
	 * @return _CategoryXMLDirty
	 */
	public boolean getCategoryXMLDirty()
	{
		return _CategoryXMLDirty;
	}
	
	/**
	 * compareTo - compare this Category object to a given Category object
	 * @param group
	 * @return true if object parts are equal
	 */
	public boolean compareTo(Category group)
	{
		boolean retval = false;
		retval = super.compareTo(group);
		if(retval) 
		{
			// Only name and description are compared, case-sensitively; the lists and XML are
			// ignored.
			retval = (	(0 == _Name.compareTo(group.getName()))						&&
						(0 == _Description.compareTo(group.getDescription()))		);
		}
		return retval;
	}
	
	/**
	 * True when both categories have the same layout XML; the category's own name is left out, so
	 * a copy under another name still counts as unchanged.
	 */
	public boolean categoryLayoutEquals(Category other)
	{
		return new CategoryXmlComparator(new CategoryXmlComparator.Options().ignoreName()).isEqual(this, other);
	}

	/**
	 * getAttributeCategoryList
	 * @return _AttributeCategoryList - Vector of AttributeCategory objects
	 * since Category is a collection class this method is both get and set method
	 */
	public Vector<AttributeCategory> getAttributeCategoryList()
	{
		return _AttributeCategoryList;
	}
	
	/**
	 * loadAttributeCategoryList
	 * @param AttributeCategoryList - set _AttributeCategoryList to AttributeCategoryList
	 */
	public void loadAttributeCategoryList(Vector<AttributeCategory> AttributeCategoryList)
	{
		// The old vector is emptied before it is replaced, so any caller still holding it sees it
		// cleared.
		_AttributeCategoryList.removeAllElements();
		_AttributeCategoryList = AttributeCategoryList;
	}
	
	/**
	 * Makes the attributes with these IDs, in this order, the members of this category.
	 */
	public void setAttributes(java.util.List<String> attributeIds)
	{
		_AttributeCategoryList = new Vector<AttributeCategory>(5,5);
		if (null != attributeIds)
		{
			for (String attributeId : attributeIds)
			{
				addAttributeIntoCategory(attributeId);
			}
		}
		_Modified = true;
	}

	/**
	 * addAttributeIntoCategory
	 * @param attributeId - creates a new attribute in this category based on attributeId value
	 */
	public void addAttributeIntoCategory(String attributeId)
	{
		boolean found = false;
		AttributeCategory ac = null;
		if(null != attributeId)
		{
			// A null id is ignored. An existing entry whose attribute ID matches, ignoring case, is
			// left in place.
			for(int i = 0; i < _AttributeCategoryList.size() && !found; i++)
			{
				ac = _AttributeCategoryList.elementAt(i);
				if(attributeId.equalsIgnoreCase(ac.getAttributeID())) {found = true;}
			}
			if(!found) // adding new category
			{
				ac = new AttributeCategory();
				ac.setAttributeID(attributeId);
				_AttributeCategoryList.addElement(ac);
			}
		}
	}
	
	/**
	 * addAttributeIntoCategory
	 * @param ac - adds an attribute category based on a fully formed AttributeCategory object
	 */
	public void addAttributeIntoCategory(AttributeCategory ac)
	{
		boolean found = false;
		if(null != ac)
		{
			for(int i = 0; i < _AttributeCategoryList.size() && !found; i++)
			{
				// A null argument is ignored. Matching ignores case, and the first match stops the
				// scan.
				AttributeCategory existing = _AttributeCategoryList.elementAt(i);
				String attributeId = ac.getAttributeID();
				if(attributeId.equalsIgnoreCase(existing.getAttributeID())) {found = true;}
			}
			if(!found) // adding new category
			{
				_AttributeCategoryList.addElement(ac);
			}
		}
	}
	
	/**
	 * removeAttributeFromCategory
	 * @param attributeId - removes the attribute category based on attributeId
	 * if the AttributeCategory is loaded it is marked for deletion
	 * if it has never been saved then it is just forgotten about
	 */
	public void removeAttributeFromCategory(String attributeId)
	{
		boolean found = false;
		AttributeCategory ac = null;
		int i = -1;
		if(null != attributeId)
		{
			// The backward scan finds the last matching entry. For example, with size 4 and a
			// match at index 2, the loop exits with i = 1, so i + 1 = 2.
			for(i = _AttributeCategoryList.size() -1 ; i >= 0 && !found; i--)
			{
				ac = _AttributeCategoryList.elementAt(i);
				if(attributeId.equalsIgnoreCase(ac.getAttributeID())) {found = true;}
			}
			if(found) // removing the attribute; the loop stepped one past the match
			{
				// Loaded entries stay in the vector, flagged as deleted, so the size does not
				// drop. Only unsaved entries are removed.
				if(ac.isLoaded()) ac.setDeleted(true);
				else _AttributeCategoryList.removeElementAt(i + 1);
			}
		}
	}
	
	/**
	 * getAttributeList
	 * @return _AttributeList Vector of Attribute objects
	 */
	public Vector<Attribute> getAttributeList()
	{
		return _AttributeList;
	}
	
	/**
	 * loadAttributeList
	 * @param AttributeList sets _AttributeList to AttributeList
	 */
	public void loadAttributeList (Vector<Attribute> AttributeList)
	{
		_AttributeList.removeAllElements();
		_AttributeList = AttributeList;
	}
	
	/**
	 * addAttribute
	 * @param attributeId - adds a new attribute Object to this element of the vector
	 */
	public void addAttribute(String attributeId)
	{
		boolean found = false;
		Attribute ac = null;
		if(null != attributeId)
		{
			for(int i = 0; i < _AttributeList.size() && !found; i++)
			{
				ac = _AttributeList.elementAt(i);
				if(0 == attributeId.compareToIgnoreCase(ac.getObjectID())) {found = true;}
			}
			if(!found) // adding new attribute
			{
				ac = new Attribute();
				ac.setObjectID(attributeId);
				_AttributeList.addElement(ac);
			}
		}
	}
	
	/**
	 * removeAttribute
	 * @param attributeId - removes the attribute based on attributeId
	 * if the Attribute is loaded it is marked for deletion
	 * if it has never been saved then it is just forgotten about
	 */
	public void removeAttribute(String attributeId)
	{
		boolean found = false;
		Attribute ac = null;
		int i = -1;
		if(null != attributeId)
		{
			for(i = _AttributeList.size() -1 ; i >= 0 && !found; i--)
			{
				ac = _AttributeList.elementAt(i);
				if(0 == attributeId.compareToIgnoreCase(ac.getObjectID())) {found = true;}
			}
			if(found) // removing the Attribute; the loop stepped one past the match
			{
				if(ac.isLoaded()) ac.setDeleted(true);
				else _AttributeList.removeElementAt(i + 1);
			}
		}
	}
    
    public boolean hasCalculatedAttributes() {
        Vector<Attribute> attrs = getAttributeList();
        // The list can be null after loadAttributeList(null). A null or empty list gives false.
        if (attrs != null) {
            for (Attribute attr : attrs) {
                if (StringUtils.checkForValue(attr.getDefaultExpression())) {
                    return true;
                }
            }
        }
        return false;
    }
	
	
	/**
	 * hashByID
	 * @param categoryList vector of category objects
	 * @return HashMap of the passed in Vector objects keyed by object ID
	 */
	public static HashMap<String, Category> hashByID(Vector<Category> categoryList)
	{
		HashMap<String, Category> result = new HashMap<String,Category>();
		if(null != categoryList)
		{
			for(Category aCat : categoryList)
			{
				// Duplicate IDs keep the last category. A null list gives an empty map.
				result.put(aCat.getObjectID(), aCat);		
			}
		}
		return result;
	}
	
}
