package com.dorviza.wcr.ssoapi.plugapi;

import com.dorviza.wcr.ssoapi.instance.SSOInstanceConfig;

import java.util.Collection;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * usable for {@link com.dorviza.wcr.ssoapi.instance.SSOInstance}s to retrieve
 * certain data for evaluation of the authentication
 */
public interface SSOManagerCallbackAPI {

	/**
	 * list the IDs of the active instances
	 *
	 * @return the instance IDs
	 */
	List<String> listActiveInstances();

	/**
	 * retrieve a specific instance
	 *
	 * @param ssoiid
	 *            the ID of the instance
	 * @return the instance or <code>null</code>
	 */
	SSOInstanceAdapter getInstance(@Nonnull String ssoiid);

	/**
	 * override option for userConfig substitution of $SSO_NO_CONFIG
	 *
	 * <br>
	 * <br>
	 * reverse lookup of the user configuration for this instance. Since it active
	 * because evaluated the user exists in the configuration so: get for me all
	 * configuration where I am the reverse lookup 'key'.
	 *
	 * <p>
	 * For example AD instance validated the $USERNAME@DOMAIN so this can be used
	 * for reverse user configuration lookup
	 * </p>
	 *
	 *
	 * @param reverseLookup
	 *            not <code>null</code> or empty
	 * @return the list of associated userIDs that can be retrieved with
	 *         {@link #fetchUserById(String)} >= 0, it is assumed to be unique
	 */
	Collection<SSOUserConfig> reverseConfigLookup(@Nonnull String reverseLookup);

	/**
	 * find user by <strong>user name</strong>.
	 *
	 * @param name
	 *            <strong>not </strong> <code>null</code>
	 * @return <code>null</code> if not found
	 */
	SSOUser fetchUserByUserName(@Nonnull final String name);

	/**
	 * find configuration for a user
	 *
	 * @param userID
	 *            <strong>not </strong> <code>null</code>
	 * @return <code>null</code> if not found
	 */
	SSOUserConfig fetchConfigByUserId(@Nonnull final String userID);

	/**
	 * retrieve all users from all providers
	 *
	 * @return not <code>null</code> but might be empty
	 */
	Collection<SSOUser> allUsers();

	/**
	 * builds the response
	 *
	 * @param userName
	 *            <strong>not </strong> <code>null</code>
	 * @return only <code>null</code> a <code>IllegalArgumentException</code> with
	 *         explanation when problems arouse
	 */
	SSOResponse authenticationSucces(@Nonnull String userName);

	/**
	 * builds the response
	 *
	 * @param userName
	 *            <strong>not </strong> <code>null</code>
	 * @param userPassword
	 *            possibly available password
	 * @return only <code>null</code> a <code>IllegalArgumentException</code> with
	 *         explanation when problems arouse
	 */
	SSOResponse authenticationSucces(@Nonnull String userName, @CheckForNull String userPassword);

	/**
	 * store instance data.
	 * 
	 * @param data
	 *            configuration data
	 * @return true when successful, false otherwise
	 */
	boolean storeInstanceConfigData(@CheckForNull byte[] data);

	/**
	 * get my ssoiid so i know who i am
	 * 
	 * @return the ID
	 */
	String mySSOIID();
  
  /**
   * get the SSO user by the <strong>user id</strong>.
   * 
   * @param userId
   *            <strong>not </strong> <code>null</code>
   * @return <code>null</code> if not found
   */
  SSOUser fetchUserById(@Nonnull final String userId);

  /**
   * create a user
   *
   * <br>
   * <br>
   * invoked post-authentication and other
   *
   * @param name
   *            <strong>not null or empty</strong>
   * @param firstName
   * @param lastName
   *            <strong>not null or empty</strong>
   * @param email
   *            <strong>not null or empty</strong>
   * @param phoneNumber
   * @param mobileNumber
   * @param jobTitle
   *            function or occupation
   *
   * @return non-<code>null</code> user
   */
  SSOUser createUser(@Nonnull String name, String firstName, @Nonnull String lastName, @Nonnull String email,
      String phoneNumber, String mobileNumber, String jobTitle);
  
  /** add user to group */
  boolean addUserToGroup(@Nonnull SSOUser user, @Nonnull SSOGroup group);
  
  /** remove user from group, fails when user was not in group to begin with */
  boolean removeUserFromGroup(@Nonnull SSOUser user, @Nonnull SSOGroup group);
  
  /** fetch list of users in group */
  List<SSOUser> listUsersInGroup(@Nonnull SSOGroup group);
    
  /** is user in group */
  boolean isUserInGroup(@Nonnull SSOGroup group, @Nonnull SSOUser user);
  
  /** list of group user is part of */
  List<SSOGroup> listGroupsForUser(@Nonnull SSOUser user);
  
  /** fetch group by its name */
  SSOGroup fetchGroupByGroupName(@Nonnull final String groupName);
  
  /** fetch group by its id */
  SSOGroup fetchGroupById(@Nonnull final String id);

  /** list all defined groups */
  List<SSOGroup> listGroups();

  /**
   * persist user configuration for the instance
   *
   * @param user
   *            <strong>not null or empty</strong>
   * @param reverseLookup
   *            data possible used for fast retrieval. When <code>null</code> the
   *            ID will
   * @param config
   *            additional configuration data, can be <code>null</code>
   * @return <code>true</code> when successfully persisted, <code>false</code> in
   *         all other case
   */
  boolean storeUserConfig(@Nonnull SSOUser user, @CheckForNull String reverseLookup, @CheckForNull byte[] config);
  
  /** fetch the instance configuration */
  SSOInstanceConfig fetchInstanceConfig();

}
