/*
 * Supplies a Jasper report with its data map by choosing a data-gathering category from the
 * report's parameters. getData scans the ReportBean parameters for one named "documentId". When
 * that gives a value, a "document" category from JRAttributeCategoryFactory fills the data map;
 * otherwise a "project" category does. JSON and SQL failures are rethrown as
 * WebCenterRemoteException, tagged as an illegal argument or an SQL error.
 */
package com.dorviza.webcenter.search.jasper;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.reports.bean.ReportBean;
import com.dorviza.webcenter.reports.bean.ReportParameter;
import com.dorviza.webcenter.reports.jasperjbeans.JasperDataSourceProvider;
import com.dorviza.webcenter.src.reports.JRAbstractAttributeCategory;
import com.dorviza.webcenter.src.reports.JRAttributeCategoryFactory;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

/**
 * This class fetches a data bean from the "search-strategy" for jasper reports.
 * @see JasperDataSourceProvider
 */
public class JRSearchDataBeanProvider implements JasperDataSourceProvider {

	private static final Logger _logger = LogMgr.getLogger(JRSearchDataBeanProvider.class);

	int index = -1;
	/**
	 * The chosen attribute category fills this map in place, and getData returns it. It is created
	 * once per provider, so repeated calls hand back the same map instance.
	 */
	Map<String, List<Map<String, Object>>> data = new HashMap<String, List<Map<String, Object>>>();
	String useridentity;
	ReportBean reportBean;
	/**
	 * This is a field, not a local, so a documentId found on one call is still set on the next.
	 */
	String docId;

	/**
	 * @param useridentity, reportBean.
	 */
	public JRSearchDataBeanProvider(String useridentity, ReportBean reportBean) {
		this.useridentity = useridentity;
		this.reportBean = reportBean;
	}

	/**
	 * get the search - data-bean for the current report.
	 * @return data-bean.
	 */
	@Override
	public Map<String, List<Map<String, Object>>> getData() {
		{
			// A null reportBean skips the scan and leaves docId as it was, which leads to the
			// project branch unless an earlier call set docId.
			if (null != reportBean) {
				for (ReportParameter rp : reportBean.getParameters()) {
					// Only the first parameter named documentId counts, because the break ends the
					// scan.
					if ("documentId".equals(rp.getName())) {
						docId = (String) rp.getValue();
						break;
					}
				}
			}
		}

		// The two branches differ only in the category name passed to the factory; both pass the
		// same useridentity and reportBean and fill the same map.
		if (StringUtils.checkForValue(docId)) {
			//Document Search strategy
			JRAttributeCategoryFactory attributeCategoryFactory = new JRAttributeCategoryFactory();

			//Get document details.
			try {
				JRAbstractAttributeCategory documentAttributeCategory = attributeCategoryFactory.getFactoryClass(
						"document", useridentity, reportBean);
				documentAttributeCategory.getAttributeCategoryData(useridentity, data);
			} catch (JSONException jsonex) {
				_logger.log(Level.SEVERE, "JSON Exception", jsonex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, jsonex);
			} catch (SQLException e) {
				_logger.log(Level.SEVERE, "SQLException", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

		} else {
			//Project Search strategy
			JRAttributeCategoryFactory attributeCategoryFactory = new JRAttributeCategoryFactory();

			//Get project details.
			try {
				JRAbstractAttributeCategory projectAttributeCategory = attributeCategoryFactory.getFactoryClass(
						"project", useridentity, reportBean);
				projectAttributeCategory.getAttributeCategoryData(useridentity, data);
			} catch (JSONException jsonex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, jsonex);
			} catch (SQLException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

		}
		return data;
	}
}
