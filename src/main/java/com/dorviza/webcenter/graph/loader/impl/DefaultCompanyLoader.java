/*
 * Loads companies by name or id and lists the locations of a company. Each single lookup hands a
 * new Company to CompanyDB to fill and returns it only when isLoaded is true. Location lists are
 * filled into a fresh ArrayList. A SQLException from any call is rethrown as a
 * WebCenterRemoteException with the unknown-SQL tag.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.ICompanyLoader;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Singleton;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

@Singleton
public class DefaultCompanyLoader implements ICompanyLoader {

    private CompanyDB db = new CompanyDB();

    @Override
    public Optional<Company> loadKey(AppContext ctx, String key) {
        Company result = new Company();
        try {
            // findCompanyByName matches the key as a name, unlike load below, which takes the
            // object id.
            db.findCompanyByName(ctx, key, result);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        return result.isLoaded() ? Optional.of(result) : Optional.empty();
    }

    @Override
    public Optional<Company> loadId(AppContext ctx, String id) {
        Company result = new Company();
        try {
            db.load(ctx, id, result);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        return result.isLoaded() ? Optional.of(result) : Optional.empty();
    }

    @Override
    public List<Location> loadLocations(AppContext ctx, String id) {
        // The list is created here and returned as filled, so the caller owns it and gets an empty
        // list when nothing is added.
        List<Location> result = new ArrayList<>();
        try {
            db.loadLocations(ctx, id, result);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        return result;
    }
}
