/*
 * Exposes QA tool configuration and comparison sessions as a stateless EJB that manages its own
 * transactions. Reads go through QAToolDB inside an EjbSetup context, while saves and deletes run
 * inside a TransactionUtil transaction and publish created, changed or deleted events on the event
 * bus. The provider string on a QATool selects a connector from a fixed static map, and that
 * connector checks connections and builds compare URLs. getCompareUrl loads the current and
 * reference document versions, issues a JWT sized to the profile session timeout and registers a
 * request id in QAToolRequestCache, which markRequestComplete and isRequestFinished later read.
 */
package com.dorviza.webcenter.src.qatools;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.qatool.QAToolChangedEvent;
import com.dorviza.webcenter.eventbus.event.qatool.QAToolCreatedEvent;
import com.dorviza.webcenter.eventbus.event.qatool.QAToolDeletedEvent;
import com.dorviza.webcenter.jwt.handler.QAToolTokenHandler;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.qatools.globalvision.GlobalVisionConnector;
import com.dorviza.webcenter.src.qatools.informait.InformaITConnector;
import com.dorviza.webcenter.src.qatools.tvt.TVTConnector;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless(name = "QAToolTM")
@LocalBean
@Remote(QAToolTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class QAToolBean implements QAToolTM, Cleanable {

	private static final Logger log = LogMgr.getLogger(QAToolBean.class);

	@Inject
	private EventBusBean eventbus;

	@Inject
	QAToolTokenHandler tokenHandler;

	@Inject
	ProfileDefaultTMBean profileDefaults;

	/**
	 * One QAToolDB per bean instance; every load, insert, update and delete in this bean goes
	 * through it with the caller's context.
	 */
	final QAToolDB qaToolDB = new QAToolDB();

	/**
	 * Maps a QATool provider string to its connector. It is filled once in the static block and
	 * wrapped unmodifiable, so it holds exactly three keys, and get on any other provider string
	 * returns null.
	 */
	private final static Map<String, QAToolConnector> QATOOLS;
	static
	{
		Map<String, QAToolConnector> tools = new HashMap<String, QAToolConnector>();
		tools.put("GlobalVision", new GlobalVisionConnector());
		tools.put("InformaIT", new InformaITConnector());
		tools.put("TVT", new TVTConnector());

		QATOOLS = Collections.unmodifiableMap(tools);
	}

	@WCRUser
	public List<QATool> getQATools(String userIdentity) throws WebCenterRemoteException {

		// Loads every row the DB layer returns into a new list created inside the context.
		return EjbSetup.withContext(ctx -> {
			List<QATool> tools = new ArrayList<>();
			qaToolDB.loadList(ctx, tools );
			return tools;
		});
	}

	@WCRUser
	public QATool getQAToolById(String userIdentity, String toolId) throws WebCenterRemoteException {
		return getQAToolByIdLocal(toolId);
	}

	/**
	 * Ids not in generator format are rejected with INVALIDPARAMETER before any context opens; a
	 * well-formed id that load cannot find yields null rather than an exception.
	 */
	public QATool getQAToolByIdLocal(String connectionId)
	{
		if (!IdGenerator.isIDFormat(connectionId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid QA Tool ID parameter");

		return EjbSetup.withContext(ctx -> {
			QATool qaTool = new QATool();
			boolean retval = false;
			retval = qaToolDB.load(ctx, connectionId, qaTool);
			return retval ? qaTool : null;
		});
	}

	@WCRAdmin
	public void saveQATool(String userIdentity, HistoryVersionComment comment, QATool qaTool) throws WebCenterRemoteException
	{
		// A null tool, or one missing a name or a URL, is rejected before the operator lookup or
		// any database work.
		if(qaTool == null || !StringUtils.checkForValue(qaTool.getName()) || !StringUtils.checkForValue(qaTool.getUrl()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid QA Tool parameter");
		}

		// The operator is resolved once, outside the transaction, and is attached to whichever
		// event is submitted below.
		Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
		EjbSetup.withContextNoReturn(ctx ->
			TransactionUtil.withTransaction(log, ctx.getConnection(), t ->
			{
				// An object id not in id format means a new tool: it is inserted under the next
				// site-scoped QA tool index and a created event is sent. Otherwise the stored row
				// is loaded first, so the change event can carry both the old and the new state.
				if (!IdGenerator.isIDFormat(qaTool.getObjectID()))
				{
					WebCenterRemoteException.wrapNoReturn(() -> qaToolDB.insert(ctx, ctx.getIdGenerator().getNextQAToolIndex(ctx.getSiteID()), qaTool));

					eventbus.submitEvent( new QAToolCreatedEvent(ctx, operator, qaTool ));
				}
				else
				{
					QATool oldQATool = new QATool();
					qaToolDB.load(ctx, qaTool.getObjectID(), oldQATool);

					// Lets QATool take the password from the stored copy before the update is
					// written.
					qaTool.updatePassword(oldQATool);
					WebCenterRemoteException.wrapNoReturn(() -> qaToolDB.update(ctx, qaTool));

					eventbus.submitEvent( new QAToolChangedEvent(ctx, operator, comment, oldQATool, qaTool ));
				}

				// The transaction callback must return a value; null marks that there is no
				// result.
				return null;
			}));
	}

	@WCRAdmin
	public void deleteQATools(String userIdentity, HistoryVersionComment comment, String[] qaToolIDs) throws WebCenterRemoteException
	{
		// When CollectionUtils reports no value in the array, the method returns without opening a
		// context or resolving the operator.
		if(!CollectionUtils.checkForValue(qaToolIDs))
			return;

		Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
		EjbSetup.withContextNoReturn(ctx ->
			TransactionUtil.withTransaction(log, ctx.getConnection(), t ->
			{
				for (String qaToolID : qaToolIDs)
				{
					QATool qaTool = new QATool();
					// Each tool is loaded before it is marked deleted, so the deleted event
					// carries its state.
					qaToolDB.load(ctx, qaToolID, qaTool);
					WebCenterRemoteException.wrapNoReturn(() -> qaToolDB.markAsDeleted(ctx, qaToolID));

					eventbus.submitEvent( new QAToolDeletedEvent(ctx, operator, comment, qaTool ));
					// Commits once per id inside the loop, rather than once after the whole array.
					t.commit();
				}
				return null;
			}));
	}

	@Override
	public String getLoggingName() {
		return "QATool";
	}

	@Override
	public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {
		EjbSetup.withContextNoReturn( ctx ->
				TransactionUtil.withTransaction(log, ctx.getConnection(), t -> {

					// Age-based purging is delegated to the static QAToolDB.cleanup, with the
					// running flag handed through unchanged.
					WebCenterRemoteException.wrapNoReturn(() -> QAToolDB.cleanup(ctx, age, running));

					return null;
				})
		);
	}

	@Override
	@WCRAdmin
	public String checkConnection(String userIdentity, String id, String url, String provider, String data) throws WebCenterRemoteException
	{
		QAToolConnector tool = QATOOLS.get(provider);
		// For a saved tool (id in id format), the stored record fills its password into the data
		// string before the check. An unsaved tool is checked with the data exactly as given.
		if (IdGenerator.isIDFormat(id))
		{
			String newData = EjbSetup.withContext(ctx -> {
				QATool obj = new QATool();
				qaToolDB.load(ctx, id, obj);
				return obj.updatePasswordInString(data);
			});
			return tool.checkConnection(url, newData);
		}
		else
			return tool.checkConnection(url, data);
	}

	@WCRUser
	@Override
	public QAToolRequest getCompareUrl(String userIdentity, String sessionUUID, String id, List<String> references, String current) throws WebCenterRemoteException
	{
		// The tool id is validated and loaded before any document work; both a malformed id and a
		// missing tool end in INVALIDPARAMETER.
		QATool qaTool = getQAToolByIdLocal(id);
		if (qaTool == null)
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid QA Tool ID parameter");
		QAToolConnector connector = QATOOLS.get(qaTool.getProvider());
		return EjbSetup.withContext( ctx -> {
			DocVersionDB dvdb = new DocVersionDB();
			List<DocVersion> currentDocVersions = new ArrayList<>();
			List<DocVersion> refDocVersionList = new ArrayList<>();

			FetchHandler fh = new FetchHandler();
			FetchResult fr = FetchResult.nop();

			// Loads are only queued on the FetchHandler here. The consumer for the current version
			// queues each reference id; ids not in id format are skipped silently, and reference
			// versions that do not load are dropped.
			dvdb.load(fh, ctx, current).errorsBubbleTo(fr).consume(curDocVersion -> {
				if (!curDocVersion.isLoaded()) {
					// An unloaded current version aborts the whole request with NO_CURRENT_DOC.
					throw new WebCenterRemoteException(QAToolErrorTags.NO_CURRENT_DOC, "No Current Document is selected.");
				}
				currentDocVersions.add(curDocVersion);
				for (String refDocId : references) {
					if (IdGenerator.isIDFormat(refDocId)) {
						dvdb.load(fh, ctx, refDocId).errorsBubbleTo(fr).consume(referenceDocVersion -> {
							if (referenceDocVersion.isLoaded()) {
								refDocVersionList.add(referenceDocVersion);
							}
						});
					}
				}
			});

			try {
				// Runs the queued loads. Failures are logged and not rethrown, so the empty-list
				// check below is what stops a request whose current document failed to load.
				fh.loadAllAndGet(fr);
			} catch (Exception e) {
				log.log(Level.SEVERE, "Failed to load documents for assisted QA", e);
			}
			if (currentDocVersions.isEmpty()) {
				throw new WebCenterRemoteException(QAToolErrorTags.NO_CURRENT_DOC, "No Current Document is selected.");
			}

			ProfileDefault profileDefault = profileDefaults.loadLocal();
			long sessionTimeoutMinutes = profileDefault.getQAToolSessionTimeoutMinutes();
			// Example: a 30-minute profile timeout becomes 1,800,000 ms, which is used for the
			// token lifetime and also passed to the connector.
			long sessionTimeoutMilliseconds = TimeUnit.MILLISECONDS.convert(sessionTimeoutMinutes, TimeUnit.MINUTES);
			String jwtToken = tokenHandler.createToken("QAToolBean", sessionTimeoutMilliseconds);

			// A fresh id is registered in the shared request cache before the connector is called;
			// the same id is returned to the caller for polling through isRequestFinished.
			String requestId =  QAToolRequestCache.getInstance().startRequest();
			Optional<String> compareUrl = connector.getCompareUrl(userIdentity, ctx, sessionUUID, requestId, qaTool, refDocVersionList, currentDocVersions.get(0),jwtToken, sessionTimeoutMilliseconds);
			if (compareUrl.isPresent()) {
				return new QAToolRequest(requestId, compareUrl.get());
			}

			// Reached only when the connector returns an empty Optional.
			throw new WebCenterRemoteException(QAToolErrorTags.NO_COMPARE_URL, "No Compare URL was returned by the QA Tool.");
		});
	}

	/**
	 * Determine the folderId to which a generated report should be saved. If the tool configures uploading
	 * the report to the same folder as the current document, then the current document will be used to
	 * determine that folderId. If the tool names a report folder in the current project, then that
	 * folder of the current project will be used.
	 * @param tool The QATool for which a report is generated.
	 * @param projectId The project in which the folder is looked up.
	 * @param docVersionId The docVersionId of the currently selected document for which the report is generated, if applicable.
	 * @return A folderId, or null if no suitable folderId can be found.
	 */
	public String determineFolderIdToUploadReport(QATool tool, String projectId, String docVersionId)
	{
		// Report folder type 1 uses the folder of the project document that links projectId to
		// docVersionId; any value other than 1 or 2 returns null.
		if (tool.getReportFolderType() == 1)
		{
			return EjbSetup.withContext( ctx -> {
				ProjectDoc projectDoc = new ProjectDoc();
				ProjectDocDB projDocDB = new ProjectDocDB();
				projDocDB.loadByProjectIdAndVersionId(ctx, projectId, docVersionId, projectDoc);
				if (projectDoc.isLoaded()) {
					return projectDoc.getFolderID();
				}
				return null;
			});
		}
		else if (tool.getReportFolderType() == 2 && StringUtils.checkForValue(tool.getReportFolder())) {
			return EjbSetup.withContext(ctx -> {
				FolderDB folderDB = new FolderDB();
				Folder folder = folderDB.loadByFolderNameAndProject(ctx, tool.getReportFolder(), projectId).orElse(null);
				if (folder != null && folder.isLoaded()) {
					return folder.getObjectID();
				}
				return null;
			});
		}
		return null;
	}

	@Override
	public void markRequestComplete(String requestId) {
		// Ids that are unknown or already expired are ignored silently.
		QAToolRequestCache.getInstance().markComplete(requestId);
	}

	@Override
	public RequestState isRequestFinished(String requestId) {
		return QAToolRequestCache.getInstance().isFinished(requestId);
	}
}
