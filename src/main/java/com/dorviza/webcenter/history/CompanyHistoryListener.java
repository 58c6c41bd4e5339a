/*
 * Writes history entries for company events. Info changes give compareWithinTransaction a factory
 * for a CompanyHistoryComparison that also receives the context. My Work Setup creation and
 * change, merges and company creation compose custom text with the history string builder, and
 * deletion records only the name. The setup-change handler compares dashboard configurations to
 * tell a real change from a save without changes, and the merge handler detects a company merged
 * only with itself.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.eventbus.event.company.CompaniesMergedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyCreatedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyDeletedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyMyWorkSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyMyWorkSetupCreatedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllCompanyEvents;
import com.dorviza.webcenter.history.compare.CompanyHistoryComparison;
import com.dorviza.webcenter.history.util.MenuHistoryWriterUtil;
import com.dorviza.webcenter.src.root.Company;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.List;
import java.util.Objects;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class CompanyHistoryListener extends EventBusWatcherAllCompanyEvents implements GenericHistoryListener<CompanyEvent, Company> {

	@Override
	public String getHistoryTypeLabel(CompanyEvent event) {
		return "Company";
	}

	@Override
	public void onCompanyInfoChangedEvent(CompanyInfoChangedEvent event) {
		// The old and new companies are read inside the factory lambda rather than beforehand;
		// this is equivalent because the event parameter is effectively final.
		compareWithinTransaction(
			event,
			ctx -> new CompanyHistoryComparison(ctx, event.getOldCompany(), event.getNewCompany(), false)
		);
	}

	@Override
	public void onCompanyMyWorkSetupCreatedEvent(CompanyMyWorkSetupCreatedEvent event) {
		// The setup-created text names only the company and carries nothing from the new
		// dashboard.
		executewithinTransaction(
			event,
			(ctx, util) -> util.getCustomMessage(
				hsb -> hsb.append("New My Work Setup was created for Company \"")
						.append(event.getCompany().getName()).append("\"")
			)
		);
	}

	@Override
	public void onCompanyMyWorkSetupChangedEvent(CompanyMyWorkSetupChangedEvent event) {
		final Dashboard oldDashboard = event.getOldDashboard();
		final Dashboard newDashboard = event.getNewDashboard();
		executewithinTransaction(
			event,
			(ctx, util) -> util.getCustomMessage(
				hsb -> {
					hsb.append("My Work Setup of Company \"")
						.append(event.getCompany().getName()).append("\" was");
					// Objects.equals counts two null configurations as equal, so a save that
					// leaves the configuration null reports "saved without making changes".
					if(!Objects.equals(oldDashboard.getConfiguration(), newDashboard.getConfiguration())) {
						hsb.append(" changed");
					} else {
						hsb.append(" saved without making changes");
					}
				}
			)
		);
	}

	@Override
	public void onCompaniesMergedEvent(CompaniesMergedEvent event) {
		final Company company = event.getCompany();
		final List<Company> sourceCompanies = event.getSourceCompanies();
		executewithinTransaction(
			event,
			(ctx, util) -> util.getCustomMessage(
				hsb -> {
					// A merge whose only source is the target itself, matched by object id, reads
					// The Company "A" was merged with Company "A" without making changes; any
					// other list, such as sources B and C merged into A, puts each source name on
					// its own dashed line.
					if(sourceCompanies.size() == 1 && Objects.equals(sourceCompanies.get(0).getObjectID(), company.getObjectID())) {
						hsb.append("The Company \"")
							.append(company.getName())
							.append("\" was merged with Company \"")
							.append(company.getName())
							.append("\" without making changes");
					} else {
						hsb.append("The following Companies were merged to Company \"")
							.append(company.getName()).append("\":");
						for(Company source : event.getSourceCompanies()) {
							hsb.addNewLineWithDash().append(source.getName());
						}
					}
				}
			)
		);
	}

	@Override
	public void onCompanyCreatedEvent(CompanyCreatedEvent event) {
		final Company company = event.getCompany();
		executewithinTransaction(
			event,
			(ctx, util) -> util.getGenericCreatedString(
				company.getName(),
				hsb -> {
					// The legal name and menu follow the generic created text on separate lines;
					// MenuHistoryWriterUtil resolves the menu id to a name using ctx.
					hsb.addNewLine().append("The Legal Name is \"").append(company.getLegalName()).append("\"");
					hsb.addNewLine().append("With Menu: ").append(MenuHistoryWriterUtil.get().getMenuName(ctx, company.getMenuId()));
				}
			)
		);
	}

	@Override
	public void onCompanyDeletedEvent(CompanyDeletedEvent event) {
		// A deletion records only the company name, with no extra detail.
		executewithinTransaction(
			event,
			(ctx, util) -> util.getGenericDeletedString(event.getCompany().getName())
		);
	}
}
