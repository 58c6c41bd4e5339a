/*
 * Runs the DB-layer loaders directly on the connection con and the context ctx inherited from
 * SchemaDB, seeding extra rows with plain SQL. companies() lays down a menu and two companies with
 * one location each, and places ADMIN at the first company's location. The company listing, home
 * page and simplified-GUI tests all depend on that chain from user to location to company. The
 * approval check reads only the seeded rows.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.SchemaDB;
import com.dorviza.webcenter.enums.ApprovalStatuses;

import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Loaders the company, approval and home page jobs rest on, on the H2 stand-in with the shipped
 * schema and seed.
 */
class CoreJobLoadersDBTest extends SchemaDB {
	/**
	 * ID of the seeded user that the UPDATE and every per-user loader here refer to.
	 */
	private static final String ADMIN = "00001_0000000001";

	/**
	 * Runs one statement on the inherited connection; any result or update count is ignored.
	 */
	private void sql(String statement) throws Exception {
		con.createStatement().execute(statement);
	}

	/** Two companies (each with a location), the admin at the location of the first. */
	private void companies() throws Exception {
		sql("INSERT INTO Menus (Id, Menu_Name) VALUES ('00001_0000000901', 'Default')");
		// Beta is inserted before Alpha, so getting Alpha first from the listing shows a sort by
		// name rather than insert order.
		sql("INSERT INTO Companies (Id, CompanyName, LegalName, Menu_ID) VALUES ('00001_0000000911', 'Beta', 'Beta Ltd', '00001_0000000901')");
		sql("INSERT INTO Companies (Id, CompanyName, LegalName, Menu_ID) VALUES ('00001_0000000912', 'Alpha', 'Alpha Inc', '00001_0000000901')");
		sql("INSERT INTO Locations (Id, LocationName, Company_ID) VALUES ('00001_0000000921', 'Gent', '00001_0000000911')");
		sql("INSERT INTO Locations (Id, LocationName, Company_ID) VALUES ('00001_0000000922', 'Paris', '00001_0000000912')");
		// Places ADMIN at Gent, which belongs to Beta (…911), so the company-level fallbacks below
		// resolve through Beta.
		sql("UPDATE Users SET Location_Id = '00001_0000000921' WHERE Id = '" + ADMIN + "'");
	}

	@Test
	void companiesAreListedByNameWithTheirLocations() throws Exception {
		companies();
		Vector<Company> list = new Vector<>();
		new CompanyMgrDB().getCompanyList(ctx, list, null, false);
		assertEquals(List.of("Alpha", "Beta"), list.stream().map(Company::getName).collect(Collectors.toList()));

		// Refills the same vector with locations attached; list.get(0) is Alpha, whose only
		// location is Paris.
		new CompanyMgrDB().getCompanyListWithLocations(ctx, list);
		assertEquals("Paris", list.get(0).getLocationList().get(0).getName());
	}

	@Test
	void everyApprovalStatusTheCodeNamesIsSeeded() throws Exception {
		Vector<ApprovalType> types = new Vector<>();
		new ApprovalTypeListDB().loadList(ctx, types);
		// Every ApprovalStatuses constant must have a loaded type with its ID; the constant's name
		// is the failure message.
		for (ApprovalStatuses status : ApprovalStatuses.values()) {
			assertTrue(types.stream().anyMatch(t -> t.getObjectID().equals(status.getId())), status.name());
		}
		assertEquals("Pending", types.stream().filter(t -> t.getObjectID().equals(ApprovalStatuses.PENDING.getId())).findFirst().get().getTypeName());
	}

