/*
 * Declares a JNDI-named service that localizes a history event message for a locale.
 */
package com.dorviza.webcenter.history;

public interface HistoryExcelTM
{
    String JNDI_NAME = "HistoryExcelTM";

	String getHistoryEventLangString( final String message, final String locale );
}
