/*
 * Holds everything loaded for one batch of users. Most of it sits in string-keyed maps and sets,
 * with password settings and a license-model flag shared across the batch. The fields are
 * package-private and mutable, so only classes in this package can fill or read them.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.user;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserInGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bulk data container for users.
 */
public class DPUserBulkData extends DPBaseBulkData {
    Map<String,User> users = new HashMap<String, User>();
    Map<String,Location> locations = new HashMap<String, Location>();
    Map<String,Company> companies = new HashMap<String, Company>();
    Map<String,Long> lastLogins = new HashMap<String, Long>();
    /**
     * Each key maps to a list, so one key can hold several UserInGroup entries.
     */
    Map<String,List<UserInGroup>> userIdToUserInGroups = new HashMap<String,List<UserInGroup>>();
    /**
     * Both of these id sets are membership checks: an id is either contained or not, with no value
     * attached.
     */
    Set<String> flexAdminUserIds = new HashSet<String>();
    Set<String> adminUserIds = new HashSet<String>();
    Map<String,Menu> menus = new HashMap<String, Menu>();
    Map<String,String> userLanguagePreference = new HashMap<String, String>();
    Map<String,String> userStartPageMap = new HashMap<String, String>();
    Map<String,List<String>> ssoUserConfigRecords = new HashMap<String, List<String>>();
    /**
     * Starts as a default PasswordSettings instance rather than null, so it can be read even if
     * the loader never replaces it.
     */
    PasswordSettings settings = new PasswordSettings();
    Boolean isConcurrentLicenseModel = false;
}
