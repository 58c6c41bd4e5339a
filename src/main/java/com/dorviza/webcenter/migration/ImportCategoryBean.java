/*
 * Imports categories from a self-contained project, each in its own sub-transaction, and returns
 * an XML feedback string with one category element per item. For each category it first imports
 * the attributes through ImportAttributesBean, then looks the category up by upper-cased name. If
 * it exists, it updates the description, layout XML and attribute links; otherwise it inserts a
 * new category under a generated ID. Each change or creation is announced on the event bus.
 * saveCategoryLayout is a separate entry point that stores a layout and rebuilds the
 * restricted-attribute links from it.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.attributecategory.AttributeCategoryRestrictedAttribute;
import com.dorviza.webcenter.attributecategory.AttributeCategoryUtils;
import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryCreatedByImportEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeCategory;
import com.dorviza.webcenter.src.root.AttributeCategoryDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

@Stateless
@LocalBean
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class ImportCategoryBean extends GenericImportBean<ImportCategory> {

  private static final Logger _logger = LogMgr.getLogger(ImportCategoryBean.class);

  /**
   * Tag that wraps the error details written when importing one category fails.
   */
  private static final String CAT_MIGRATED = "category_migrated";

  @EJB
  private ImportAttributesBean importAttributesBean;

  @EJB
  private EventBusBean eventbus;

  @Override
  protected List<ImportCategory> getImportItems(ImportSelfContainedProject selfContainedProject) {
    return selfContainedProject.getCategories();
  }

  @Override
  protected String importItemsImpl(
      AppContext ctx,
      Operator operator,
      MigrationChangeComment comment,
      List<ImportCategory> items,
      ImportSelfContainedProject selfContainedProject
  ) throws SQLException {

    StringBuilder resultBuffer = new StringBuilder();
    _logger.log(Level.INFO, "Importing Attributes and categories");

    for (ImportCategory importCategory : items) {
      Category toImport = importCategory.category();
      _logger.log(Level.INFO, "Importing Category " + toImport.getName());
      // Each category gets its own sub-transaction, so a failure rolls back only that category
      // while earlier ones stay committed.
      SubTransaction t = SubTransaction.getSubTransaction(ctx.getConnection());
      try {
        // The category and name elements are written before any work, so they stay in the feedback
        // even when the import then fails.
        resultBuffer.append("<category>");
        resultBuffer.append("<name>" + XMLUtils.encodeXml(toImport.getName()) + "</name>");

        _logger.log(Level.INFO, "Importing the attributes of category " + toImport.getName());
        List<ImportAttribute> attributes = importCategory.getAttributes();
        // Attributes are imported before the category so that the category's attribute links below
        // can refer to them.
        if (CollectionUtils.checkForValue(attributes)) {
          String impAttResult = importAttributesBean.importAttributes(
              ctx,
              operator,
              comment,
              attributes,
              ImportAttributesBean.AttributeType.ATTRIBUTE
          );
          resultBuffer.append(impAttResult);
        }

        // Load the Category by name
        CategoryDB _categoryDB = new CategoryDB();
        Category existingCategory = new Category();
        // Matching is on the upper-cased name, so an imported "Color" finds an existing category
        // stored for "COLOR".
        if (_categoryDB.findByName(ctx, toImport.getName().toUpperCase(), existingCategory)) {
          Vector<AttributeCategory> attributeList = new Vector<>();
          _categoryDB.loadAttributeList(ctx, existingCategory.getObjectID(), attributeList);
          // The loaded links are reduced to attribute IDs, giving the copy below the current
          // attribute set.
          existingCategory.setAttributes(
              attributeList.stream().map(att -> att.getAttributeID()).collect(Collectors.toList())
          );

          //deep copy of the category for auditing
          Category changedCategory = new Category();
          // The update is applied to the copy, so existingCategory keeps the state from before the
          // import and the event receives both states.
          changedCategory.copy(existingCategory);

          // Update the Category
          resultBuffer.append(updateCategory(ctx, changedCategory, importCategory));

          eventbus.submitEvent(new AttributeCategoryChangedByImportEvent(
              ctx,
              operator,
              comment,
              existingCategory,
              changedCategory
          ));
        } else {
          // Only attributes reporting isLoaded() contribute their object IDs; the others are left
          // out of the new category's links.
          List<String> attributesToAdd = importCategory
              .getAttributes()
              .stream()
              .map(val -> val.getAttribute())
              .filter(att -> att.isLoaded())
              .map(att -> att.getObjectID())
              .collect(Collectors.toList());

          Category newCategory = new Category();
          newCategory.setName(toImport.getName());
          newCategory.setDescription(toImport.getDescription());
          // A null or zero-length layout is not copied, so the new category keeps whatever layout
          // a fresh Category has.
          if (toImport.getCategoryXML() != null && toImport.getCategoryXML().length > 0) {
            newCategory.setCategoryXML(toImport.getCategoryXML());
          }

          //Adds a category
          String id = ctx.getIdGenerator().getNextCategoryID(ctx.getSiteID());
          _categoryDB.insert(ctx, id, newCategory);

          //Adds attributes to the category
          new AttributeCategoryDB().updateAttributeCategoryAttributeList(
              ctx,
              id,
              Collections.emptyList(),
              attributesToAdd,
              Collections.emptyMap()
          );
          newCategory.setAttributes(attributesToAdd);

          // Points existingCategory at the new category so the shared line below writes the new
          // ID.
          existingCategory = newCategory;

          eventbus.submitEvent(new AttributeCategoryCreatedByImportEvent(
              ctx,
              operator,
              comment,
              newCategory
          ));

          resultBuffer.append("<status>created</status>");
        }
        // Written for both the update and the create path, but not on failure, because the catch
        // skips it.
        resultBuffer.append(Xml.getFieldXml("categoryID", existingCategory.getObjectID()));

        t.commit();

      } catch (Exception e) {
        // The error block replaces the status and ID elements, since the exception leaves them
        // unwritten.
        resultBuffer.append(Xml.getBeginTag(CAT_MIGRATED));
        resultBuffer.append(Xml.getFieldXml("error", XMLUtils.encodeXml(e.getMessage())));
        resultBuffer.append("<category_action>error</category_action>");
        resultBuffer.append(Xml.getEndTag(CAT_MIGRATED));
        // A failing rollback is only logged so the loop can move on to the next category.
        try {
          t.rollback();
        } catch (Exception ex) {
          _logger.logp(Level.SEVERE, "ImportCategoryXML", "saveToDatabase", ex.getMessage());
        }
      } finally {
        // Always closes the element opened at the top of the loop, so the feedback stays balanced
        // on success and failure.
        resultBuffer.append("</category>");
        t.close();
      }
    }

    return resultBuffer.toString();
  }

  private String updateCategory(AppContext ctx, Category existingCategory, ImportCategory importCategory)
      throws
      SQLException,
      Exception {
    String result = "";
    CategoryDB categoryDB = new CategoryDB();

    //old attribute IDs
    String attCatID = existingCategory.getObjectID();
    // The current attribute IDs are passed as the old list so the link update can replace them
    // with the imported set.
    List<String> oldAttIDs = new ArrayList<>();
    for (Attribute attribute : existingCategory.getAttributeList()) {
      oldAttIDs.add(attribute.getObjectID());
    }

    //new attribute IDs
    List<ImportAttribute> attributes = importCategory.getAttributes();
    List<String> newAttIDs = new ArrayList<>();
    // As for new categories, only loaded attributes take part; an imported category with no loaded
    // attributes ends with an empty new list.
    for (ImportAttribute attribute : attributes) {
      if (attribute.getAttribute().isLoaded()) {
        newAttIDs.add(attribute.getAttribute().getObjectID());
      }
    }

    existingCategory.setDescription(importCategory.category().getDescription());

    // Unlike the create path, a missing or empty imported layout clears the stored layout to null.
    if (importCategory.category().getCategoryXML() != null && importCategory.category().getCategoryXML().length > 0) {
      existingCategory.setCategoryXML(importCategory.category().getCategoryXML());
    } else {
      existingCategory.setCategoryXML(null);
    }

    categoryDB.update(ctx, existingCategory);

    // Replaces the category's attributes with the imported ones
    new AttributeCategoryDB().updateAttributeCategoryAttributeList(
        ctx,
        attCatID,
        oldAttIDs,
        newAttIDs,
        Collections.emptyMap()
    );
    existingCategory.setAttributes(newAttIDs);

    result = "<id>" + existingCategory.getObjectID() + "</id>";
    // The value returned is the status element; the caller adds the category ID.
    result = "<status>updated</status>";
    return result;
  }

  @Override
  protected Logger getLogger() {
    return _logger;
  }

  /**
   * This method saves the layout of a category and based on the information from the layout will recreate the
   * relations between the category and the attributes.
   */
  public void saveCategoryLayout(AppContext ctx, String categoryID, String layoutXML) {
    try {
      // The layout is stored as UTF-8 bytes and then parsed back from those same bytes, so what is
      // stored and what is read cannot differ.
      byte[] categoryXML = layoutXML.getBytes("UTF-8");
      new CategoryDB().updateLayout(ctx, categoryID, categoryXML);
      Map<String, AttributeCategoryRestrictedAttribute> restrictedAttributes = new HashMap<>();

      // The parsed restricted attributes replace the empty map; the map stays empty only if no
      // bytes were produced.
      if (categoryXML != null) {
        Document doc = SecureXmlProcessingFactoryProvider.parseXMLDocument(new InputSource(new StringReader(new String(
            categoryXML,
            "UTF-8"
        ))));
        restrictedAttributes = AttributeCategoryUtils.readRestrictedAttributesFromXML(doc);
      }

      // Empty old and new ID lists are passed, so the only input to this call is the
      // restricted-attribute map read from the layout.
      new AttributeCategoryDB().updateAttributeCategoryAttributeList(
          ctx,
          categoryID,
          Collections.emptyList(),
          Collections.emptyList(),
          restrictedAttributes
      );
    } catch (SQLException e) {
      // Checked failures are mapped to error tags by type; a null layoutXML fails on getBytes and
      // ends in the generic branch below.
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    } catch (IOException e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
    } catch (Exception e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    }
  }
}
