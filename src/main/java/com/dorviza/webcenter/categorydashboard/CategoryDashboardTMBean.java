/*
 * Keeps typed links between categories and dashboards, offering lookups by category and by
 * dashboard plus single and batch changes to the links. The public methods turn the caller's
 * identity into an Operator and pass it to private Impl methods. Each write runs in one
 * TransactionUtil exec on the AppContext connection. Inside it, the code rejects duplicates,
 * checks that the dashboard and category exist and are not deleted, writes through
 * CategoryDashboardDB, and reads the link back with names. Only links whose type is owned by
 * CATEGORY publish event-bus events; other owners are written without an event.
 */
package com.dorviza.webcenter.categorydashboard;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dal.dashboard.CategoryDashboardDB;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardDB;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinkCreatedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinkDeletedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinkUpdatedEvent;
import com.dorviza.webcenter.eventbus.event.attributecategory.AttributeCategoryDashboardLinksBatchSavedEvent;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.data.CategoryDashboardType;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.CategoryDashboard;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * Uses bean-managed transactions, so the container opens no transaction around these methods; each
 * write starts its own through TransactionUtil on ctx.getConnection().
 */
@Stateless(name = "CategoryDashboardTM")
@Remote(CategoryDashboardTM.class)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class CategoryDashboardTMBean implements CategoryDashboardTM {

    /**
     * Passed to every TransactionUtil.with call as well as used for this class's logging.
     */
    private static final Logger log = LogMgr.getLogger(CategoryDashboardTMBean.class);

    /**
     * Reads and writes the link rows themselves, including the name-enriched
     * CategoryDashboardWithNames views.
     */
    @Inject
    private CategoryDashboardDB db;

    /**
     * Only used to prove a dashboard exists and is not deleted before a link points at it.
     */
    @Inject
    private DashboardDB dashboardDB;

    /**
     * Used for the category existence check and as a fallback source of the category name in batch
     * saves.
     */
    @Inject
    private CategoryDB categoryDB;

    @Inject
    private EventBusBean eventbus;

    /**
     * Supplies the transaction connection, is passed to the dashboard and category loads, and is
     * carried by every submitted event.
     */
    @Inject
    private AppContext ctx;

    /**
     * Turns the caller's userIdentity into the Operator that events record as the actor.
     */
    @Inject
    private AccessControlMgr acoMgr;

    @WCRAdmin(FlexibleAdminRight.ATTRIBUTE_CATEGORIES)
    @Override
    public Collection<CategoryDashboardWithNames> getByCategoryId(String userIdentity, String categoryId) {
        return getByCategoryIdImpl(categoryId);
    }

    private Collection<CategoryDashboardWithNames> getByCategoryIdImpl(String categoryId) {
        // The id format is checked before any database access, so a malformed id fails with
        // INVALIDPARAMETER instead of running a query.
        if (!IdGenerator.isIDFormat(categoryId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "categoryId is not in a valid format");
        }
        return db.getByCategoryId(categoryId);
    }

    @WCRUser
    @Override
    public CategoryDashboardWithNames getViewerDashboardByCategoryId(String userIdentity, String categoryId) {
        // A category with no viewer link yields null to the remote caller rather than an empty
        // Optional.
        return getViewerDashboardsByCategoryIdImpl(categoryId).orElse(null);
    }

    private Optional<CategoryDashboardWithNames> getViewerDashboardsByCategoryIdImpl(String categoryId) {
        if (!IdGenerator.isIDFormat(categoryId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "categoryId is not in a valid format");
        }
        // Selects the single link of type VIEWER for the category, if any.
        return db.getByCategoryIdAndType(categoryId, CategoryDashboardType.VIEWER);
    }

    @WCRUser
    @Override
    public CategoryDashboardWithNames getLandingDashboardByCategoryId(String userIdentity, String categoryId) {
        return getLandingDashboardByCategoryIdImpl(categoryId).orElse(null);
    }

    private Optional<CategoryDashboardWithNames> getLandingDashboardByCategoryIdImpl(String categoryId) {
        if (!IdGenerator.isIDFormat(categoryId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "categoryId is not in a valid format");
        }
        // Same lookup as the viewer one, but for the DOCUMENT_LANDING type.
        return db.getByCategoryIdAndType(categoryId, CategoryDashboardType.DOCUMENT_LANDING);
    }

    @WCRAdmin(FlexibleAdminRight.ATTRIBUTE_CATEGORIES)
    @Override
    public CategoryDashboardWithNames createIfNotExists(String userIdentity, CategoryDashboard toCreate, String versionComment) {
        // The operator is resolved before the transaction opens, so the lookup is not part of the
        // write.
        Operator operator = acoMgr.getOperator(userIdentity);
        return createIfNotExistsImpl(operator, toCreate, versionComment);
    }

    private CategoryDashboardWithNames createIfNotExistsImpl(Operator operator, CategoryDashboard toCreate, String versionComment) {
        String categoryId = toCreate.getCategoryID();
        String dashboardId = toCreate.getDashboardID();
        CategoryDashboardType type = toCreate.getType();
        // Validation runs on the caller's object with true, the flag used for new links; updates
        // pass false.
        toCreate.validateAsInput(true);

        // Only the category, dashboard and type are copied across, so any object id or other field
        // the caller set never reaches the insert.
        CategoryDashboard toInsert = new CategoryDashboard();
        toInsert.setCategoryID(categoryId);
        toInsert.setDashboardID(dashboardId);
        toInsert.setType(type);

        return TransactionUtil.with(log, ctx.getConnection())
                .exec(t -> {
                    // toInsert has no object id yet, so the self-exclusion in findDuplicate
                    // removes nothing and any live link with the same category, dashboard and type
                    // counts as a duplicate.
                    if (findDuplicate(toInsert).isPresent()) {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Link already exists");
                    }
                    // Runs after the duplicate check, so an existing link is reported as "Link
                    // already exists" even if its dashboard was later deleted.
                    validateDashboardAndCategoryExistence(dashboardId, categoryId);
                    db.insert(toInsert);
                    // The read uses toInsert's object id, which is only set during db.insert. It
                    // returns the name-enriched view that is both returned and put on the event.
                    CategoryDashboardWithNames created = getById(toInsert.getObjectID());
                    HistoryVersionComment historyVersionComment = new HistoryVersionComment(versionComment);
                    EntityType owner = created.getType().getOwner();
                    // A link type owned by another entity is stored and returned, but no event is
                    // published for it.
                    if (owner == EntityType.CATEGORY) {
                        eventbus.submitEvent(new AttributeCategoryDashboardLinkCreatedEvent(ctx, operator, created, historyVersionComment));
                    }
                    return created;
                });
    }

    /**
     * Loads the dashboard first, then the category. Each must load and must not be deleted, so a
     * soft-deleted target fails exactly like a missing one. A SQLException from either load is
     * turned into a WebCenterRemoteException.
     */
    private void validateDashboardAndCategoryExistence(String dashboardId, String categoryId) {
        try {
            Dashboard foundDashboard = new Dashboard();
            dashboardDB.load(ctx, dashboardId, foundDashboard);
            if (!foundDashboard.isLoaded() || foundDashboard.isDeleted()) {
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Dashboard with id %s does not exist".formatted(dashboardId));
            }

            Category foundCategory = new Category();
            categoryDB.load(ctx, categoryId, foundCategory);
            if (!foundCategory.isLoaded() || foundCategory.isDeleted()) {
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Category with id %s does not exist".formatted(categoryId));
            }
        } catch (SQLException e) {
            throw WebCenterRemoteException.from(e);
        }
    }

    /**
     * Matches on category id, dashboard id and type name, and ignores a hit with the candidate's
     * own object id. For example, re-saving link L1 with unchanged fields finds L1 itself and gets
     * no duplicate, while a second link L2 with the same fields finds L1 and is rejected.
     */
    private Optional<CategoryDashboard> findDuplicate(CategoryDashboard categoryDashboard) {
        CategoryDashboardType type = categoryDashboard.getType();
        return db.getByFields(categoryDashboard.getCategoryID(), categoryDashboard.getDashboardID(), type.toString())
                .filter(cd -> !cd.getObjectID().equals(categoryDashboard.getObjectID()));
    }

    @WCRAdmin(FlexibleAdminRight.ATTRIBUTE_CATEGORIES)
    @Override
    public void remove(String userIdentity, String id, String versionComment) {
        // The operator is resolved outside the transaction, for the deletion event.
        Operator operator = acoMgr.getOperator(userIdentity);
        TransactionUtil.with(log, ctx.getConnection())
                .exec(t -> {
                    // An unknown id is a silent no-op: no error is raised and no event is sent.
                    Optional<CategoryDashboardWithNames> existing = db.getWithNamesById(id);
                    existing.ifPresent(cd -> {
                        // The link is marked deleted rather than removed, and the event carries
                        // the view read just before.
                        db.markAsDeleted(cd);
                        EntityType owner = cd.getType().getOwner();
                        if (owner == EntityType.CATEGORY) {
                            eventbus.submitEvent(new AttributeCategoryDashboardLinkDeletedEvent(ctx, operator, cd, new HistoryVersionComment(versionComment)));
                        }
                    });
                    // exec needs a return value, and this operation has none.
                    return null;
                });
    }

    @WCRAdmin(FlexibleAdminRight.ATTRIBUTE_CATEGORIES)
    @Override
    public CategoryDashboardWithNames update(String userIdentity, CategoryDashboard toUpdate, String versionComment) {
        Operator operator = acoMgr.getOperator(userIdentity);
        return updateImpl(operator, toUpdate, versionComment);
    }

    private CategoryDashboardWithNames updateImpl(Operator operator, CategoryDashboard toUpdate, String versionComment) {
        // Validation runs with false, the update flag, before the transaction opens.
        toUpdate.validateAsInput(false);
        String id = toUpdate.getObjectID();
        String dashboardId = toUpdate.getDashboardID();
        String categoryId = toUpdate.getCategoryID();
        CategoryDashboardType type = toUpdate.getType();

        return TransactionUtil.with(log, ctx.getConnection())
                .exec(t -> {
                    // Throws UNKNOWN_EXCEPTION when the id does not exist, which stops the update
                    // before any check or write.
                    CategoryDashboardWithNames oldValue = getById(id);
                    CategoryDashboard toUpdateValue = new CategoryDashboard();
                    toUpdateValue.setObjectID(id);
                    toUpdateValue.setDashboardID(dashboardId);
                    toUpdateValue.setCategoryID(categoryId);
                    toUpdateValue.setType(type);
                    // The duplicate check excludes this link's own id, so saving the same values
                    // again passes here and is caught by the no-change check below.
                    if (findDuplicate(toUpdateValue).isPresent()) {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Link already exists");
                    }
                    validateDashboardAndCategoryExistence(dashboardId, categoryId);
                    EntityType owner = toUpdateValue.getType().getOwner();
                    EntityType previousOwner = oldValue.getType().getOwner();
                    // The type may change only among types with the same owner; moving a link
                    // between owners is rejected with both type names in the message.
                    if (owner != previousOwner) {
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                                "Can't change from type %s to %s".formatted(oldValue.getType(), toUpdateValue.getType())
                        );
                    }

                    boolean dashboardChanged = !dashboardId.equals(oldValue.getDashboardID());
                    boolean categoryChanged = !categoryId.equals(oldValue.getCategoryID());
                    boolean typeChanged = !type.equals(oldValue.getType());
                    // When dashboard, category and type all match the stored link, the old view
                    // comes back without a write or an event.
                    if (!dashboardChanged && !categoryChanged && !typeChanged) {
                        return oldValue;
                    }
                    db.update(toUpdateValue);
                    // The link is re-read after the write so that the returned value and the event
                    // carry the updated names.
                    CategoryDashboardWithNames newValue = getById(id);
                    HistoryVersionComment historyVersionComment = new HistoryVersionComment(versionComment);

                    if (owner == EntityType.CATEGORY) {
                        // A move to another category is published as a deletion from the old
                        // category plus a creation in the new one, so each category's history sees
                        // its own change. A change within one category is a single update event
                        // carrying both values.
                        if (newValue.getCategoryID().equals(oldValue.getCategoryID())) {
                            eventbus.submitEvent(new AttributeCategoryDashboardLinkUpdatedEvent(ctx, operator, newValue, oldValue, historyVersionComment));
                        } else {
                            eventbus.submitEvent(new AttributeCategoryDashboardLinkDeletedEvent(ctx, operator, oldValue, historyVersionComment));
                            eventbus.submitEvent(new AttributeCategoryDashboardLinkCreatedEvent(ctx, operator, newValue, historyVersionComment));
                        }
                    }
                    return newValue;
                });
    }

    /**
     * Shared lookup that turns an absent link into UNKNOWN_EXCEPTION, used for re-reads after
     * writes and for loading old values.
     */
    private CategoryDashboardWithNames getById(String id) {
        return db.getWithNamesById(id).orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "No CategoryDashboard found with id " + id));
    }

    @WCRAdmin(FlexibleAdminRight.ATTRIBUTE_CATEGORIES)
    @Override
    public Collection<CategoryDashboardWithNames> saveAll(String userIdentity, String categoryId, List<CategoryDashboardTM.CategoryDashboardSaveItem> items, String versionComment) {
        Operator operator = acoMgr.getOperator(userIdentity);
        return saveAllImpl(operator, categoryId, items, versionComment);
    }

    @SuppressWarnings({"java:S3776", "java:S3358"})
    private Collection<CategoryDashboardWithNames> saveAllImpl(Operator operator, String categoryId, List<CategoryDashboardTM.CategoryDashboardSaveItem> items, String versionComment) {
        // Category id format and a non-empty item list are checked before the transaction opens,
        // so these errors cost no database work.
        if (!IdGenerator.isIDFormat(categoryId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "categoryId is not in a valid format");
        }
        if (items == null || items.isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No items specified");
        }
        // The whole batch runs in one exec. Any failing item throws out of the loop, and because
        // the batch event is submitted only after the loop, a failed batch publishes no event.
        return TransactionUtil.with(log, ctx.getConnection())
                .exec(t -> {
                    // Collects one change per create, update or delete, for the single batch event
                    // sent at the end.
                    List<AttributeCategoryDashboardLinksBatchSavedEvent.DashboardLinkChange> changes = new ArrayList<>();
                    List<CategoryDashboardWithNames> results = new ArrayList<>();
                    // Filled from the first link the loop reads, so the event can name the
                    // category without an extra load.
                    String categoryName = null;

                    for (CategoryDashboardTM.CategoryDashboardSaveItem item : items) {
                        if (item == null) {
                            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Item must not be null");
                        }
                        if (item.type() == null || item.type().isBlank()) {
                            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Item type is required");
                        }
                        CategoryDashboardType type;
                        try {
                            // Enum.valueOf is case-sensitive and needs the exact constant name;
                            // any other string becomes an INVALIDPARAMETER error naming the bad
                            // value.
                            type = CategoryDashboardType.valueOf(item.type());
                        } catch (IllegalArgumentException e) {
                            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid dashboard type: " + item.type());
                        }
                        // Every item type must be owned by CATEGORY, which is why the batch can
                        // always publish its category event.
                        if (type.getOwner() != EntityType.CATEGORY) {
                            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Type is not supported for category batch save: " + item.type());
                        }

                        String linkId = item.linkId();
                        String dashboardId = item.dashboardId();
                        // A blank id is treated the same as a missing one.
                        boolean linkIdProvided = linkId != null && !linkId.isBlank();
                        boolean dashboardIdProvided = dashboardId != null && !dashboardId.isBlank();

                        if (linkIdProvided && !IdGenerator.isIDFormat(linkId)) {
                            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid linkId");
                        }
                        if (dashboardIdProvided && !IdGenerator.isIDFormat(dashboardId)) {
                            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid dashboardId");
                        }
                        
                        // The two flags choose the action: linkId and dashboardId together update
                        // the link, linkId alone deletes it, and dashboardId alone creates a link.
                        // An item with neither matches no branch and is skipped without error or
                        // result.
                        boolean hasExistingLink = linkIdProvided;
                        boolean hasNewDashboard = dashboardIdProvided;

                        if (hasExistingLink && hasNewDashboard) {
                            CategoryDashboardWithNames oldValue = getById(linkId);
                            // Stops a batch for one category from editing a link that belongs to
                            // another.
                            if (!categoryId.equals(oldValue.getCategoryID())) {
                                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Link does not belong to the provided category");
                            }
                            if (categoryName == null) {
                                categoryName = oldValue.getCategoryName();
                            }

                            // Only the dashboard is compared, so an item that changes just the
                            // type counts as unchanged: the stored link is returned and the new
                            // type is not written.
                            boolean dashboardChanged = !dashboardId.equals(oldValue.getDashboardID());

                            if (!dashboardChanged) {
                                results.add(oldValue);
                                continue;
                            }

                            CategoryDashboard toUpdate = new CategoryDashboard();
                            toUpdate.setObjectID(linkId);
                            toUpdate.setDashboardID(dashboardId);
                            toUpdate.setCategoryID(categoryId);
                            toUpdate.setType(type);
                            // The duplicate check excludes the link's own id, matching the rule
                            // used by single updates.
                            if (findDuplicate(toUpdate).isPresent()) {
                                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Link already exists");
                            }
                            validateDashboardAndCategoryExistence(dashboardId, categoryId);
                            // Unlike update, no owner comparison is needed here, because the type
                            // was already checked to be owned by CATEGORY.
                            db.update(toUpdate);
                            CategoryDashboardWithNames newValue = getById(linkId);
                            results.add(newValue);
                            changes.add(new AttributeCategoryDashboardLinksBatchSavedEvent.DashboardLinkChange.Updated(oldValue, newValue));
                        } else if (hasExistingLink) {
                            // Deleting an unknown linkId is skipped silently. Deleted links are
                            // recorded as changes but never appear in the returned results.
                            Optional<CategoryDashboardWithNames> existing = db.getWithNamesById(linkId);
                            existing.ifPresent(cd -> {
                                if (!categoryId.equals(cd.getCategoryID())) {
                                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Link does not belong to the provided category");
                                }
                                db.markAsDeleted(cd);
                                changes.add(new AttributeCategoryDashboardLinksBatchSavedEvent.DashboardLinkChange.Deleted(cd));
                            });
                            // The name comes from the link as read before it was marked deleted.
                            if (existing.isPresent() && categoryName == null) {
                                categoryName = existing.get().getCategoryName();
                            }
                        } else if (hasNewDashboard) {
                            CategoryDashboard toInsert = new CategoryDashboard();
                            toInsert.setCategoryID(categoryId);
                            toInsert.setDashboardID(dashboardId);
                            toInsert.setType(type);
                            // Here the freshly built link is validated with the creation flag,
                            // whereas createIfNotExistsImpl validates the caller's object.
                            toInsert.validateAsInput(true);
                            if (findDuplicate(toInsert).isPresent()) {
                                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Link already exists");
                            }
                            validateDashboardAndCategoryExistence(dashboardId, categoryId);
                            db.insert(toInsert);
                            // Relies on db.insert having set the new object id, as in
                            // createIfNotExistsImpl.
                            CategoryDashboardWithNames created = getById(toInsert.getObjectID());
                            results.add(created);
                            changes.add(new AttributeCategoryDashboardLinksBatchSavedEvent.DashboardLinkChange.Created(created));
                            if (categoryName == null) {
                                categoryName = created.getCategoryName();
                            }
                        }
                    }

                    // A batch made only of unchanged or skipped items publishes no event.
                    if (!changes.isEmpty()) {
                        // Loads the category only when changes exist but no link read during the
                        // loop supplied a name.
                        if (categoryName == null) {
                            try {
                                Category cat = new Category();
                                categoryDB.load(ctx, categoryId, cat);
                                categoryName = cat.getName();
                            } catch (SQLException e) {
                                throw WebCenterRemoteException.from(e);
                            }
                        }
                        eventbus.submitEvent(new AttributeCategoryDashboardLinksBatchSavedEvent(
                                ctx, operator, categoryId, categoryName, changes, new HistoryVersionComment(versionComment)));
                    }
                    // Holds the created, updated and unchanged links in input order; deletions are
                    // reported only through the event.
                    return results;
                });
    }

    /**
     * Looks up by dashboard rather than by category, for the DATA type, and returns the Optional
     * unchanged instead of null.
     */
    @Override
    public Optional<CategoryDashboard> getDataDashboardByDashboardId(String userIdentity, String dashboardId) {
        return db.getByDashboardIdAndType(dashboardId, CategoryDashboardType.DATA);
    }
}
