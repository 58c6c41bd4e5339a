/*
 * Stateless bean for avatar storage maintenance. cleanup hands the age limit and the running flag
 * straight to the injected AvatarDB. createMigrator builds a LegacyAvatarMigrator bound to the
 * injected application context, with AvatarDB.insert as its insert callback.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.dal.user.AvatarDB;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.filestore.LegacyAvatarMigrator;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.concurrent.atomic.AtomicBoolean;

@Stateless(name = AvatarTMBean.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class AvatarTMBean implements Cleanable {

    public static final String JNDI_NAME = "AvatarTMBean";

    @Inject
    private AvatarDB avatarDB;

    @Inject
    private AppContext ctx;

    @Override
    public String getLoggingName() {
        return "avatar";
    }

    @Override
    public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {
        avatarDB.cleanup(age, running);
    }

    public LegacyAvatarMigrator createMigrator() {
        // The method reference binds to this bean's injected AvatarDB, so the migrator's inserts
        // use the same data-access object that cleanup uses.
        return new LegacyAvatarMigrator(ctx, avatarDB::insert);
    }
}
