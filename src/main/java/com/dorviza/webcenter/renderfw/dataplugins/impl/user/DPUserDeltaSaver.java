/*
 * Validates and applies edits to user records that arrive as render-framework deltas, as a
 * stateful session bean. preCheck loads the referenced users into the userIdToUser cache and
 * checks field values, recording problems in SaveFeedback instead of throwing. The UPDATE save
 * step registered in getSaveSteps then reads the same cache. It sets names, email, function,
 * location and guaranteed access on the cached User objects and saves each one through UserTMBean,
 * while menu and group changes are written straight away. Users missing from the cache are
 * skipped, and three fixed user IDs, treated as system users, are saved last and left out of menu,
 * group, location and access changes.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.user;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.UserErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.UserProfileDB;
import com.dorviza.webcenter.src.root.UserProfileRecord;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams.RenderFWExecutionParams;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseDeltaSaver;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.root.MenuDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Delta Saver implementation for Editing User data set
 */
@Stateful
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@StatefulTimeout(value = 30, unit = TimeUnit.MINUTES)
public class DPUserDeltaSaver extends DPBaseDeltaSaver {

    private static final Logger log = LogMgr.getLogger(DPUserDeltaSaver.class);

    private final UserDB userDB = new UserDB();
    /**
     * Cache of loaded users, keyed by the ID taken from the delta. loadUsers fills it during
     * preCheck, and updateObjects reads it when applying and saving. Because the bean is stateful,
     * entries stay for the bean's lifetime, and a later load replaces an entry under the same key.
     */
    private Map<String, User> userIdToUser = new ConcurrentHashMap<>();

    /**
     * Hands the static logger to the base class through this override.
     */
    @Override
    protected Logger getLogger() {
        return log;
    }

