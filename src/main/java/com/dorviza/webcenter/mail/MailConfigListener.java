/*
 * Callback through which MailDispatcher is handed a replacement EmailConfig.
 */
package com.dorviza.webcenter.mail;

public interface MailConfigListener {
	void newMailConfig(EmailConfig config);
}
