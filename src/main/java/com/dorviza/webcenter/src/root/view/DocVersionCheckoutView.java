/*
 * Extends the document version view with the user holding the checkout and a delegate user; both
 * start null and are reset by clear. updateTo refreshes the inherited document data from another
 * view while keeping the two users. clone builds a new instance from an argument view: the base
 * properties come from the base class's clone, and the two users come straight from the argument.
 */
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
        // Only these six properties are replaced; the thumbnail, version numbers, storage,
        // checkout owner and delegate keep their current values.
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
        _DelegateUser = null;
    }

    /** A copy of view made as DocVersionView.clone makes it, keeping the checkout owner and delegate. */
    public DocVersionCheckoutView clone(DocVersionCheckoutView view) {
        // The result is built from view alone, not from this object; the base clone yields a
        // DocVersionView, so its properties are moved one by one into a new checkout view.
        DocVersionView cloned = super.clone(view);
        DocVersionCheckoutView result = new DocVersionCheckoutView();
        result.setDoc(cloned.getDoc());
        result.setDocVersion(cloned.getDocVersion());
        result.setDocVersionApproval(cloned.getDocVersionApproval());
        result.setThumbnailUrl(cloned.getThumbnailUrl());
        result.setDocVersionMostRecentVersion(cloned.getMostRecentVersionFlag());
        result.setPerm(cloned.getPerm());
        result.setDocVersionTask(cloned.getDocVersionTask());
        result.setProjectList(cloned.getProjectList());
        result.setMostRecentVersionNumber(cloned.getMostRecentVersionNumber());
        result.setProjectWcTaskList(cloned.getProjectWcTaskList());
        result.setDocSubVersionStorage(cloned.getDocSubVersionStorage());
        result.setRomdString(cloned.getRomdString());
        // The DocVersionView produced by the base clone has no such fields, so these two are taken
        // from the argument and share the same User objects.
        result.setCheckedOwner(view.getCheckedOwner());
        result.setDelegateUser(view.getDelegateUser());
        return result;
    }
}
