/*
 * Turns users into UserInfo data: a user is loaded by ID through the lookup context, then its
 * location and that location's company are looked up in turn and nested into the result. Advanced
 * fields are added only when the options ask for them.
 */
package com.dorviza.wcrsdk.v1;

import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.v1.data.CompanyInfo;
import com.dorviza.wcrsdk.v1.data.LocationInfo;
import com.dorviza.wcrsdk.v1.data.UserInfo;
import com.dorviza.wcrsdk.v1.requests.UserOptions;
import com.dorviza.webcenter.dao.db.CompanyDBDao;
import com.dorviza.webcenter.dao.db.LocationDBDao;
import com.dorviza.webcenter.dao.db.UserDBDao;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.User;

import jakarta.annotation.Nullable;
import jakarta.inject.Inject;

import java.util.Optional;

public class UsersSDKBean extends SDKBean {

    @Inject
    private CompanyDBDao companyDB;
    @Inject
    private LocationDBDao locationDB;
    @Inject
    private UserDBDao userDB;

    public Optional<User> loadLocal(String userID) {
        return lookupContext.loadByID(userID, userDB);
    }

    /**
     * An unknown user ID yields an empty optional instead of an exception.
     */
    public Optional<UserInfo> loadDataLocal(String userID, @Nullable UserOptions options) {
        return loadLocal(userID).map(user -> loadDataLocal(user, options));
    }

    public UserInfo loadDataLocal(User user, @Nullable UserOptions options) {

        if (options == null) {
            options = UserOptions.builder().build();
        }

        // Last name, first name and email pass through trimValue; the location is empty when the
        // user's location ID finds nothing.
        UserInfo.Builder builder = UserInfo.builder()
                .id(user.getObjectID())
                .name(user.getName())
                .lastName(StringUtils.trimValue(user.getLastName()))
                .firstName(StringUtils.trimValue(user.getFirstName()))
                .email(StringUtils.trimValue(user.getEmail()))
                .location(loadLocation(user))
                .active(user.isActiveUser());

        // Default options, used in place of null, come from an empty builder; the advanced fields
        // are set only when advanced() is true.
        if (options.advanced()) {
            builder.registered(user.isRegisteredUser());
            builder.canCreateTaskType(user.getCanCreateTaskType());
            builder.canCreateUser(user.getCanCreateUser());
            builder.ldapUser(user.getLDAPUser());
            builder.ownerID(StringUtils.trimValue(user.getOwnerID()));
        }

        return builder.build();
    }

    /**
     * A missing location leaves out both the location and its company.
     */
    private Optional<LocationInfo> loadLocation(User user) {
        return lookupContext.loadByID(user.getLocationID(), locationDB)
                .map(location -> LocationInfo.builder()
                        .id(location.getObjectID())
                        .name(location.getName())
                        .company(loadCompany(location))
                        .build());
    }

    /**
     * An unknown company ID leaves only the company empty; the location is still returned.
     */
    private Optional<CompanyInfo> loadCompany(Location location) {
        return lookupContext.loadByID(location.getCompanyId(), companyDB)
                .map(company -> CompanyInfo.builder()
                        .id(company.getObjectID())
                        .name(company.getName())
                        .legalName(StringUtils.trimValue(company.getLegalName()))
                        .build());
    }
}
