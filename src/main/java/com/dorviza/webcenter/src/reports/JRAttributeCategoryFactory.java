/*
 * Turns a category name into a report attribute category. "document" and "project" give the
 * matching subclass, built from userIdentity and reportBean. Any other name returns null. The
 * comparison is case-sensitive, and a null name throws NullPointerException.
 */
package com.dorviza.webcenter.src.reports;

import com.dorviza.webcenter.reports.bean.ReportBean;

import java.sql.SQLException;

public class JRAttributeCategoryFactory
{
	public JRAbstractAttributeCategory getFactoryClass(String name, String userIdentity, ReportBean reportBean)
			throws SQLException
	{
		JRAbstractAttributeCategory jasperReportabstractAttributeCategory = null;

		if(name.equals("document"))
		{
			jasperReportabstractAttributeCategory = new JRDocumentAttributeCategory(userIdentity, reportBean);
		}
		else if(name.equals("project"))
		{
			jasperReportabstractAttributeCategory = new JRProjectAttributeCategory(userIdentity, reportBean);
		}
		return jasperReportabstractAttributeCategory;
	}
}
