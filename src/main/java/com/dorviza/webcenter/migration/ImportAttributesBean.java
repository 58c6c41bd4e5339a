/*
 * Imports attribute definitions from a self-contained project, creating attributes or updating
 * ones that already exist under the same name, and returns one XML feedback element per attribute.
 * getImportItems supplies the project's attributes, and importItemsImpl forwards them to
 * importAttributes as type ATTRIBUTE. Before each insert or update, the restricted set is resolved
 * by name through DependencyResolver, and for document-reference attributes so is the reference
 * category, which is created if missing. Creation and change events go to the injected event bus,
 * and the attribute's flags decide whether an attribute event or a specification event is sent. A
 * failure on one attribute is written into its feedback, and the loop moves on to the next.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.comparator.equality.AttributeEqualityComparison;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationCreatedByImportEvent;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Xml;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will mainly create new attributes and specifications or update the existing attributes and specifications
 * by importing the attributes and specifications from the passed self contained project
 */
@Stateless
@LocalBean
@ConcurrencyManagement(value = ConcurrencyManagementType.CONTAINER)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class ImportAttributesBean extends GenericImportBean<ImportAttribute> {

    /**
     * Also returned by getLogger, so the warning and error helpers inherited from the base class
     * log through this logger.
     */
    private static final Logger _logger = LogMgr.getLogger(ImportAttributesBean.class);

    /**
     * Each imported attribute gets its own element with this name, holding its name, status and
     * any messages.
     */
    private static final String ATTRIBUTE_ROOT_TAG = "attribute";
    /**
     * Field written when an existing attribute's unit type differs from the imported one.
     */
    private static final String ATTRIBUTE_TYPE_ERROR_TAG = "attribute_type_error";
    /**
     * Field written when a restricted set's type does not match the attribute's unit type.
     */
    private static final String RESTRICTED_SET_ERROR_TAG = "restricted_set_error";

    /**
     * Injected by the container; events are submitted only after the database insert or update has
     * succeeded.
     */
    @EJB
    private EventBusBean eventbus;

    /**
     * Distinguishes plain attributes from task specifications and carries a display label for
     * each.
     */
    enum AttributeType {
        ATTRIBUTE("Attribute"),
        SPECIFICATION("Task Specification");

        private final String name;

        AttributeType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Override
    protected Logger getLogger() {
        return _logger;
    }

    @Override
    protected List<ImportAttribute> getImportItems(ImportSelfContainedProject selfContainedProject) {
        // May be null or empty; the base class then returns an empty Optional without calling
        // importItemsImpl.
        return selfContainedProject.getAttributes();
    }

    @Override
    protected String importItemsImpl(AppContext ctx, Operator operator, MigrationChangeComment comment,
                                     List<ImportAttribute> items, ImportSelfContainedProject selfContainedProject)
        throws SQLException, NameConflictException, Exception {
        // Items from this entry point are always imported as ATTRIBUTE.
        return importAttributes(ctx, operator, comment, items, AttributeType.ATTRIBUTE);
    }

    /**
     * Create new attributes or update the existing attributes by importing the attributes
     * from the passed attributes.
     *
     * @param ctx        AppContext
     * @param operator   User.
     * @param comment    Import Audit trail comment.
     * @param attributes the list of attributes to be imported.
     * @param type       Attribute type (normal reference attribute or specification)
     * @return String xml message
     */
    public String importAttributes(AppContext ctx, Operator operator, MigrationChangeComment comment,
                                   List<ImportAttribute> attributes, AttributeType type) {
        StringBuilder xmlFeedback = new StringBuilder();
        // One AttributeDB is reused for every lookup, insert and update in the loop.
        AttributeDB attributeDB = new AttributeDB();

        for (ImportAttribute importAtt : attributes) {
            Attribute attributeToImport = importAtt.getAttribute();
            String attributeName = attributeToImport.getName();
            _logger.log(Level.FINE, "Starting import of Attribute: " + attributeName);
            // The element is opened before the try and closed in finally, so it stays balanced
            // even when an exception is caught.
            xmlFeedback.append(Xml.getBeginTag(ATTRIBUTE_ROOT_TAG));
            xmlFeedback.append(Xml.getFieldXml("name", attributeName));

            try {
                Attribute existingAttribute = new Attribute();
                // loadByName fills existingAttribute in place; isLoaded below tells an existing
                // attribute from a new one.
                attributeDB.loadByName(ctx, attributeName, existingAttribute);

                if (existingAttribute.isLoaded()) {

                    // Unit types must match exactly, and two nulls count as equal. On a mismatch
                    // the status is -1, the existing attribute is left untouched and no event is
                    // fired.
                    if (!Objects.equals(attributeToImport.getUnitTypeID(), existingAttribute.getUnitTypeID())) {
                        // system and the project do not contain the same attribute type
                        xmlFeedback.append(Xml.getFieldXml("status", -1));
                        xmlFeedback.append(Xml.getFieldXml(ATTRIBUTE_TYPE_ERROR_TAG, "attribute/specification unit " + "type do not match"));
                        xmlFeedback.append(generateImportErrorMessage("Attribute " + attributeName + " cannot be imported on the system " + "as it already exists with a different unit type"));

                    } else {
                        // Taking the existing object ID makes the update below write to the
                        // existing row.
                        attributeToImport.setObjectID(existingAttribute.getObjectID());
                        attributeToImport.setLoaded(true);

                        // A switch between attribute and task specification is allowed; it only
                        // adds an info line.
                        if (attributeToImport.isTaskAttribute() != existingAttribute.isTaskAttribute()) {
                            // existing attribute will change type - either from specification to attribute or vice versa
                            // notify user about this action but then proceed with the normal import
                            xmlFeedback.append(Xml.getFieldXml("info", "Attribute became a Task Specification"));
                        }

                        // handle restricted set
                        xmlFeedback.append(handleRestrictedSet(ctx, importAtt));
                        // handle reference-attribute properties
                        xmlFeedback.append(handleDocRefAttributeSettings(ctx, operator, comment, type, importAtt));

                        // Runs after both handlers because they set the restricted set and
                        // reference category IDs on attributeToImport; errors they report go into
                        // the feedback but do not stop the update.
                        attributeDB.update(ctx, attributeToImport);
                        xmlFeedback.append(Xml.getFieldXml("status", "updated"));

                        // fire event if attribute has changed
                        if (new AttributeEqualityComparison(existingAttribute, attributeToImport).areDifferent()) {

                            // constraint to fire attribute events (not importing specifications).
                            boolean isAttribute = attributeToImport.isDocAttribute() && attributeToImport.isProjectAttribute();
                            // constraint to fire specification changed event (Specifications are also imported as Attributes)
                            boolean isTaskSpec = attributeToImport.isTaskAttribute();

                            // isAttribute needs both the document and project flags. For example,
                            // a task specification that is also a project document attribute gets
                            // only the attribute event.
                            if (isAttribute) {
                                eventbus.submitEvent(new AttributeChangedByImportEvent(ctx, operator, comment,
                                        existingAttribute, attributeToImport));
                            }

                            // The !isAttribute test ensures that at most one event is fired for
                            // each imported attribute.
                            if (isTaskSpec && !isAttribute) {
                                eventbus.submitEvent(new SpecificationChangedByImportEvent(ctx, operator, comment,
                                        existingAttribute, attributeToImport));
                            }
                        }
                    }
                } else {
                    // handle restricted set
                    xmlFeedback.append(handleRestrictedSet(ctx, importAtt));
                    // handle reference-attribute properties
                    xmlFeedback.append(handleDocRefAttributeSettings(ctx, operator, comment, type, importAtt));

                    // The new ID comes from the site's generator and is taken only after the
                    // handlers have run, so a handler failure does not block the insert.
                    String nextAttributeID = ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID());
                    attributeDB.insert(ctx, nextAttributeID, attributeToImport);
                    attributeToImport.setLoaded(true);

                    // The same event rules as for updates apply, using the created-event types.
                    boolean isAttribute = attributeToImport.isDocAttribute() && attributeToImport.isProjectAttribute();
                    boolean isTaskSpec = attributeToImport.isTaskAttribute();

                    if (isAttribute) {
                        eventbus.submitEvent(new AttributeCreatedByImportEvent(ctx, operator, comment,
                                attributeToImport));
                    }

                    if (isTaskSpec && !isAttribute) {
                        eventbus.submitEvent(new SpecificationCreatedByImportEvent(ctx, operator, comment,
                                attributeToImport));
                    }

                }
            } catch (Exception e) {
                // Any exception, including one from the insert, the update or event submission,
                // ends this attribute only; the loop continues with the next one.
                _logger.log(Level.SEVERE, "ImportAttributesBean::importAttributes", e);
                xmlFeedback.append(generateImportErrorMessage("Attribute " + attributeName + " cannot be imported. " +
                        "" + e.toString()));
            } finally {
                xmlFeedback.append(Xml.getEndTag(ATTRIBUTE_ROOT_TAG));
                _logger.log(Level.FINE, "Finished import of Attribute: " + attributeName);
            }
        }
        return xmlFeedback.toString();
    }

    /**
     * Only document-reference attributes are handled: the reference category name is resolved to
     * an ID, and a category is created if none exists. Returns "" for other attributes.
     */
    private String handleDocRefAttributeSettings(AppContext ctx, Operator operator, MigrationChangeComment comment,
                                                 AttributeType type, ImportAttribute importAttribute) {
        StringBuilder xmlFeedback = new StringBuilder();

        Attribute attributeToImport = importAttribute.getAttribute();

        if (attributeToImport.isDocReferenceType()) {
            String refCategoryName = importAttribute.getRefCatName();
            // An empty category name clears any reference category ID on the attribute.
            if (StringUtils.checkForValue(refCategoryName)) {
                try {
                    Optional<String> categoryID = DependencyResolver.resolveAttributeCategory(ctx,
                            refCategoryName);
                    if(categoryID.isPresent()) {
                        attributeToImport.setReferenceCategoryID(categoryID.get());
                    } else {
                        Category category = new Category();
                        category.setName(refCategoryName);

                        CategoryDB categoryDB = new CategoryDB();
                        // The new ID is read from the category object right after the insert and
                        // then stored on the attribute.
                        categoryDB.insert(ctx, ctx.getIdGenerator().getNextAttributeCategoryID(ctx.getSiteID())
                                , category);
                        attributeToImport.setReferenceCategoryID(category.getObjectID());

                        // This event is fired only when the category was created here, not when an
                        // existing one was found.
                        eventbus.submitEvent(new AttributeCategoryCreatedByImportEvent(ctx, operator, comment,
                                category));
                    }
                } catch (NameConflictException e) {
                    // In all three catch branches the attribute keeps whatever reference category
                    // ID it already had; the error goes into the feedback, and the caller still
                    // saves the attribute.
                    xmlFeedback.append(generateImportErrorMessage("Error when creating Attribute Category " +
                            "with name: " + refCategoryName + " " + e.getMessage()));
                    _logger.log(Level.SEVERE, "ImportAttributesBean::handleDocRefAttributeSettings", e);
                } catch (SQLException e) {
                    xmlFeedback.append(generateImportErrorMessage("Error when creating/loading Attribute Category " +
                            "with name: " + refCategoryName + " " + e.getMessage()));
                    _logger.log(Level.SEVERE, "ImportAttributesBean::handleDocRefAttributeSettings", e);
                } catch (Exception e) {
                    xmlFeedback.append(generateImportErrorMessage("Error when creating/loading Attribute Category " +
                            "with name: " + refCategoryName + " " + e.getMessage()));
                    _logger.log(Level.SEVERE, "ImportAttributesBean::handleDocRefAttributeSettings", e);
                }
            } else {
                attributeToImport.setReferenceCategoryID(null);
            }
            // Written for every document-reference attribute, even when resolving the category
            // failed.
            xmlFeedback.append(Xml.getFieldXml("document_reference_attribute", attributeToImport.getName()));
        }
        return xmlFeedback.toString();
    }

    /**
     * Resolves the attribute's restricted set by name and sets its ID on the attribute only when
     * the set's type matches the attribute's unit type.
     */
    private String handleRestrictedSet(AppContext ctx, ImportAttribute importAttribute) {
        StringBuilder xmlFeedback = new StringBuilder();
        Attribute attributeToImport = importAttribute.getAttribute();

        String restrictedSetName = attributeToImport.getRestrictedSetName();
        if (StringUtils.checkForValue(restrictedSetName)) {
            try {

                Optional<RestrictedSet> optRestrictedSet = DependencyResolver.resolveRestrictedSet(ctx,
                        restrictedSetName);

                if(optRestrictedSet.isPresent()) {
                    RestrictedSet restrictedSet = optRestrictedSet.get();
                    // On a type mismatch the restricted set ID already on the attribute is left
                    // unchanged and the set is not applied.
                    if (!Objects.equals(restrictedSet.getAttributeTypeID(), attributeToImport.getUnitTypeID())) {
                        xmlFeedback.append(generateImportWarningMessage("The type of the Restricted Set " +
                                restrictedSetName + " does not match the type of the attribute." + " Restricted Set" +
                                " will not be applied"));
                        xmlFeedback.append(Xml.getFieldXml(RESTRICTED_SET_ERROR_TAG, "unit type does not match"));
                    } else {
                        attributeToImport.setRestrictedSetID(restrictedSet.getObjectID());
                    }
                } else {
                    // When no set has this name, the ID is set to the empty string rather than
                    // null, and a warning is added.
                    attributeToImport.setRestrictedSetID("");
                    xmlFeedback.append(generateImportWarningMessage("The Restricted Set " + restrictedSetName
                            + " was not found"));
                }
            } catch (SQLException e) {
                // Only SQLException is caught here; any other exception propagates to
                // importAttributes, which then reports that the whole attribute could not be
                // imported.
                _logger.log(Level.SEVERE, "ImportTaskTypeBean::handleGeneralInfo", e);
                xmlFeedback.append(generateImportErrorMessage("Unabled to load the Restricted Set: " +
                        attributeToImport.getRestrictedSetName()));
            }
        }
        return xmlFeedback.toString();
    }
}
