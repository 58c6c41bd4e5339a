/*
 * Message-driven bean that turns text messages from the WCR mail queue into emails sent through
 * JavaMail. At construction it registers with MailNotificationSingleton as a config listener, and
 * it unregisters at destruction. newMailConfig only stores the config and raises a flag. The next
 * onMessage rebuilds the Session through setupMailSession. onMessage reads the mail fields from
 * message properties and sends them through sendEmail, which tries to connect up to five times. On
 * failure it either rolls back the container transaction so the queue redelivers the message, or,
 * once already redelivered, queues a fresh copy through MailNotificationBean. Test mails report
 * success to the singleton by their testKey.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.util.ConnectionUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Properties;
import java.util.ServiceConfigurationError;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.annotation.Resource;
import jakarta.ejb.ActivationConfigProperty;
import jakarta.ejb.EJB;
import jakarta.ejb.MessageDriven;
import jakarta.ejb.MessageDrivenContext;
import jakarta.ejb.TransactionAttribute;
import jakarta.ejb.TransactionManagement;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;
import jakarta.jms.TextMessage;
import jakarta.mail.Address;
import jakarta.mail.Authenticator;
import jakarta.mail.MessagingException;
import jakarta.mail.NoSuchProviderException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.SendFailedException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

@MessageDriven(activationConfig = {
		@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "jakarta.jms.Queue"),
		@ActivationConfigProperty(propertyName = "destination", propertyValue = "/webcenter/queue/WCRMailQueue"),
		@ActivationConfigProperty(propertyName = "maxSession", propertyValue = "10")
    }, messageListenerInterface = MessageListener.class)
@TransactionManagement(jakarta.ejb.TransactionManagementType.CONTAINER)
@TransactionAttribute(jakarta.ejb.TransactionAttributeType.REQUIRED)
public class MailDispatcher implements jakarta.jms.MessageListener, MailConfigListener {
	
	private static final Logger _logger = LogMgr.getLogger(MailDispatcher.class);
	
	@Resource
	private MessageDrivenContext context=null;

	@EJB
	private MailNotificationBean mailNotBean=null;
	
	@EJB
	private MailNotificationSingleton mailSingleton=null;
   
	// Connect attempts per sendEmail call; with CONNECTION_RETRY_TIMEOUT between attempts, a send
	// that never connects waits 4 × 10 s = 40 s plus the connect timeouts.
	private static final int RETRY_COUNT=5;
	private static final int CONNECTION_RETRY_TIMEOUT=10000;//10s
	
	// Written by the newMailConfig callback; setupMailSession copies it to a local once so a
	// single setup uses one consistent config.
	private EmailConfig emailConfig;
    // Starts true and is overwritten from the config on every setupMailSession, even one that
    // later fails validation.
    private boolean mailEnabled=true;
    private Session mailSession=null;
    private Transport transport = null;
	// These four hold what sendEmail needs to connect; host, login and password are refreshed only
	// when the config asks for authentication.
	private boolean transportRequireLogin=false;
	private String mailHostURL= "";
	private String mailHostLogin= "";
	private String mailHostPassword= "";
	private String fromAddress= "";
	// Atomic because newMailConfig may run on another thread; onMessage reads and clears it with
	// getAndSet.
	private final AtomicBoolean forceResetMail = new AtomicBoolean(false);
	private static final String HTMLPREFIX = "<html";


	// The injected singleton is available here, so registration happens before any message can
	// arrive.
	@PostConstruct
	public void init() throws WebCenterRemoteException {
		mailSingleton.addMailConfigListener(this);
	}

	@PreDestroy
	public void preDestroy() {
		mailSingleton.removeMailConfigListener(this);
		resetMailSession();
	}

	// Drops the Session and closes any open Transport; the transport is set to null even when
	// close throws, so the next send obtains a new one.
	private void resetMailSession() {
		_logger.log(Level.INFO, "MailDispatcher Mbean > Resetting JavaMail Session objects. Mail Service will not be available until the JavaMail Session objects are re-instantiated again.");
		
		this.mailSession=null;
		if (transport != null) {
			try {
				transport.close();
			} catch (MessagingException e) {
				_logger.logp(Level.WARNING, null, "resetMailSession", "transport close threw exception", e);
			} catch (RuntimeException e) {
				_logger.logp(Level.WARNING, null, "resetMailSession", "transport close threw exception", e);
			}
			transport = null;
		}
		
	}

	// Runs setup when no Session exists or a new config arrived, passing the flag as force and
	// clearing it in the same step. A failed setup throws an Error that no handler below catches,
	// so it leaves the bean and the container handles the message.
	public void onMessage(Message message) {
		if ((this.mailSession==null || forceResetMail.get()) && !setupMailSession(forceResetMail.getAndSet(false))) {
    		_logger.logp(Level.WARNING, null, "onMessage", " Mail Session is not set up. Will throw ServiceConfigurationError");
    		throw new ServiceConfigurationError( "Mail Session is not set up." );
		}
		// Messages of any other type fall through without sending or logging.
		if (message instanceof TextMessage) {
			TextMessage textMessage = (TextMessage) message;
		
			_logger.log(Level.INFO,"MailDispatcher::OnMessage: Consuming EmailQueue JMS message !");

			String subject = "";
			String body = "";
			String recipient = "";
			boolean HTMLOutput = false;
			boolean isTestMail = false;
			boolean sentOK = false;
			boolean attemptRecovery = true;
			try
			{
				// Get data from JMS Message
				subject = textMessage.getStringProperty("subject");
				body = textMessage.getText(); 
				recipient =	textMessage.getStringProperty("recipient");
				// Under JMS conversion rules an absent boolean property reads as false, so
				// unflagged messages count as plain-text, non-test mail.
				HTMLOutput = textMessage.getBooleanProperty("output");
				isTestMail = textMessage.getBooleanProperty("isTestMail");
				
				// While mail is disabled, normal mails are logged and dropped; attemptRecovery
				// becomes false and the message is consumed. Test mails are still sent.
				if (!mailEnabled && !isTestMail) {
					_logger.logp(Level.WARNING, null, "onMessage", "email came from JMS queue even though mail is disabled");
				}
				else {			
					
				// Check if subject is not empty
					if (!StringUtils.checkForValue(subject))
						_logger.logp(Level.WARNING,null,"onMessage","MailDispatcher::OnMessage: Message Subject is empty. Will send out the e-mail message anyway. Message:" + textMessage.toString() );
					
					// Check if body and recipient are not empty
					if (!StringUtils.checkForValue(body) || !StringUtils.checkForValue(recipient)) {
						_logger.logp(Level.WARNING,null,"onMessage","MailDispatcher::OnMessage: Message parts are incomplete. This message won't be sent. Removing the message from JMS queue. Message: " + textMessage.toString() );
					} else {
	
						Address[] recipient_array = getRecipientArray(recipient);
						sentOK = sendEmail(subject, body, recipient_array, HTMLOutput);
					  	Double testKey;
					  	if (isTestMail) {
					  		testKey = textMessage.getDoubleProperty("testKey");
					  	}
					  	else testKey = null;
					  	// Test mails never trigger redelivery: success is reported to the
					  	// singleton when a testKey came with the message, and a failed test mail
					  	// is discarded.
					  	if (isTestMail) {
					  		if (sentOK) {
					  			if (testKey != null) {
					  				_logger.logp(Level.INFO, null, "onMessage", "Sending test email was succesful");
					  				mailSingleton.testMailSucces(testKey);
					  			}else {
					  				_logger.logp(Level.WARNING, null, "onMessage", "Sending test email did succeed! But testkey is null!");
					  			}
					  		}else {
								_logger.logp(Level.INFO, null, "onMessage", "Sending test email didn't suceed due to connection problem, discarding test email");
					  		}
					  	}else {					  	
					  		if (sentOK) {
								_logger.logp(Level.INFO, null, "OnMessage", " E-Mail message sent successfuly. Acknlowledged the JMS message. Will be removed from the queue");
							} else {
								// First failure rolls back so JMS redelivers; when the redelivered
								// copy also fails, a new message is queued through sendEmailNow
								// and this one commits, so the cycle starts over from a first
								// delivery.
								if (textMessage.getJMSRedelivered()) {
									_logger.logp(Level.WARNING, null, "OnMessage", "Sending the email didn't succeed a second time. Will add to back of queue");
									mailNotBean.sendEmailNow(subject, body, recipient, null, HTMLOutput, testKey);
								}
								else {
									_logger.logp(Level.WARNING, null, "OnMessage", "Sending the email didn't succeed. If JMS message was not acknowledged and will return to the queue for redelivery");
									context.setRollbackOnly();
								}
							}
					  	}
					}
				}
				// Reached only when no exception was thrown, including after the rollbacks
				// requested above.
				attemptRecovery = false;
			}
			catch(JMSException e)
			{
				attemptRecovery = true;
				_logger.log(Level.SEVERE,"MailDispatcher::OnMessage: JMS exception raised while consuming a JMS message. Details" + e.toString(), e);
			}
			catch(MessagingException e)
			{
				attemptRecovery = true;
				_logger.log(Level.SEVERE,"MailDispatcher::OnMessage: SendFailedException raised while consuming a JMS message. Details" + e.toString(), e);
			}
			catch(RuntimeException e)
			{
				attemptRecovery = true;
				_logger.log(Level.SEVERE,"MailDispatcher::OnMessage: A RuntimeException was raised while consuming a JMS message. Details" + e.toString(), e);
			}
			catch(Error e)
			{
				// Errors, including the ServiceConfigurationError raised by sendEmail, skip
				// recovery and are rethrown.
				_logger.log(Level.SEVERE,"MailDispatcher::OnMessage: A Error was raised while consuming a JMS message. Details" + e.toString(), e);
				throw e;
			}
			// A message that is already a redelivery is logged and given up; otherwise the thread
			// waits 10 s and marks the transaction for rollback so the message is delivered once
			// more.
			if (attemptRecovery)
			{
				/* if exception occured in the try block above then the current JMS message is not
				 * marked as being acknowledged. So we attempt to recover
				 */
				try
				{
					if (textMessage.getJMSRedelivered())
					{
						// if the JMS message is being redelivered for a second time then discard message
						_logger.log(Level.SEVERE,"MailDispatcher::OnMessage: Completely failed to deliver message: "+textMessage.toString());
					}
					else
					{
						_logger.log(Level.INFO,"MailDispatcher::OnMessage: a wait before attempting recovery");
						try {
							Thread.sleep(10000);//10s
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						_logger.log(Level.WARNING,"MailDispatcher::OnMessage: attempting recovery");
						// attempt to recover by rolling back so JMS redelivers the message for a second time
						context.setRollbackOnly();
					}
				}
				catch(JMSException e)
				{
					_logger.log(Level.SEVERE,"MailDispatcher::OnMessage: JMS exception raised while trying to recover. Details" + e.toString(), e);
					// The redelivery flag could not be read, so the decision is left to the
					// container by failing the call.
					throw new RuntimeException("MailDispatcher::OnMessage: Failed to recover, so now JMS provider has to take care of it",e);
				}
				catch(RuntimeException e)
				{
					_logger.log(Level.SEVERE,"MailDispatcher::OnMessage: A RuntimeException was raised while while trying to recover. Details" + e.toString(), e);
				throw e;
				}
				catch(Error e)
				{
					_logger.log(Level.SEVERE,"MailDispatcher::OnMessage: A Error was raised while trying to recover. Details" + e.toString(), e);
					throw e;
				}
			}
		}
    }
	
	// Returns true at once when a Session exists and no rebuild is forced. Otherwise it resets and
	// rebuilds from the latest config. It returns false when no config is present or protocol,
	// host, from address or a port of at least 1 is missing. It also returns false when
	// authentication is required but both username and password are empty.
	private boolean setupMailSession(boolean force)
	{
		// get JavaMail API settings, should work with both jakarta.mail.Session & jakarta.mail.internet.MimeMessage classes
		if (mailSession!=null && !force) {
			return true;
		}
		resetMailSession();
		EmailConfig localEmailConfig=emailConfig;
		if (localEmailConfig==null)
		{
			_logger.logp(Level.SEVERE, null, "setupMailSession", "setupMailSession run without e-mail configuration available");
			return false;
		}
		
		Properties p = new Properties();
	    mailEnabled = localEmailConfig.isEnabled();

	    if (!mailEnabled) {
	    	_logger.logp(Level.WARNING, null, "setupMailSession", "mail disabled");
	    }
		String protocol = localEmailConfig.getProtocol();
		String hostURL = localEmailConfig.getHostUrl();
		int hostPort = localEmailConfig.getHostPort();
		boolean authenticate = localEmailConfig.isAuthenticate();
		String fromAddress = localEmailConfig.getFromAddress();
		boolean debug = localEmailConfig.isDebug();
		// Stored before validation finishes; sendEmail uses this field as the From address.
		this.fromAddress = fromAddress;
		String userName = localEmailConfig.getUsername();
		String password = localEmailConfig.getPassword();
		
		if (protocol == null || protocol.length() < 1 || hostURL == null
				|| hostURL.length() < 1 || hostPort < 1
				|| fromAddress == null || fromAddress.length() < 1)
		{
			_logger.log(Level.SEVERE,
					"MailDispatcher> E-Mail environment settings are not defined correctly. Mail Dispatcher cannot be set up !");
			return false;
		}
		
		if (authenticate) 
		{
			// check if these parameters are defined 
			if ((userName == null || userName.length() == 0) && (password == null || password.length() == 0))
			{
				_logger.log(Level.SEVERE,
						"MailDispatcher> Email environment settings are not defined correctly. Authorization is required on the specified mail server and username and password settings were not found !");
				return false;
			} 
			
			// set the necessary variables
			transportRequireLogin = true;
			mailHostURL = hostURL;
			mailHostLogin = userName;
			mailHostPassword = password;
			
		} else {
			transportRequireLogin = false;
		}
		
		// set JavaMail API properties
		p.put("mail.transport.protocol", protocol);
		p.put("mail.smtp.host", hostURL);
		
		_logger.log(Level.FINE, "URL of the used Mail Server is >" + hostURL);

		p.put("mail.smtp.port", String.valueOf(hostPort));
		// Properties rejects null values, so the username is only set when one is configured.
		if (userName != null)
			p.put("mail.smtp.user", userName);
		p.put("mail.smtp.allow8bitmime", "true");
		// Connect and read timeouts come from ConnectionUtil, so a stalled server cannot hold an
		// attempt indefinitely.
		p.put("mail.smtp.connectiontimeout", ConnectionUtil.CONNECTTIMEOUT);
		p.put("mail.smtp.timeout",ConnectionUtil.READTIMEOUT);
		
		if (debug) 
			p.put("mail.debug", "true");
		
		if (authenticate) 
		{
			// With mail.smtp.auth set, the Session asks TSimpleAuthenticator for the credentials
			// when connecting.
			p.put("mail.smtp.auth", "true");

			// create Java Mail API session object
			mailSession = Session.getInstance(p, new TSimpleAuthenticator(
					userName, password));
		} else 
			mailSession = Session.getInstance(p);

		// check if the session object exists
		if (mailSession != null)
			_logger.log(Level.INFO,
					"MailDispatcher > Java Mail Session initialized.");
		else
		{
			_logger.log(Level.SEVERE,
					"MailDispatcher > Java Mail Session is NULL. Sending E-Mail Notifications will not be working.");
			return false;
		}
		return true;
	}

	// Parses the recipient string as one InternetAddress; returns a one-element array, or null
	// when parsing fails or the parsed address prints as empty.
	private Address[] getRecipientArray(String recipient) {

		Address final_recipient = null;
		try
		{
			final_recipient = new InternetAddress(recipient);
		}
		catch(AddressException e)
		{
			_logger.log(Level.WARNING,"Address exception raised while parsing current email's recipient email address. Probably incorrect email address format.");
			e.printStackTrace();
			return null;
		}
		
		// address is OK, return it as an array
		if (final_recipient != null && final_recipient.toString().length() > 0)
		{
			Address recipient_array[] = {final_recipient};
			return recipient_array;
		}
		else
		{
			_logger.log(Level.WARNING,"Recipien E-Mail Address invalid !");
			return null;
		}
	}

	// Each attempt gets a Transport if needed, builds the message, and connects if not connected.
	// If the connection is up it sends and returns true. A failed connect only logs and retries
	// after a 10 s pause, but a failed send is rethrown at once. Example: connects failing four
	// times and succeeding on the fifth return true after 40 s of pauses. Five failed connects
	// return false.
	private boolean sendEmail(String subject,
			String body, Address[] recipient_array, boolean HTMLOutput) throws MessagingException {
		int count=0;
		while (count < RETRY_COUNT) {
			count++;
			try {
				if (transport==null) {
					try {
						transport=mailSession.getTransport();
					} catch (NoSuchProviderException e) {
						_logger.logp(Level.SEVERE, null, "sendEmail", "NoSuchProviderException raised while instantiating JavaMail Transport Object", e);
						ServiceConfigurationError ex = new ServiceConfigurationError("NoSuchProviderException raised while instantiating JavaMail Transport Object",e);
						throw ex;
					}
				}
				MimeMessage message = constructEmailMessage(subject, body,
						recipient_array, HTMLOutput, mailSession, fromAddress);
				if (message!=null) 
				{
					try {
						if (!transport.isConnected()) {
							if (!transportRequireLogin) {
								transport.connect();
							} else {
								transport.connect(mailHostURL,
										mailHostLogin,
										mailHostPassword);
							}
						} 
					} catch (MessagingException e) {
						_logger.logp(Level.WARNING, null, "sendEmail", "Java Mail Messaging exception - cannot connect to the appropriate Email Service Provider");
						// Earlier attempts log one line each; only the last one also logs the
						// exception.
						if (count == RETRY_COUNT)
							_logger.logp(Level.WARNING, null, "sendEmail", "Java Mail Messaging exception - cannot connect to the appropriate Email Service Provider", e);
					}
					if (transport.isConnected()) {
						try
						{
							transport.sendMessage(message, message
									.getAllRecipients());
							return true;
						} catch (MessagingException e) 
						{
							_logger.logp(Level.WARNING, MailDispatcher.class.getName(), "sendEmail(MimeMessage)", "Java Mail SendFailedException thrown while trying to send the email message!", e);
							throw e;
						}
					}
				} else {
					_logger.logp(Level.WARNING, null, "sendEmail", "cannot construct email, will throw SendFailedException");
					SendFailedException sendFailedException=new SendFailedException("cannot construct email");
					throw sendFailedException;
				}
			} finally {
				// Runs on every attempt, on return and on throw, so each retry reconnects from
				// scratch; transport becomes null only when close itself fails.
				if (transport != null) {
					try {
						transport.close();
					} catch (MessagingException e) {
						// don't throw exception here, bad transport is ok, will be renewed in next run
						_logger.logp(Level.WARNING, null, "sendEmail", "Java Mail even closing the transport threw an exception!", e);
						transport=null;
					}
				}
			}
			// No pause after the final attempt, since the loop ends there.
			if (count < RETRY_COUNT) {
				try {
					Thread.sleep(CONNECTION_RETRY_TIMEOUT);
				} catch (InterruptedException e) {
					_logger.logp(Level.WARNING, null, "sendEmail", "InterruptedException", e);
				}
			}
		}
		return false;
	}

	// A body flagged as HTML output, or starting with "<html" (case-sensitive), is sent as UTF-8
	// text/html, and anything else as UTF-8 plain text. Returns null if construction fails.
	private static MimeMessage constructEmailMessage(String subject,
			String body, Address recipient_array[], boolean HTMLOutput,
			Session localMailSession, String localFromAddress) {
		MimeMessage message = new MimeMessage(localMailSession);

		try {
			message.setRecipients(jakarta.mail.Message.RecipientType.TO,
					recipient_array);
			message.setSubject(subject, "UTF-8");

			// If the body is HTML, then send the message as HTML
			// and set the Content-Type appropriately
			if (HTMLOutput || body.startsWith(HTMLPREFIX))
				message.setContent(body, "text/html; charset=utf-8");
			else
				// otherwise send the message as PLAINTEXT and set the
				// Content-Type appropriately
				message.setText(body, "UTF-8");
			message.setSentDate(new java.util.Date());
			// A From address that fails to parse raises AddressException, a MessagingException, so
			// the method returns null and sendEmail raises SendFailedException.
			message.setFrom(new InternetAddress(localFromAddress));

			// Makes the MimeMessage update its headers from the content and addresses set above
			// before it is sent.
			message.saveChanges();

			return message;
		} catch (MessagingException e) {
			_logger.log(Level.WARNING,
					"Messaging exception thrown while trying to construct the email message.");
			e.printStackTrace();
			return null;
		}
	}
	
	/** simple authenticator implementation */
	private static class TSimpleAuthenticator extends Authenticator {
		private String iUsr;
		
		private String iPw;
		
		TSimpleAuthenticator(String usr, String pw) {
			iUsr = usr;
			iPw = pw;
		}
		
		/**
		 * Called by the Session when it needs credentials; returns the pair captured when the
		 * session was built.
		 */
		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(iUsr, iPw);
		}
	}

	@Override
	public void newMailConfig(EmailConfig config) {
		// The config is stored before the flag is raised, so an onMessage that sees the flag also
		// reads the new config; the Session is rebuilt lazily on the next message.
		emailConfig = config;
		forceResetMail.set(true);
		_logger.log(Level.INFO, "E-Mail configuration will be updated at next mail message");
	}
}
