package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.jboss.JbossMBeanAccess;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.EJB;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Used to share information between JMS messaging and GUI operations.
 * 
 * GUI operations use this to confirm that a test mail was sent and JMS messaging
 * uses this to be notified of updates to the mail configuration.
 */
@Singleton
@Lock(LockType.READ)
public class MailNotificationSingleton {
   /** Logger to use. */
   private static final Logger logger = LogMgr.getLogger(MailNotificationSingleton.class);
   /** Mail config xml, used to migrate old settings. */
   private static final String MAILCONFIG = "C:\\Artios\\WebCenter\\Config\\emailconfig.xml";
   /** Object name of the mail queue mbean. */
   private static final ObjectName MAIL_QUEUE_MBEAN;
   /** Name of the number of messages queued attribute. */
   private static final String MSG_QUEUED = "MessageCount";
   /** Name of the number of messages added attribute. */
   private static final String MSG_ADDED = "MessagesAdded";


   /*
    * Setup name of mail queue mbean.
    */
   static {
      // ObjectName's constructor throws a checked exception, so it is wrapped in a
      // RuntimeException to let the static final field be assigned here. If the name cannot be
      // built, the class fails to initialise.
      try {
         // The queue control of the server's broker (its JMX management on in the server
         // configuration); a JMS queue's address and queue carry the jms.queue. prefix.
         MAIL_QUEUE_MBEAN = new ObjectName("org.apache.activemq.artemis:broker=\"default\",component=addresses,"
               + "address=\"jms.queue.WCRMailQueue\",subcomponent=queues,routing-type=\"anycast\",queue=\"jms.queue.WCRMailQueue\"");
      }
      catch (Exception e) {
         final String msg = "Failed to construct mail queue mbean name";
         logger.log(Level.SEVERE, msg + ", will throw RuntimeException", e);
         throw new RuntimeException(msg, e);
      }
   }

   /** Test mails currently in the system, interesting for JMS end. */
   private final TreeMap<Double, CountDownLatch> testmailMap = new TreeMap<>();
   /** Listener for changes to the email config. */
   private final WeakHashMap<MailConfigListener, Object> mailConfigListeners = new WeakHashMap<>();
   /** Value for listener map. */
   private final Object VALUE = new Object();
   /** 
    * Current set of mail settings; only update within write lock, also 
    * null until db has been checked; see loadEmailConfig method. 
    */
   private EmailConfig emailConfig = null;
   /** Bean for loading and saving settings from and to DB. */
   @EJB
   private ProfileDefaultTMBean defaultBean = null;
   /** MBean server to JBoss. */
   private MBeanServer mBeanServer = JbossMBeanAccess.getJBossMbeanServer();

   /**
    * Confirm a test mail config.
    * 
    * @param key to confirm count down latch for
    */
   @Lock(LockType.WRITE)
   public void testMailSucces(Double key) {
      // The latch is removed before it is counted down, so each key can be confirmed once. A
      // second confirm for the same key finds nothing and only logs a warning.
      CountDownLatch latch = testmailMap.remove(key);
      if (latch != null) {
         latch.countDown();
         logger.logp(Level.FINE, null, "testMailSucces", "confirmed testmail");
      }
      else {
         logger.logp(Level.WARNING, null, "testMailSucces", "tried to confirm testmail that was not in map");
      }
   }

   /**
    * Add a test mail to be kept 
    * 
    * @param key to store count down latch at
    * @param latch latch to store
    */
   @Lock(LockType.WRITE)
   public void addTestMail(Double key, CountDownLatch latch) {
      // A second put for the same key replaces the earlier latch. This class then never counts the
      // replaced latch down.
      testmailMap.put(key, latch);
   }

   /**
    * Remove a test mail after confirmation.
    * 
    * @param key to remove latch at
    */
   @Lock(LockType.WRITE)
   public void removeTestMail(Double key) {
      // The latch is dropped without a countDown, so any thread still waiting on it is not
      // released here.
      testmailMap.remove(key);
   }

