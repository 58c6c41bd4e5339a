/*
 * Runs an administrator-triggered purge of old data across many manager beans and the file store,
 * one run at a time, and records progress messages that callers can poll. startCleanup checks
 * permission and schedules an immediate non-persistent timer whose info carries the age. The
 * timeout method claims the isCleaning flag and drives cleanup, which calls each Cleanable in a
 * fixed order and then the project file cleanup. stopCleanup clears keepRunning, the shared flag
 * handed to every cleaner and checked between them. Start and stop are gated by an administrator
 * check plus a profile setting, and resetCleanupPassword sends a freshly reset password to a local
 * socket.
 */
package com.dorviza.webcenter.ejb.beans;

import com.dorviza.wcr.sso.mgmt.SSOManagerBean;
import com.dorviza.webcenter.beans.Cleanup;
import com.dorviza.webcenter.chili.proxy.ChiliErrorTags;
import com.dorviza.webcenter.delegation.DelegationTMBean;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrBean;
import com.dorviza.webcenter.downloadformats.DownloadFormatMgrTMBean;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.ruleengine.RuleEngineTMBean;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.dam.DAMConnectionBean;
import com.dorviza.webcenter.src.docreferences.DocReferenceTMBean;
import com.dorviza.webcenter.src.root.AccessControlMgrTMBean;
import com.dorviza.webcenter.src.root.ApprovalBean;
import com.dorviza.webcenter.src.root.AttributeMgrTMBean;
import com.dorviza.webcenter.src.root.CartMgrTMBean;
import com.dorviza.webcenter.src.root.CategoryMgrTMBean;
import com.dorviza.webcenter.src.root.CharacteristicMgrTMBean;
import com.dorviza.webcenter.src.root.CompanyMgrTMBean;
import com.dorviza.webcenter.src.root.ConfigurableMenuMgrTMBean;
import com.dorviza.webcenter.src.root.ConversionManagerTMBean;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.HierarchicalBoardMgrTMBean;
import com.dorviza.webcenter.src.root.ListManagerTMBean;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.ProjectMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTMBean;
import com.dorviza.webcenter.src.root.RestrictedSetMgrTMBean;
import com.dorviza.webcenter.src.root.SavedSearchMgrTMBean;
import com.dorviza.webcenter.src.root.UserMgrTMBean;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.Resource;
import jakarta.ejb.DependsOn;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Remote;
import jakarta.ejb.Singleton;
import jakarta.ejb.Timeout;
import jakarta.ejb.Timer;
import jakarta.ejb.TimerConfig;
import jakarta.ejb.TimerService;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.NamingException;

/**
 * READ locking lets status queries and stop requests run while the long timeout method is
 * executing, so shared state is kept in atomics and in a list guarded by its own monitor.
 */
@Singleton(mappedName = "webcenter/ejb/Cleanup")
@LocalBean
@Remote(Cleanup.class)
@TransactionManagement(TransactionManagementType.BEAN)
@DependsOn({ "ProjectCenterBean" })
@Lock(LockType.READ)
public class CleanupBean implements Cleanup {
    private static final Logger log = LogMgr.getLogger(CleanupBean.class);
    /**
     * Default files/folders older than 30 days are cleaned up.
     * Use {@link #startCleanup(String, int)} to override this setting.
     */
    private static final int DEFAULT_AGE = 30 * 24;

    // True only while a timeout callback holds the run; it is the guard that drops a timer firing
    // during a run already in progress.
    private final AtomicBoolean isCleaning = new AtomicBoolean(false);
    // Set true at the start of each run and false by stopCleanup; passed to every cleaner and
    // checked after each one, so a stop takes effect at the latest when the current cleaner
    // returns.
    private final AtomicBoolean keepRunning = new AtomicBoolean(false);
    // Timestamped progress messages of the latest run, cleared when a run starts; every access
    // synchronizes on the list itself.
    private final List<Pair<Date, String>> currentResult = new ArrayList<>();

    @EJB
    private AccessControlMgrTMBean acobean;

    @EJB
    private ApprovalBean approvalBean;

