/*
 * Identifies who performed an action: operatorId is the acting user, and delegatorId, when set, is
 * the user on whose behalf a delegate acts. The constructors and getOperatorFromUserAndDelegateId
 * put a delegate in operatorId and the original user in delegatorId, and getUserID and
 * getDelegateID map them back. loadObjects must run before the display-name and email getters
 * return anything other than their defaults, "SYSTEM" and null.
 */
package com.dorviza.webcenter.notification;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Objects;

/**
 * Records the IDs of an operator and of the user who delegated to the operator.
 */
public class Operator implements Serializable {

    private static final long serialVersionUID = 1L;
    private String delegatorId = null;
    private String operatorId = null;
    private User user = null;
    private User delegate = null;
    /**
     * Set only through setOpSource; none of the constructors fill it.
     */
    private String opSource;

    public static Operator of(String userIdentity) {
        return new Operator(AccessControlMgr.getInstance().authenticate(userIdentity));
    }

    public Operator(AccessControlObject aco) {
        // With a delegate ID in ID format the roles swap: the delegate becomes operatorId and the
        // authenticated user becomes delegatorId.
        if (IdGenerator.isIDFormat(aco.getDelegateID())) {
            delegatorId = aco.getUserId();
            operatorId = aco.getDelegateID();
        } else {
            operatorId = aco.getUserId();
        }
    }

    public Operator(String userID) {
        operatorId = userID;
    }

    public Operator(String operatorId, String delegatorId) {
        this.operatorId = operatorId;
        this.delegatorId = delegatorId;
    }

    /**
     * Used by getUnknownOperator; all IDs stay null, so isAuthenticatedUser is false and getUserID
     * returns null.
     */
    private Operator() {

    }

    /**
     * Returns operatorId as stored, without the system-ID mapping that getOperatorId applies.
     */
    public String getRealOperatorId() {
        return operatorId;
    }

    public String getOperatorId() {
        return getActualID(operatorId);
    }

    public String getDelegatorId() {
        return getActualID(delegatorId);
    }

    // System user IDs are replaced by a fixed user ID
    private String getActualID(String id) {
        if (User.isSysUserID(id)) {
            return "00001_0000000001";
        } else {
            return id;
        }
    }

    /**
     * Returns the user who owns the action: the delegator when delegation is in effect, otherwise
     * the operator.
     */
    public String getUserID() {
        if (IdGenerator.isIDFormat(delegatorId)) {
            return delegatorId;
        } else {
            return operatorId;
        }
    }

    public String getDelegateID() {
        if (IdGenerator.isIDFormat(delegatorId)) {
            return operatorId;
        } else {
            return null;
        }
    }

    /**
     * Same role placement as the AccessControlObject constructor: delegateID becomes operatorId
     * and userID becomes delegatorId.
     */
    public static Operator getOperatorFromUserAndDelegateId(String userID, String delegateID) {
        if (IdGenerator.isIDFormat(delegateID)) {
            return new Operator(delegateID, userID);
        } else {
            return new Operator(userID);
        }
    }

    public boolean isSystemUser() {
        // Checks getUserID, so under delegation the delegator's ID decides.
        String userId = getUserID();
        return Objects.equals(userId, "SYSTEM_000000001") || Objects.equals(userId, "00001_0000000004");
    }

    public void loadObjects(AppContext ctx) throws SQLException {

        //system users are not loaded from the database
        UserDB db = new UserDB();
        if (!isSystemUser()) {
            user = new User();
            // Loads the owning user and, only under delegation, the delegate; for system users
            // both fields stay null.
            db.load(ctx, getUserID(), user);
            if (IdGenerator.isIDFormat(getDelegateID())) {
                delegate = new User();
                db.load(ctx, getDelegateID(), delegate);
            }
        }
    }

    public String getUserDisplayName() {
        if (user != null && user.isLoaded()) {
            return user.getDisplayNameAndUserId();
        } else {
            return "SYSTEM";
        }
    }

    public String getUserEmail() {
        if (user != null && user.isLoaded()) {
            return user.getEmail();
        } else {
            return null;
        }
    }

    public String getDelegateDisplayName() {
        if (delegate != null && delegate.isLoaded()) {
            return delegate.getDisplayNameAndUserId();
        } else {
            return "SYSTEM";
        }
    }

    public String getDelegateEmail() {
        if (delegate != null && delegate.isLoaded()) {
            return delegate.getEmail();
        } else {
            return null;
        }
    }

    /**
     * Checks only operatorId, so a delegated action is judged by the delegate's ID.
     */
    public boolean isAuthenticatedUser() {
        return IdGenerator.isIDFormat(operatorId);
    }

    public String getOpSource() {
        return opSource;
    }

    public void setOpSource(String opSource) {
        this.opSource = opSource;
    }

    /**
     * An unknown operator (a download through a shared link) has the remote host address as its
     * source.
     */
    public String getIPAdress() {
        return opSource;
    }

    public static Operator getAdminOperator() {
        return new Operator(User.ADMIN_USER_ID);
    }

    public static Operator getWorkflowOperator() {
        return new Operator(User.WORKFLOW_USER_ID);
    }

    /** The system user, as isSystemUser knows it. */
    public static Operator getSystemOperator() {
        return new Operator("SYSTEM_000000001");
    }

    public static Operator getUnknownOperator(String opSource) {
        Operator operator = new Operator();
        operator.setOpSource(opSource);
        return operator;
    }
}
