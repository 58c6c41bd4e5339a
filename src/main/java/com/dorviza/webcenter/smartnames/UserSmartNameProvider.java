/*
 * Answers the user smart names with the ID, name, full name or email of the user given at
 * construction. Each call to lookupSmartName loads that user from the database.
 */
package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

/**
 * Resolves the user smart names from the user the smart names are resolved for.
 */
public class UserSmartNameProvider extends AbstractCachedSmartNameProvider {

	private static final long serialVersionUID = 3105939620651046325L;

	private final String userId;

	public UserSmartNameProvider(String userId, int timeZoneOffsetMillies) {
		super(timeZoneOffsetMillies);
		this.userId = userId;
	}

	@Override
	public Collection<String> lookupSmartName(AppContext ctx, SmartName name, SmartNameResolver resolver) {
		// Returns null without a user ID, or for a name outside the user smart names.
		if (userId == null || !SmartNameDictionary.USER_SMARTNAMES.isAssociatedWith(ctx, name)) {
			return null;
		}
		User user = new User();
		try {
			// A user that does not load gives an empty list rather than null.
			if (!new UserDB().load(ctx, userId, user)) {
				return Collections.emptyList();
			}
		} catch (SQLException e) {
			// SQL failures are rethrown as unknown SQL errors, keeping the cause.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		String value;
		if (name.getName().equals(SmartNameDictionary.USER_ID.getName())) {
			value = user.getObjectID();
		} else if (name.getName().equals(SmartNameDictionary.USER_NAME.getName())) {
			value = user.getName();
		} else if (name.getName().equals(SmartNameDictionary.USER_FULL_NAME.getName())) {
			value = user.getFullName();
		} else {
			// Every other associated name gets the email.
			value = user.getEmail();
		}
		// A null attribute gives an empty list.
		return value != null ? Collections.singletonList(value) : Collections.emptyList();
	}
}
