/*
 * Exposes the DAM provider plugins as a stateless bean with bean-managed transactions. Most
 * methods look the provider up by plugin name in DAMProviderCache and forward the call. When the
 * cache yields null, because the license check fails or the name is not a known plugin, the method
 * returns an empty string or an empty Properties instead of failing. Methods that touch the
 * database first set up a WebCenter context on the shared EjbSetup and release its connections in
 * a finally block. doUpload also records each uploaded version's link to its external id through
 * DAMConnectionBean.
 */
package com.dorviza.webcenter.src.dam;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.GraphicFileAssets;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless( mappedName = "webcenter/ejb/DAMProviderTM")
@LocalBean
@Remote( DAMProviderTM.class )
@TransactionManagement( TransactionManagementType.BEAN )
public class DAMProviderTMBean implements DAMProviderTM {

	/**
	 * Shared by the methods below, each of which pairs setupWebCenterContext with
	 * releaseConnections in a finally block around its use of getWebCenterContext.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();

	private final static Logger log = LogMgr.getLogger(DAMProviderTMBean.class);

	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			log.log(Level.SEVERE, "While creating Bean ", ex);
			throw new CreateException(ex.getMessage());
		}
	}

	@WCRUser
	@Override
	public String getConfigXHTML(String userIdentity, String plugin)
			throws Exception {
		// Null from the cache means an unlicensed or unknown plugin, and the caller then gets an
		// empty string rather than an exception.
		if ( DAMProviderCache.getDamProvider( plugin ) != null )
			return DAMProviderCache.getDamProvider( plugin ).getConfigXHTML( );
		return "";
	}

	@WCRUser
	@Override
	public String getConfigXHTML(String userIdentity, String plugin, DAMConnection damConn)
			throws Exception {
		if ( DAMProviderCache.getDamProvider( plugin ) != null )
			return DAMProviderCache.getDamProvider( plugin ).getConfigXHTML( damConn );
		return "";
	}

	@WCRUser
	@Override
	public DAMConnection processConfigForm(String userIdentity, String plugin, Properties props, DAMConnection damConn) throws Exception {
		// The connection passed in is returned whether or not a provider exists, after the
		// provider's processConfigForm has been given it.
		if ( DAMProviderCache.getDamProvider( plugin ) != null )
			DAMProviderCache.getDamProvider( plugin ).processConfigForm( props, damConn );
		return damConn;
	}

	@WCRUser
	@Override
	public String testConnection(String userIdentity, String plugin, String url, Properties props) throws Exception {
		if ( DAMProviderCache.getDamProvider( plugin )  != null )
			return DAMProviderCache.getDamProvider( plugin ).testConnection( url, props );
		return "";
	}

	@WCRUser
	@Override
	public Properties getActions(String userIdentity, String plugin, DAMConnection damConn )
			throws Exception {
		if ( DAMProviderCache.getDamProvider( plugin ) != null )
			return DAMProviderCache.getDamProvider( plugin ).getActions( damConn );
		// A fresh empty Properties, so callers can iterate over the result without a null check.
		return new Properties();
	}

	@WCRUser
	@Override
	public String getDocumentSourceHandlerConfigurationXHTML(String userIdentity, String plugin, DAMConnection damConn) throws Exception {
		if ( DAMProviderCache.getDamProvider( plugin ) != null )
			return DAMProviderCache.getDamProvider( plugin ).getDocumentSourceHandlerConfigurationXHTML( damConn );
		return "";
	}

	@WCRUser
	@Override
	public String getDocumentSourceHandlerConfigurationJS(String userIdentity, String plugin, DAMConnection damConn) throws Exception {
		if ( DAMProviderCache.getDamProvider( plugin ) != null )
			return DAMProviderCache.getDamProvider( plugin ).getDocumentSourceHandlerConfigurationJS( damConn );
		return "";
	}

	@WCRUser
	@Override
	public String getWorkflowNodeConfigurationHTML(String userIdentity, String plugin, DAMConnection damConn) throws Exception {
		if ( DAMProviderCache.getDamProvider( plugin ) != null )
			return DAMProviderCache.getDamProvider( plugin ).getWorkflowNodeConfigurationHTML( damConn );
		return "";
	}

	@WCRUser
	@Override
	public String getWorkflowNodeConfigurationJS(String userIdentity, String plugin, DAMConnection damConn) throws Exception {
		if ( DAMProviderCache.getDamProvider( plugin ) != null )
			return DAMProviderCache.getDamProvider( plugin ).getWorkflowNodeConfigurationJS( damConn );
		return "";
	}

	@Override
	public void doUpload( final DAMConnection con,
			final List<DAMDocumentUploadImpl> damDocUploads) throws Exception {
		// The provider name comes from the connection itself, not from a plugin argument; when
		// there is no provider, the whole list is skipped without notice.
		if ( DAMProviderCache.getDamProvider( con.getProvider() ) != null ) {
			// Looked up before the context is set up, so a failed lookup leaves nothing to
			// release.
			DAMConnectionBean DAMConnectionMgr = LocalBeanFinder.find( DAMConnectionBean.class );
			_setupUtil.setupWebCenterContext( );
			try {
				AppContext ctx = _setupUtil.getWebCenterContext( );
				for ( DAMDocumentUploadImpl damDocUpload : damDocUploads ) {
					// Each upload goes through the provider in list order with the same context,
					// and an empty result becomes a null id.
					String externalId = DAMProviderCache.getDamProvider( con.getProvider() ).doUpload( ctx, damDocUpload )
							.map( DAMDocumentUploadResult::getExternalID ).orElse( null );
					// The link is stored against the upload's own connection (target before
					// source) and the version's object id, and only when checkForValue accepts the
					// id. An exception from any upload ends the loop, while links already made for
					// earlier items stay in place.
					if ( StringUtils.checkForValue( externalId ) )
						DAMConnectionMgr.createDocumentLink( damDocUpload.getDAMConnection(), damDocUpload.getInternalId(), externalId );
				}
			} finally {
				// Runs on success and on any exception from the provider or from the link step.
				_setupUtil.releaseConnections( );
			}
		}
	}

	@WCRUser
	@Override
	public String generateDownloadUrl(String userIdentity, String plugin,
			DAMConnection damConn, String externalDocumentId) {
		if ( DAMProviderCache.getDamProvider( plugin ) != null )
			return DAMProviderCache.getDamProvider( plugin ).generateDownloadUrl( damConn, externalDocumentId );
		return "";
	}

	@WCRUser
	@Override
	public String getDocumentSourceIframeHandler(String userIdentity,
			String plugin, DAMConnection damConn) throws Exception {
		if ( DAMProviderCache.getDamProvider( plugin ) != null )
			return DAMProviderCache.getDamProvider( plugin ).getDocumentSourceIframeHandlerJS( damConn );
		return "";
	}

	@WCRUser
	@Override
	public String getROMDFromDAMSystem(String userIdentity, String plugin, DAMConnection damConn, String externalDocumentId) throws Exception {
		// Drops the user identity and passes the external document id as the data string of the
		// overload below.
		return getROMDFromDAMSystem( plugin, damConn, externalDocumentId );
	}

	public String getROMDFromDAMSystem(String plugin, DAMConnection damConn, String dataString) throws Exception {
		if (DAMProviderCache.getDamProvider( plugin ) != null)
			return DAMProviderCache.getDamProvider( plugin ).getROMDFromDAMSystem( damConn, dataString );
		return "";
	}

	@Override
	@WCRUser
	public String getViewerVideoData(String ua, String plugin, DAMConnection damConn, String externalDocId) {
		if (DAMProviderCache.getDamProvider( plugin ) != null) {

			// get the "use proxy servlet" config setting.
			boolean useProxyServlet = false;
			try {
				_setupUtil.setupWebCenterContext( );
				AppContext ctx = _setupUtil.getWebCenterContext( );
				ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB( );
				String useProxyServletFlag = profileDefaultDB.loadKey( ctx, "WC_DAM_USE_PROXY_SERVLET" );
				// Only a stored value of 1 enables the proxy; null, 0 or any other text leaves it
				// false, since equalsIgnoreCase returns false for null.
				useProxyServlet = "1".equalsIgnoreCase( useProxyServletFlag );
			} catch (SQLException e) {
				log.log( Level.SEVERE, "DAMProviderTMBean:getViewerVideoData", e );
				// The SQL failure surfaces as a WebCenterRemoteException with the unknown-SQL tag
				// instead of falling back to false.
				throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e );
			} finally {
				_setupUtil.releaseConnections( );
			}

			// The provider is called after the connections are released, so it receives only the
			// flag and not the context.
			return DAMProviderCache.getDamProvider( plugin ).getViewerVideoData( damConn, externalDocId, useProxyServlet );
		}
		return "";
	}

	/**
	 * True when the views of document version docVersionID hold a video transcoding (the video
	 * view file ViewServerTM.getVideoViewData hands the viewer).
	 */
	public boolean isVideoDocument(String docVersionID) {
		// Needs no plugin or provider; it scans the version's view files and stops at the first
		// one that GraphicFileAssets.isVideo accepts.
		return EjbSetup.withContext(ctx -> ctx.fileAPI().views(docVersionID).getViewFiles().anyMatch(GraphicFileAssets.isVideo));
	}

