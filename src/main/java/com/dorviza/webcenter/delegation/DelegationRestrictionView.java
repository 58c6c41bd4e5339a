/*
 * Pairs a stored restriction with the delegate it names, for listing; getCustomDelegates fills in
 * the user or the group according to the restriction's kind.
 */
package com.dorviza.webcenter.delegation;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * A custom possible delegate with the user or group it names.
 */
public class DelegationRestrictionView implements Serializable {
	private static final long serialVersionUID = 1L;

	private final DelegationRestriction restriction;
	/**
	 * getCustomDelegates sets only one of these two, and the other stays null.
	 */
	private User delegateUser;
	private Group delegateGroup;

	public DelegationRestrictionView(DelegationRestriction restriction) {
		this.restriction = restriction;
	}

	public DelegationRestriction getRestriction() { return restriction; }

	/**
	 * The kind is read from the restriction and is not held here.
	 */
	public DelegationRestriction.DelegateType getDelegateType() { return restriction.getDelegateType(); }

	public User getDelegateUser() { return delegateUser; }
	public void setDelegateUser(User delegateUser) { this.delegateUser = delegateUser; }

	public Group getDelegateGroup() { return delegateGroup; }
	public void setDelegateGroup(Group delegateGroup) { this.delegateGroup = delegateGroup; }
}
