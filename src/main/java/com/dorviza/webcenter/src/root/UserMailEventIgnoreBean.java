/*
 * Keeps, for each user, the mail events that user has opted out of, and removes such users from a
 * recipient set. Reads and writes for one user first pass validator.validateCanModifyUser for the
 * calling identity. The recipient filter has no such check and works on any set of users. All
 * database access goes through UserMailEventIgnoreDB, and the wrap helpers turn failures into
 * WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.dal.usermaileventignore.UserMailEventIgnoreDB;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.src.util.Validator;
import com.dorviza.webcenter.usermaileventignore.UserMailEventIgnore;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@Stateless(name = "UserMailEventIgnoreTM")
@Remote(UserMailEventIgnoreTM.class)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class UserMailEventIgnoreBean implements UserMailEventIgnoreTM {

	@Inject
	private UserMailEventIgnoreDB userMailEventIgnoreDB;

	@Inject
	private Validator validator;

	@WCRUser
	public List<UserMailEventIgnore> getIgnoredEventsForUserID(String contextUserIdentity, String userID) throws WebCenterRemoteException {
		return WebCenterRemoteException.wrap(() -> {
			validator.validateCanModifyUser(contextUserIdentity, userID);
			return userMailEventIgnoreDB.findByUserID(userID);
		});
	}

	@WCRUser
	public void setIgnoredEventsForUserID(String contextUserIdentity,String userID, List<String> events) throws WebCenterRemoteException {
		WebCenterRemoteException.wrapNoReturn(() -> {
			validator.validateCanModifyUser(contextUserIdentity, userID);
			// This replaces rather than merges: every existing row for the user is deleted before
			// the new set is inserted. An empty events list therefore clears all of that user's
			// ignores.
			userMailEventIgnoreDB.deleteForUserID(userID);
			// The events are collected into a Set, so repeated event names are dropped as far as
			// UserMailEventIgnore's equals treats them as equal.
			Set<UserMailEventIgnore> entitySet = events.stream()
					.map((event -> new UserMailEventIgnore(userID, event)))
					.collect(Collectors.toSet());
			userMailEventIgnoreDB.batchInsert(entitySet);
		});
	}

	public Set<User> filterIgnoredEventForUsers(Set<User> users, String mailEvent) {
		return WebCenterRemoteException.wrap(() -> {
			// One query is made with all the user IDs. For example, with users A, B and C where
			// only B ignores the event, the result is {A, C}.
			Set<String> usersWithEventIgnored = userMailEventIgnoreDB.findUsersWithEventIgnored(mailEvent, users.stream().map(User::getObjectID).collect(Collectors.toSet()));
			return users.stream()
					.filter((user) -> !usersWithEventIgnored.contains(user.getObjectID()))
					.collect(Collectors.toSet());
		});
	}

}
