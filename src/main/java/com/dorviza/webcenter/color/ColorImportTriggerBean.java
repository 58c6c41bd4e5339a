/*
 * Runs a nightly job that loads the stored connections of one fixed provider type and, for each
 * one whose stored settings turn on automatic update, asks the injected color manager bean to
 * refresh its color library. The connection list is read inside EjbSetup.withContext, and the
 * per-connection calls run after that context block has returned. The READ lock lets the container
 * run calls to this singleton concurrently instead of one at a time.
 */
package com.dorviza.webcenter.color;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;
import com.dorviza.webcenter.src.dam.DAMProviderUtils;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Schedule;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@Singleton
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.READ)
public class ColorImportTriggerBean {

    private static final Logger _logger = LogMgr.getLogger(ColorImportTriggerBean.class);

	private DAMConnectionDB _dAMConnectionDB = new DAMConnectionDB();

    @EJB
	private ColorMgrBean _colorMgrBean;

	/**EVERY_DAY_AT_01AM**/
	@Schedule(dayOfWeek="*", hour = "1", minute = "0", persistent = false)
	private void updateColorLibrary() {
		List<DAMConnection> colorConnList = EjbSetup.withContext(ctx -> {
			List<DAMConnection> colorConnList_ = new ArrayList<>();
			_dAMConnectionDB.loadList(ctx, colorConnList_, Arrays.asList(new String[]{"EskoCloud-Color"}));
			return colorConnList_;
		});

		// One operator with a fixed ID is built once and used for every connection in the loop.
		Operator operator = new Operator("00001_0000000001");
		for (DAMConnection connection : colorConnList) {
			Properties connectionProps = DAMProviderUtils.readData(connection.getData());
			// A missing setting defaults to "0", and only the exact string "1" starts an update,
			// so "true" or " 1" is skipped.
			String autoupdate = connectionProps.getProperty("autoupdate", "0");
			_logger.log(Level.INFO,"ColorCloud: Automatic update for connection "+connection.getName()+" = "+autoupdate);
			if ("1".equals(autoupdate)) {
				try {
					_colorMgrBean.initColorLibraryLocal(operator, connection, false);
				}
				catch (Exception ex){
					_logger.log(Level.SEVERE,"ColorCloud: Error during scheduled update", ex);
				}
			}
		}
	}
}
