/*
 * Loads companies by ID or by name into a fresh Company through the injected CompanyDB, and
 * separately lists a company's locations on request.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.ICompanyLoader;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.Location;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loader for company data specification
 */
public class CompanyDBLoader extends AbstractDBLoader<Company> implements ICompanyLoader {
 
    /**
     * Data access object for company and locations
     */
    @Inject
    private CompanyDB db;
    
    @Override
    protected Company loadById(String id) throws SQLException {
        Company result = new Company();
        db.load(ctx, id, result);
        return result;
    }

    @Override
    protected Company loadByKey(String key) throws SQLException {
        Company result = new Company();
        db.findCompanyByName(ctx, key, result);
        return result;
    }

    @Override
    public List<Location> loadLocations(Company company) {
        // Locations are looked up by the company's object ID and collected into a new list that
        // db.loadLocations fills. They are not passed through the graph filter.
        List<Location> result = new ArrayList<>();
        try {
            db.loadLocations(ctx, company.getObjectID(), result);
            return result;
        } catch(SQLException sqlException) {
            // SQL failures become a WebCenterRemoteException with the unknown-SQL tag, matching
            // how the inherited loadId and loadKey report them.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqlException);
        }
    }
}
