package com.dorviza.webcenter.license.module;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The structured content module of the licence (named users): editor and reviewer seats, the
 * users assigned to them and the users active in the editor. Editors are the members of group
 * SC_EDITORS; every other user reviews.
 */
public class StructuredContentBaseModule implements LicenseModule {

    private static final Logger logger = LogMgr.getLogger(StructuredContentBaseModule.class);

    public enum LicenseModel { NAMED_USER, CONCURRENT }

    static final String EDITORS_GROUP = "SC_EDITORS";

    protected final AppContext ctx;

    public StructuredContentBaseModule(AppContext ctx) {
        this.ctx = ctx;
    }

    public LicenseModel getLicenseModel() {
        return LicenseModel.NAMED_USER;
    }

    /** False when the group does not exist or cannot be read. */
    public boolean isUserGroupMember(String groupName, String userId) {
        try {
            Group group = new Group();
            return new GroupDB().findGroupByName(ctx, groupName, group)
                    && new GroupMgrDB().isUserMemberOfGroup(ctx, userId, group.getObjectID());
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Unable to read the members of group " + groupName, e);
            return false;
        }
    }

    /** Editor seats of the licence; the licence data holds no such count, so there are none. */
    public int getEditorLicenseCount() {
        return 0;
    }

    /** Reviewer seats of the licence; the licence data holds no such count, so there are none. */
    public int getReviewerLicenseCount() {
        return 0;
    }

    /** The active members of group SC_EDITORS. */
    public int getAssignedEditorCount() throws SQLException {
        Group group = new Group();
        GroupDB groupDB = new GroupDB();
        if (!groupDB.findGroupByName(ctx, EDITORS_GROUP, group)) {
            return 0;
        }
        Vector<UserInGroup> members = new Vector<>();
        groupDB.loadUserList(ctx, group.getObjectID(), members, null, false, false, true);
        return members.size();
    }

    /** The users (SDK users aside) that are no editor. */
    public int getAssignedReviewerCount() throws SQLException {
        return UserDB.countNrUsersNoSDK(ctx) - getAssignedEditorCount();
    }

    /** The users now editing, over all users; 0 when the licence counts no current use. */
    public int getEditorActiveCount(Optional<LicenseCountProvider> countProvider) {
        return countProvider.map(provider -> provider.count(null, ModuleActions.SC_EDIT_FONTO_DOC)).orElse(0);
    }

    /** The users now reviewing, over all users; 0 when the licence counts no current use. */
    public int getReviewerActiveCount(Optional<LicenseCountProvider> countProvider) {
        return countProvider.map(provider -> provider.count(null, ModuleActions.SC_REVIEW_FONTO_DOC)).orElse(0);
    }

    /** True when more users use the action than the licence has seats for it. */
    public boolean isOverLimit(AccessControlObject aco, ModuleAction action, Optional<LicenseCountProvider> countProvider) {
        int active = countProvider.map(provider -> provider.count(aco, action)).orElse(0);
        int seats = ModuleActions.SC_EDIT_FONTO_DOC.equals(action) ? getEditorLicenseCount() : getReviewerLicenseCount();
        return active > seats;
    }
}
