package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.AccessControlMgrTM;
import com.dorviza.webcenter.src.root.Login;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.dorviza.webcenter.src.root.User;

import jakarta.servlet.http.HttpSession;

import java.io.Serializable;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The login of one web session: kept in the session, it holds the Login the server handed out
 * (the login ID the business beans take, the user's names, roles, delegation and profile) and
 * reads the user's preferences from that profile.
 */
public class LoginMgr implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(LoginMgr.class.getName());
    private static final String SESSION_KEY = LoginMgr.class.getName();
    private static final String DEFAULT_LANGUAGE = "en";
    private static final ReentrantLock STATIC_LOCK = new ReentrantLock();

    private Login login;

    /**
     * The login manager of the session, created on first use (not logged in).
     */
    public static LoginMgr getLoginMgr(HttpSession session) {
        synchronized (session) {
            LoginMgr loginMgr = (LoginMgr) session.getAttribute(SESSION_KEY);
            if (loginMgr == null) {
                loginMgr = new LoginMgr();
                session.setAttribute(SESSION_KEY, loginMgr);
            }
            return loginMgr;
        }
    }

    /**
     * Runs the call while holding the lock all sessions share, so that one thread at a time does it.
     */
    public static <T> T tryLockStatic(HttpSession session, Callable<T> call) throws Exception {
        STATIC_LOCK.lock();
        try {
            return call.call();
        } finally {
            STATIC_LOCK.unlock();
        }
    }

    public synchronized void logIn(Login login) {
        this.login = login;
    }

    public synchronized boolean isLoggedIn() {
        return login != null;
    }

    /**
     * Ends the login on the server (the session tracker records who logged out) and forgets it here.
     */
    public synchronized void logOut(HttpSession session, LoginMethod.LogoutBy logoutBy) {
        if (login == null) {
            return;
        }
        try {
            AccessControlMgrTM acm = RemoteBeanFinder.find(AccessControlMgrTM.class);
            if (acm != null) {
                acm.logout(getLoginID(), logoutBy);
            }
        } catch (Exception e) {
            log.log(Level.WARNING, "Logout of the session on the server failed", e);
        } finally {
            login = null;
        }
    }

    /**
     * Invalidates the session; a session that is already invalid is left alone.
     */
    public void safeSessionInvalidate(HttpSession session) {
        try {
            session.invalidate();
        } catch (IllegalStateException e) {
            log.log(Level.FINE, "Session was already invalidated", e);
        }
    }

    /** The ID the business beans know this login by; null when not logged in. */
    public String getLoginID() {
        Login l = login;
        return l == null ? null : l.getEncryptedId();
    }

    /** The object ID of the logged-in user; null when not logged in. */
    public String getLoginUserID() {
        Login l = login;
        return l == null ? null : l.getProfile().getUserID();
    }

    public String getUserName() {
        Login l = login;
        return l == null ? null : l.getUserName();
    }

    public String getFirstName() {
        Login l = login;
        return l == null ? null : l.getFirstName();
    }

    public String getLastName() {
        Login l = login;
        return l == null ? null : l.getLastName();
    }

    public String getFormattedName() {
        Login l = login;
        return l == null ? null : User.getFullName(l.getFirstName(), l.getLastName());
    }

    public boolean isAdmin() {
        Login l = login;
        return l != null && l.isAdmin();
    }

    public boolean isManager() {
        Login l = login;
        return l != null && l.isMgr();
    }

    public boolean isProjectCreator() {
        Login l = login;
        return l != null && l.isProjectCreator();
    }

    public boolean isUserCreator() {
        Login l = login;
        return l != null && l.isUserCreator();
    }

    public boolean isAdminForRight(FlexibleAdminRight right) {
        Login l = login;
        return l != null && l.isAdminForRight(right);
    }

    public boolean isAdminForAnyOfRights(FlexibleAdminRight... rights) {
        return Arrays.stream(rights).anyMatch(this::isAdminForRight);
    }

    public String getMenuXML() {
        Login l = login;
        return l == null ? null : l.getMenuXML();
    }

    public String getDelegateID() {
        Login l = login;
        return l == null ? null : l.getDelegateID();
    }

    public String getDelegateUsername() {
        Login l = login;
        return l == null ? null : l.getDelegateUsername();
    }

    public String getDelegateFirstname() {
        Login l = login;
        return l == null ? null : l.getDelegateFirstname();
    }

    public String getDelegateLastname() {
        Login l = login;
        return l == null ? null : l.getDelegateLastname();
    }

    public String getDelegateFormattedName() {
        Login l = login;
        return l == null || l.getDelegateID() == null ? null : User.getFullName(l.getDelegateFirstname(), l.getDelegateLastname());
    }

    /**
     * The offset of the time zone dates are shown in: the server's zone now, as no page hands the
     * browser's offset on.
     */
    public int getTimezoneOffsetMillis() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /** The user's language; "en" when not logged in or not set. */
    public String getLangKey(HttpSession session) {
        String lang = getProfileValue("WC_LANGUAGE");
        return lang == null || lang.isEmpty() ? DEFAULT_LANGUAGE : lang;
    }

    public String getUserUnits(HttpSession session) {
        return getProfileValue("WC_UNIT");
    }

    public String getACADOpenType(HttpSession session) {
        return getProfileValue("WC_ACAD_OPEN_TYPE");
    }

    public String getWorkflowEditorType(HttpSession session) {
        return getProfileValue("WC_WORKFLOW_EDITOR_TYPE");
    }

    public String getViewerQuality(HttpSession session) {
        return getProfileValue("WC_VIEWER_VIEW_QUALITY");
    }

    public String getViewerApplet(HttpSession session) {
        return getProfileValue("WC_VIEWER_APPLET");
    }

    public String getMultiDocUploadPageMode(HttpSession session) {
        return getProfileValue("WC_MULTIDOC_UPLOAD_PAGE_MODE");
    }

    /** The grid style of document results ("thumbabove", "thumbleft"). */
    public String getSearchResultTypeGridDocs(HttpSession session) {
        return getProfileValue("WC_SHOWGRID");
    }

    /** The grid style of project results ("thumbabove", "thumbleft"). */
    public String getSearchResultTypeGridProjs(HttpSession session) {
        return getProfileValue("WC_SHOWPROJECTGRID");
    }

    private String getProfileValue(String name) {
        Login l = login;
        return l == null || l.getProfile() == null ? null : l.getProfile().getValue(name);
    }
}
