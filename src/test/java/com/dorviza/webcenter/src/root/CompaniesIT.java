/*
 * Drives the company, location and user beans remotely with the key from AdminLogin.key(). Each
 * saved company hands its object ID to location(), a Criteria on the company name lists this run's
 * companies back, and the saved location is edited and then read through the company bean. A user
 * saved with that location's ID is read back through the location bean, and a second save of a
 * taken name must fail with its error code.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Parameters;

/**
 * The companies and locations job with ADMIN's session: two companies, each with a location, are
 * created and listed by name, a location is changed and a user placed there; a second company of
 * a name already taken is refused.
 */
public class CompaniesIT {

	@Test
	void adminManagesCompaniesAndLocations() throws Exception {
		String key = AdminLogin.key();
		CompanyTM companies = RemoteBeanFinder.findException(CompanyTM.class);
		LocationTM locations = RemoteBeanFinder.findException(LocationTM.class);
		// A System.nanoTime prefix, such as CJOB123456A, keeps this run's names apart from
		// companies left by earlier runs, which both the wildcard filter and the duplicate-name
		// check rely on.
		String prefix = "CJOB" + System.nanoTime();
		Company first = companies.save(key, company(prefix + "A"));
		Company second = companies.save(key, company(prefix + "B"));
		// Takes the company returned by save, because location() copies company.getObjectID() into
		// the location's company ID.
		Location firstSite = locations.save(key, location(first, "Ghent"));
		locations.save(key, location(second, "Lyon"));

		Criteria byName = new Criteria();
		byName.setEntityFieldName("C_CompanyName");
		byName.setType(Parameters.Type.STRING);
		// The trailing * turns the value into a prefix match, so both prefix+A and prefix+B pass
		// the filter.
		byName.setFromValue(prefix + "*");
		List<String> listed = RemoteBeanFinder.findException(CompanyMgrTM.class).getCompanies(key, new Vector<>(List.of(byName)), false)
				.stream().map(Company::getName).sorted().toList();
		assertEquals(List.of(prefix + "A", prefix + "B"), listed);

		firstSite.setCity("Brugge");
		// Saving the same location object again must update it, not add a row: loadLocations then
		// yields exactly one city, Brugge.
		locations.save(key, firstSite);
		assertEquals(List.of("Brugge"), companies.loadLocations(key, first.getObjectID()).stream().map(Location::getCity).toList());

		User user = UsersIT.user(prefix + "U");
		// The location ID is set before the user's first save, so the user is created already
		// placed at Ghent, now renamed Brugge.
		user.setLocationID(firstSite.getObjectID());
		RemoteBeanFinder.findException(UserTM.class).save(key, user);
		assertEquals(List.of(prefix + "U"),
				locations.getAssociatedUsersList(key, firstSite.getObjectID(), null, false).stream().map(User::getName).toList());

		// Reuses the name prefix+A, which the first save already took, so the bean refuses it with
		// DUPLICATECOMPANYSHORTNAMEERROR.
		assertEquals("DUPLICATECOMPANYSHORTNAMEERROR", assertThrows(WebCenterRemoteException.class, () -> companies.save(key, company(prefix + "A"))).getErrorCode());
	}

	public static Company company(String name) {
		Company company = new Company();
		company.setName(name);
		// The legal name is derived from the name: CJOB1A becomes CJOB1A Ltd.
		company.setLegalName(name + " Ltd");
		company.setMenuId(MenuDB.DEFAULTMENU);
		return company;
	}

	public static Location location(Company company, String city) {
		Location location = new Location();
		// The name joins company name and city, so CJOB1A with Ghent gives "CJOB1A Ghent"; the
		// short name and the city are both the city.
		location.setName(company.getName() + " " + city);
		location.setShortName(city);
		location.setCity(city);
		location.setCompanyId(company.getObjectID());
		return location;
	}
}