	@Test
	void homePageIsTheUsersOwnElseHisCompanysElseTheDefaultWithOnlyTheSectionsHeMaySee() throws Exception {
		companies();
		sql("INSERT INTO Groups (Id, GroupName) VALUES ('00001_0000000931', 'Reviewers')");
		sql("INSERT INTO Homepage_sections (Id, Name, URL) VALUES ('00001_0000000941', 'Tasks', 'tasks.jsp')");
		sql("INSERT INTO Homepage_sections (Id, Name, URL) VALUES ('00001_0000000942', 'Reviews', 'reviews.jsp')");
		sql("INSERT INTO Homepage_sections (Id, Name, URL) VALUES ('00001_0000000943', 'News', 'news.jsp')");
		// Reviews only for the Reviewers group, which the admin is not in
		sql("INSERT INTO Homepage_section_roles (Id, HP_Section_ID, Role_group_ID) VALUES ('00001_0000000951', '00001_0000000942', '00001_0000000931')");
		// News (…943) is the only default section, which ADMIN gets while neither he nor his
		// company has a setup.
		sql("INSERT INTO Default_Homepage_Setup (Id, Homepage_Section_ID, Default_Order, Layout_Column) VALUES ('00001_0000000961', '00001_0000000943', 1, 0)");
		HomepageSectionSetupMgrDB db = new HomepageSectionSetupMgrDB();
		assertEquals(List.of("00001_0000000943"), sectionIDs(db.loadHomepageForUser(ctx, ADMIN)));

		// Beta's own setup, Reviews then Tasks, now replaces the default. Reviews is dropped
		// because ADMIN is not a Reviewer, leaving only Tasks (…941).
		sql("INSERT INTO Company_Homepage_Setup (Id, Company_ID, Homepage_Section_ID, Section_Order, Layout_Column) VALUES ('00001_0000000971', '00001_0000000911', '00001_0000000942', 1, 0)");
		sql("INSERT INTO Company_Homepage_Setup (Id, Company_ID, Homepage_Section_ID, Section_Order, Layout_Column) VALUES ('00001_0000000972', '00001_0000000911', '00001_0000000941', 2, 0)");
		assertEquals(List.of("00001_0000000941"), sectionIDs(db.loadHomepageForUser(ctx, ADMIN)));

		// A user-level row for News takes precedence over Beta's setup, so the result goes back to
		// …943.
		sql("INSERT INTO User_Homepage_Setup (Id, User_ID, Homepage_Section_ID, Section_Order, Layout_Column) VALUES ('00001_0000000981', '" + ADMIN + "', '00001_0000000943', 1, 1)");
		UserHomepageSectionSetup own = new UserHomepageSectionSetup();
		// The lookup returns true when a row exists and fills own, whose user ID must be ADMIN.
		assertTrue(db.loadUserHPSectionSetupBySectionIDAndUserID(ctx, "00001_0000000943", ADMIN, false, own));
		assertEquals(ADMIN, own.getUserID());
		assertEquals(List.of("00001_0000000943"), sectionIDs(db.loadHomepageForUser(ctx, ADMIN)));
	}

	@Test
	void simplifiedGuiFlagIsTheUsersElseHisCompanysElseTheSiteDefault() throws Exception {
		companies();
		HomepageSectionSetupMgrDB db = new HomepageSectionSetupMgrDB();
		db.saveSiteDefaultShowSimplifiedGUIFlag(ctx, false);
		db.saveCompanyDefaultShowSimplifiedGUIFlag(ctx, true, "00001_0000000911");
		// Site is false, Beta is true and ADMIN has no flag, so the company value true wins.
		assertTrue(db.getShowSimplifiedGUIFlagForUser(ctx, ADMIN));

		db.saveUserShowSimplifiedGUIFlag(ctx, "0", ADMIN);
		assertFalse(db.getShowSimplifiedGUIFlagForUser(ctx, ADMIN));
		// The user's own "0" gives false, while the default-for-user lookup skips the user level
		// and still yields Beta's true.
		assertTrue(db.getDefaultShowSimplifiedGUIFlagForUser(ctx, ADMIN));

		db.clearUserShowSimplifiedGUIFlag(ctx, ADMIN);
		db.clearCompanyDefaultShowSimplifiedGUIFlag(ctx, "00001_0000000911");
		// With the user and company flags cleared, only the site default false is left.
		assertFalse(db.getShowSimplifiedGUIFlagForUser(ctx, ADMIN));
	}

	private static List<String> sectionIDs(List<? extends HomepageSectionSetup> setups) {
		// Keeps the loader's order, so the assertions also check section order.
		return setups.stream().map(HomepageSectionSetup::getHomepageSectionID).collect(Collectors.toList());
	}
}
