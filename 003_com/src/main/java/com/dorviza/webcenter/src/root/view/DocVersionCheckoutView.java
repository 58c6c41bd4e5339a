package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.User;

/**
 * A document version view with the user who has the document checked out.
 */
public class DocVersionCheckoutView extends DocVersionView {

    private static final long serialVersionUID = 1L;




    protected User _CheckedOwner = null;

    public User getCheckedOwner() {
        return _CheckedOwner;
    }

    public void setCheckedOwner(User owner) {
        _CheckedOwner = owner;
    }

    protected User _DelegateUser = null;

    public User getDelegateUser() {
        return _DelegateUser;
    }

    public void setDelegateUser(User user) {
        _DelegateUser = user;
    }

    /** Takes over the document, version, approval, task, permission and projects of the given view. */
    public void updateTo(DocVersionView view) {
        setDoc(view.getDoc());
        setDocVersion(view.getDocVersion());
        setDocVersionApproval(view.getDocVersionApproval());
        setDocVersionTask(view.getDocVersionTask());
        setPerm(view.getPerm());
        setProjectList(view.getProjectList());
    }

    @Override
    public void clear() {
        super.clear();
        _CheckedOwner = null;
    }
}
