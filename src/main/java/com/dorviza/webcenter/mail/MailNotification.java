/*
 * Mail dispatch contract. Settings are read and saved as EmailConfig, and language data comes from
 * getEmailLanguageMgr. Messages go out through sendMail for an event type with recipients, through
 * sendMailToUsers for plain or HTML text, and through the single, all, logged-in, group and
 * company senders. All dispatch methods declare NotificationDispatchmentException, and the
 * int-returning ones also declare JMSException.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.exceptions.NotificationDispatchmentException;
import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Hashtable;
import java.util.Vector;

import jakarta.ejb.EJBException;
import jakarta.jms.JMSException;

public interface MailNotification {

	public static final String JNDI_NAME = "webcenter/ejb/MailNotification";
	
	public EmailConfig getCurrentSetting()throws WebCenterRemoteException;
	public void saveSettings(EmailConfig cfg)throws WebCenterRemoteException;
	/**
	 * EJBException is unchecked, unlike the WebCenterRemoteException of the settings methods.
	 */
	public EmailLanguageMgr getEmailLanguageMgr() throws EJBException;
	/**
	 * Recipients arrive as a Hashtable of string keys to string vectors, alongside the event type.
	 */
	public boolean sendMail(NotificationProperties props, NotificationTypes.EventType type, Hashtable<String,Vector<String>> recipients) throws NotificationDispatchmentException;
	public boolean sendMailToUsers(Vector<String> users, String subject, String text, boolean html) throws NotificationDispatchmentException;
	
	/**
	 * Sends a notification to a single user.
	 * 
	 * @param aReceiver User to send the mail to.
	 */
	public int sendSingleMail(final String anHeader, final String anErrorMessage, final String aLink, final String aReceiver) throws NotificationDispatchmentException, JMSException;
	public int sendMailToAll(final String anHeader, final String aLink, String aTimeStampId) throws NotificationDispatchmentException, JMSException;
	public int sendMailToAllLoggedInUsers(final String anHeader, final String aLink, String aTimeStampId) throws NotificationDispatchmentException, JMSException;
	public int sendMailToGroupMembers(final String aGroupSid, final String anHeader, final String aLink, String aTimeStampId) throws NotificationDispatchmentException, JMSException;
	/**
	 * Only the company variant takes a sender argument.
	 */
	public int sendMailToCompany(final String aCompanySid, final String anHeader, final String aLink, String aTimeStampId, String aSender) throws NotificationDispatchmentException, JMSException;

  /**
   * Declares no exception and returns a pair of Long counters.
   */
  public Pair<Long, Long> getMessageQueuedAndAdded();
}
