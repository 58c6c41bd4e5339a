package com.dorviza.webcenter.profile.defaults;

import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;

/**
 * Writes one group of the profile defaults that a configuration import brings: the stored profile
 * takes the group's settings from the imported one and is written back whole, so the settings of
 * the other groups stay as they are stored.
 */
public abstract class ProfileDefaultGroupMigrationDB extends ProfileDefaultDB {

    /**
     * Copies the settings of the group from imported into stored.
     */
    protected abstract void takeGroup(ProfileDefault stored, ProfileDefault imported);

    @Override
    public void update(AppContext ctx, ProfileDefault imported) throws SQLException {
        ProfileDefault stored = new ProfileDefault();
        load(ctx, stored);
        takeGroup(stored, imported);
        stored.setModified(true);
        try {
            super.update(ctx, stored);
        } catch (SQLException | WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
}
