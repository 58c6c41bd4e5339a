package com.dorviza.webcenter.history.util;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.NameGenerator;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CategoryHistoryWriterUtil {

	private static final Logger log = LogMgr.getLogger(CategoryHistoryWriterUtil.class);

	// Eagerly created singleton; the class is stateless
	private static final CategoryHistoryWriterUtil instance = new CategoryHistoryWriterUtil();

	public static CategoryHistoryWriterUtil get()
	{
		return instance;
	}

	protected CategoryHistoryWriterUtil() {}


	/**
	 * Writes "added" and "removed" sections by comparing the IDs that getAttID extracts. A null
	 * list counts as empty, and duplicate IDs collapse into one entry.
	 */
	public <T> void addAttributeListChanges(HistoryStringBuilder hsb, String label, List<T> newAttList, List<T> oldAttList,  Function<T, String> getAttID)
	{
		// Element-wise equal lists, including both null, write nothing. A pure reorder passes this
		// check, but both sets end up empty, so nothing is written either.
		if(!Objects.equals(newAttList, oldAttList))
		{
			Set<String> addedAttributes = new HashSet<>();
			Set<String> removedAttributes = new HashSet<>();

			if(newAttList != null)
			{
				for (T att : newAttList)
				{
					addedAttributes.add(getAttID.apply(att));
				}
			}

			Set<String> newAttributeIDs = new HashSet<>(addedAttributes);

			if(oldAttList != null)
			{
				for (T att : oldAttList)
				{
					// An ID found in both lists is taken out of the added set, leaving only
					// new-only IDs. Example: new [A, B] and old [B, C] give added {A} and removed
					// {C}.
					if (!newAttributeIDs.contains(getAttID.apply(att)))
					{
						removedAttributes.add(getAttID.apply(att));
					}
					else
					{
						addedAttributes.remove(getAttID.apply(att));
					}
				}
			}

			if(CollectionUtils.checkForValue(addedAttributes))
			{
				hsb.addNewLineWithDash()
						.append("The following " + label + " were added:");

				// HashSet iteration gives no fixed order of names. An ID unknown to AttributeDB is
				// logged and skipped, but its section header is still written.
				for(String s : addedAttributes)
				{
					Attribute attribute = AttributeDB.getAttribute(s);
					if(attribute != null)
					{
						hsb.addNewLineWithArrow()
								.append(attribute.getName());
					}
					else
					{
						log.log(Level.SEVERE, "Attribute with ID: " + s + " could not be found in the attribute cache");
					}
				}
			}

			if(CollectionUtils.checkForValue(removedAttributes))
			{
				hsb.addNewLineWithDash()
						.append("The following " + label + " were removed:");

				for(String s : removedAttributes)
				{
					Attribute attribute = AttributeDB.getAttribute(s);
					if(attribute != null)
					{
						hsb.addNewLineWithArrow()
								.append(attribute.getName());
					}
					else
					{
						log.log(Level.SEVERE, "Attribute with ID: " + s + " could not be found in the attribute cache");
					}
				}
			}
		}
	}


	/**
	 * This function loads the category with the specified ID from the database and returns it
	 * @param  ctx The AppContext instance
	 * @param  categoryID The ID for which the Category will be loaded
	 * @return A Category object for the specified ID
	 */
	private Category loadCategory(AppContext ctx, String categoryID)
	{
		// Never throws. A failed load is logged and returns an unloaded Category, so callers must
		// check isLoaded before reading fields.
		Category category = new Category();
		CategoryDB categoryDB = new CategoryDB();
		try
		{
			categoryDB.load(ctx, categoryID, category);
		}
		catch (Exception e)
		{
			log.log(Level.SEVERE, String.format("Failed to load the category with ID %s", categoryID), e);
		}
		return category;
	}


	/**
	 * Gets the category's name based on the provided instance ID
	 * @param  ctx The AppContext instance
	 * @param  categoryID The ID for which the name will be looked up
	 * @return The Category Name, or the ID if the category could not be loaded
	 */
	public String getCategoryName(AppContext ctx, String categoryID)
	{
		Category category = loadCategory(ctx, categoryID);
		if(category.isLoaded())
		{
			return category.getName();
		}

		return categoryID;
	}


	/**
	 * Gets the category's name based on the provided instance ID, with an "Attribute Category" prefix and if the category is deleted,
	 * it appends "<deleted>" at the end
	 *
	 * @param  ctx The AppContext instance
	 * @param  categoryID The ID for which the name will be looked up
	 * @return A properly formatted Category Name, or the ID if the category could not be loaded
	 */
	public String getCategoryNameWithPrefix(AppContext ctx, String categoryID)
	{
		Category category = loadCategory(ctx, categoryID);
		if(category.isLoaded())
		{
			String categoryName = category.getName();
			// The name of a deleted category is passed through NameGenerator.getUndeletedName
			// before the "<deleted>" marker is added.
			if(category.isDeleted())
			{
				String baseName = NameGenerator.getUndeletedName(categoryName);
				return "Attribute Category \"%s <deleted>\"".formatted(baseName);

			}
			else
			{
				return "Attribute Category \"%s\"".formatted(categoryName);
			}
		}

		return categoryID;
	}

}
