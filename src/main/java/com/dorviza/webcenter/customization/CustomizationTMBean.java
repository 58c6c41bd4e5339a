/*
 * Stores and reads the system customization settings. Each write method first resolves the calling
 * operator from the user identity. It then opens an EJB context and runs a transaction on that
 * context's connection, and inside that transaction it submits an event describing the change to
 * the event bus. Saving also writes the new default dashboard theme in the same transaction,
 * before the event goes out. Transactions are bean-managed, so they come from TransactionUtil and
 * not from the container. Loading builds a fresh Customization that holds only the stored default
 * theme.
 */
package com.dorviza.webcenter.customization;

import com.dorviza.webcenter.audittrail.CustomizationHistoryVersionComment;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.CustomizationChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.CustomizationThemeInstalledEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DefaultCustomizationRestoredEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.theme.Theme;
import com.dorviza.webcenter.theme.ThemeMgrDB;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.logging.Logger;

/**
 * Takes care of saving and restoring the customization settings
 *
 */
@Stateless(name = "CustomizationTM")
@LocalBean
@Remote(CustomizationTM.class)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class CustomizationTMBean implements CustomizationTM {
	
	private static final Logger logger = LogMgr.getLogger(CustomizationTMBean.class);
	
	/**
	 * Created with the bean and shared by the save and load paths, which both reach the theme
	 * table through it.
	 */
	ThemeMgrDB themeMgrDB = new ThemeMgrDB();
	
	@EJB
	private EventBusBean eventbus;

	@Override
	@WCRAdmin
	public void saveCustomizations(String userIdentity, CustomizationHistoryVersionComment comment, Customization oldCustomization, Customization newCustomization) {
		// The operator is resolved before the context is opened, so this lookup runs outside the
		// transaction.
		Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
		EjbSetup.withContextNoReturn(ctx ->
			TransactionUtil.withTransaction(logger, ctx.getConnection(), t -> {
				// The theme is written before the event is submitted, and both happen inside one
				// transaction on the context's connection.
				themeMgrDB.saveDefaultTheme(ctx, newCustomization.getDefaultDashboardTheme());
				eventbus.submitEvent(new CustomizationChangedEvent(ctx, operator, comment, oldCustomization, newCustomization));
				// withTransaction expects the callback to return a value, so the lambda returns
				// null.
				return null;
			})
		);
	}

	/**
	 * Carries no customization object; only the operator and comment go into the restore event.
	 */
	@Override
	@WCRAdmin
	public void restoreDefaultCustomization(String userIdentity, HistoryVersionComment comment) {
		Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
		EjbSetup.withContextNoReturn(ctx ->
			TransactionUtil.withTransaction(logger, ctx.getConnection(), t -> {
				eventbus.submitEvent(new DefaultCustomizationRestoredEvent(ctx, operator, comment));
				return null;
			})
		);
	}
	
	/**
	 * Writes no theme itself; the theme name travels in the installed event submitted inside the
	 * transaction.
	 */
	public void installTheme(String userIdentity, HistoryVersionComment comment, String themeName) {
		Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
		EjbSetup.withContextNoReturn(ctx ->
			TransactionUtil.withTransaction(logger, ctx.getConnection(), t -> {
				eventbus.submitEvent(new CustomizationThemeInstalledEvent(ctx, operator, comment, themeName));
				return null;
			})
		);
	}

	@Override
	public Customization loadCustomizations(String userIdentity) {
		// Runs in a context but not inside a transaction.
		return EjbSetup.withContext(ctx -> {
			Theme theme = themeMgrDB.loadDefaultTheme(ctx);
			Customization customization = new Customization();
			customization.setDefaultDashboardTheme(theme);
			return customization;
		});
	}

}
