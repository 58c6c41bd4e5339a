/*
 * Maps a report type enum or a numeric format code to a new report engine instance, returning null
 * for anything unmapped.
 */
package com.dorviza.webcenter.reports;

import com.dorviza.webcenter.reports.jasper.WCJREngine;

/**
 * @brief 
 * A factory to pick up the right report engine
 * 
 */
public class ReportFactory {
	
	public static enum ReportType {
		Jasper,		
	}
	
	public static ReportEngine getReportEngine(ReportType type) {
		
		if (type == ReportType.Jasper) {
			return new WCJREngine();
		}
		return null;
	}
	
	public static ReportEngine getReportEngine(short reportFormat) {
		
		// Codes 1 and 2 both yield a WCJREngine.
		switch (reportFormat) {
			case 1: 
			case 2: {				
				return new WCJREngine();
			}
			default: return null;
		}
	}
}