    /**
     * Queues a load on one FetchHandler for each ID in userIds, then runs them all as one batch.
     * IDs not in ID format, such as temporary IDs of unsaved rows, are never loaded. A user that
     * comes back missing or unloaded raises an IO issue only on the deltas whose source ID
     * matches. An exception from the batch raises it on every delta passed in.
     */
    private void loadUsers(AppContext ctx, Set<String> userIds, DPDeltaSaver.DeltasCollection deltas, SaveFeedback feedback, SearchTimingInfo timings) {
        timings.startTimer("loading Users");
        FetchResult<Void> returnValue = FetchResult.nop();

        FetchHandler fh = new FetchHandler();
        for (String userId : userIds) {
            User user = userIdToUser.get(userId);
            String actualUserId ;

            // When an earlier call already cached this key, the stored user's object ID is
            // reloaded instead of the key itself.
            if(user != null){
                actualUserId = user.getObjectID();
            } else {
                actualUserId = userId;
            }

            if (IdGenerator.isIDFormat(actualUserId)) {
                // The consumer runs when fh executes the batch, not here; errors from each load
                // are collected into returnValue.
                userDB.load(fh, ctx, actualUserId).errorsBubbleTo(returnValue).consume(u -> {
                    if (u != null && u.isLoaded()) {
                        userIdToUser.put(userId, u);
                    } else {
                        log.log(Level.SEVERE, "Failed to load the User {0}", actualUserId);
                        feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, deltas.filter(x -> userId.equals(ItemUidUtils.getSourceId(x.objectId))).toDeltaIds());
                    }
                });
            }
        }
        try {
            // Executes all queued loads; the consumers above fill userIdToUser during this call.
            fh.loadAllAndGet(returnValue);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to reload users", e);
            feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, deltas.toDeltaIds());
        }
        timings.stopTimer("loading Users");
    }

    /**
     * Checks only USERS deltas whose object ID is in ID format, that is, existing users. Fields
     * without a branch below, such as groups and guaranteed access, are not checked here. Each
     * failure is added to feedback against the delta's ID and the loop continues, so every delta
     * gets checked.
     */
    @Override
    public void preCheck(AppContext ctx, String userSessionId, DPDeltaSaver.DeltasCollection incomingDeltas, SaveFeedback feedback, SearchTimingInfo timings, RenderFWExecutionParams renderFWExecutionParams) {

        DPDeltaSaver.DeltasCollection deltas = incomingDeltas.filter(d -> d.objectType.equals(RFDataObjectTypeEnum.USERS));
        // A set, so a user touched by several deltas is loaded once.
        Set<String> userIds = deltas.toList().stream().map(d -> d.objectId).collect(Collectors.toSet());

        // Fills userIdToUser, which updateObjects later depends on.
        loadUsers(ctx, userIds, deltas, feedback, timings);

        for (DPDeltaSaver.Delta delta : deltas.toList()) {
            if (IdGenerator.isIDFormat(delta.objectId)) {
                SearchField field = delta.field;
                String fieldId = field.getFieldId();

                if (fieldId.equals("db_user_firstname")) {
                    validateFirstName(delta, feedback);
                } else if (fieldId.equals("db_user_lastname")) {
                    validateLastName(delta, feedback);
                } else if (fieldId.equals("db_user_email")) {
                    validateEmail(delta, feedback);
                } else if (fieldId.equals("db_user_function")) {
                    validateFunction(delta, feedback);
                } else if (fieldId.equals("db_user_menu")) {
                    validateMenu(ctx, delta, feedback);
                } else if (fieldId.equals("db_user_company_location")) {
                    validateCompanyAndLocation(ctx, delta, feedback);
                }
            }
        }
    }

    /**
     * Validates the menu field value.
     *
     * @param ctx
     * @param delta
     * @param feedback
     */
    private void validateMenu(AppContext ctx, DPDeltaSaver.Delta delta, SaveFeedback feedback) {
        // A value that fails StringUtils.checkForValue is an invalid parameter. Otherwise the name
        // must resolve through MenuDB to a menu not marked deleted. Only SQLException is caught
        // here, so any other exception leaves this method.
        String menuName = delta.get("value");
        if (!StringUtils.checkForValue(menuName)) {
            feedback.addIssue(GeneralErrorTags.INVALIDPARAMETER_TAG, delta.deltaId);
            return;
        }

        try {
            Menu menu = new Menu();
            MenuDB menuDB = new MenuDB();

            boolean menuExists = menuDB.findMenuByName(ctx, menuName, menu);
            if (!menuExists || menu.isDeleted()) {
                feedback.addIssue(GeneralErrorTags.INVALID_OPERATION, delta.deltaId);
                return;
            }
        } catch (SQLException e) {
            feedback.addIssue(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, delta.deltaId);
        }
    }

    /**
     * Validates the function field value.
     *
     * @param delta
     * @param feedback
     */
    private void validateFunction(DPDeltaSaver.Delta delta, SaveFeedback feedback) {
        // Rejects values longer than 255 characters: a 256-character function gets the issue,
        // while 255 characters passes.
        String function = delta.get("value");
        if (function.length() > 255) {
            feedback.addIssue(UserErrorTags.FIELD_VALUE_LENGTH_EXCEEDED.parameterize("Function", 255), delta.deltaId);
            return;
        }
    }

    /**
     * Validates the email field value based on the format and length.
     *
     * @param delta
     * @param feedback
     */
    private void validateEmail(DPDeltaSaver.Delta delta, SaveFeedback feedback) {
        String email = delta.get("value");

        // Checks run in order and stop at the first failure: blank, then longer than 128
        // characters, then format.
        if (org.apache.commons.lang3.StringUtils.isBlank(email)) {
            feedback.addIssue(UserErrorTags.EMAIL_EMPTY, delta.deltaId);
            return;
        }

        if (email.length() > 128) {
            feedback.addIssue(UserErrorTags.FIELD_VALUE_LENGTH_EXCEEDED.parameterize("E-Mail", 128), delta.deltaId);
            return;
        }

        Pattern filter = Pattern.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$");
        Matcher matcher = filter.matcher(email.toLowerCase());
        if (!matcher.matches()) {
            feedback.addIssue(UserErrorTags.INVALID_EMAIL, delta.deltaId);
            return;
        }
    }

    /**
     * Validates the first name field value based on length.
     *
     * @param delta
     * @param feedback
     */
    private void validateFirstName(DPDeltaSaver.Delta delta, SaveFeedback feedback) {
        // Only length is checked, so an empty first name is accepted; 51 characters or more is
        // rejected.
        String firstName = delta.get("value");

        if (firstName.length() > 50) {
            feedback.addIssue(UserErrorTags.FIELD_VALUE_LENGTH_EXCEEDED.parameterize("First Name", 50), delta.deltaId);
            return;
        }
    }

    /**
     * Validates the last name field value based on whether it is blank / length.
     *
     * @param delta
     * @param feedback
     */
    private void validateLastName(DPDeltaSaver.Delta delta, SaveFeedback feedback) {
        String lastName = delta.get("value");

        // Unlike the first name, a last name that fails StringUtils.checkForValue is rejected
        // before the 50-character length check.
        if (!StringUtils.checkForValue(lastName)) {
            feedback.addIssue(UserErrorTags.FIELD_VALUE_EMPTY.parameterize("Last Name"), delta.deltaId);
            return;
        }

        if (lastName.length() > 50) {
            feedback.addIssue(UserErrorTags.FIELD_VALUE_LENGTH_EXCEEDED.parameterize("Last Name", 50), delta.deltaId);
            return;
        }
    }

    /**
     * Validates the company and location field value.
     * 
     * @param ctx
     * @param delta
     * @param feedback
     */
    private void validateCompanyAndLocation(AppContext ctx, DPDeltaSaver.Delta delta, SaveFeedback feedback) {
        // Reads the delta's "id" entry rather than "value", the same key updateObjects passes to
        // updateUserCompanyAndLocation.
        String locationId = delta.get("id");

        // It's valid to be empty (no company/location selected)
        if (!StringUtils.checkForValue(locationId)) {
            return;
        }

        // Rejects a value not in ID format before any database lookup, and puts the bad value in
        // the message.
        if (!IdGenerator.isIDFormat(locationId)) {
            feedback.addIssue(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid location ID format: " + locationId, delta.deltaId);
            return;
        }

        try {
            // location exists in database and not deleted
            LocationDB locationDB = new LocationDB();
            Location location = new Location();
            boolean locationLoaded = locationDB.load(ctx, locationId, location);

            // A location that fails to load or is flagged deleted is refused. SQL errors and any
            // other exception are reported against the delta instead of propagating.
            if (!locationLoaded || location.isDeleted()) {
                feedback.addIssue(GeneralErrorTags.INVALID_OPERATION, "Location not found or has been deleted", delta.deltaId);
                return;
            }

        } catch (SQLException e) {
            feedback.addIssue(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, delta.deltaId);
        } catch (Exception e) {
            feedback.addIssue(GeneralErrorTags.UNKNOWN_EXCEPTION, delta.deltaId);
        }
    }

    /**
     * Runs as the UPDATE save step and works in three passes. It first builds the order in which
     * users are saved, then applies every delta to its cached User, then saves each queued user
     * once through UserTMBean. Field changes reach the database only at that save, while menu and
     * group changes are written during the apply loop.
     */
    private List<DPDeltaSaver.Delta> updateObjects(AppContext ctx, String userSessionId, DPDeltaSaver.DeltasCollection incomingDeltas, SaveFeedback feedback, SearchTimingInfo timings, RenderFWExecutionParams renderFWExecutionParams) {
        DPDeltaSaver.DeltasCollection userDeltas = incomingDeltas.filter(d -> d.objectType.equals(RFDataObjectTypeEnum.USERS));
        UserTMBean userTM = LocalBeanFinder.find(UserTMBean.class);

        Deque<String> userProcessingQueue = new ArrayDeque<>();

        // Each user is queued once, with ordinary users at the front and system users at the back,
        // so system users are saved after all others. For deltas on users A, S (a system user) and
        // B, the queue becomes B, A, S.
        for (DPDeltaSaver.Delta delta : userDeltas.toList()) {
            final String userId = extractUserId(feedback, delta.objectId);
            if (StringUtils.checkForValue(userId) && !userProcessingQueue.contains(userId)) {
                if(isSystemUser(userId)) {
                    userProcessingQueue.addLast(userId);
                } else {
                    userProcessingQueue.addFirst(userId);
                }
            }
        }

        // Scalar fields are applied only from the delta that isLastOnObjectField marks as last for
        // its user and field, so earlier edits of the same field are skipped.
        for (DPDeltaSaver.Delta delta : userDeltas.toList()) {
            SearchField field = delta.field;
            String fieldId = field.getFieldId();
            String userId = extractUserId(feedback, delta.objectId);
            User user = userIdToUser.get(userId);
            // Users missing from the cache, for example because their load failed in preCheck, are
            // left untouched.
            if (user == null) {
                continue;
            }

            if (fieldId.equals("db_user_firstname") && userDeltas.isLastOnObjectField(delta)) {
                user.setFirstName(delta.get("value"));
            } else if (fieldId.equals("db_user_lastname") && userDeltas.isLastOnObjectField(delta)) {
                user.setLastName(delta.get("value"));
            } else if (fieldId.equals("db_user_email") && userDeltas.isLastOnObjectField(delta)) {
                user.setEmail(delta.get("value"));
            } else if (fieldId.equals("db_user_function") && userDeltas.isLastOnObjectField(delta)) {
                user.setFunction(delta.get("value"));
            } else if (fieldId.equals("db_user_menu") && userDeltas.isLastOnObjectField(delta)) {
                updateUserMenu(ctx, user, delta.get("value"));
            } else if (fieldId.equals("db_user_company_location") && userDeltas.isLastOnObjectField(delta)) {
                updateUserCompanyAndLocation(ctx, user, delta.get("id"));
            } else if (fieldId.equals("db_user_groups")) {
                // Groups: every delta is applied, not only the last one on the field
                updateUserGroups(ctx, userSessionId, user, delta);
            } else if (fieldId.equals("db_user_has_guaranteed_access") && userDeltas.isLastOnObjectField(delta)) {
                updateGuaranteedAccess(user, delta.get("value"));
            }
        }

        timings.startTimer("saving");

        // Saves in queue order; a queued user with no cache entry is not saved.
        while (!userProcessingQueue.isEmpty()) {
            String userId = userProcessingQueue.removeFirst();
            User user = userIdToUser.get(userId);
            if (user != null) {
                userTM.save(userSessionId, user);
            }
        }
        timings.stopTimer("saving");

        return Collections.emptyList();
    }

    /**
     * Updates the groups of the user with the details from the delta object.
     * 
     * @param ctx
     * @param userSessionId
     * @param user
     * @param delta
     */
    private void updateUserGroups(AppContext ctx, String userSessionId, User user, DPDeltaSaver.Delta delta) {
        // Resolves the single group named in the delta's value and changes the user's membership
        // at once through UserTMBean, outside the later save. An op of "added", in any case, means
        // addition; any other op, or none, means removal. A name that matches no loaded group ends
        // the method with a warning.
        final String userId = user.getObjectID();
        if (isSystemUser(userId)) {
            log.log(Level.WARNING, "Skipping group update for system user: {0}", user.getName());
            return;
        }
        try {

            boolean isGroupAddition = false;
            String operation = delta.data.getString("op");
            if (operation != null && operation.equalsIgnoreCase("added")) {
                isGroupAddition = true;
            }

            Vector<String> groupIds = new Vector<>();
            String groupName = delta.get("value");
            if (StringUtils.checkForValue(groupName)) {
                GroupDB groupDB = new GroupDB();
                Group group = new Group();
                if (groupDB.findGroupByName(ctx, groupName, group) && group.isLoaded()) {
                    groupIds.add(group.getObjectID());
                }
            }

            if (groupIds.isEmpty()) {
                // no valid group found, nothing to update
                log.log(Level.WARNING, "Skipping group update for the user: {0} as there are no valid groups.", user.getName());
                return;
            }

            UserTMBean userTM = LocalBeanFinder.find(UserTMBean.class);
            if (isGroupAddition) {
                // remove groups already present to avoid adding a group that already exists
                Vector<Group> existingGroups = userTM.loadGroupsIAmIn(userSessionId, userId, null);
                if (existingGroups != null && !existingGroups.isEmpty()) {
                    // Compares by object ID. When the user is already in the group, groupIds
                    // becomes empty and no add call is made.
                    Set<String> existingGroupIds = existingGroups.stream().map(BaseObject::getObjectID).collect(Collectors.toSet());
                    groupIds.removeIf(existingGroupIds::contains);
                }
                if (!groupIds.isEmpty()) {
                    userTM.addUserToGroups(userSessionId, userId, groupIds);
                }
            } else {
                // Removal is requested without first checking current membership.
                userTM.removeUserFromGroups(userSessionId, userId, groupIds);
            }
        } catch (Exception e) {
            // Any failure, including one from UserTMBean, is rethrown as WebCenterRemoteException
            // with the cause attached, which ends the save step.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Error while updating the groups for the user: " + user.getName() + " " + e.getMessage(), e);
        }
    }

    /**
     * Updates the menu of the user with the details from the delta object.
     * 
     * @param ctx
     * @param user
     * @param updatedUserMenuName
     */
    private void updateUserMenu(AppContext ctx, User user, String updatedUserMenuName) {
        // Stores the chosen menu as the user's WC_MENU_CONFIG profile value, written immediately
        // rather than by the later save.
        final String userId = user.getObjectID();
        if (isSystemUser(userId)) {
            log.log(Level.WARNING, "Skipping menu update for system user: {0}", user.getName());
            return;
        }
        try {
            UserProfileDB userProfileDB = new UserProfileDB();
            MenuDB menuDB = new MenuDB();

            Menu menu = new Menu();
            // menuId stays null when no menu has the given name.
            String menuId = menuDB.findMenuByName(ctx, updatedUserMenuName, menu) ? menu.getObjectID() : null;
            // Choosing the menu with this fixed ID deletes the user's profile record instead of
            // storing the ID. Any other ID updates an existing entry, or inserts one when none
            // exists.
            boolean isDefaultMenu = "00001_0000000001".equals(menuId);
            String existingMenuId = userProfileDB.loadUserProfileValueByKey(ctx, "WC_MENU_CONFIG", userId, false);

            if (isDefaultMenu) {
                if (existingMenuId != null) {
                    // default menu: delete the existing profile record directly
                    UserProfileRecord existingRecord = new UserProfileRecord();
                    if (userProfileDB.loadUserProfileRecord(ctx, userId, "WC_MENU_CONFIG", existingRecord)) {
                        BaseObjectDB.destroy(ctx, existingRecord.getObjectID(), "user_profile");
                    }
                }
            } else {
                if (existingMenuId != null) {
                    userProfileDB.updateSingleUserProfileValue(ctx, "WC_MENU_CONFIG", menuId, userId);
                } else {
                    userProfileDB.insertSingleUserProfileValue(ctx, "WC_MENU_CONFIG", menuId, userId);
                }
            }

        } catch (Exception e) {
            // Wraps any failure, with the original message appended.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Error while updating the menu for the user: " + user.getName() + " " + e.getMessage());
        }
    }

    /**
     * Updates the company and location of the user with the details from the delta object.
     * 
     * @param ctx
     * @param user
     * @param locationId
     */
    private void updateUserCompanyAndLocation(AppContext ctx, User user, String locationId) {
        // The location is only set on the cached User, and updateObjects persists it when it saves
        // the user. A value that fails StringUtils.checkForValue clears the location to an empty
        // string.
        final String userId = user.getObjectID();
        if (isSystemUser(userId)) {
            log.log(Level.WARNING, "Skipping company/location update for system user: {0}", user.getName());
            return;
        }
        try {
            if (!StringUtils.checkForValue(locationId)) {
                user.setLocationID("");
                return;
            }

            // Just set the location ID directly on the user object
            user.setLocationID(locationId);
            log.log(Level.INFO, "Updated user {0} with location ID: {1}", new Object[] { user.getName(), locationId });

        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Error while updating the company/location for the user: " + user.getName() + " " + e.getMessage());
        }
    }

    /**
     * Updates the guaranteed access of the user with the details from the delta object.
     * 
     * @param user
     * @param selectedValue
     */
    private void updateGuaranteedAccess(User user, String selectedValue) {
        // Only "Yes", in any case, maps to true; any other value, including null, maps to false.
        // The setter runs only when the value changes, and like other field changes it is saved
        // later by updateObjects.
        final String userId = user.getObjectID();
        if (isSystemUser(userId)) {
            log.log(Level.WARNING, "Skipping guaranteed access update for system user: {0}", user.getName());
            return;
        }
        try {
            boolean newGuaranteedAccess = "Yes".equalsIgnoreCase(selectedValue);
            if (user.getGuaranteedAccess() != newGuaranteedAccess) {
                user.setGuaranteedAccessValue(newGuaranteedAccess);
                log.log(Level.INFO, "Updated user {0} guaranteed access to: {1}", new Object[] { user.getName(), newGuaranteedAccess });
            }
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Error while updating guaranteed access for the user: " + user.getName() + " " + e.getMessage(), e);
        }
    }

    /**
     * Checks whether a user ID is one of the system users that are not modified here.
     * 
     * @param userId
     * @return true if the user ID belongs to a system user
     */
    private boolean isSystemUser(String userId) {
        // An ID that fails StringUtils.checkForValue is never a system user. Otherwise the ID is
        // compared, ignoring case, against three fixed IDs. updateObjects saves these users last,
        // and the menu, group, location and access helpers skip them.
        if (!StringUtils.checkForValue(userId)) {
            return false;
        }

        return userId.equalsIgnoreCase("00001_0000000002") || userId.equalsIgnoreCase("00001_0000000003") || userId.equalsIgnoreCase("00001_0000000004");
    }

    /**
     * Extracts the user ID from either a raw ID or a typed ID format.
     * 
     * @param feedback The save feedback object
     * @param id       The user ID (can be raw ID or typed ID)
     * @return The extracted raw user ID
     */
    private String extractUserId(SaveFeedback feedback, String id) {
        // An ID already in ID format is returned as is. Anything else is treated as a temporary
        // ID, typed for USERS and swapped for the new ID that feedback has recorded for it.
        return IdGenerator.isIDFormat(id) ? id : feedback.getNewWebcenterId(RFDataObjectTypeEnum.USERS.toTypedId(id));
    }

    @Override
    public Map<DPDeltaSaver.SaveHook, DPDeltaSaver.SaveHookExecutor> getSaveSteps() {
        // Only UPDATE is registered, pointing at updateObjects.
        Map<DPDeltaSaver.SaveHook, DPDeltaSaver.SaveHookExecutor> saveSteps = new EnumMap<>(DPDeltaSaver.SaveHook.class);
        saveSteps.put(DPDeltaSaver.SaveHook.UPDATE, this::updateObjects);
        return saveSteps;
    }

    @Override
    @Remove
    public void release() {
    }
}
