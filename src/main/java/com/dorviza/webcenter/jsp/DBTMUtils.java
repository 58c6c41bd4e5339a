package com.dorviza.webcenter.jsp;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.AccessControlMgrTM;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.dorviza.webcenter.src.root.projectcenter.ProjectCenter;
import com.dorviza.webcenter.src.search.UninitializedSearcherRemoteException;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.valvonex.wc.ejb.WebCenterBulkException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.MapMaker;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Class that contains static helper methods for server issues, such as bean lookup and remote exception handling.
 *
 */
public class DBTMUtils {
    /**
     * Number of lookup attempts passed to RemoteBeanFinder.find. The retry wait is multiplied by
     * 1000 at each call because find takes milliseconds, so 2 seconds becomes 2000 ms.
     */
    static final int MAX_RETRIES = 2;
    static final int RETRY_TIME_SECONDS = 2;
    static final int CACHE_EXPIRE_DAYS = 5;
    /**
     * Liveness recheck interval per thread: 7 * 60 * 1000 = 420000 ms, which is 7 minutes.
     */
    static final int ALIVERECHECK_MILLIES = 7 * 60 * 1000;


    private static final Logger log = LogMgr.getLogger(DBTMUtils.class);

    private static final Object SERVERINITGUARD = new Object();

    /**
     * Set to true only while holding SERVERINITGUARD. It is read without the lock as a fast path
     * and set back to false by findBean when a lookup fails.
     */
    private static boolean serverInitialized = false;
    private static boolean profileDefaultsInitialized = false;

    /**
     * Shared across threads and used as a set of NoCache interfaces, with DUMMY_VALUE as the
     * marker. Weak keys do not keep a Class alive.
     */
    private static final ConcurrentMap<Class<?>, Object> noCacheCache = new MapMaker().concurrencyLevel(10).weakKeys()
            .makeMap();

    private static final Object DUMMY_VALUE = new Object();

    /**
     * Left is the time in ms after which the server start time is checked again. Right is the last
     * seen start time. Long.MIN_VALUE makes the first call on each thread check at once, and that
     * first check differs from any real start time, so the cache is cleared.
     */
    private static ThreadLocal<Pair<Long, Long>> recheckAlive = new ThreadLocal<Pair<Long, Long>>() {

        @Override
        protected Pair<Long, Long> initialValue() {
            return new Pair<>(Long.MIN_VALUE, Long.MIN_VALUE);
        }

    };

    /**
     * The cache is per thread, so concurrency level 1 is enough. Proxies not read for 5 days drop
     * out.
     */
    private static ThreadLocal<Cache<Class<?>, Object>> beanCache = new ThreadLocal<Cache<Class<?>, Object>>() {
        @Override
        protected Cache<Class<?>, Object> initialValue() {
            return CacheBuilder.newBuilder()
                    .expireAfterAccess(CACHE_EXPIRE_DAYS, TimeUnit.DAYS)
                    .concurrencyLevel(1)
                    .build();
        }
    };

