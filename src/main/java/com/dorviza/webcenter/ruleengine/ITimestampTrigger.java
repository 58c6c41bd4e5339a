/*
 * Contract for computing a timestamp for one project within a given context.
 */
package com.dorviza.webcenter.ruleengine;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.Timestamp;

public interface ITimestampTrigger {

	Timestamp calculateTimestamp(AppContext ctx, String projectId) throws Exception;

}