    @EJB
    private DAMConnectionBean damConnectionBean;
    
    @EJB
    private DocReferenceTMBean docReferenceTMBean;
    
    @EJB
    private DocumentMgrTMBean documentBean;

    @EJB
    private ProjectMgrTMBean projectBean;
    
    @EJB
    private CategoryMgrTMBean categoryBean;
    
    @EJB
    private AttributeMgrTMBean attributeMgrBean;

    @EJB
    private RestrictedSetMgrTMBean restrictedSetBean;
    
    @EJB
    private SavedSearchMgrTMBean savedSearchBean;
    
    @EJB
    private ConversionManagerTMBean conversionBean;
    
    @EJB
    private UserMgrTMBean userBean;

    @EJB
    private CompanyMgrTMBean companyBean;
    
    @EJB
    private HierarchicalBoardMgrTMBean boardBean;
    
    @EJB
    private CharacteristicMgrTMBean characteristicBean;
    
    @EJB
    private DownloadFormatMgrTMBean downloadFormatBean;
    
    @EJB
    private ProjectWcTaskMgrTMBean projectWcTaskBean;

    @EJB
    private ConfigurableMenuMgrTMBean configurableMenuBean;

    @EJB
    private UserTMBean userTMBean;
    
    @EJB
    private ListManagerTMBean listManagerBean;
    
    @EJB
    private CartMgrTMBean cartMgrBean;

    @EJB
    private SSOManagerBean ssoManagerBean;

    @EJB
    private RuleEngineTMBean ruleEngineBean;
    
    @EJB
    private DelegationTMBean delegationBean;
    
    @EJB
    private DiscussionThreadMgrBean discussionMgrBean;

    @Resource
    private TimerService timerServ;

