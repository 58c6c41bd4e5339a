/*
 * Imports attribute definitions into the database and returns one XML fragment per attribute that
 * reports what happened. An attribute that already exists by name is updated only if its unit type
 * matches; a mismatch is reported as an error and nothing is saved. A new attribute gets a fresh
 * site-scoped ID and is inserted. Before saving, two helpers copy the restricted-set and
 * document-reference settings from the import onto whichever Attribute object will be written.
 * Each attribute's errors are caught, so one failure does not stop the rest of the list.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImportAttributesMgr {

	private static final Logger _logger = LogMgr.getLogger(ImportAttributesMgr.class);
	/**
	 * Shared static DB helpers, used by every call.
	 */
	private static CategoryDB _categoryDB = new CategoryDB();
	private static AttributeDB _attributeDB = new AttributeDB();
	
	/**
	 * The result is a series of attribute elements with no enclosing root. taskSpecification is
	 * only compared and used in message text; it is never saved on the attribute.
	 */
	public static String importAttributes(AppContext ctx, List<ImportAttribute> attributes, boolean taskSpecification) {
		
		StringBuffer result = new StringBuffer();
		// Declared outside the try so the catch can put the attribute's name in its log message.
		Attribute attribute = null;
		
		for (ImportAttribute impAttribute : attributes) {
			try {
				attribute = impAttribute.getAttribute();
				_logger.log(Level.INFO, "Attribute: " + attribute.getName());
				result.append("<attribute>");
				result.append("<name>"+XMLUtils.encodeXml(attribute.getName())+"</name>");
				Attribute existingAttribute = new Attribute();
				// Fills existingAttribute from the database and returns true only when an
				// attribute with that name exists.
				if (_attributeDB.loadByName(ctx, attribute.getName(), existingAttribute, false)) {
					_logger.log(Level.INFO, "Attribute  "+ attribute.getName() + " exists, no need to create it");
					// Case-insensitive match; a null imported unit type throws here and ends up in
					// the catch as an error element.
					if (attribute.getUnitTypeID().equalsIgnoreCase(existingAttribute.getUnitTypeID())) {
						// Gives the imported object the stored ID and marks it loaded, so callers
						// holding it refer to the existing record.
						attribute.setObjectID(existingAttribute.getObjectID());
						attribute.setLoaded(true);
						if (taskSpecification != existingAttribute.isTaskAttribute())
							result.append("<info>Attribute Type (regular attribute versus Task Specification) property changed</info>");
						// Only type, description and default expression are copied from the
						// import; the stored name and unit type are kept.
						existingAttribute.setType(attribute.getType());
						existingAttribute.setDescription(attribute.getDescription());
						existingAttribute.setDefaultExpression(attribute.getDefaultExpression());
						//restricted sets
						getRestrictedSetSettings(ctx, impAttribute, existingAttribute, result);
						//docRef
						getDocRefAttributeSettings (ctx, impAttribute, existingAttribute);
						if (attribute.isDocReferenceType()) {
							String attrTypeName = taskSpecification?"Task Specification":"Attribute";
							result.append(Xml.getFieldXml("warning", attrTypeName + 
								" " + attribute.getName() +
								" is of a Document" +
								" Reference type. If it is configured to use Saved" +
								" Search as a Document Creation source make sure the Saved" +
								" Search exists on the system to retain proper usability of this " +
								attrTypeName));
						}
						// Checked before the update, so the info line appears only when one of the
						// setters above changed something.
						if (existingAttribute.isModified())
							result.append("<info>Attribute was updated</info>");
			            // The update runs whether or not anything was modified.
			            _attributeDB.update(ctx, existingAttribute);
						result.append("<status>exists</status>");
					}
					else { // Prevent incorrect unit types for existing attributes
						// In this branch no database write happens, and the imported object keeps
						// no object ID.
						result.append("<status>error</status>");
						result.append("<attribute_type_error>attribute/specification unit type do not match</attribute_type_error>");
						result.append("<error>Cannot use Attribute "+XMLUtils.encodeXml(attribute.getName())+": the attribute already exists in the system, but the unit type is different. The attribute is not added to the category"+"</error>");
					}
            }
				else {
					//restricted sets
					getRestrictedSetSettings(ctx, impAttribute, attribute, result);
					//docRef
					getDocRefAttributeSettings (ctx, impAttribute, attribute);
					// The ID is generated per site before the insert, and the insert uses it.
					String id = ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID());
					_attributeDB.insert(ctx, id, attribute);
					attribute.setLoaded(true);
					_logger.log(Level.INFO, "Attribute "+attribute.getName() +" is created ");
					result.append("<status>created</status>");
				}
			} catch (Exception e) {
				// attribute is null only if the first getAttribute call in the loop threw.
				String attName = (attribute == null?"":attribute.getName());
				_logger.log(Level.SEVERE, "Attribute "+ attName + " cannot get created. " + e.toString());
				result.append("<error>" + XMLUtils.encodeXml(e.toString()) + "</error>");
			} finally {
				// The finally block always closes the element, even after an exception, so each
				// attribute element stays balanced.
				result.append("</attribute>");
			}
		}
		return result.toString();
	}

	/**
	 * Reads the restricted-set name from the import and applies the result to the given target,
	 * which may be the stored attribute. A null or empty name clears the set ID to an empty
	 * string. If no set with that name is found, the target is left unchanged and nothing is
	 * appended.
	 */
	private static void getRestrictedSetSettings(AppContext ctx,
			ImportAttribute impAttribute, Attribute attribute, StringBuffer result)
			throws SQLException, Exception {
		String rSetName = impAttribute.getAttribute().getRestrictedSetName();
		if (rSetName != null && rSetName.length()>0) {
			_logger.log(Level.INFO, "Attribute  "+ attribute.getName() + " has restricted set " + rSetName);
			RestrictedSetDB restrictedSetDB = new RestrictedSetDB();
			RestrictedSet restrictedSet = new RestrictedSet();
			restrictedSetDB.findRestrictedSetByName(ctx, rSetName, restrictedSet);
			String rSetId = restrictedSet.getObjectID();
			// The return value of findRestrictedSetByName is ignored; a valid ID format on the
			// filled object serves as the check that the set was found.
			if (IdGenerator.isIDFormat(rSetId)) {
				_logger.log(Level.INFO, "Restrictes set ID  "+ rSetId);
				String rSetTypeId = restrictedSet.getAttributeTypeID();
				// Unlike the attribute check above, this comparison is case-sensitive. On a
				// mismatch the target keeps its previous restricted-set ID.
				if (rSetTypeId != null && rSetTypeId.equals(attribute.getUnitTypeID())) {
					attribute.setRestrictedSetID(rSetId);
					result.append("<restricted_set>"+XMLUtils.encodeXml(rSetName)+"</restricted_set>");
					
				} else {
					_logger.log(Level.INFO, "The type of the restricted set does not match the type of the attribute. Restricted set will not be applied ");
					result.append("<restricted_set_error>unit type does not match</restricted_set_error>");
				}
			}
		} else {
			attribute.setRestrictedSetID("");
		}
	}

	/**
	 * Does nothing unless the imported attribute is a document reference. Otherwise it resolves
	 * the reference category by name, creating the category when none exists, and copies four
	 * document-reference settings onto the target.
	 */
	private static void getDocRefAttributeSettings(AppContext ctx,
			ImportAttribute impAttribute, Attribute attribute)
			throws SQLException, NameConflictException, Exception {
		if (impAttribute.getAttribute().isDocReferenceType()) {
		    	String catName = impAttribute.getRefCatName();
		    	// Only null clears the reference; an empty name is looked up and, if not found,
		    	// created like any other name.
		    	if (catName != null) {
		    		Category category = new Category();
		    		_categoryDB.findByName(ctx, catName, category);
		    		if (category.isLoaded()) {
		    			attribute.setReferenceCategoryID(category.getObjectID());
		    		} else {
		    			// The created category has only a name and a new category ID; the
		    			// attribute then points to that ID.
		    			String id = ctx.getIdGenerator().getNextAttributeCategoryID(ctx.getSiteID());
		    			category = new Category();
		    			category.setName(catName);
		    			_categoryDB.insert(ctx, id, category);
		    			attribute.setReferenceCategoryID(id);
		    		}
		    	}
		    else
			  attribute.setReferenceCategoryID(null);
			attribute.setDocReferenceMode(impAttribute.getAttribute().getDocReferenceMode());
			attribute.setIncludeInBom(impAttribute.getAttribute().getIncludeInBom());
			attribute.setIncludeInBomEditable(impAttribute.getAttribute().getIncludeInBomEditable());
			attribute.setShowCount(impAttribute.getAttribute().getShowCount());
		}
	}
	
}
