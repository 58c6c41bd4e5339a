/*
 * Works out how licensed seats per user tier cover the users counted in each tier, letting a
 * shortfall in a lower tier borrow unused seats from higher tiers. Project creators borrow from
 * admin seats, and regular users borrow from project creator seats and then admin seats. The
 * constructor does all the work once, and the getters only read the stored results. Counts come
 * from a LicenseCache and UserDB queries, or from two CountWrapper values passed in directly.
 */
package com.dorviza.webcenter.license;

import com.dorviza.webcenter.inttune.LicenseCache;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

public class NamedUserCalculator {
	
	/**
	 * Remaining counts can be negative when borrowing cannot cover a tier's shortfall.
	 */
	private final int remainingAdminLicenses;
	private final int adminLicensesUsedForProjectCreators;
	private final int adminLicensesUsedForRegularUsers;
	
	private final int remainingProjectCreatorLicenses;
	private final int projectCreatorLicensesUsedForRegularUsers;
	
	private final int remainingRegularUserLicenses;
	
	public static class CountWrapper {
		private final int regular, projectCreator, admin;
		
		/**
		 * Argument order maps license codes 2, 3 and 1 to regular, projectCreator and admin.
		 */
		public CountWrapper(LicenseCache licenseCache) {
			this(
				licenseCache.getNumberCountedLicenses(2),
				licenseCache.getNumberCountedLicenses(3),
				licenseCache.getNumberCountedLicenses(1)
			);
		}
		
		public CountWrapper(int regular, int projectCreator, int admin) {
			this.regular = regular;
			this.projectCreator = projectCreator;
			this.admin = admin;
		}
	}
	
	public NamedUserCalculator(AppContext ctx, LicenseCache licenseCache) throws SQLException {
		this(
			new CountWrapper(licenseCache),
			new CountWrapper(
				UserDB.countNrRegularUsers(ctx),
				UserDB.countNrProjectCreatorUsers(ctx),
				UserDB.countNrAdminPMUsers(ctx)
			)
		);
	}
	
	/**
	 * Example: license 5/2/3 and db 8/3/1 (regular/projectCreator/admin) leave admin 2, PC -1,
	 * regular -3. One admin seat covers the PC shortfall, leaving admin 1 and PC 0. PC has nothing
	 * left, so one admin seat goes to regular users, ending at admin 0 and regular -2.
	 */
	public NamedUserCalculator(CountWrapper license, CountWrapper db) {
		int remainingAdmin = license.admin - db.admin;
		int remainingPC = license.projectCreator - db.projectCreator;
		int remainingRegular = license.regular - db.regular;
			
		int adminLicensesUsedForProjectCreators = 0;
		
		if (remainingPC < 0) { // project creator overflow, borrow from admin licenses
			int overflow = Math.abs(remainingPC);
		
			// If admin is already short, nothing is borrowed and remainingPC stays negative.
			if (remainingAdmin > 0) {
				adminLicensesUsedForProjectCreators = Math.min(overflow, remainingAdmin);
				remainingAdmin -= adminLicensesUsedForProjectCreators;
				remainingPC += adminLicensesUsedForProjectCreators;
			}
		}
		
		this.adminLicensesUsedForProjectCreators = adminLicensesUsedForProjectCreators;
			
		int projectCreatorLicensesUsedForRegularUsers = 0;
		int adminLicensesUsedForRegularUsers = 0;
		
		// This runs after the project creator step, so regular users can only borrow seats that
		// project creators left unused.
		if (remainingRegular < 0) { // regular user overflow, borrow from project creator, then admin licenses
			int overflow = Math.abs(remainingRegular);
			
			if (remainingPC > 0) {
				projectCreatorLicensesUsedForRegularUsers = Math.min(overflow, remainingPC);
				overflow -= projectCreatorLicensesUsedForRegularUsers;
				remainingPC  -= projectCreatorLicensesUsedForRegularUsers;
				remainingRegular += projectCreatorLicensesUsedForRegularUsers;
			}
			
			// overflow was reduced by the project creator seats already taken, so admin covers
			// only the rest.
			if (overflow > 0 && remainingAdmin > 0) { // still an overflow left
				adminLicensesUsedForRegularUsers = Math.min(overflow, remainingAdmin);
				remainingAdmin -= adminLicensesUsedForRegularUsers;
				remainingRegular += adminLicensesUsedForRegularUsers;
			}
		}
			
		this.projectCreatorLicensesUsedForRegularUsers= projectCreatorLicensesUsedForRegularUsers;
		this.adminLicensesUsedForRegularUsers = adminLicensesUsedForRegularUsers;
		this.remainingAdminLicenses = remainingAdmin;
		this.remainingProjectCreatorLicenses = remainingPC;
		this.remainingRegularUserLicenses = remainingRegular;		
	}
	
	public int getRemainingAdminLicenses() {
		return remainingAdminLicenses;
	}
	
	public int getAdminLicensesUsedForProjectCreators() {
		return adminLicensesUsedForProjectCreators;
	}
	
	public int getAdminLicensesUsedForRegularUsers() {
		return adminLicensesUsedForRegularUsers;
	}
	
	public int getRemainingProjectCreatorLicenses() {
		return remainingProjectCreatorLicenses;
	}
	
	public int getTotalRemainingProjectCreatorLicenses() {
		// Admin is clamped at zero so an admin shortfall never lowers this total, though a
		// negative remainingPC still does.
		return getRemainingProjectCreatorLicenses() + Math.max(0, getRemainingAdminLicenses());
	}
	
	public int getProjectCreatorLicensesUsedForRegularUsers() {
		return projectCreatorLicensesUsedForRegularUsers;
	}
	
	public int getRemainingRegularUserLicenses() {
		return remainingRegularUserLicenses;
	}
	
	public int getTotalRemainingRegularUserLicenses() {
		// Spare project creator and admin seats each count only when positive.
		return getRemainingRegularUserLicenses() + Math.max(0, getRemainingProjectCreatorLicenses()) + Math.max(0, getRemainingAdminLicenses());
	}
}