    /**
     * {@inheritDoc}
     */
    @Override
    public void startCleanup(final String identity, final int age) {
        if (!isCleanupStartAllowed(identity)) { return; }
        
        // The age travels as the timer's info and comes back in the timeout method; false makes
        // the timer non-persistent, so a pending start is not kept across a server restart.
        final TimerConfig tc = new TimerConfig(Integer.valueOf(age), false);
        // A zero delay lets the timer fire as soon as the container dispatches it, so the caller
        // returns without waiting for the run.
        timerServ.createSingleActionTimer(0L, tc);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopCleanup(final String identity)  {
        if (!isCleanupStopAllowed(identity)) { return; }

        // This only requests a stop; the running cleaner and the loop observe the flag. A stop
        // issued before the timer fires is lost, because cleanup sets the flag back to true when
        // it begins.
        keepRunning.set(false);
    }

    @Timeout
    private void startCleanupImpl(final Timer t) {
        // compareAndSet lets only one timeout run at a time; a timer firing while another run is
        // active does nothing, and its age is discarded.
        if (isCleaning.compareAndSet(false, true)) {
            try {
                cleanup((Integer) t.getInfo());
            } finally {
                // Reset in finally so an unchecked exception from a cleaner cannot leave the bean
                // reporting a run forever and refusing every later timer.
                isCleaning.set(false);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCleaningUp() {
        return isCleaning.get();
    }

    @Override
    public boolean isStopped() {
        // True when no run is active or a stop has been requested; before the first run both flags
        // are false, so it reports stopped.
        return !isCleaning.get() || !keepRunning.get();
    }

    @Override
    public List<Pair<Date, String>> currentResult() {
        final ArrayList<Pair<Date, String>> list;
        synchronized (currentResult) {
            // A copy is returned so callers can iterate it while write keeps appending to the
            // original.
            list = new ArrayList<>(currentResult);
        }

        return list;
    }
    
    // Runs on the timer thread; a WebCenterRemoteException other than the CHILI case ends the
    // whole run and is recorded as a message rather than propagated to the container.
    private void cleanup(int age) {
        try {
            synchronized (currentResult) {
                currentResult.clear();
            }

            // Initialize cleanup options
            keepRunning.set(true);
           
            // age is in hours; any negative value becomes DEFAULT_AGE, 30 * 24 = 720 hours, while
            // 0 is passed through unchanged.
            if (age < 0) {
                // Set default to 30 days if age not passed or invalid
                age = DEFAULT_AGE;
            }
            
            write("entering cleanup");
            write("will clean up data older than " + age + " hours");
            
            // The list fixes the order in which the subsystems are cleaned, one after another on
            // this thread.
            final List<Cleanable> cleaners = new ArrayList<>();
            cleaners.add(approvalBean);
            cleaners.add(docReferenceTMBean);
            cleaners.add(documentBean);
            cleaners.add(projectBean);
            cleaners.add(categoryBean);
            cleaners.add(attributeMgrBean);
            cleaners.add(restrictedSetBean);
            cleaners.add(savedSearchBean);
            cleaners.add(conversionBean);
            cleaners.add(ssoManagerBean);
            cleaners.add(delegationBean);
            cleaners.add(userBean);
            cleaners.add(companyBean);
            cleaners.add(boardBean);
            cleaners.add(characteristicBean);
            cleaners.add(downloadFormatBean);
            cleaners.add(projectWcTaskBean);
            cleaners.add(configurableMenuBean);
            cleaners.add(listManagerBean);
            cleaners.add(cartMgrBean);
            cleaners.add(ruleEngineBean);
            cleaners.add(damConnectionBean);
            cleaners.add(discussionMgrBean);
            
            for (final Cleanable cleaner : cleaners) {
                write("Starting " + cleaner.getLoggingName() + " cleanup");
                try {
                    // Each cleaner receives the same keepRunning instance, so stopCleanup reaches
                    // the cleaner that is currently executing.
                    cleaner.cleanup(age, keepRunning);
                } catch (WebCenterRemoteException e) {
                    // A CHILI service failure is reported as a warning and the loop moves on to
                    // the next cleaner; any other tag is rethrown to the outer catch, skipping all
                    // remaining cleaners and the file cleanup.
                    if (ChiliErrorTags.CHILI_SERVICE_EXCEPTION.equals(e.getTag())) {
                        write("WARNING: document cleanup failed. Communication with CHILI server couldnt be established correctly."
                                + "Please resolve CHILI server connection issues and restart Cleanup process.");
                    } else {
                        throw e;
                    }
                }

                // Checked after each cleaner so a stop requested mid-run skips the rest; the
                // finished message is then not written for the cleaner that was interrupted.
                if (!keepRunning.get()) {
                    write("cleaning aborted");
                    log.log(Level.WARNING, "cleanup aborted");
                    break;
                }
                write("finished " + cleaner.getLoggingName() + " cleanup");
            }
            
            write("Starting file cleanup");
            // Called even after an abort, with keepRunning already false, and the abort is then
            // reported a second time.
            projectBean.fileCleanup(keepRunning);
            if (!keepRunning.get()) {
                write("cleaning aborted");
                log.log(Level.WARNING, "cleanup aborted");
            } else {
                write("finished file cleanup");
            }

            write("cleanup done");
        } catch (WebCenterRemoteException e) {
            write(e.toString());
            log.log(Level.SEVERE, "error during cleanup", e);
        }
    }

    // Each message goes both to the logger and, with a timestamp, to currentResult, which is what
    // currentResult() exposes to pollers.
    private void write(String msg) {
        log.info(msg);
        synchronized (currentResult) {
            currentResult.add(new Pair<>(new Date(), msg));
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCleanupAllowed(final String identity) {
        // validateAdministrator signals refusal by throwing, so any WebCenterRemoteException from
        // it is treated as not allowed.
        try {
            acobean.validateAdministrator(identity);
            return true;
        } catch (WebCenterRemoteException e) {
            log.log(Level.WARNING, "not allowed to start cleanup", e);
            return false;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void resetCleanupPassword(final int port) throws WebCenterRemoteException {
        try {
           
            // Resets the password of a fixed account and gets the new value back so it can be
            // handed on over the socket.
            String randomPassword = userTMBean.resetPassword("00001_0000000003", 40);
            
            // Send password to the application using socket
           
            Socket socket = new Socket(InetAddress.getLocalHost(), port);
           
            boolean socketIssue = false;
            try {
                // writeUTF sends a two-byte length followed by the modified UTF-8 bytes, so the
                // receiver must read with DataInputStream.readUTF; close flushes the buffer before
                // the socket is closed.
                final DataOutputStream dout = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                dout.writeUTF(randomPassword);
                dout.close();
                write("new password injected");
            } catch (IOException e) {
                // Marks that an exception is already propagating so that a failing close in
                // finally does not replace it.
                socketIssue = true;
                throw e;
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                    // If the write succeeded, a close failure is still an error and is thrown;
                    // otherwise it is only logged.
                    if (!socketIssue) {
                        throw e;
                    } else {
                        CleanupBean.log.log(Level.WARNING, "Exception thrown during closing of socket. Other exception already thrown, swallowing this one.", e);
                    }
                }
            }
        } catch (WebCenterRemoteException e) {
            log.log(Level.WARNING, "WebCenterRemoteException in resetCleanupPassword()", e);
            throw e;
        } catch (IOException e) {
            log.log(Level.WARNING, "IOException in resetCleanupPassword()", e);
            // IOExceptions, such as a refused connection on the given port, are wrapped with a
            // tag, while reset failures from userTMBean are rethrown unchanged by the earlier
            // catch.
            throw new WebCenterRemoteException("PASSWORDCHANGECLEANUPEXEPTION_TAG", e);
        }
        catch (Exception e) {
            log.log(Level.WARNING, "Exception in resetCleanupPassword()", e);
            throw new WebCenterRemoteException("PASSWORDCHANGECLEANUPEXEPTION_TAG", e);
        }
    }

    @Override
    public boolean isCleanupStartAllowed(final String identity) {
        boolean canStart = false;
        
        // Both checks must pass: the caller must be an administrator and the
        // WC_CLEANUP_ENABLE_STARTING profile value must not be "0". A null or any other value
        // leaves starting enabled, while naming or SQL errors refuse it.
        if (isCleanupAllowed(identity)) {

            final ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
            canStart = true;
            
            EjbSetup setupUtil = null;
             
            try {
                setupUtil = EjbSetup.getInstance();
                final String value = profileDefaultDB.loadKey(setupUtil.getWebCenterContext(),
                        "WC_CLEANUP_ENABLE_STARTING");
                
                if ("0".equals(value)) {
                    canStart = false;
                }
            } catch (NamingException e) {
                log.log(Level.SEVERE, "Exception in isCleanupStartAllowed()", e);
                canStart = false;
            } catch (SQLException e) {
                log.log(Level.SEVERE, "Exception in isCleanupStartAllowed()", e);
                canStart = false;
            } finally {
                // Connections opened for the profile lookup are released whenever the setup
                // instance was initialized, on success and on error alike.
                if (setupUtil != null && setupUtil.isInitialized()) {
                    setupUtil.releaseConnections(); 
                }
            }
        }
        return canStart;
    }

    @Override
    public boolean isCleanupStopAllowed(final String identity) {

        boolean canStop = false;
        
        // Mirrors isCleanupStartAllowed with WC_CLEANUP_ENABLE_STOPPING: only "0" disables
        // stopping, and lookup errors deny it, in which case a running cleanup keeps going.
        if (isCleanupAllowed(identity)) {

            final ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
            canStop = true;
            
            EjbSetup setupUtil = null;
             
            try  {
                setupUtil = EjbSetup.getInstance();
                final String value = profileDefaultDB.loadKey(setupUtil.getWebCenterContext(),
                        "WC_CLEANUP_ENABLE_STOPPING");
                
                if ("0".equals(value)) {
                    canStop = false;
                }
            } catch (NamingException e) {
                log.log(Level.SEVERE, "Exception in isCleanupStopAllowed()", e);
                canStop = false;
            } catch (SQLException e) {
                log.log(Level.SEVERE, "Exception in isCleanupStopAllowed()", e);
                canStop = false;
            } finally {
                if (setupUtil != null && setupUtil.isInitialized()) {
                    setupUtil.releaseConnections(); 
                }
            }
        }
        return canStop;
    }
}