   /**
    * Add listener for changes to mail configuration. 
    * Also pushes the current state to the new listener.
    * 
    * @param listenr Mail config changed to added
    * @throws WebCenterRemoteException an error occurs trying to load settings
    */
   @Lock(LockType.WRITE)
   public void addMailConfigListener(MailConfigListener listenr) throws WebCenterRemoteException {
      try {
         // The config is loaded lazily, on the first call that finds it null. This runs under the
         // write lock.
         if (emailConfig == null) {
            loadEmailConfig();
         }
         // The listener receives a copy, so it cannot change the shared config. The push happens
         // before registration. If newMailConfig throws a RuntimeException, the put below is
         // skipped, the listener stays unregistered, and the exception is only logged.
         listenr.newMailConfig(new EmailConfig(emailConfig));
         // Listeners are held weakly. One that is no longer referenced elsewhere drops out without
         // removeMailConfigListener.
         mailConfigListeners.put(listenr, VALUE);
      }
      catch (RuntimeException e) {
         logger.logp(Level.SEVERE, null, "addMailConfigLisnter",
               "pushing initial mail configuration threw runtime exception",
               e);
      } 
   }

   /**
    * Remove mail listener.
    * 
    * @param listenr Listener to remove
    */
   @Lock(LockType.WRITE)
   public void removeMailConfigListener(MailConfigListener listenr) {
      mailConfigListeners.remove(listenr);
   }

   /**
    * Update the settings; first persists the new settings and then
    * echoes the change to mail config listeners.
    * 
    * @param newSettings Settings to save
    * @throws WebCenterRemoteException an exception occur persisting settings
    */
   @Lock(LockType.WRITE)
   public void saveSettings(EmailConfig newSettings) throws WebCenterRemoteException {
      if (emailConfig == null) {
         loadEmailConfig();
      }
      // When the settings are equal, nothing is persisted and no listener is called. emailConfig
      // is non-null here because loadEmailConfig either assigns it or throws.
      if (emailConfig.equals(newSettings)) {
         return;
      }
      else {
         // The settings are persisted before anyone is notified, so listeners see the stored
         // values. Keys missing from the saved result keep their old values. If saveLocal throws,
         // emailConfig and all listeners are left unchanged.
         emailConfig.putAll(defaultBean.saveLocal(newSettings));
         for (MailConfigListener listener : mailConfigListeners.keySet()) {
            try {
               // Each listener gets its own copy. An exception from one listener is logged and
               // does not stop the rest.
               listener.newMailConfig(new EmailConfig(emailConfig));
            }
            catch (RuntimeException e) {
               logger.logp(Level.SEVERE, null, "saveSettings", "mail config listnere threw exception upon set", e);
            }
         }
      }
   }

   /**
    * Load mail setting from file.
    * 
    * @return Mail setting from file
    * @throws WebCenterRemoteException Something fails while reading
    */
   private synchronized EmailConfig loadEmailConfigFile() throws WebCenterRemoteException {
      FileInputStream fileInput = null;
      EmailConfig emailConfig = new EmailConfig();

      try {
         fileInput = new FileInputStream(MAILCONFIG);

         EmailConfigHandler emailConfigHandler = new EmailConfigHandler(emailConfig);
         XMLParser xmlParser = new XMLParser();
         // The handler fills emailConfig in place as the file is parsed.
         xmlParser.parse(fileInput, emailConfigHandler, false);
      }
      catch (XMLParserException e) {
         String err = "Error while parsing email enviroment configuration file; caused by: " + e;
         logger.logp(Level.SEVERE, null, "loadEmailConfigfile", err, e);
         throw new WebCenterRemoteException("EmailEnviromentInitializeException", err);
      }
      catch (FileNotFoundException e) {
         String err = "Error while loading email environment configuration file; caused by: " + e;
         logger.logp(Level.SEVERE, null, "loadEmailConfigfile", err, e);
         throw new WebCenterRemoteException("EmailEnviromentInitializeException", err);
      }
      finally {
         // An exception thrown while closing replaces any exception already leaving the try block.
         if (null != fileInput) {
            try {
               fileInput.close();
            }
            catch (IOException e) {
               String err = "Error while closing email environment configuration file; caused by: " + e;
               logger.logp(Level.SEVERE, null, "loadEmailConfigfile", err, e);
               throw new WebCenterRemoteException("EmailEnviromentInitializeException", err);
            }
         }
      }
      return emailConfig;
   }