    /**
     * Checks once that the AccessControlMgrTM bean can be looked up on the server and marks the server as initialized.
     * @param response
     * @param session
     * @return
     * @throws IOException
     */
    public static boolean InitializeProjectCenter(final HttpServletResponse response, final HttpSession session)
            throws IOException {

        // Fast path once initialized. The flag is checked again under the lock so that only one
        // thread does the lookup.
        if(!serverInitialized) {
            try {
                // The lookup runs inside LoginMgr.tryLockStatic. Whatever that call throws is
                // sorted out by the catch blocks below.
                return LoginMgr.<Boolean>tryLockStatic(session, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {

                        synchronized (SERVERINITGUARD) {
                            if (!serverInitialized) {
                                try {
                                    AccessControlMgrTM acom = RemoteBeanFinder
                                            .find(AccessControlMgrTM.class, MAX_RETRIES, RETRY_TIME_SECONDS * 1000L, true);
                                    if (acom == null) {

                                        // Lookup EJB error message in the language of the current user.
                                        // Default to English if the user is not logged in
                                        String userLang = session != null ? LoginMgr.getLoginMgr(session).getLangKey(session) : "en";

                                        String ejbAppErr = LanguageMgr.getStr(userLang, "EJBCREATION_ERR");

                                        String errStr = ejbAppErr + "Error attempting to lookup EJB (AccessControlMgrTM) - Null pointer returned.";
                                        Exception ex = new Exception(errStr);
                                        log.log(Level.SEVERE, errStr);
                                        throw ex;
                                    } else if (!serverInitialized) {
                                        serverInitialized = true;
                                    }
                                } catch (Exception ex) {
                                    log.log(Level.SEVERE, "Error trying to create initial EJB", ex);

                                    if (response != null) {
                                        JSPUtils.showErrorTag(response, session, "PROJECTCENTEREJB_ERR");
                                    }
                                    return false;
                                }
                            }
                        }
                        // Also covers the case where another thread initialized while this one
                        // waited for the lock.
                        return serverInitialized;
                    }
                });
            } catch (IOException ioe) {
                // IOException and WebCenterRemoteException pass through unchanged. Any other
                // exception is wrapped as UNKNOWN_EXCEPTION.
                throw ioe;
            } catch (WebCenterRemoteException wcre) {
                throw wcre;
            } catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        } else {
            return serverInitialized;
        }
    }

    /**
     * The user tables are reset only here, and only if this hook initializes first. Once
     * serverInitialized is true, neither path resets them again. Only RuntimeException is caught;
     * on failure the flag stays false so InitializeProjectCenter retries later.
     */
    protected static void startupHook() {
        if (!serverInitialized) {
            synchronized (SERVERINITGUARD) {
                if (!serverInitialized) {
                    try {
                        // Verify that the bean exists, with a single attempt and no wait
                        AccessControlMgrTM acom = RemoteBeanFinder.
                                find(AccessControlMgrTM.class, 1, 0L, true);

                        if (acom != null) {
                            acom.resetUserTables();
                            log.log(Level.INFO, "User table reset.");
                            serverInitialized = true;
                        } else {
                            String errStr = "Error attempting to lookup EJB (AccessControlMgrTM) - Null pointer returned.";
                            log.log(Level.SEVERE, errStr);
                        }
                    } catch (RuntimeException ex) {
                        log.log(Level.SEVERE, "Error trying to create initial EJB", ex);
                    }
                }
            }
        }
    }

    /**
     * Loads the profile defaults if not loaded successfully before and refreshes the feature flags.
     *
     * @param application servlet context (not used)
     */
    public static void InitializeProfileDefaults(ServletContext application) {
        // One-way flag. After one successful load, later calls skip both the load and the feature
        // flag refresh. Failed loads are retried, with a refresh, on every call.
        if (profileDefaultsInitialized) {
            return;
        }

        ProfileDefault profileDefault = null;

        try {
            ProfileDefaultTM profileDefaultTM = RemoteBeanFinder.find(ProfileDefaultTM.class, MAX_RETRIES, RETRY_TIME_SECONDS * 1000L, false);
            if (profileDefaultTM == null) {
                String errStr = "Error attempting to lookup EJB (ProfileDefaultTM) - Null pointer returned.";
                log.log(Level.SEVERE, errStr);
            } else {
                profileDefault = profileDefaultTM.load(null);
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Error trying to create load profile defaults", ex);
            profileDefault = null; // not marked as initialized if there is an error
        }

        // Refresh feature flags
        WebServerFeatureFlags.refreshAllFeatureFlags();

        if (profileDefault != null) {
            profileDefaultsInitialized = true;
        }
    }

    /**
     * Lookup a remote interface from the application server, using a per-thread cache of bean proxies. If the lookup
     * fails, the server initialization and the config are reset and the bean cache is cleared.
     *
     * @param remoteInterface remote interface of the bean you would like to obtain.
     * @return The remote bean of type T or null
     * @throws IOException
     */
    public static <T> T findBean(Class<T> remoteInterface) throws IOException {
        return findBean(null, null, remoteInterface);
    }

    /**
     * Lookup a remote interface from the application server, using a per-thread cache of bean proxies. If the lookup
     * fails, the server initialization and the config are reset, the bean cache is cleared and the response is
     * redirected to the login page.
     *
     * @param response response object that can be used to display error messages
     * @param session session that can be used to display error messages and redirect to the login page
     * @param remoteInterface remote interface of the bean you would like to obtain.
     * @return The remote bean of type T or null
     * @throws IOException
     */
    public static <T> T findBean(@Nullable HttpServletResponse response, @Nullable HttpSession session, Class<T> remoteInterface) throws IOException {
        // Server initialization runs on every call. Profile defaults and config are initialized
        // only when a session is given, so the one-argument overload skips them.
        InitializeProjectCenter(response, session);
        if (session != null) {
            InitializeProfileDefaults(session.getServletContext());
            ConfigUtils.initializeConfig();
        }

        // Null here can also mean the thread cache was just cleared because the server restarted
        // or was unreachable.
        T out = checkCache(remoteInterface);

        if (out != null) {
            return out;
        }

        out = RemoteBeanFinder.find(remoteInterface, MAX_RETRIES, RETRY_TIME_SECONDS * 1000L, false);

        if (out == null) {
            // The connection to the server has been lost.

            log.logp(Level.SEVERE, null, "findBean", "Error attempting to lookup EJB (" + remoteInterface
                    +") - Will trigger a reset of ProjectCenter.");

            // Forces the next findBean to repeat server initialization.
            serverInitialized = false;
            ConfigUtils.resetConfig();

            if (session != null) {
                LoginMgr.getLoginMgr(session);
            }

            log.logp(Level.SEVERE, null, "findBean", "Error attempting to lookup EJB (" + remoteInterface
                    +") - redirect to login page");

            // sendRedirect on a committed response throws IllegalStateException, so the redirect
            // is skipped once output has started.
            if (response != null && !response.isCommitted()) {
                response.sendRedirect("login.jsp");
            }
            log.log(Level.WARNING, "clear bean proxy cache, no bean result at all");
            // Clears only the calling thread's cache. Other threads find out through their own
            // liveness check.
            beanCache.get().asMap().clear();
        } else {
            addCache(remoteInterface, out);
        }

        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T> T checkCache(Class<T> remoteInterface) {
        Pair<Long, Long> pair = recheckAlive.get();
        Cache<Class<?>, Object> cache = beanCache.get();
        ProjectCenter pc = (ProjectCenter) cache.asMap().get(ProjectCenter.class);

        // The remote check runs at most once per 7 minutes per thread, unless the ProjectCenter
        // proxy is missing from the cache.
        if (pair.getLeft() < System.currentTimeMillis() || pc == null) {
            long lastStart = Long.MIN_VALUE;
            try {
                if (pc == null) {
                    pc = RemoteBeanFinder.find(ProjectCenter.class);
                    // No cache at all, have to start fresh
                    if (pc == null) {
                        log.log(Level.WARNING, "clear bean proxy cache, cannot access project center");
                        cache.asMap().clear();
                        return null; // no bean
                    } else {
                        cache.asMap().put(ProjectCenter.class, pc);
                    }
                }
                lastStart = pc.lastStart();
                // a different start time means the server was restarted
                if (lastStart != pair.getRight()) {
                    log.log(Level.WARNING, "clear bean proxy cache due to start time mismatch");
                    cache.asMap().clear();
                    log.log(Level.INFO, "re-add project center bean proxy");
                    pc = RemoteBeanFinder.find(ProjectCenter.class);
                    cache.asMap().put(ProjectCenter.class, pc);
                    return null;
                }
            } catch (Exception e) {
                log.log(Level.SEVERE, "clear bean proxy cache due to exception", e);
                cache.asMap().clear();
                return null;
            } finally {
                // Runs on every exit, including failures, so a failing server is probed again only
                // after the interval. For a check at time t the next one is due at t + 420000. A
                // failure before lastStart was read stores MIN_VALUE, which forces a mismatch at
                // the next check.
                recheckAlive.set(new Pair<Long, Long>(System.currentTimeMillis() + ALIVERECHECK_MILLIES, lastStart));
            }
        }

        // The cast holds because addCache stores each proxy under its own interface. ProjectCenter
        // is stored under ProjectCenter.class.
        T out = (T) cache.asMap().get(remoteInterface);
        return out;
    }

    /**
     * Interfaces annotated NoCache are recorded once in the shared map and never go into the
     * thread cache, so they are looked up remotely on every findBean.
     */
    private static <T> void addCache(Class<T> remoteInterface, T proxy) {
        // perf as is, shortcut if found
        if (noCacheCache.containsKey(remoteInterface)) {
            return;
        }
        if (remoteInterface.isAnnotationPresent(NoCache.class)) {
            noCacheCache.put(remoteInterface, DUMMY_VALUE);
            log.log(Level.INFO, "registerd " + remoteInterface.getName() + " as no cache, bring the total to " + noCacheCache.size());
            return;
        }
        beanCache.get().asMap().put(remoteInterface, proxy);
    }

    /**
     * Process a remote exception. Shows an error by calling {@link JSPUtils}`s showError, utility method.
     *
     * @param response response will be used to call showError method
     * @param session session will be used to check for logged out exception and display
     * @param ejbEx web center remote exception bean to be processed
     * @param debugLogMsg message for debugging, containing detailed information about which part of the workflow failed
     * @throws IOException
     */
    public static void processRemoteException(HttpServletResponse response, HttpSession session,
            WebCenterRemoteException ejbEx, String debugLogMsg) throws IOException {

        // Any failure in logout, logging or localized rendering falls back to rendering the tag
        // with no language map.
        try {
            // If exception is invalid identity log out of the session
            CheckInvalidIdentity(session, ejbEx);
            String[] ejbExMsg = getRemoteExceptionStrNotLocalized(ejbEx);
            String ejbMessage = ejbEx.getTag().toString();
            String errorMsg = "Error: " + debugLogMsg + " Details: " + ejbMessage;

            log.log(Level.SEVERE,  errorMsg, ejbEx);

            if (response != null) {
                // ejbExMsg[1] is the exception message, or an empty string if there is none.
                JSPUtils.showError(response, renderErrorTag(session, ejbEx.getTag()) + " " + ejbExMsg[1]);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "issue when trying to show exception, will try once more", e);

            // Make sure that we at least try to show the error tag, without localization
            if (response != null) {
                String message = ejbEx.getMessage();
                if (message != null) {
                    JSPUtils.showError(response, ejbEx.getTag().render(null) + " " +message);
                } else {
                    JSPUtils.showError(response, ejbEx.getTag().render(null));
                }
            }
        }
    }

    /**
     * Processes a bulk exception like processRemoteException, but logs every contained exception and shows all
     * errors at once using showErrors instead of showError.
     *
     * @param response response will be used to call showErrors method
     * @param session session will be used to check for logged out exception and display
     * @param bulkEx web center bulk exception to be processed
     */
    public static void processBulkException(HttpServletResponse response, HttpSession session,
            WebCenterBulkException bulkEx) {
        // Messages are shown only if every exception renders. A failure part way shows nothing
        // from this attempt.
        try {
            List<String> errorMessages = new ArrayList<>();

            boolean loggedIn = session != null;
            for (WebCenterRemoteException ex : bulkEx.getExceptions()) {
                // Logs out at most once, even if several exceptions are invalid-identity ones.
                if (loggedIn && ex instanceof InvalidIdentityRemoteException) {
                    LoginMgr.getLoginMgr(session).logOut(session, LoginMethod.LogoutBy.UNKNOWN);
                    loggedIn = false;
                }

                String errorMessage = renderErrorTag(session, ex.getTag());
                errorMessages.add(errorMessage);
                log.log(Level.SEVERE,  errorMessage, ex);
            }
            if (response != null) {
                JSPUtils.showErrors(response, errorMessages);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "issue when trying to show exception, will try once more", e);
            // Retry once without the session
            if (session != null) {
                // The retry passes a null session, so it recurses at most once. A failure in the
                // retry is only logged.
                processBulkException(response, null, bulkEx);
            }
        }
    }

    /**
     * If logged out exception log out of the session
     *
     * @param session
     * @param ejbEx
     */
    private static void CheckInvalidIdentity(final HttpSession session, WebCenterRemoteException ejbEx) {
        // Logging out makes the session drop its identity, which the server has rejected.
        if (ejbEx != null && ejbEx instanceof InvalidIdentityRemoteException) {
            LoginMgr.getLoginMgr(session).logOut(session, LoginMethod.LogoutBy.UNKNOWN);
        }
    }


    /**
     * Search this exception and its chain of causes for a model in use exception.
     *
     * @param throwable remoteException to be checked
     * @return The exception in the chain which is an InUseException or null.
     */
    public static InUseException isInUseException(final WebCenterRemoteException throwable) {
        Throwable inUseEx = throwable;
        // Returns the first match from the exception itself down to its causes, or null if none
        // matches or the input is null.
        while (inUseEx != null && !(inUseEx instanceof InUseException)) {
            inUseEx = inUseEx.getCause();
        }
        return (InUseException) inUseEx;
    }

    /**
     * Search this exception and its chain of causes for an UninitializedSearcherRemoteException.
     *
     * @param throwable remoteException to be checked
     * @return The UninitializedSearcherRemoteException instance if found in the chain (null otherwise)
     */
    public static UninitializedSearcherRemoteException isUninitializedSearcherRemoteException(final WebCenterRemoteException throwable) {
        Throwable uninitSearcherEx = throwable;
        // Returns the first match from the exception itself down to its causes, or null if none
        // matches or the input is null.
        while (uninitSearcherEx != null && !(uninitSearcherEx instanceof UninitializedSearcherRemoteException)) {
            uninitSearcherEx = uninitSearcherEx.getCause();
        }
        return (UninitializedSearcherRemoteException) uninitSearcherEx;
    }

    /**
     * Get remote exception message.<br />
     * A remote exception is composed by a message and a tag. This method returns both of them in a single string,
     * localized in the language of the session user. <br />
     * The message is formatted like:<br />
     * [Localized tag] [Details tag] [Details]<br />
     * If Tag or Details are absent they are omitted.<br />
     *
     * @param session session to be used to get language information from
     * @param ejbEx remote exception bean to be displayed
     * @return the localized exception message
     */
    public static String getRemoteExceptionStr(HttpSession session, WebCenterRemoteException ejbEx) {
        String[] errorMsg = getRemoteExceptionStrNotLocalized(ejbEx);
        return getRemoteExceptionStr(session, errorMsg);
    }

    private static String getRemoteExceptionStr(HttpSession session, String[] errorMsg) {
        String userLang = LoginMgr.getLoginMgr(session).getLangKey(session);

        String exceptionString = "";
        // If the tag key is empty, the result holds only the details part and starts with a space.
        if (StringUtils.checkForValue(errorMsg[0])) {
            // get the localized string
            exceptionString = LanguageMgr.getStr(userLang, errorMsg[0]);
            // could be empty if the string id is corrupted or unknown
            if (exceptionString.length() == 0) {
                // Falls back to the raw key so that a missing translation still shows something
                // identifiable.
                exceptionString = errorMsg[0];
            }
        }

        if (StringUtils.checkForValue(errorMsg[1])) {
            // For example, key K with message m gives: localized K, then localized
            // ERR_DETAILS_TAG, then m, separated by spaces.
            exceptionString = exceptionString + " "
                    + LanguageMgr.getStr(userLang, "ERR_DETAILS_TAG") + " " + errorMsg[1];
        }
        return exceptionString;
    }

    /**
     * Get remote exception message as a 2 elements array.<br />
     * the first element is the language tag key of the remote exception<br />
     * the second element is the remote exception details
     *
     * @param ejbEx remote exception bean to be displayed
     * @return the language tag key and the details, each an empty string if absent
     */
    public static String[] getRemoteExceptionStrNotLocalized(WebCenterRemoteException ejbEx) {
        // Neither element is ever null. Missing parts become empty strings so callers can
        // concatenate them.
        String exceptionTag = "";
        String exceptionMsg = "";
        if (ejbEx.getTag() != null) {
            exceptionTag = ejbEx.getTag().getLanguageTag();
        }
        if (ejbEx.getMessage() != null) {
            exceptionMsg = ejbEx.getMessage();
        }
        return new String[] { exceptionTag, exceptionMsg };
    }

    /**
     * Renders the tag with the language map of the session user's language.
     */
    public static String renderErrorTag(HttpSession session, ErrorTag tag) {
        Map<String, String> langMap = LanguageMgr.getInstance()
                .getLangMap(LoginMgr.getLoginMgr(session).getLangKey(session));
        return tag.render(langMap);
    }

}
