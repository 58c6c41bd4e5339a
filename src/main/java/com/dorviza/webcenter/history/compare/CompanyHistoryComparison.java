/*
 * Writes history text for company changes: name, legal name and menu each become one dash-prefixed
 * old/new entry. The menu is stored as an ID, so both sides are resolved to menu names through
 * MenuHistoryWriterUtil, using the AppContext passed at construction. getName reports the new
 * company's name, or empty when it is null.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.CompanyComparator;
import com.dorviza.webcenter.history.util.MenuHistoryWriterUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Optional;

public class CompanyHistoryComparison extends HistoryComparison<Company> implements CompanyComparator {

    private final AppContext ctx;

	public CompanyHistoryComparison(AppContext ctx, Company oldValue, Company newValue, boolean isImport) {
		super(oldValue, newValue, isImport);
        this.ctx = ctx;
	}

	public void handleNameDifference(Company oldCompany, Company newCompany){
		hsb.addNewLineWithDash().append(
				HistoryUtil.getGenericFieldChangeString("The Name",
						oldCompany::getName, newCompany::getName
				));
	}

	public void handleLegalNameDifference(Company oldCompany, Company newCompany){
		hsb.addNewLineWithDash().append(
				HistoryUtil.getGenericFieldChangeString("The Legal Name",
						oldCompany::getLegalName, newCompany::getLegalName
				));
	}

	/**
	 * Each supplier resolves one side's menu ID to a name with the shared ctx. A lookup runs only
	 * when its supplier is called.
	 */
	public void handleMenuIdDifference(Company oldCompany, Company newCompany){
		hsb.addNewLineWithDash().append(
				HistoryUtil.getGenericFieldChangeString("The Menu",
                        () -> MenuHistoryWriterUtil.get().getMenuName(ctx, oldCompany.getMenuId()),
                        () -> MenuHistoryWriterUtil.get().getMenuName(ctx, newCompany.getMenuId())
				));
	}

	public void compareLocation(Optional<Location> obj1, Optional<Location> obj2) {

	}

	@Override
	protected Optional<String> getName() {
		return Optional.ofNullable(newValue.getName());
	}

	@Override
	protected boolean isPlural() {
		return false;
	}
}
