/*
 * Loads companies by id or key, plus the locations of a given company.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Location;

import java.util.List;

public interface ICompanyLoader extends IEntityLoader<Company> {

	List<Location> loadLocations(Company company);
}
