package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * A user with the location (and company) it belongs to and the user who owns it.
 */
public class UserView implements Serializable {

	protected User _user = new User();
	protected LocationView _locationView = new LocationView();
	protected User _ownerUser = null;

	public UserView() {
	}

	public User getUser() {
		return _user;
	}

	public void setUser(User user) {
		_user = user;
	}

	public LocationView getLocationView() {
		return _locationView;
	}

	public void setLocationView(LocationView locationView) {
		_locationView = locationView;
	}

	public User getOwnerUser() {
		return _ownerUser;
	}

	public void setOwnerUser(User ownerUser) {
		_ownerUser = ownerUser;
	}
}
