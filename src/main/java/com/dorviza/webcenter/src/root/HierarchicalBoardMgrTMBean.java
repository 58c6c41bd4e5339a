/*
 * Exposes board, flute, medium, board-folder, hierarchical-board and board-location-visibility
 * records to local and remote callers as a stateless session bean. Each call is turned into work
 * on the database helper objects held in its fields. Most public calls follow one shape: check the
 * caller's identity, set up the web-center context held by _setupUtil, run one or more helper
 * calls against that context, translate failures into WebCenterRemoteException tags, and release
 * connections in a finally block. Methods that write also call validateUser, turn the connection's
 * autocommit off, commit after the last helper call, and roll back from the finally block when a
 * catch clause has set doRollback. saveBoard and addHierarchicalBoard share modifyBoard, which
 * writes a board and links its mediums inside the caller's transaction.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.BoardLocationVisibilityView;
import com.dorviza.webcenter.src.root.view.HierarchicalBoardView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.task.migration.basic.jobs.BoardImportMgr;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/HierarchicalBoardMgrTM")
@LocalBean
@Remote(HierarchicalBoardMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class HierarchicalBoardMgrTMBean implements HierarchicalBoardMgrTM, Cleanable {

    /**
     * One logger is shared by all instances. Calls go through logp with a class and method name
     * passed as literal strings, so the names seen in the log are exactly the strings given at
     * each call site.
     */
    private static final Logger log = LogMgr.getLogger(HierarchicalBoardMgrTMBean.class);
    /**
     * _setupUtil carries the per-call state. setupWebCenterContext prepares the context,
     * getWebCenterContext hands it to the helpers, and releaseConnections ends its use. A
     * stateless instance serves one call at a time, so the context can live in a field instead of
     * being passed around. Every exit path must still release it, which is why each release sits
     * in a finally block or in the catch of a setup that failed.
     */
    protected EjbSetup _setupUtil = new EjbSetup();

    /**
     * The helper objects are created once per bean instance and reused across calls. Each receives
     * the current context as its first argument on every call made in this class.
     */
    protected HierarchicalBoardMgrDB _hboardMgr = new HierarchicalBoardMgrDB();
    protected HierarchicalBoardDB _hboardDB = new HierarchicalBoardDB();
    /**
     * _boardMgr serves the filtered and modified-since board reads. The board cleanup in cleanup
     * goes through the static BoardMgrDB.cleanup rather than through this instance.
     */
    protected BoardMgrDB _boardMgr = new BoardMgrDB();
    protected BoardDB _boardDB = new BoardDB();
    protected FluteDB _fluteDB = new FluteDB();
    protected FluteMgrDB _fluteMgr = new FluteMgrDB();
    protected BoardFolderDB _folderDB = new BoardFolderDB();
    protected MediumDB _mediumDB = new MediumDB();
    protected MediumMgrDB _mediumMgr = new MediumMgrDB();
    /**
     * Backs the location-visibility reads and the four calls that add or remove default boards for
     * locations.
     */
    protected BoardLocationVisibilityDB _boardLocationDB = new BoardLocationVisibilityDB();

    /**
     * Sets up the environment after construction. Does not open a database
     * connection. A failure is printed and fails bean creation.
     */
   
    @PostConstruct
    public void ejbCreate() throws CreateException {
        // setupEnvironment runs once, when the container creates the instance; the per-call
        // context is left to setupWebCenterContext in each business method. EJBException is a
        // system exception, so the container discards the instance instead of keeping one whose
        // environment failed to set up.
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex.getMessage());
            throw new EJBException(ex);
        }
    }

    /**
     * Checks whether other objects depend on the given board.
     *
     * @param userIdentity -
     *            signed in user information
     * @param boardId -
     *            Board object Id
     *
     * @return true if the board is depended on
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public boolean isBoardDepended(String userIdentity, String boardId) throws WebCenterRemoteException {
        // userIdCheck is applied to the identity first. The board id is then checked before any
        // context is set up, so a null or empty id is rejected with INVALIDPARAMETER_TAG without
        // reaching the database.
        UserIdUtils.userIdCheck(userIdentity);
        if (null == boardId || 0 == boardId.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid boardID parameter");
        }
        boolean isDepended = false;
        try {
            // A setup failure is reported as CONNECTIONFAILURE_TAG, which keeps connection
            // problems apart from the query failures mapped in the next block.
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "isBoardDepended", ex.getMessage());
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            // The handlers map IllegalArgumentException and SQLException to their own tags and
            // leave anything else to UNKNOWNEXCEPTION_TAG. Each handler logs only the exception
            // message before rethrowing. The finally block releases connections however the query
            // ends.
            isDepended = _boardDB.isBoardDepended(_setupUtil.getWebCenterContext(), boardId);
        } catch (IllegalArgumentException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "isBoardDepended", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "isBoardDepended", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "isBoardDepended", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        // false reaches the caller only when the helper ran and reported no dependants, because
        // every failure path above throws instead of returning.
        return isDepended;
    }

    /**
     * Checks whether the given flute is in use.
     *
     * @param userIdentity -
     *            signed in user information
     * @param fluteId -
     *            Flute object Id
     *
     * @return true if the flute is in use
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public boolean isFluteDepended(String userIdentity, String fluteId) throws WebCenterRemoteException {
        // Same order of checks as isBoardDepended: identity, then a non-empty flute id before any
        // context is set up. The answer comes from FluteDB.isInUse rather than from a board
        // dependency query.
        UserIdUtils.userIdCheck(userIdentity);
        if (null == fluteId || 0 == fluteId.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid fluteId parameter");
        }
        boolean isDepended = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "isFluteDepended", ex.getMessage());
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            isDepended = _fluteDB.isInUse(_setupUtil.getWebCenterContext(), fluteId);
        } catch (IllegalArgumentException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "isFluteDepended", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "isFluteDepended", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "isFluteDepended", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        return isDepended;
    }

    /**
     * Loads the requested Board.
     *
     * @param userIdentity -
     *            signed in user information
     * @param objectId -
     *            Board object Id
     *
     * @return Board - requested object, or null if not found
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Board findBoardById(String userIdentity, String objectId) throws WebCenterRemoteException {

        UserIdUtils.userIdCheck(userIdentity);
        // The empty Board is filled in place by BoardDB.load, and its isLoaded state later picks
        // between returning it and returning null. objectId is passed to load without any check
        // here.
        Board object = new Board();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findBoardById", ex.getMessage());
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try {
            _boardDB.load(_setupUtil.getWebCenterContext(), objectId, object);
        } catch (IllegalArgumentException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findBoardById", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findBoardById", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findBoardById", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        // This test sits after the try block. It runs only when load returned without throwing,
        // and connections are already released by then, so a null result is not a failure.
        if (object.isLoaded()) {
            return object;
        }
        return null;
    }

    /**
     * Loads the requested Flute.
     *
     * @param userIdentity -
     *            signed in user information
     * @param objectId -
     *            Flute object Id
     *
     * @return Flute - requested object, or null if not found
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Flute findFluteById(String userIdentity, String objectId) throws WebCenterRemoteException {

        // Works as findBoardById does: FluteDB fills an empty Flute, and isLoaded turns a missing
        // row into a null return instead of an exception.
        UserIdUtils.userIdCheck(userIdentity);
        Flute object = new Flute();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findFluteById", ex.getMessage());
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try {
            _fluteDB.load(_setupUtil.getWebCenterContext(), objectId, object);
        } catch (IllegalArgumentException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findFluteById", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findFluteById", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findFluteById", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (object.isLoaded()) {
            return object;
        }
        return null;
    }

    /**
     * Loads the requested BoardFolder.
     *
     * @param userIdentity -
     *            signed in user information
     * @param objectId -
     *            BoardFolder object Id
     *
     * @return BoardFolder - requested object, or null if not found
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public BoardFolder findBoardFolderById(String userIdentity, String objectId) throws WebCenterRemoteException {
        // Same load-then-isLoaded pattern, with BoardFolderDB filling an empty BoardFolder. No
        // check is made on objectId before the load.
        UserIdUtils.userIdCheck(userIdentity);
        BoardFolder object = new BoardFolder();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findBoardFolderById", ex.getMessage());
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            _folderDB.load(_setupUtil.getWebCenterContext(), objectId, object);
        } catch (IllegalArgumentException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findBoardFolderById", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findBoardFolderById", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findBoardFolderById", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (object.isLoaded()) {
            return object;
        }
        return null;
    }

    /**
     * Loads the requested Medium.
     *
     * @param userIdentity -
     *            signed in user information
     * @param objectId -
     *            Medium object Id
     *
     * @return Medium - requested object, or null if not found
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Medium findMediumById(String userIdentity, String objectId) throws WebCenterRemoteException {
        // Same load-then-isLoaded pattern, applied to MediumDB and an empty Medium.
        UserIdUtils.userIdCheck(userIdentity);
        Medium object = new Medium();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findMediumById", ex.getMessage());
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            _mediumDB.load(_setupUtil.getWebCenterContext(), objectId, object);
        } catch (IllegalArgumentException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findMediumById", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findMediumById", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "findMediumById", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (object.isLoaded()) {
            return object;
        }
        return null;
    }

    /**
     * Loads the list of boards matching the filter.
     *
     * @param userIdentity -
     *            signed in user information
     * @param filterList -
     *            filter parameters applied to the Board database tables
     * @return Vector<Board>, or null if empty
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Vector<Board> loadBoardList(String userIdentity, Vector filterList) throws WebCenterRemoteException {

        // The Vector is created with capacity 20 and grows by 5, so a 21st board raises its
        // capacity to 25. loadList appends into this vector; the modified-since readers below
        // instead replace their vector with the one the helper returns.
        UserIdUtils.userIdCheck(userIdentity);
        Vector<Board> list = new Vector<Board>(20, 5);
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            // filterList is a raw Vector passed through unread. Its contents must be whatever
            // BoardMgrDB.loadList understands.
            _boardMgr.loadList(_setupUtil.getWebCenterContext(), list, filterList);
            if (list != null && list.size() > 0) {
                retval = true;
            }
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        // An empty result is returned as null rather than as an empty Vector, so callers of
        // loadBoardList must test for null.
        if (retval) {
            return list;
        }


        return null;
    }

    /**
     * Retrieves all Boards in the database that have been created or modified
     * after the date supplied.
     *
     * @param userIdentity -
     *            signed in user information
     * @param modifiedSince -
     *            date to identify list of Boards created/modified since
     * @return Vector of Boards
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Vector<Board> loadBoardListModifiedSince(String userIdentity, long modifiedSince) throws WebCenterRemoteException {
        // The vector created here is discarded once the helper returns its own. The result goes
        // back as is, empty or null included, with no empty-to-null conversion.
        UserIdUtils.userIdCheck(userIdentity);
        Vector<Board> list = new Vector<Board>(20, 5);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            // modifiedSince is a long passed through unchanged, so its unit and starting point are
            // whatever loadListModifiedSince expects.
            list = _boardMgr.loadListModifiedSince(_setupUtil.getWebCenterContext(), modifiedSince);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * Returns the visibility rows that BoardLocationVisibilityDB finds for the location and board
     * ids, or null when it returns none or null. Neither id is checked here, so validation is left
     * to the helper. Failures are not logged in this method; their tag and message reach the
     * caller only inside the thrown exception.
     */
    public Vector<BoardLocationVisibility> loadBoardsByLocationID(String userIdentity,
            String locationID, String boardID) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        Vector<BoardLocationVisibility> list = new Vector<BoardLocationVisibility>(20, 5);
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            list = _boardLocationDB.loadBoardsByLocationID(_setupUtil.getWebCenterContext(), locationID, boardID);
            if (list != null && list.size() > 0) {
                retval = true;
            }
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        if (retval) {
            return list;
        }


        return null;

    }

    /**
     * Like the other modified-since readers, this returns the helper's vector unchanged, with no
     * null-for-empty conversion. locationID is forwarded without a check, after modifiedSince in
     * the helper's argument order.
     */
    public Vector<BoardLocationVisibility> loadBoardsByLocationIDListModifiedSince(String userIdentity,
            long modifiedSince, String locationID) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        Vector<BoardLocationVisibility> list = new Vector<BoardLocationVisibility>(20, 5);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            list = _boardLocationDB.loadBoardsByLocationIDListModifiedSince(_setupUtil.getWebCenterContext(), modifiedSince, locationID);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        return list;

    }

    /**
     * Retrieves all BoardFolders in the database that have been created or
     * modified after the date supplied.
     *
     * @param userIdentity -
     *            signed in user information
     * @param modifiedSince -
     *            date to identify list of BoardFolders created/modified
     *            since
     * @return Vector of BoardFolders
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Vector<BoardFolder> loadBoardFolderListModifiedSince(String userIdentity, long modifiedSince) throws WebCenterRemoteException {
        // Reads through _folderDB directly, whereas the board and medium modified-since readers go
        // through their Mgr helpers. The helper's vector is returned as is.
        UserIdUtils.userIdCheck(userIdentity);
        Vector<BoardFolder> list = new Vector<BoardFolder>(20, 5);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            list = _folderDB.loadListModifiedSince(_setupUtil.getWebCenterContext(), modifiedSince);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * Retrieves all Mediums in the database that have been created or modified
     * after the date supplied.
     *
     * @param userIdentity -
     *            signed in user information
     * @param modifiedSince -
     *            date to identify list of Mediums created/modified since
     * @return Vector of Mediums
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Vector<Medium> loadMediumListModifiedSince(String userIdentity, long modifiedSince) throws WebCenterRemoteException {
        // Goes through MediumMgrDB.loadListModifiedSince and returns its vector unchanged, empty
        // included.
        UserIdUtils.userIdCheck(userIdentity);
        Vector<Medium> list = new Vector<Medium>(20, 5);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            list = _mediumMgr.loadListModifiedSince(_setupUtil.getWebCenterContext(), modifiedSince);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    // --------------------------------------------------------
    // Finds all BoardLocationViews for a given company and location.
    // The locationid must be non null and at least 1 character long.
    // --------------------------------------------------------
    public Vector<BoardLocationVisibilityView> loadDefaultBoardListByLocation(String userIdentity,
            String companyID, String locationID, Vector filterList) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        // companyID is tested only for null, so an empty company id passes. For example, companyID
        // "" with locationID "L1" reaches the helper, while a null companyID is rejected with the
        // locationID message.
        if (null == companyID || null == locationID || 0 == locationID.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid locationID parameter");
        }
        Vector<BoardLocationVisibilityView> list = new Vector<BoardLocationVisibilityView>(20, 5);
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            // loadByLocationID returns a new vector rather than filling the one built above. A
            // null or empty return both lead to the null result below.
            list = _boardLocationDB.loadByLocationID(_setupUtil.getWebCenterContext(), companyID, locationID, filterList);
            if (list != null && list.size() > 0) {
                retval = true;
            }
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        if (retval) {
            return list;
        }
        return null;
    }

    /**
     * Mirrors loadDefaultBoardListByLocation, keyed by board. A null or empty boardID is rejected
     * before any context is set up, filterList passes unread to loadByBoardID, and a null or empty
     * helper result comes back as null.
     */
    public Vector<BoardLocationVisibilityView> loadDefaultLocationListByBoard(String userIdentity,
            String boardID, Vector filterList) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        if (null == boardID || 0 == boardID.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid boardID parameter");
        }
        Vector<BoardLocationVisibilityView> list = new Vector<BoardLocationVisibilityView>(20, 5);
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            list = _boardLocationDB.loadByBoardID(_setupUtil.getWebCenterContext(), boardID, filterList);
            if (list != null && list.size() > 0) {
                retval = true;
            }
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        if (retval) {
            return list;
        }

        return null;
    }

    /**
     * Follows loadBoardList: FluteMgrDB.loadList appends into the supplied vector, filterList is
     * forwarded unread, and an empty result becomes null.
     */
    public Vector<Flute> loadFluteList(String userIdentity, Vector filterList) throws WebCenterRemoteException {

        UserIdUtils.userIdCheck(userIdentity);
        Vector<Flute> list = new Vector<Flute>(20, 5);
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            _fluteMgr.loadList(_setupUtil.getWebCenterContext(), list, filterList);
            if (list != null && list.size() > 0) {
                retval = true;
            }
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        if (retval) {
            return list;
        }


        return null;
    }

    /**
     * The helper's vector replaces the preallocated one and is returned as is, empty included.
     */
    public Vector<Flute> loadFluteListModifiedSince(String userIdentity, long modifiedSince) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        Vector<Flute> list = new Vector<Flute>(20, 5);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            list = _fluteMgr.loadListModifiedSince(_setupUtil.getWebCenterContext(), modifiedSince);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * Same append-then-null-if-empty contract as loadBoardList, with MediumMgrDB filling the
     * vector.
     */
    public Vector<Medium> loadMediumList(String userIdentity, Vector filterList) throws WebCenterRemoteException {

        UserIdUtils.userIdCheck(userIdentity);
        Vector<Medium> list = new Vector<Medium>(20, 5);
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            _mediumMgr.loadList(_setupUtil.getWebCenterContext(), list, filterList);
            if (list != null && list.size() > 0) {
                retval = true;
            }
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        if (retval) {
            return list;
        }
        return null;
    }

    /**
     * An empty HierarchicalBoard is filled by HierarchicalBoardDB.load and returned only if it
     * ends up loaded; otherwise the result is null. objectId is not checked before the load.
     */
    public HierarchicalBoard findHierarchicalBoardById(String userIdentity, String objectId) throws WebCenterRemoteException {

        UserIdUtils.userIdCheck(userIdentity);
        HierarchicalBoard object = new HierarchicalBoard();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "loadBoardList", ex.getMessage());
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try {
            _hboardDB.load(_setupUtil.getWebCenterContext(), objectId, object);
        } catch (IllegalArgumentException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "loadBoardList", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "loadBoardList", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "loadBoardList", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (object.isLoaded()) {
            return object;
        }
        return null;
    }

    /**
     * Marks the given Board as deleted.
     *
     * @param userIdentity -
     *            signed in user information
     * @param objectId -
     *            Board object Id
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public void markAsDeletedBoard(String userIdentity, String objectId) throws WebCenterRemoteException {
        // The identity is checked inline for null or empty, rather than through userIdCheck as the
        // readers do. The rejection is logged before it is thrown.
        if (null == userIdentity || 0 == userIdentity.length()) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedBoard", "Invalid User Identity parameter");
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        try {
            // Setup failure releases connections in its own catch, since the finally block that
            // normally does this belongs to a later try.
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedBoard", ex.getMessage());
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        // doRollback is only set inside the write block. A validation failure therefore has
        // nothing to roll back: it releases connections and rethrows the original exception
        // unchanged.
        boolean doRollback = false;
        try {
            // validateUser is given 61 and 4 here. The other markAsDeleted methods,
            // deleteHierarchicalBoard, moveHierarchicalBoards and deleteDefaultBoardFromLocations
            // pass the same pair. The save paths pass 3 for a loaded object and 2 for a new one.
            _setupUtil.validateUser(userIdentity, (short) 61, (short) 4);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            // Autocommit is turned off so that markAsDeleted and the commit form one unit. If
            // markAsDeleted throws, the commit is skipped and the finally block rolls back what it
            // did.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            _boardDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "markAsDeletedBoard", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLForeignKeyException ex) {
            // A foreign-key failure is surfaced as InUseException with CHARINUSE_TAG. This lets
            // callers tell a board still referenced elsewhere apart from other database failures.
            // Its handler is listed ahead of the general SQLException handler.
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "markAsDeletedBoard", ex.getMessage());
            throw new InUseException("CHARINUSE_TAG", ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "markAsDeletedBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "markAsDeletedBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            // Each catch sets doRollback before throwing, so this block sees it while the
            // exception is in flight. The rollback runs before releaseConnections because it needs
            // the connection that release gives up. A failing rollback is only logged, so it
            // cannot replace the exception already being thrown.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "markAsDeletedBoard", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

    }

    /**
     * Marks the given BoardFolder as deleted.
     *
     * @param userIdentity -
     *            signed in user information
     * @param objectId -
     *            BoardFolder object Id
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public void markAsDeletedBoardFolder(String userIdentity, String objectId) throws WebCenterRemoteException {
        // Same transaction shape as markAsDeletedBoard, applied to a board folder. A foreign-key
        // failure again becomes InUseException with CHARINUSE_TAG.
        if (null == userIdentity || 0 == userIdentity.length()) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedBoardFolder", "Invalid User Identity parameter");
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedBoardFolder", ex.getMessage());
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        boolean doRollback = false;
        try {
            _setupUtil.validateUser(userIdentity, (short) 61, (short) 4);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            // The folder row is marked deleted through BoardFolderDB. Its commit comes right
            // after, with autocommit off, so both succeed or neither does.
            _folderDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedBoardFolder", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLForeignKeyException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedBoardFolder", ex.getMessage());
            throw new InUseException("CHARINUSE_TAG", ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedBoardFolder", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedBoardFolder", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                            "markAsDeletedBoard", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Marks the given Flute as deleted.
     *
     * @param userIdentity -
     *            signed in user information
     * @param objectId -
     *            Flute object Id
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public void markAsDeletedFlute(String userIdentity, String objectId) throws WebCenterRemoteException {

        // Same transaction shape as markAsDeletedBoard, applied to a flute through FluteDB, with
        // the identity checked inline before any context is set up.
        if (null == userIdentity || 0 == userIdentity.length()) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedFlute", "Invalid User Identity parameter");
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedFlute", ex.getMessage());
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        boolean doRollback = false;
        try {
            _setupUtil.validateUser(userIdentity, (short) 61, (short) 4);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            // If FluteDB reports a foreign-key failure, the flute is treated as in use and the
            // rollback in the finally block undoes any partial change.
            _fluteDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "markAsDeletedMedium", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLForeignKeyException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedMedium", ex.getMessage());
            throw new InUseException("CHARINUSE_TAG", ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "markAsDeletedMedium", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "markAsDeletedMedium", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                            "markAsDeletedMedium", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Marks the given Medium as deleted.
     *
     * @param userIdentity -
     *            signed in user information
     * @param objectId -
     *            Medium object Id
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public void markAsDeletedMedium(String userIdentity, String objectId) throws WebCenterRemoteException {

        // Same transaction shape as markAsDeletedBoard, applied to a single medium. No sweep of
        // unused mediums follows here, unlike the hierarchical-board deletion.
        if (null == userIdentity || 0 == userIdentity.length()) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedMedium", "Invalid User Identity parameter");
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedMedium", ex.getMessage());
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        boolean doRollback = false;
        try {
            _setupUtil.validateUser(userIdentity, (short) 61, (short) 4);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            // Only the medium named by objectId is marked. Boards whose slots point at it are not
            // touched by this method.
            _mediumDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "markAsDeletedMedium", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLForeignKeyException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedMedium", ex.getMessage());
            throw new InUseException("CHARINUSE_TAG", ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "markAsDeletedMedium", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "markAsDeletedMedium", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                            "markAsDeletedMedium", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

    }

    /**
     * Marks the given HierarchicalBoard as deleted, then marks unused mediums
     * as deleted.
     *
     * @param userIdentity -
     *            signed in user information
     * @param objectId -
     *            HierarchicalBoard object Id
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public void markAsDeletedHeirarchicalBoard(String userIdentity,
            String objectId)
            throws WebCenterRemoteException {
        // Marks a tree node deleted and then sweeps unused mediums, both inside one transaction.
        // Validation uses the same 61 and 4 pair as the other markAsDeleted methods.
        if (null == userIdentity || 0 == userIdentity.length()) {
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedHeirarchicalBoard", "Invalid User Identity parameter");
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedHeirarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        boolean doRollback = false;
        try {
            _setupUtil.validateUser(userIdentity, (short) 61, (short) 4);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            // The node is marked first and the medium sweep runs after it within the same
            // transaction, and one commit covers both. A failure in either step rolls back both.
            _hboardMgr.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
            _mediumMgr.markAsDeletedUnusedMediums(_setupUtil.getWebCenterContext());
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedHeirarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLForeignKeyException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedHeirarchicalBoard", ex.getMessage());
            throw new InUseException("CHARINUSE_TAG", ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedHeirarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                    "markAsDeletedHeirarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierarchicalBoardTMBean",
                            "markAsDeletedHeirarchicalBoard", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Inserts or updates the given Flute.
     *
     * @param userIdentity -
     *            signed in user information
     * @param object -
     *            Flute object
     * @return Flute
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Flute saveFlute(String userIdentity, Flute object) throws WebCenterRemoteException {
        // The identity is checked inline. The permission code passed to validateUser then depends
        // on isLoaded: a Flute returned by findFluteById validates with 3 and is updated, while a
        // newly constructed Flute validates with 2 and is inserted.
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }

        boolean doRollback = false;
        try {
            if (object.isLoaded()) {
                _setupUtil.validateUser(userIdentity, (short) 61, (short) 3);
            } else {
                _setupUtil.validateUser(userIdentity, (short) 61, (short) 2);
            }
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            // A new flute draws its id from the context's generator for the current site before
            // autocommit is turned off. For a loaded flute, id stays empty, since update is not
            // given an id.
            String id = "";
            if (!object.isLoaded()) {
                id = _setupUtil.getWebCenterContext().getIdGenerator().getNextFluteIndex(_setupUtil.getWebCenterContext().getSiteID());
            }

            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            if (object.isLoaded()) {
                _fluteDB.update(_setupUtil.getWebCenterContext(), object);
            } else {
                _fluteDB.insert(_setupUtil.getWebCenterContext(), id, object);
            }
            // successfulUpdate is called after the insert or update and before the commit. The
            // same object instance is returned to the caller.
            object.successfulUpdate();
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "saveBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardMgrTM", "saveBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierarchicalBoardMgrTMBean", "saveBoard", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }


        // saveFlute never calls setObjectID itself. Whether the returned object carries the
        // generated id after an insert depends on FluteDB.insert.
        return object;
    }

    /**
     * Inserts or updates the given Board together with its mediums.
     *
     * @param userIdentity -
     *            signed in user information
     * @param object -
     *            Board object
     * @return Board
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Board saveBoard(String userIdentity, Board object)
            throws WebCenterRemoteException {


        // Inserts or updates a board and reconciles its medium list in one transaction, validating
        // with 3 for a loaded board and 2 for a new one, the same choice as the other save
        // methods.
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }

        boolean doRollback = false;
        try {
            if (object.isLoaded()) {
                _setupUtil.validateUser(userIdentity, (short) 61, (short) 3);
            } else {
                _setupUtil.validateUser(userIdentity, (short) 61, (short) 2);
            }
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            // The board id is settled before the transaction. A new board draws one from the
            // generator and a loaded board reuses its own; setObjectID below writes it onto the
            // object, so modifyBoard can insert under object.getObjectID().
            String id = "";
            if (!object.isLoaded()) {
                id = _setupUtil.getWebCenterContext().getIdGenerator().getNextBoardIndex(_setupUtil.getWebCenterContext().getSiteID());
            } else {
                id = object.getObjectID();
            }

            // One medium id is drawn per list entry, whether or not modifyBoard ends up inserting
            // that medium. For a list of three mediums where only the second is new, three ids are
            // drawn and only mediumIDs.get(1) is written; the other two go unused.
            Vector<Medium> mediumList = object.getMediumList();
            Vector<String> mediumIDs = new Vector<String>();
            if (mediumList != null && mediumList.size() > 0) {
                for (int i = 0; i < mediumList.size(); i++) {
                    mediumIDs.addElement(_setupUtil.getWebCenterContext().getIdGenerator().getNextMediumIndex(_setupUtil.getWebCenterContext().getSiteID()));
                }
            }

            // From here the board row, medium rows, slot update and unused-medium sweep done by
            // modifyBoard share one transaction, which the commit below closes.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            object.setObjectID(id);
            modifyBoard(object, mediumIDs);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "saveBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardMgrTM", "saveBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierarchicalBoardMgrTMBean", "saveBoard", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }


        return object;
    }

    /**
     * Writes the board and reconciles its mediums on a connection the caller has already switched
     * to manual commit. It neither commits nor rolls back, leaving both to saveBoard or
     * addHierarchicalBoard. mediumIDs must hold at least as many entries as the medium list,
     * because a medium that needs inserting takes the id at its own list index.
     */
    private void modifyBoard(Board object, Vector<String> mediumIDs) throws SQLException, Exception {
        Vector<Medium> mediumList = object.getMediumList();
        //====================================
        //  Boards first
        //====================================
        if (object.isLoaded()) {
            // The board row is written before any medium is looked at, and written again after the
            // M1 to M4 slots are filled. With a null or empty medium list this first write is the
            // only one, and the sweep of unused mediums is skipped.
            _boardDB.update(_setupUtil.getWebCenterContext(), object);
        } else {
            _boardDB.insert(_setupUtil.getWebCenterContext(), object.getObjectID(), object);
        }
        object.successfulUpdate();

        if (mediumList != null && mediumList.size() > 0) {
            // A separate MediumDB instance is created here instead of using the _mediumDB field.
            // applyDeletedFlag is never changed, so every lookup in the loop receives false.
            MediumDB mediumDB = new MediumDB();
            boolean applyDeletedFlag = false;
            for (int i = 0; i < mediumList.size(); i++) {
                Medium medium = mediumList.get(i);
                // foundMedimID stays empty for a null entry or for one missing a board or flute
                // id. Such an entry sets no slot, so the slot for that index keeps whatever value
                // the board already had.
                String foundMedimID = "";
                if (medium != null) {


                    // The lookup key is the board and flute id stored on the medium itself, not
                    // the id of the board being saved. A medium carrying boardID B7 and fluteID F2
                    // is matched on that pair whatever board is being saved.
                    String boardID = medium.getBoardID();
                    String fluteID = medium.getFluteID();
                    if (boardID != null && boardID.length() != 0 && fluteID != null && fluteID.length() != 0) {
                        //====================================
                        //   Find and update
                        //====================================
                        Medium foundMedium = mediumDB.findByBoardFluteID(_setupUtil.getWebCenterContext(), boardID, fluteID, applyDeletedFlag);
                        if (foundMedium != null) {
                            // A match flagged as deleted is revived by clearing the flag and
                            // updating the row; a live match is reused untouched. Either way its
                            // existing object id goes into the slot, and the id preallocated for
                            // this index is left unused.
                            if (foundMedium.isDeleted()) {
                                foundMedium.setDeleted(false);
                                foundMedimID = foundMedium.getObjectID();
                                mediumDB.update(_setupUtil.getWebCenterContext(), foundMedium);
                            } else {
                                foundMedimID = foundMedium.getObjectID();
                            }

                        } else {
                            //====================================
                            //   Not found, then insert
                            //====================================
                            foundMedimID = mediumIDs.get(i);
                            // With no match, a new medium is inserted under the id preallocated
                            // for this list index. Only the board and flute ids are copied onto
                            // the inserted object; other fields of the list entry are not carried
                            // over.
                            foundMedium = new Medium();
                            foundMedium.setObjectID(foundMedimID);
                            foundMedium.setBoardID(boardID);
                            foundMedium.setFluteID(fluteID);
                            mediumDB.insert(_setupUtil.getWebCenterContext(), foundMedimID, foundMedium);
                        }

                        // List positions map to slots one to one: index 0 fills M1 and index 3
                        // fills M4. Entries from index 4 on are still found or inserted but fill
                        // no slot, so a five-entry list can write five medium rows while the board
                        // records only the first four ids.
                        switch (i) {
                            case 0:
                                object.setM1(foundMedimID);
                                break;
                            case 1:
                                object.setM2(foundMedimID);
                                break;
                            case 2:
                                object.setM3(foundMedimID);
                                break;
                            case 3:
                                object.setM4(foundMedimID);
                                break;
                        }
                    }
                }
            }
            // The second board write stores the slot ids just set. The unused-medium sweep runs
            // only after the board row holds them, and it stays inside the caller's uncommitted
            // transaction.
            _boardDB.update(_setupUtil.getWebCenterContext(), object);
            object.successfulUpdate();
            _mediumMgr.markAsDeletedUnusedMediums(_setupUtil.getWebCenterContext());
        }

    }

    /**
     * Inserts a new folder under the id already set on it, or updates a loaded one, without
     * committing. Callers must set the object id first and own the transaction, as saveBoardFolder
     * and addHierarchicalBoard do.
     */
    private void modifyBoardFolder(BoardFolder object) throws SQLException, Exception {

        if (object.isLoaded()) {
            _folderDB.update(_setupUtil.getWebCenterContext(), object);
        } else {
            _folderDB.insert(_setupUtil.getWebCenterContext(), object.getObjectID(), object);
        }
        object.successfulUpdate();
    }

    /**
     * Same flow as saveBoard without mediums. The permission code follows isLoaded, and the id
     * comes from the generator for a new folder or from the object for a loaded one. It is written
     * onto the object, and the write goes through modifyBoardFolder in one transaction.
     */
    public BoardFolder saveBoardFolder(String userIdentity, BoardFolder object)
            throws WebCenterRemoteException {

        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }

        boolean doRollback = false;
        try {
            if (object.isLoaded()) {
                _setupUtil.validateUser(userIdentity, (short) 61, (short) 3);
            } else {
                _setupUtil.validateUser(userIdentity, (short) 61, (short) 2);
            }
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            // Unlike saveFlute, the folder id is set on the object before the write, so a newly
            // inserted folder comes back carrying its generated id.
            String id = "";
            if (!object.isLoaded()) {
                id = _setupUtil.getWebCenterContext().getIdGenerator().getNextBoardFolderIndex(_setupUtil.getWebCenterContext().getSiteID());
            } else {
                id = object.getObjectID();
            }
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            object.setObjectID(id);
            modifyBoardFolder(object);
            object.successfulUpdate();
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "saveBoardFolder", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardMgrTM", "saveBoardFolder", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierarchicalBoardMgrTMBean", "saveBoardFolder", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
        return object;
    }

    /**
     * Inserts or updates the given HierarchicalBoard.
     *
     * @param userIdentity -
     *            signed in user information
     * @param object -
     *            HierarchicalBoard object
     * @return HierarchicalBoard
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public HierarchicalBoard saveHierarchicalBoard(String userIdentity, HierarchicalBoard object) throws WebCenterRemoteException {

        // Only HierarchicalBoardDB is called on this path. addHierarchicalBoard is the path that
        // also writes a board or folder and attaches the node under a parent.
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }

        boolean doRollback = false;
        try {
            if (object.isLoaded()) {
                _setupUtil.validateUser(userIdentity, (short) 61, (short) 3);
            } else {
                _setupUtil.validateUser(userIdentity, (short) 61, (short) 2);
            }
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            // A new node draws its id from getNextHierBoardIndex for the site; a loaded node keeps
            // its own, and update is not given an id.
            String id = "";
            if (!object.isLoaded()) {
                id = _setupUtil.getWebCenterContext().getIdGenerator().getNextHierBoardIndex(_setupUtil.getWebCenterContext().getSiteID());
            }

            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            if (object.isLoaded()) {
                _hboardDB.update(_setupUtil.getWebCenterContext(), object);
            } else {
                _hboardDB.insert(_setupUtil.getWebCenterContext(), id, object);
            }
            object.successfulUpdate();
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "saveHeirBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardMgrTM", "saveHierBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierarchicalBoardMgrTMBean", "saveHierBoard", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }


        return object;

    }

    /**
     * Inserts or updates the given Medium.
     *
     * @param userIdentity -
     *            signed in user information
     * @param object -
     *            Medium object
     * @return Medium
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Medium saveMedium(String userIdentity, Medium object) throws WebCenterRemoteException {

        // Writes the medium exactly as given. No lookup by board and flute ids is made, so unlike
        // modifyBoard it neither reuses nor revives an existing medium for the same pair.
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        boolean doRollback = false;
        try {
            if (object.isLoaded()) {
                _setupUtil.validateUser(userIdentity, (short) 61, (short) 3);
            } else {
                _setupUtil.validateUser(userIdentity, (short) 61, (short) 2);
            }
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            // The id is drawn only for a new medium and is handed straight to insert; the object's
            // own id is not set here.
            String id = "";
            if (!object.isLoaded()) {
                id = _setupUtil.getWebCenterContext().getIdGenerator().getNextMediumIndex(_setupUtil.getWebCenterContext().getSiteID());
            }

            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            if (object.isLoaded()) {
                _mediumDB.update(_setupUtil.getWebCenterContext(), object);
            } else {
                _mediumDB.insert(_setupUtil.getWebCenterContext(), id, object);
            }
            object.successfulUpdate();
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardTMBean", "saveMedium", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardMgrTM", "saveMedium", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierarchicalBoardMgrTMBean", "saveMedium", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

        return object;
    }

    /**
     * Creates a tree node under parentId together with the board or folder it points at, all in
     * one transaction. A board in the view takes precedence: when both a board and a folder are
     * set, only the board is written and linked. Validation uses 61 and 2.
     */
    public HierarchicalBoardView addHierarchicalBoard(String userIdentity, String parentId,
            HierarchicalBoardView hierarchicalBoardView) throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        boolean doRollback = false;
        try {
            _setupUtil.validateUser(userIdentity, (short) 61, (short) 2);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            AppContext ctx = _setupUtil.getWebCenterContext();
            // Ids are drawn before autocommit is switched off, in this order: the node id; then a
            // board or folder id, only when that object has none; then one medium id per medium in
            // the board's list.
            String id = ctx.getIdGenerator().getNextHierBoardIndex(ctx.getSiteID());

            Board board = hierarchicalBoardView.getBoard();
            String boardID = "";
            String folderID = "";
            BoardFolder folder = hierarchicalBoardView.getFolder();
            Vector<String> mediumIDs = new Vector<String>();
            if (board != null) {
                // A board with a non-empty object id keeps it. modifyBoard still chooses between
                // insert and update from isLoaded, not from where the id came from.
                if (board.getObjectID() != null && board.getObjectID().length() != 0) {
                    boardID = board.getObjectID();
                } else {
                    boardID = ctx.getIdGenerator().getNextBoardIndex(ctx.getSiteID());
                }
                Vector<Medium> mediumList = board.getMediumList();
                if (mediumList != null && mediumList.size() > 0) {
                    for (int i = 0; i < mediumList.size(); i++) {
                        mediumIDs.addElement(_setupUtil.getWebCenterContext().getIdGenerator().getNextMediumIndex(_setupUtil.getWebCenterContext().getSiteID()));
                    }
                }
            } else if (folder != null) {
                if (folder.getObjectID() != null && folder.getObjectID().length() != 0) {
                    folderID = folder.getObjectID();
                } else {
                    folderID = ctx.getIdGenerator().getNextBoardFolderIndex(ctx.getSiteID());
                }
            }

            ctx.getConnection().setAutoCommit(false);

            // After the board or folder is written, its id is copied onto the view's
            // HierarchicalBoard so the node added next refers to it. A view with neither object
            // adds a node with no board or folder id set by this method.
            if (board != null) {
                board.setObjectID(boardID);
                modifyBoard(board, mediumIDs);
                hierarchicalBoardView.getHierarchicalBoard().setBoardID(board.getObjectID());
            } else if (folder != null) {
                folder.setObjectID(folderID);
                modifyBoardFolder(folder);
                folder.successfulUpdate();
                hierarchicalBoardView.getHierarchicalBoard().setFolderID(folder.getObjectID());
            }

            // The node is added last, once its board or folder is written in the same transaction.
            // A failure here also rolls back that board or folder write.
            _hboardMgr.addHierarchicalBoard(ctx, id, parentId, hierarchicalBoardView);

            ctx.getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierBoardMgrTMBean", "addHierarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierBoardMgrTMBean", "addHierarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierBoardMgrTMBean",
                            "addHierarchicalBoard", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
        // The view passed in is returned, with the board or folder and node fields that the calls
        // above set on it.
        return hierarchicalBoardView;
    }

    /**
     * Removal of the node is left entirely to HierarchicalBoardMgrDB.deleteHierarchicalBoard
     * inside one transaction. Unlike markAsDeletedHeirarchicalBoard, no sweep of unused mediums
     * follows, and the id is not checked before use.
     */
    public void deleteHierarchicalBoard(String userIdentity, String id)
            throws WebCenterRemoteException {

        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        boolean doRollback = false;
        try {
            _setupUtil.validateUser(userIdentity, (short) 61, (short) 4);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            AppContext ctx = _setupUtil.getWebCenterContext();
            ctx.getConnection().setAutoCommit(false);
            _hboardMgr.deleteHierarchicalBoard(ctx, id);
            ctx.getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierBoardMgrTMBean", "deleteHierarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierBoardMgrTMBean", "deleteHierarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierBoardMgrTMBean",
                            "deleteHierarchicalBoard", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

    public void moveHierarchicalBoards(String userIdentity, String newParentID,
            Vector<HierarchicalBoardView> hierarchicalBoardViewList)
            throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        // A null or empty list is rejected before any context is set up, so an empty move never
        // reaches the database.
        if (null == hierarchicalBoardViewList || hierarchicalBoardViewList.size() == 0) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid board list parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        boolean doRollback = false;
        try {
            _setupUtil.validateUser(userIdentity, (short) 61, (short) 4);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            AppContext ctx = _setupUtil.getWebCenterContext();
            ctx.getConnection().setAutoCommit(false);
            // Every view moves to the same newParentID, in list order, within one transaction. A
            // failure on the third of five views also rolls back the first two moves.
            for (int i = 0; i < hierarchicalBoardViewList.size(); i++) {
                HierarchicalBoardView elem = hierarchicalBoardViewList.get(i);
                _hboardMgr.moveHierarchicalBoard(ctx, newParentID, elem);
            }
            ctx.getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierBoardMgrTMBean", "deleteHierarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierBoardMgrTMBean", "deleteHierarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierBoardMgrTMBean",
                            "deleteHierarchicalBoard", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

    /**
     * loadBranch returns the branch of the requested node.
     *
     * @param userIdentity -
     *            signed in user information
     * @param objectID -
     *            Id of the node whose branch is to be returned
     * @param filterList -
     *            filter parameters
     * @return Vector - list of HierarchicalBoardView objects, or null if none
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Vector<HierarchicalBoardView> loadBranch(String userIdentity, String objectID, Vector filterList)
            throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        Vector<HierarchicalBoardView> list = new Vector<HierarchicalBoardView>(20, 5);
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            // The helper fills list and reports through its return value. The list is returned
            // only when it reports true, so a false result yields null even if entries were added.
            retval = _hboardMgr.loadBranch(_setupUtil.getWebCenterContext(), objectID, list, filterList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (retval) {
            return list;
        }



        return null;
    }

    /**
     * loadLevel returns the level below the requested node.
     *
     * @param userIdentity -
     *            signed in user information
     * @param objectID -
     *            Id of the node whose level is to be returned
     * @param filterList -
     *            filter parameters
     * @return Vector - list of HierarchicalBoardView objects, or null if none
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Vector<HierarchicalBoardView> loadLevel(String userIdentity, String objectID, Vector filterList)
            throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        Vector<HierarchicalBoardView> list = new Vector<HierarchicalBoardView>(20, 5);
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            // Same contract as loadBranch: the list is returned only when loadLevel reports true,
            // otherwise null, with filterList forwarded unchanged.
            retval = _hboardMgr.loadLevel(_setupUtil.getWebCenterContext(), objectID, list, filterList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (retval) {
            return list;
        }
        return null;
    }

    public HierarchicalBoardView loadSingle(String userIdentity, String objectID)
            throws WebCenterRemoteException {

        UserIdUtils.userIdCheck(userIdentity);
        // The list-filling helper is reused and only its first entry is kept. res stays null when
        // the helper returns false or an empty list, and any entries after the first are dropped.
        Vector<HierarchicalBoardView> list = new Vector<HierarchicalBoardView>(20, 5);
        HierarchicalBoardView res = null;
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            retval = _hboardMgr.loadSingle(_setupUtil.getWebCenterContext(), objectID, list);
            if (retval && list != null && list.size() > 0) {
                res = list.elementAt(0);
            }
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        return res;
    }

    public HierarchicalBoardView loadByPath(String userIdentity, String path) throws WebCenterRemoteException {

        UserIdUtils.userIdCheck(userIdentity);
        HierarchicalBoardView res = null;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            // path is passed to loadByPath without a check, and the helper's result is returned as
            // is, null included.
            res = _hboardMgr.loadByPath(_setupUtil.getWebCenterContext(), path);

        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        return res;
    }

    /**
     * loadBoardNode returns the node of the requested board.
     *
     * @param userIdentity -
     *            signed in user information
     * @param boardCode -
     *            board to look up
     * @param filterList -
     *            not used
     * @return Vector - list of HierarchicalBoardView objects, or null if none
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Vector<HierarchicalBoardView> loadBoardNode(String userIdentity, String boardCode, Vector filterList)
            throws WebCenterRemoteException {

        UserIdUtils.userIdCheck(userIdentity);

        Vector<HierarchicalBoardView> list = new Vector<HierarchicalBoardView>(20, 5);
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            // The result follows the helper's boolean: the filled list on true, null on false.
            retval = _hboardMgr.loadBoardNode(_setupUtil.getWebCenterContext(), boardCode, list);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (retval) {
            return list;
        }
        return null;
    }

    /**
     * loadFolderNode returns the node of the requested folder.
     *
     * @param userIdentity -
     *            signed in user information
     * @param folderId -
     *            Id of the folder
     * @param filterList -
     *            not used
     * @return Vector - list of HierarchicalBoardView objects, or null if none
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Vector<HierarchicalBoardView> loadFolderNode(String userIdentity, String folderId, Vector filterList)
            throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        Vector<HierarchicalBoardView> list = new Vector<HierarchicalBoardView>(20, 5);
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            // Same null-on-false contract as loadBoardNode, keyed by folder id; filterList is not
            // forwarded.
            retval = _hboardMgr.loadFolderNode(_setupUtil.getWebCenterContext(), folderId, list);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (retval) {
            return list;
        }
        return null;
    }

    /**
     * loadParents returns the parents of the requested node.
     *
     * @param userIdentity -
     *            signed in user information
     * @param characteristicID -
     *            Id of the node whose parents are to be returned
     * @param filterList -
     *            filter parameters
     * @return Vector - list of HierarchicalBoardView objects, or null if none
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Vector<HierarchicalBoardView> loadParents(String userIdentity, String characteristicID, Vector filterList)
            throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        Vector<HierarchicalBoardView> list = new Vector<HierarchicalBoardView>(20, 5);
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            // Same null-on-false contract as loadBranch, with filterList forwarded to loadParents
            // unchanged.
            retval = _hboardMgr.loadParents(_setupUtil.getWebCenterContext(), characteristicID, list, filterList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (retval) {
            return list;
        }
        return null;
    }

    /**
     * loadTree - loads the whole board tree
     *
     * @param userIdentity -
     *            signed in user information
     * @param filterList -
     *            filter parameters
     * @return Vector - list of HierarchicalBoardView objects, or null if none
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Vector<HierarchicalBoardView> loadTree(String userIdentity, Vector filterList)
            throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        Vector<HierarchicalBoardView> list = new Vector<HierarchicalBoardView>(20, 5);
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            // The whole tree is collected into one vector. It is returned only when loadTree
            // reports true; otherwise the result is null.
            retval = _hboardMgr.loadTree(_setupUtil.getWebCenterContext(), list, filterList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (retval) {
            return list;
        }
        return null;
    }

    /**
     * loadTreeModifiedSince - returns the tree entries that have been
     * created or modified since a specified date
     *
     * @param userIdentity -
     *            signed in user information
     * @param modifiedSince -
     *            returns all hierarchical board entries that have been
     *            created/modified since the specified date
     * @return Vector - list of HierarchicalBoardView objects
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Vector<HierarchicalBoardView> loadTreeModifiedSince(String userIdentity, long modifiedSince)
            throws WebCenterRemoteException {

        UserIdUtils.userIdCheck(userIdentity);
        Vector<HierarchicalBoardView> list = new Vector<HierarchicalBoardView>(20, 5);

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            // The helper's vector replaces the preallocated one and is returned unchanged, empty
            // included, unlike the null-on-false tree readers.
            list = _hboardMgr.loadTreeModifiedSince(_setupUtil.getWebCenterContext(), modifiedSince);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * loadRootLevel returns the root level of the tree
     *
     * @param userIdentity -
     *            signed in user information
     * @param filterList -
     *            filter parameters
     * @return Vector - list of HierarchicalBoardView objects, or null if none
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public Vector<HierarchicalBoardView> loadRootLevel(String userIdentity, Vector filterList) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        Vector<HierarchicalBoardView> list = new Vector<HierarchicalBoardView>(20, 5);
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            // Same null-on-false contract as loadTree, limited to the root level the helper
            // collects.
            retval = _hboardMgr.loadRootLevel(_setupUtil.getWebCenterContext(), list, filterList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (retval) {
            return list;
        }
        return null;
    }

    /**
     * Runs a periodic sweep in three stages on one connection: BoardMgrDB.cleanup with the given
     * age, then destroyUnusedMediums, then FluteMgrDB.cleanup. No user identity is taken or
     * validated. running is passed into the board and flute stages and read between stages, so
     * clearing it stops the sweep before the next stage starts.
     */
    @Override
    public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {
        boolean doRollback = false;
        try
        {
         _setupUtil.setupWebCenterContext();
        }
        catch (SQLException ex)
        {    
          _setupUtil.releaseConnections();
          throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try
        {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
       // The board stage has no commit of its own here; its changes are committed by the commit
       // after the medium stage. If running is cleared during the board stage, neither later block
       // runs and this method issues no commit itself.
       BoardMgrDB.cleanup(_setupUtil.getWebCenterContext(),age,running);
       if( running.get() )
       {
                    // setAutoCommit(false) is repeated before each later stage, although the
                    // connection is already in manual mode from the first call.
                    _setupUtil.getWebCenterContext().getConnection().setAutoCommit (false);
                    _mediumMgr.destroyUnusedMediums(_setupUtil.getWebCenterContext());
                               _setupUtil.getWebCenterContext().getConnection().commit();
       }
       if( running.get() )
       {
                    _setupUtil.getWebCenterContext().getConnection().setAutoCommit (false);
                    FluteMgrDB.cleanup(_setupUtil.getWebCenterContext(),age,running);
                               _setupUtil.getWebCenterContext().getConnection().commit();
       }
         
        } catch (IllegalArgumentException ex) {
            // A failing stage rolls back whatever has not yet been committed. Stages committed
            // earlier in the same call stay committed.
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException x) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierarchicalBoardMgrTMBean", "cleanup", x.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
                    x.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierarchicalBoardMgrTMBean", "cleanup", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
        
    }

    /**
     * Adds one visibility row per view in boardIDs, each under a freshly drawn id, in one
     * transaction. locationId is only checked to be non-empty; the insert receives the view alone,
     * so each row's content comes from its view. An empty vector passes the checks, draws no ids,
     * writes nothing and returns true.
     */
    public boolean addDefaultBoardsIntoLocation(String userIdentity,
            String locationId, Vector<BoardLocationVisibilityView> boardIDs)
            throws WebCenterRemoteException {


        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        if (null == locationId || 0 == locationId.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid locationID parameter");

        }
        if (boardIDs == null) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid board list parameter");
        }

        boolean res = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        boolean doRollback = false;
        try {
            _setupUtil.validateUser(userIdentity, (short) 61, (short) 2);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            AppContext ctx = _setupUtil.getWebCenterContext();
            Vector<String> idList = new Vector<String>();
            // Ids for all views are drawn before autocommit is switched off and paired with views
            // by index, so view i is inserted under idList.get(i).
            for (int i = 0; i < boardIDs.size(); i++) {
                idList.addElement(ctx.getIdGenerator().getNextBoardLocationVisIndex(ctx.getSiteID()));
            }
            ctx.getConnection().setAutoCommit(false);

            for (int i = 0; i < boardIDs.size(); i++) {
                BoardLocationVisibilityView elem = boardIDs.get(i);
                _boardLocationDB.insert(ctx, idList.get(i), elem);
            }
            ctx.getConnection().commit();
            res = true;
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierBoardMgrTMBean", "addHierarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierBoardMgrTMBean", "addHierarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            // res is true on every normal return, and every failure throws, so callers never
            // receive false. The assignments in this finally block take effect only while an
            // exception is already propagating.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                    res = false;
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierBoardMgrTMBean", "addHierarchicalBoard", ex2.getMessage());
                }
            } else {
                res = true;
            }
            _setupUtil.releaseConnections();
        }

        return res;

    }

    /**
     * Marks each view's visibility row deleted by its object id within one transaction. locationId
     * is checked for presence but not passed to the helper. Validation uses 61 and 2, the pair the
     * add methods use, not the 4 used by deleteDefaultBoardFromLocations.
     */
    public boolean deleteDefaultBoardsFromLocation(String userIdentity,
            String locationId, Vector<BoardLocationVisibilityView> boardIDs) throws WebCenterRemoteException {


        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        if (null == locationId || 0 == locationId.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid locationID parameter");

        }
        if (boardIDs == null) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid board list parameter");
        }

        boolean res = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        boolean doRollback = false;
        try {
            _setupUtil.validateUser(userIdentity, (short) 61, (short) 2);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            AppContext ctx = _setupUtil.getWebCenterContext();
            ctx.getConnection().setAutoCommit(false);

            for (int i = 0; i < boardIDs.size(); i++) {
                BoardLocationVisibilityView elem = boardIDs.get(i);
                // Each view is marked by its own object id. A failure on any view rolls back the
                // marks already made for earlier views in the list.
                _boardLocationDB.markAsDeleted(ctx, elem.getObjectID());
            }
            ctx.getConnection().commit();
            res = true;
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierBoardMgrTMBean", "addHierarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierBoardMgrTMBean", "addHierarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                    res = false;
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierBoardMgrTMBean", "addHierarchicalBoard", ex2.getMessage());
                }
            } else {
                res = true;
            }
            _setupUtil.releaseConnections();
        }

        return res;

    }

    /**
     * The inverse of addDefaultBoardsIntoLocation: one board id is linked to each location id,
     * each row under an id drawn in advance and paired by index. An empty location list writes
     * nothing and returns true.
     */
    public boolean addDefaultBoardIntoLocations(String userIdentity,
            String boardId, Vector<String> locationIDs)
            throws WebCenterRemoteException {


        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        if (null == boardId || 0 == boardId.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid locationID parameter");

        }
        if (locationIDs == null) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid board list parameter");
        }

        boolean res = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        boolean doRollback = false;
        try {
            _setupUtil.validateUser(userIdentity, (short) 61, (short) 2);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            AppContext ctx = _setupUtil.getWebCenterContext();
            Vector<String> idList = new Vector<String>();
            for (int i = 0; i < locationIDs.size(); i++) {
                idList.addElement(ctx.getIdGenerator().getNextBoardLocationVisIndex(ctx.getSiteID()));
            }
            ctx.getConnection().setAutoCommit(false);

            for (int i = 0; i < locationIDs.size(); i++) {
                String elem = locationIDs.get(i);
                // The insert receives the board id and one location id per row, unlike the
                // view-based insert used by addDefaultBoardsIntoLocation.
                _boardLocationDB.insert(ctx, idList.get(i), boardId, elem);
            }
            ctx.getConnection().commit();
            res = true;
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierBoardMgrTMBean", "addHierarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierBoardMgrTMBean", "addHierarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                    res = false;
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierBoardMgrTMBean", "addHierarchicalBoard", ex2.getMessage());
                }
            } else {
                res = true;
            }
            _setupUtil.releaseConnections();
        }

        return res;

    }

    /**
     * Removes rows by the pair of boardId and each location id through markAsDeletedByForeignKey,
     * one call per location, all within one transaction. Validation uses 61 and 4.
     */
    public boolean deleteDefaultBoardFromLocations(String userIdentity,
            String boardId, Vector<String> locationIDs) throws WebCenterRemoteException {


        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        if (null == boardId || 0 == boardId.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid locationID parameter");

        }
        if (locationIDs == null) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid board list parameter");
        }

        boolean res = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        boolean doRollback = false;
        try {
            _setupUtil.validateUser(userIdentity, (short) 61, (short) 4);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            AppContext ctx = _setupUtil.getWebCenterContext();

            ctx.getConnection().setAutoCommit(false);

            for (int i = 0; i < locationIDs.size(); i++) {
                String locationID = locationIDs.get(i);
                // Rows are found by the board and location pair rather than by their own object
                // id, so the caller needs no visibility row ids.
                _boardLocationDB.markAsDeletedByForeignKey(ctx, boardId, locationID);
            }
            ctx.getConnection().commit();
            res = true;
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierBoardMgrTMBean", "addHierarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.logp(Level.SEVERE, "HierBoardMgrTMBean", "addHierarchicalBoard", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                    res = false;
                } catch (Exception ex2) {
                    log.logp(Level.SEVERE, "HierBoardMgrTMBean", "addHierarchicalBoard", ex2.getMessage());
                }
            } else {
                res = true;
            }
            _setupUtil.releaseConnections();
        }

        return res;

    }

    /**
     * Imports boards from the migration directory.
     *
     * @param userIdentity -
     *            signed in user information
     * @param migrationDir -
     *            directory relative to the default migration directory; if
     *            null or empty the default migration directory is used
     * @return true/false
     * @exception WebCenterRemoteException -
     *                technical problem was encountered executing this request
     */
    public boolean migrateHierarchicalBoards(String userIdentity, String migrationDir)
            throws WebCenterRemoteException {

        // Imports boards from an export file under the migration directory, inside one transaction
        // on the context's connection. A failed import is rolled back and reported through the
        // usual tags, with the stack trace logged.
        if (null == userIdentity || 0 == userIdentity.length()) {
            log.severe("Invalid User Identity parameter");
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }



        boolean res = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            log.log(Level.SEVERE, ex.getMessage(), ex);
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        boolean doRollback = false;
        try {
            _setupUtil.validateUser(userIdentity, (short) 61, (short) 2);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            log.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }
        try {
            AppContext ctx = _setupUtil.getWebCenterContext();
            ctx.getConnection().setAutoCommit(false);
            String defaultMigrationDir = ctx.getMigrationDir();
            // A null or empty argument selects the context's default directory as it stands.
            // Otherwise the argument is resolved against the absolute, normalized default and must
            // stay inside it. With a default of /data/mig, "set1" becomes /data/mig/set1,
            // "../other" normalizes to /data/other and is rejected, and an absolute "/tmp/x"
            // replaces the base on resolve and is rejected too. startsWith compares whole path
            // elements, so /data/mig2 is not inside /data/mig.
            if (migrationDir == null || migrationDir.length() == 0) {
                migrationDir = defaultMigrationDir;
            } else {
                // A null default falls back to the empty path, which toAbsolutePath turns into the
                // process's working directory. Relative arguments are then confined to that
                // directory.
                Path basePath = Paths.get(defaultMigrationDir == null ? "" : defaultMigrationDir)
                        .toAbsolutePath().normalize();
                Path migrationPath = basePath.resolve(migrationDir).normalize();
                if (!migrationPath.startsWith(basePath)) {
                    // The rejection is raised as IllegalArgumentException so it takes the same
                    // catch as other argument errors: rollback, then ILLEGALARGUMENTEXCEPTION_TAG.
                    throw new IllegalArgumentException("Invalid migration directory: " + migrationDir);
                }
                migrationDir = migrationPath.toString();
            }

            // The importer receives the same context, whose connection had autocommit turned off
            // above. readExportFile runs before the commit, so its database work is committed or
            // rolled back as one unit.
            BoardImportMgr importMgr = new BoardImportMgr();
            importMgr.setAppContext(ctx);
            importMgr.setImportPathName(migrationDir);
            importMgr.readExportFile();

            ctx.getConnection().commit();
            res = true;
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            log.log(Level.SEVERE, ex.getMessage(), ex);
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            log.log(Level.SEVERE, ex.getMessage(), ex);
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            log.log(Level.SEVERE, ex.getMessage(), ex);
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                    res = false;
                } catch (Exception ex2) {
                    log.log(Level.SEVERE, ex2.getMessage(), ex2);
                }
            } else {
                // As with the default-board methods, a normal return carries true, and any failure
                // reaches the caller as an exception rather than as false.
                res = true;
            }
            _setupUtil.releaseConnections();
        }

        return res;

    }

    /**
     * Returns the helper's vector unchanged, empty or null included. boardID is not checked here,
     * unlike isBoardDepended, which rejects an empty id before querying.
     */
    public Vector<Board> loadDependedBoardList(String userIdentity, String boardID) throws WebCenterRemoteException {

        UserIdUtils.userIdCheck(userIdentity);
        Vector<Board> list = new Vector<Board>(20, 5);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            list = _boardDB.loadDependedBoardList(_setupUtil.getWebCenterContext(), boardID);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }


        return list;
    }

    /**
     * Boards depending on a flute come from FluteDB rather than BoardDB. The helper's vector is
     * returned unchanged, and fluteID is forwarded without a check.
     */
    public Vector<Board> loadDependedBoardOnFluteList(String userIdentity, String fluteID) throws WebCenterRemoteException {

        UserIdUtils.userIdCheck(userIdentity);
        Vector<Board> list = new Vector<Board>(20, 5);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            list = _fluteDB.loadDependedBoardList(_setupUtil.getWebCenterContext(), fluteID);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }


        return list;

    }

    /**
     * Returns the fixed label "boards" for the Cleanable interface method.
     */
    @Override
    public String getLoggingName() {
     return "boards";
    }    
}
