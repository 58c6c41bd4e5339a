/*
 * Loads companies by id or by name, and lists a company's locations.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.ICompanyLoader;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.Location;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CompanyDBLoader extends AbstractDBLoader<Company> implements ICompanyLoader
{
    private CompanyDB db = new CompanyDB();

    /**
     * Fills and returns a new Company, never null from this method.
     */
    @Override
    protected Company loadById(String id) throws SQLException
    {
        Company result = new Company();
        db.load( ctx, id, result );
        return result;
    }

    /**
     * Key lookups go by company name.
     */
    @Override
    protected Company loadByKey(String key) throws SQLException
    {
        Company result = new Company();
        db.findCompanyByName( ctx, key, result );
        return result;
    }

    /**
     * Locations for the given company id are collected into a new list and returned without the
     * injected predicate. Any SQLException is wrapped as in the base class.
     */
    public List<Location> loadLocations(String id)
    {
        List<Location> result = new ArrayList<Location>();

        try
        {
            db.loadLocations( ctx, id, result );

            return result;
        }
        catch(SQLException e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }


    }
}
