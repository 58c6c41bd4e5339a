package com.dorviza.webcenter.mail;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.NotificationDispatchmentException;
import com.dorviza.webcenter.jms.JMSUtil;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.CompanyMgrTMBean;
import com.dorviza.webcenter.src.root.GroupTMBean;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserMgrTMBean;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.annotation.Resource;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageProducer;
import jakarta.jms.Queue;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

@Stateless(mappedName = "webcenter/ejb/MailNotification")
@LocalBean
@Remote(MailNotification.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class MailNotificationBean implements MailNotification, MailConfigListener {

    private static Logger logger = Logger.getLogger(MailNotificationBean.class.getName());

    @EJB
    private MailNotificationSingleton mailSingleton = null;

    @EJB
    private UserMgrTMBean userMgrTMBean=null;

    @EJB
    private UserTMBean userTMBean=null;

    @EJB
    private GroupTMBean groupTMBean=null;

    @EJB
    private CompanyMgrTMBean companyMgrTMBean=null;

    @Resource(mappedName = "/webcenter/topic/WebCenterEventTopic")
    private Topic eventTopic = null;

    @Resource(mappedName = "/webcenter/queue/WCRMailQueue")
    private Queue queue;

    private boolean emailEnabled = true;

    @PostConstruct
    private void init() throws JMSException, WebCenterRemoteException {
        mailSingleton.addMailConfigListener(this);
    }

    @PreDestroy
    private void unInit() {
        mailSingleton.removeMailConfigListener(this);
    }

    /**
     * Get the running email configuration
     * @return the currently applied email notification configuration/settings
     */
    public EmailConfig getCurrentSetting() throws WebCenterRemoteException {
        return mailSingleton.getCurrentSetting();
    }

    /**
     * Save a NEW set of email settings. A new email notification & system configuration is to be
     * applied on the basis of these settings.
     * @param newSettings the new email settings to be applied
     */
    @Override
    public void saveSettings(EmailConfig newSettings) throws WebCenterRemoteException {
        mailSingleton.saveSettings(newSettings);
    }

    /**
     * Get a reference to the Email language manager.
     * @return the EmailLanguageMgr instance
     */
    public EmailLanguageMgr getEmailLanguageMgr() throws EJBException {
        return EmailLanguageMgr.getInstance();
    }

    /**
     * An easy to invoke helper wrapper method for the actual e-mail notification methods available in the public interface
     * of this stateless session bean.
     * @throws NotificationDispatchmentException 
     */
    public boolean sendMail(NotificationProperties notificationProperties, NotificationTypes.EventType eventType, Hashtable<String, Vector<String>> recipients) throws NotificationDispatchmentException {
        NotificationMgr notificationMgr = eventType.eventTypeGroup().getNotificationMgr();
        String notificationTypeLabel = eventType.label();

        logger.log(Level.INFO, "MailNotificationBean:sendMail > Preparing an e-mail notification message in order to put it on the JMS Email Queue.");
        logger.log(Level.INFO, "MailNotificationBean:sendMail > Notification type currently processed is : " + notificationTypeLabel );

        // Check input parameters. We will not be able to continue without the following:
        // a) NotificationMgr so that necessary data can be fed into the XSL file for transformation.
        if(notificationMgr == null) {
            logger.log(Level.WARNING, "MailNotificationBean:sendMail > Could not instantiate appropriate NotificationMgr - cannot continue prcessing the data in order to create a notification message!");
            return false;
        }

        // b) A Hashtable of recipients - even though this list may contain empty vectors - means we have someone to send the message to.
        if(recipients == null){
            logger.log(Level.WARNING, "MailNotificationBean:sendMail > Recipient list is null. There is noone to send the notification message to !");
            return false;
        }

        // c) Notification Properties that will feed into the creation of the Notification Body XML Source and Notification Subject XML Source.
        if(notificationProperties == null) {
            logger.log(Level.WARNING, "MailNotificationBean:sendMail > Notification Properties are null. Cannot create notifcation message body and subject !");
            return false;
        }

        /*
         * Note : This must be executed as often as the number of available languages and - for each language - one
         * message must be send to the recipients.
         */
        try {
            // Get all the available languages.
            Enumeration<String> languages = recipients.keys();

            // Send separate e-mails per language.
            while(languages.hasMoreElements()) {
                String currentLanguage = languages.nextElement();
                Vector<String> recipientsEmailList = recipients.get(currentLanguage);
                notificationProperties.setLanguage(currentLanguage);

                // Notifications are always sent as plain text.
                boolean HTMLOutput = false;
                notificationProperties.setIsHTMLFormat(HTMLOutput);

                // Build an XML source for the BODY of the message.
                Source messageBodyXMLSource = notificationMgr.createMessageBodyXMLSource(notificationProperties);

                // Build an XML source for the SUBJECT of the message.
                Source messageSubjectXMLSource = notificationMgr.createMessageSubjectXMLSource(notificationProperties);

                // Locate the correct XSL files for Message sending.
                String bodyFilepath = notificationMgr.getXSLFile(eventType, false, true, HTMLOutput);
                String subjectFilepath = notificationMgr.getXSLFile(eventType, false, false, false);

                // Check if we want to send and event too
                if (eventTopic !=null){

                    Connection eventConnection = JMSUtil.createProducerConnection();
                    try {
                        Session session = eventConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                        MessageProducer messageProducer = session.createProducer(eventTopic);

                        // Try constructing the JMS Event message.
                        Message message = constructJMSEventMessage(notificationProperties, eventType, messageBodyXMLSource, session);
                        if (message != null) {
                            logger.log(Level.FINE, "Sending the message to the Event JMS Queue");
                            messageProducer.send(message);
                        }
                    } catch(Exception e) {
                        logger.logp(Level.SEVERE, null, "sendMail", "posting in eventqueue threw exception", e);
                    } finally {
                        eventConnection.close();
                    }
                }

                if (!emailEnabled) {
                    logger.logp(Level.INFO, null, "sendMail", "email disabled, thus discard email");
                    return true;
                }

                //empty string to create message content after validating
                String messageBody = "";
                String messageSubject = "";

                //check if BODY filepath is available
                if(!StringUtils.checkForValue(bodyFilepath))
                {
                    logger.log(Level.WARNING, "MailNotificationBean:sendMail > Notification Message's BODY filepath is empty. Cannot locate the appropriate XSLT transformation file !");
                    return false;
                }
                //construct message body through XSLT file with appropriate data
                try{
                    messageBody =MailTransformer.transformSource(bodyFilepath, messageBodyXMLSource);
                } catch (Exception ex) {
                    throw new NotificationDispatchmentException("MailNotificationBean.sendMail: Problem encountered during XSL transformation of mail body. XSLT file used: " + bodyFilepath + ". Error details: " + ex.getCause());
                }

                //check if SUBJECT filepath is available
                if(!StringUtils.checkForValue(subjectFilepath)) {
                    logger.log(Level.WARNING, "MailNotificationBean:sendMail > Notification Message's SUBJECT filepath is empty. Cannot locate the appropriate XSLT transformation file !");
                    return false;
                }
                
                try{
                    messageSubject =MailTransformer.transformSource(subjectFilepath, messageSubjectXMLSource);

                } catch (Exception ex) {
                    throw new NotificationDispatchmentException("MailNotificationBean.sendMail: Problem encountered during XSL transformation of mail subject. XSLT file used: " + subjectFilepath + ". Error details: " + ex.getCause());
                } 

                //No content found in message body, skip sending message
                if(!StringUtils.checkForValue(messageBody)){
                    logger.log(Level.WARNING, "MailNotificationBean.sendMail: Empty message body; mail not send! XSLT file used: " + bodyFilepath);
                    return false;
                }

                //No content in message subject, send message still
                if(!StringUtils.checkForValue(messageSubject)){
                    logger.log(Level.WARNING, "MailNotificationBean.sendMail: Empty message subject; mail will still be sent! XSLT file used: " + subjectFilepath);
                }
                logger.log(Level.FINE, "Notification type: " + notificationTypeLabel + " - sending email notification to " +  recipientsEmailList);
                sendMail(recipientsEmailList, messageSubject, messageBody, HTMLOutput);
            }

            return true;

        } catch (EJBException e) {
            logger.log(Level.WARNING, "MailNotificationBean:sendMail > EJBException raised while creating an e-mail message and sending it to the MailDispatcher JMS Queue.");
            e.printStackTrace();
            throw new NotificationDispatchmentException("EJBException raised while creating an e-mail message and sending it to the MailDispatcher JMS Queue.", e);
            
        } catch(JMSException e) {
            logger.log(Level.FINER, "MailNotificationBean:sendMail > JMSException raised while releasing JMS Reources.");
            e.printStackTrace();
            throw new NotificationDispatchmentException("JMSException raised while releasing JMS Reources.", e);

        } 

    }

    public boolean sendMailToUsers(Vector<String> emails, String subject, String body, boolean HTMLOutput) throws NotificationDispatchmentException {

        if (!emailEnabled) {
            logger.logp(Level.INFO, null, "sendMailToUsers", "email disabled, thus discard emails");
            return true;
        }

        logger.log(Level.FINE, "MailNotificationBean:sendMail > Preparing an e-mail notification message ir order to put it on the JMS Email Queue.");

        //check if we got an userlist
        if(emails == null)
        {
            logger.log(Level.FINE, "MailNotificationBean:sendMail > userlist is empty!");
            return false;
        }

        //check if we got a SUBJECT
        if (subject == null || subject.isEmpty())
        {
            logger.log(Level.WARNING, "MailNotificationBean:sendMail > Subject is empty!");
        }

        //check if we got a BODY
        if (body == null || body.isEmpty())
        {
            logger.log(Level.FINE, "MailNotificationBean:sendMail > Body is empty!");
            return false;
        }

        try {
            logger.log(Level.FINE, "Notification type - sending email notification to " +  emails);
            sendMail(emails, subject, body, HTMLOutput);

            return true;

        } catch(JMSException e) {
            logger.log(Level.WARNING, "MailNotificationBean:sendMailToUsers > JMSException raised while creating an e-mail message and sending it to the MailDispatcher JMS Queue.");
            e.printStackTrace();
            throw new NotificationDispatchmentException("JMSException raised while creating an e-mail message and sending it to the MailDispatcher JMS Queue.", e);

        }


    }

    /**
     * sends an e-mail with "recipients" and subject and body just set.
     *  
     */
    public boolean sendEmailNow(String subject, String body, String recipient, Vector<String> recipients, boolean HMTLOutput, Double testKey) throws JMSException {

        ArrayList<String> allRecipients = new ArrayList<String>();
        if(recipient != null) allRecipients.add(recipient);
        if(recipients != null) allRecipients.addAll(recipients);

        Connection connection = JMSUtil.createProducerConnection();

        boolean out;
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer messageProducer = session.createProducer(queue);

            out = true;
            
            // Try constructing the JMS email message.
            Message jmsEmailMessage = null;
               
            Iterator<String> i = allRecipients.iterator();

            while(i.hasNext()) {
                String curRecipient = i.next();

                jmsEmailMessage = constructJMSEmailMessage(subject, body, curRecipient, HMTLOutput, session);

                if (jmsEmailMessage != null) {

                    // If this is a test mail, set the fact so
                    if (testKey != null) {
                        jmsEmailMessage.setBooleanProperty("isTestMail", true);
                        jmsEmailMessage.setDoubleProperty("testKey", testKey.doubleValue());
                    }

                    try {
                        logger.log(Level.FINE, "Sending the message to the Mail JMS Queue");
                        messageProducer.send(jmsEmailMessage);

                    } catch (JMSException e) {
                        logger.log(Level.FINER, "JMS exception raised while sending JMS message to MailDispatcher queue");
                        logger.log(Level.FINER, "Details: " + e.toString());
                        throw(e);

                    }

                }else{
                    out = false;
                }
            }
        } finally {
            connection.close();
        }
        return out;
    }
    /**
     * Method to construct a JMS message with the desired e-mail message details.
     */
    private Message constructJMSEmailMessage(String subject, String body, String recipient, boolean HTMLOutput, Session session)
    throws JMSException {
        Message jmsEmailMessage = null;
        try {
            jmsEmailMessage = session.createTextMessage(body);

            // Set the subject.
            if(subject == null)
                subject = "";
            jmsEmailMessage.setStringProperty("subject", subject);

            // Set the recipient and the output format as message properties.
            jmsEmailMessage.setStringProperty("recipient", recipient);
            jmsEmailMessage.setBooleanProperty("output", HTMLOutput);

            return jmsEmailMessage;

        } catch(JMSException e) {
            logger.log(Level.FINER, "JMS exception raised while creating JMS message");
            logger.log(Level.FINER, "Details: " + e.toString());
            throw(e);
            
        }
    }

    /**
     * Method to construct a JMS message to contain the details of the processed event
     * @throws WebCenterRemoteException
     */
    private Message constructJMSEventMessage(NotificationProperties notificationProperties, NotificationTypes.EventType eventType, Source xmlSource, Session queueSession)
    throws WebCenterRemoteException {

        TextMessage JMSEventMessage = null;
        try {
            // Create the event text message
            JMSEventMessage = queueSession.createTextMessage();

            String projectName=null;

            if (notificationProperties != null) {
                if (notificationProperties instanceof ProjectNotificationProperties) {
                    ProjectNotificationProperties properties = (ProjectNotificationProperties)notificationProperties;
                    // Set the project name
                    projectName = properties.getProjectName();

                } else if (notificationProperties instanceof ApprovalNotificationProperties) {
                    ApprovalNotificationProperties properties = (ApprovalNotificationProperties)notificationProperties;
                    // Set the project name
                    projectName = properties.getProjectName();

                } else if (notificationProperties instanceof TaskNotificationProperties) {
                    TaskNotificationProperties properties = (TaskNotificationProperties)notificationProperties;
                    // Set the project name
                    projectName = properties.getProjectName();
                }

                // TODO: Expand for other types of notifications...
                String JMSPROJECTNAMEPROPERTYKEY="project_name";
                String JMSNOTIFICATIONTYPEPROPERTYKEY="notification_type";
                JMSEventMessage.setStringProperty(JMSNOTIFICATIONTYPEPROPERTYKEY,eventType.toString());
                if (projectName != null) {
                    JMSEventMessage.setStringProperty(JMSPROJECTNAMEPROPERTYKEY, projectName);
                }
            }

            if(xmlSource != null) {
                // Extract text from the XML source.
                String xmlText=null;
                if (xmlSource instanceof StreamSource) {

                    StreamSource source = (StreamSource) xmlSource;
                    Reader reader = source.getReader();
                    StringWriter writer = new StringWriter();

                    try {
                        char[] buf = new char[10 * 1024];
                        int n;
                        while( (n = reader.read(buf)) >= 0 )
                            writer.write(buf, 0, n);
                        reader.reset();
                        // save
                        xmlText = writer.toString();

                        // And into the JMS text message too...
                        JMSEventMessage.setText(xmlText);

                    } catch(IOException e) {
                        String err="IO exception raised while reading from event XML source: "+e.toString();
                        logger.log(Level.WARNING, err);
                        e.printStackTrace();
                        throw new WebCenterRemoteException("IOException",err);

                    }
                }
            }
        } catch(JMSException e) {
            String err = "JMSException raised while contructing a TextJMS message for the Eventqueue: "+e.toString();
            logger.log(Level.WARNING, err);
            e.printStackTrace();
            throw new WebCenterRemoteException("JMSException",err);

        }

        return(JMSEventMessage);
    }

    /**
     * Helper method that prepares and sends the final e-mail message.
     * @throws JMSException 
     */
    private void sendMail(Vector<String> recipients, String subject, String body, boolean HTMLOutput) throws JMSException {

        sendEmailNow(subject, body, null, recipients, HTMLOutput, null);

    }

    /**
     * Wrapper for sending mail to a single user. This method performs authentication
     * and access checks, checks for validity of input parameters and sends the
     * actual Email.
     *
     * @throws NotificationDispatchmentException
     */
    public int sendSingleMail(String userIdentity, String recipient, String subject, String body)
    throws NotificationDispatchmentException, JMSException {

        // Before anything let's validate the input.
        if(!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // Let's perform a security check.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (!aco.isAdmin()) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Only administrator users may send emails to all webcenter users");
        }

        // Prepare a latch that is counted down once the test message reaches its destination.
        int result = 0;
        boolean JMSInitFailed = false;
        boolean JMSMessageSent = false;
        boolean testMessageSent = false;
        CountDownLatch finishedLatch = new CountDownLatch(1);
        Double key = Math.random();
        try {
            mailSingleton.addTestMail(key, finishedLatch);

            // Send the JMS e-mail message to be dispatched.
            JMSMessageSent = sendEmailNow(subject, body, recipient, null, false, key);

            // Wait for the message to be sent only if instantiation of JMS did not fail and the message was
            // actually queued for send.
            if (!JMSInitFailed && JMSMessageSent && finishedLatch != null) {
                try {
                    // Wait up to 45 seconds for the test message to be delivered.
                    testMessageSent = finishedLatch.await(45, TimeUnit.SECONDS);
                } catch(InterruptedException e) {
                    logger.log(Level.WARNING, "The Email Test Latch wait has been interrupted");
                    e.printStackTrace();
                }
            }

            // The test message was not confirmed as sent within the timeout: report a failure.
            if (!JMSInitFailed && !testMessageSent) {
                result = 2;
            }
        } finally {
            mailSingleton.removeTestMail(key);
        }

        return result;
    }

    /**
     * Wrapper for sending mail to all users. This method performs authentication
     * and access checks, checks for validity of input parameters and sends the
     * actual Email.
     *
     * @throws NotificationDispatchmentException
     */

    public int sendMailToAll(String userIdentity, String subject, String body) throws NotificationDispatchmentException, JMSException {

        // Before anything let's validate the input.
        if(!StringUtils.checkForValue(userIdentity)) 
        {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // Let's perform a security check.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (!aco.isAdmin()) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Only administrator users may send emails to all WebCenter users");
        }

        // Get all emails of permitted users.
        Vector<User> users = userMgrTMBean.loadUserList(userIdentity, null, 1, true);
        Vector<String> allUserEmails = new Vector<String>(users.size());

        for (User user: users){
            if(StringUtils.checkForValue(user.getEmail())) allUserEmails.add(user.getEmail());
        }

        if(sendMailToUsers(allUserEmails, subject, body, false))
            return 0;
        else
            return 3;

    }
	
    public int sendMailToAllLoggedInUsers(String userIdentity, String subject, String body) throws NotificationDispatchmentException, JMSException {

        // Before anything let's validate the input.
        if(!StringUtils.checkForValue(userIdentity)) 
        {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // Let's perform a security check.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (!aco.isAdmin()) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Only administrator users may send emails to all WebCenter users");
        }

        // Get all emails of permitted users.
        Vector<String> userids = AccessControlMgr.getInstance().getLoggedInUserList();
        Vector<String> allUserEmails = new Vector<String>(userids.size());

        Vector<UserView> userViews = userTMBean.loadUserListView(userIdentity, userids);
        for (UserView userView: userViews){
            allUserEmails.add(userView.getUser().getEmail());
        }

        if(sendMailToUsers(allUserEmails, subject, body, false))
            return 0;
        else
            return 3;
	}

    public int sendMailToGroupMembers(String userIdentity, String groupId, String subject, String body) throws NotificationDispatchmentException, JMSException {

        // Before anything let's validate the input.
        if(!StringUtils.checkForValue(userIdentity))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // Let's perform a security check.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (!aco.isAdmin()) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Only administrator users may send emails to WebCenter groups");
        }

        // Get all emails of permitted users.
        Vector<String> allUserEmails = new Vector<String>();
        Vector<UserInGroup> users = groupTMBean.loadUserList(userIdentity, groupId, null, false, true);//Criteria
        if (users != null) {
            for (UserInGroup userInGroup: users){
                allUserEmails.add(userInGroup.getUserEmail());
            }
        }

        if(sendMailToUsers(allUserEmails, subject, body, false))
            return 0;
        else
            return 3;

    }


    public int sendMailToCompany(String userIdentity, String companyId, String locationId, String subject, String body) throws NotificationDispatchmentException, JMSException {

        // Before anything let's validate the input.
        if(!StringUtils.checkForValue(userIdentity))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // Let's perform a security check.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (!aco.isAdmin()) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Only administrator users may send emails to WebCenter companies");
        }

        // Build the filter list to restrict the loading of the associated users ONLY to the given location.
        Vector<Criteria> filterList = new Vector<Criteria>();

        // Build a new criteria record and add it to the filter criteria list.
        if(StringUtils.checkForValue(locationId) && IdGenerator.isIDFormat(locationId)) {

            Criteria criteria = new Criteria();
            criteria.setEntityFieldName("L_Id");
            criteria.setType(4);
            criteria.setFromValue(locationId);
            filterList.add(criteria);
        }

        // Get all emails of permitted users.
        Vector<User> users = companyMgrTMBean.getAssociatedUsersList(userIdentity, companyId, filterList, true);
        Vector<String> allUserEmails = new Vector<String>();

        if (users != null) {
            for (User user: users){
                allUserEmails.add(user.getEmail());
            }
        }

        if(sendMailToUsers(allUserEmails, subject, body, false))
            return 0;
        else
            return 3;

    }	

    @Override
    public void newMailConfig(EmailConfig config) {
        this.emailEnabled = config.isEnabled();
    }

    public Pair<Long, Long> getMessageQueuedAndAdded() {
        return mailSingleton.getMessageQueuedAndAdded();
    }

}