	public String getVideoUrlForMime(String ua, String plugin, DAMConnection damConn, String data) {
		if (DAMProviderCache.getDamProvider( plugin ) != null)
			return DAMProviderCache.getDamProvider( plugin ).getVideoUrlForMime( damConn, data );
		return "";
	}

	@Override
    @WCRUser
	public String getVideoFrameUrlForPage(String ua, String plugin, DAMConnection damConnection, String data) {
		if (DAMProviderCache.getDamProvider( plugin ) != null)
			return DAMProviderCache.getDamProvider( plugin ).getVideoFrameUrlForPage( damConnection, data );
		return "";
	}

	@Override
	public String getVideoFrameUrlForTime(String ua, String plugin, DAMConnection damConnection, String externalDocId, String timeStamp) {
		if (DAMProviderCache.getDamProvider( plugin ) != null)
			return DAMProviderCache.getDamProvider( plugin ).getVideoFrameUrlForTime( damConnection, externalDocId, timeStamp );
		return "";
	}

	@Override
	public String transformThumbnailURL(String ua, String plugin, DAMConnection damConnection, String originalThumbnailURL) {
		if (DAMProviderCache.getDamProvider( plugin ) != null)
			return DAMProviderCache.getDamProvider( plugin ).transformThumbnailURL( damConnection, originalThumbnailURL );
		return "";
	}
}