   /**
    * Check if it's the first switch to using local properties and if so
    * then move mail settings to email properties, else read them into email properties.
    * 
    * @throws WebCenterRemoteException an error occurs trying to get settings
    */
   private synchronized void loadEmailConfig() throws WebCenterRemoteException {
      // Besides the container lock, this method is synchronized. That serialises loads reached
      // from getCurrentSetting, which holds only the class-level READ lock. dbConfig is filled by
      // loadLocal, and the file is consulted only when loadLocal returns false and dbConfig still
      // equals a fresh EmailConfig.
      EmailConfig emptyConfig = new EmailConfig();
      EmailConfig dbConfig = new EmailConfig();
      if (!defaultBean.loadLocal(dbConfig)) {
         if (emptyConfig.equals(dbConfig)) {
            // Check for old file and if it exists move settings from there
            try {
               logger.logp(Level.WARNING, null, "loadEmailConfig", "This seems to be the first run of webcenter since moving mailsettings to DB, will copy the setting from file to DB");
               dbConfig.putAll(loadEmailConfigFile());
               logger.logp(Level.WARNING, null, "loadEmailConfig", "Written settings to DB");
            }
            catch (Exception e) {
               // A file that is missing or unreadable is only logged. dbConfig is still saved
               // below without the file settings.
               logger.logp(Level.SEVERE, null, "loadEmailConfig", "Oj, tried to read ", e);
            }

         }
         // Whenever loadLocal returns false, the config is saved and the stored result is merged
         // back in.
         dbConfig.putAll(defaultBean.saveLocal(dbConfig));
      }
      // This is assigned last, so emailConfig stays null if loading or saving throws. The next
      // caller then retries.
      this.emailConfig = dbConfig;
   }
   
   /**
    * Get the currently set values.
    * 
    * @return Email settings currently in the system
    * @throws WebCenterRemoteException error trying to read 
    */
   public EmailConfig getCurrentSetting() throws WebCenterRemoteException {
      // Callers get a copy, so they cannot modify the shared settings.
      if (emailConfig == null) {
         loadEmailConfig();
      }
      return new EmailConfig(emailConfig);
   }
   
   /**
    * Get the number of queued and added messages on the mail queue.
    * 
    * @return Queued and added messages on the mail queue
    */
   public Pair<Long,Long> getMessageQueuedAndAdded() {
      // -1 means the attribute could not be read or was not a Long. Each attribute is read on its
      // own, so one failure still returns the other value.
      Long msgQ = -1L;
      Long msgA = -1L;
      
      try {
         Object msgQo = mBeanServer.getAttribute(MAIL_QUEUE_MBEAN, MSG_QUEUED);
         if (msgQo instanceof Long)
            msgQ = (Long) msgQo;
      }
      catch (Exception e1) {
         logger.log(Level.SEVERE, "Failed to get queued data from MBean server", e1);
      }
      
      try {
         Object msgAo = mBeanServer.getAttribute(MAIL_QUEUE_MBEAN, MSG_ADDED);
         if (msgAo instanceof Long)
            msgA = (Long) msgAo;
      }
      catch (Exception e1) {
         logger.log(Level.SEVERE, "Failed to get added data from MBean server", e1);
      }
      
      return new Pair<Long, Long>(msgQ, msgA);
   }
}
