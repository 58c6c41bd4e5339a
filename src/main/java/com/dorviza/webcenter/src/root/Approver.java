/*
 * Represents one approver assignment: an approver ID whose meaning depends on a short type code,
 * plus a project ID and an approval-object ID. Each setter ignores null or unchanged values and
 * otherwise stores the value and sets the inherited _Modified flag, so the flag records only real
 * changes. Static helpers flatten collections of approvers into ID lists. equals treats two
 * approvers as equal when the type matches and the three IDs match regardless of case.
 */
package com.dorviza.webcenter.src.root;

import java.util.Vector;

@Deprecated
public class Approver extends BaseObject {
    /**
     * Type codes for _ApproverType; setApproverType accepts only the first three, so ONE_OF_ROLE
     * is never stored through that setter.
     */
    public static final short USER = 0;
    public static final short ONE_OF_GROUP = 1;
    public static final short WHOLE_GROUP = 2;
    public static final short ONE_OF_ROLE = 3;

    protected String _ApproverID = "";
    protected short _ApproverType = USER;
    protected String _ProjectID = "";
    protected String _ApprovalObjectID = "";

    public Approver() {
    }

    public Approver(String id, short type) {
        // Goes through the setters, so values that differ from the defaults mark the object
        // modified: new Approver("u1", USER) sets _Modified from the ID change, while the type,
        // already USER, adds nothing.
        setApprover(id, type);
    }

    public void clear() {
        super.clear();

        _ApproverID = "";
        _ApproverType = USER;
        _ProjectID = "";
        _ApprovalObjectID = "";
    }

    public void print() {
        System.out.println("\t_ApproverID " + _ApproverID);
        System.out.println("\t_ApproverType " + _ApproverType);
        System.out.println("\t_ProjectID " + _ProjectID);
        System.out.println("\t_ApprovalObjectID " + _ApprovalObjectID);
    }

    public String getApprovalObjectID() {
        return _ApprovalObjectID;
    }

    public String getApproverID() {
        return _ApproverID;
    }

    public short getApproverType() {
        return _ApproverType;
    }

    public String getUserID() {
        // The ID counts as a user ID only for USER; getGroupID returns it for every other type, so
        // for any type one of the two methods returns null.
        if (_ApproverType == USER) {
            return _ApproverID;
        }
        return null;
    }

    public String getGroupID() {
        if (_ApproverType != USER) {
            return _ApproverID;
        }
        return null;
    }

    public void setApprovalObjectID(String approvalObjectID) {
        // compareTo is case-sensitive, so a change only in letter case still counts as a
        // modification, although equals ignores case.
        if ((null != approvalObjectID) && (0 != approvalObjectID.compareTo(_ApprovalObjectID))) {
            _ApprovalObjectID = approvalObjectID;
            _Modified = true;
        }
    }

    public void setApproverID(String approverID) {
        if ((null != approverID) && (0 != approverID.compareTo(_ApproverID))) {
            _ApproverID = approverID;
            _Modified = true;
        }
    }

    public void setApproverType(short type) {
        // Any other code is ignored and leaves both the type and _Modified unchanged.
        if ((type == USER) || (type == ONE_OF_GROUP) || (type == WHOLE_GROUP)) {
            if (_ApproverType != type) {
                _ApproverType = type;
                _Modified = true;
            }
        }
    }

    public void setApprover(String id, short type) {
        setApproverID(id);
        setApproverType(type);
    }

    public String getProjectID() {
        return _ProjectID;
    }

    public void setProjectID(String projectID) {
        if ((null != projectID) && (0 != projectID.compareTo(_ProjectID))) {
            _ProjectID = projectID;
            _Modified = true;
        }
    }

    public static Vector<String> getApproverIDs(Vector<Approver> Approvers) {
        // Returns null rather than an empty vector for both a null and an empty input, unlike the
        // two helpers below.
        if ((Approvers != null) && (Approvers.size() > 0)) {
            Vector<String> approverIDs = new Vector<String>();
            for (int i = 0; i < Approvers.size(); i++) {
                Approver approver = Approvers.elementAt(i);
                approverIDs.add(approver.getApproverID());
            }

            return approverIDs;
        }
        return null;
    }

    public static Vector<String> getUserIDsFromVector(Vector<ComplexStageApprover> approverList) {
        Vector<String> ret = new Vector<String>();

        if (approverList != null) {
            for (int i = 0; i < approverList.size(); i++) {
                ComplexStageApprover appr = approverList.elementAt(i);

                // Null entries and entries without a user ID are skipped, so the result can be
                // shorter than the input; a null list gives an empty vector, not null.
                if ((appr != null) && (appr.approverUserID() != null)) {
                    ret.addElement(appr.approverUserID());
                }
            }
        }

        return ret;
    }

    public static Vector<String> getGroupIDsFromVector(Vector<ComplexStageApprover> approverList) {
        Vector<String> ret = new Vector<String>();

        if (approverList != null) {
            for (int i = 0; i < approverList.size(); i++) {
                ComplexStageApprover appr = approverList.elementAt(i);

                if ((appr != null) && (appr.approverGroupID() != null)) {
                    ret.addElement(appr.approverGroupID());
                }
            }
        }

        return ret;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        Approver approver = null;
        if (obj instanceof Approver) {
            approver = (Approver) obj;
        } else {
            return false;
        }

        // The type is compared exactly and the three IDs case-insensitively, so IDs "ABC" and
        // "abc" count as the same approver.
        if ((getApproverType() != approver.getApproverType())
            || !getApproverID().equalsIgnoreCase(approver.getApproverID())
            || !getProjectID().equalsIgnoreCase(approver.getProjectID())
            || !getApprovalObjectID().equalsIgnoreCase(approver.getApprovalObjectID())) {
            return false;
        } else {
            return true;
        }

    }
}
