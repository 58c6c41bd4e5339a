/*
 * Opens a download stream for an archived document version and owns the HTTP client and response
 * behind it. The constructor finds the version's DAM link, asks the archive service for a GET
 * request, runs it and keeps the response body, which callers read through getStream. close must
 * then be called to release the response and the client, for example through try-with-resources.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.dam.DocumentDAMLinkMgrDB;
import com.dorviza.webcenter.src.dam.DocumentDAMLinkView;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class EskoCloudDownloadStreamUtil implements Closeable {
	private static final Logger _logger = LogMgr.getLogger(EskoCloudDownloadStreamUtil.class);
	private CloseableHttpClient httpClient;
	private CloseableHttpResponse httpResponse;
	private InputStream stream;
	
	/**
	 * <p>
	 * Looks up if the docVersion id has an archived document and if so executes
	 * the request generated from the archive service.
	 * </p>
	 * <p>
	 * Resources are closed again if anything fails while setting up the stream.
	 * </p>
	 * @param ctx
	 * @param docVersionID 
	 * @throws SQLException
	 * @throws IOException
	 * @throws WebCenterRemoteException if unable to execute action against Esko Cloud
	 */
	public EskoCloudDownloadStreamUtil(AppContext ctx, String docVersionID) throws SQLException, IOException {
		// Any failure, including a missing link or a non-200 status, closes whatever was opened so
		// far and rethrows the original exception; close skips fields that are still null.
		try {
			Optional<DocumentDAMLinkView> optDamLinkView = new DocumentDAMLinkMgrDB().findArchivedDocumentByDocVersionID(ctx, docVersionID);
			if (!optDamLinkView.isPresent()) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Requested file does not exist");
			}
	
			DocumentDAMLinkView damLinkView = optDamLinkView.get();
			EskoCloudArchiveService service = new EskoCloudArchiveService();
			HttpGet get = service.constructDownloadArchivedFileGetRequest(damLinkView.getDocumentDAMLink().getExternalDocId(), damLinkView.getDAMConnection());
			httpClient = HttpClients.createDefault();
			httpResponse = httpClient.execute(get);
			
			StatusLine line = httpResponse.getStatusLine();
			// Only 200 is accepted; any other status, including other 2xx codes, fails with the
			// status code and reason phrase in the message.
			if (line.getStatusCode() != HttpStatus.SC_OK) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Received unexpected error code when trying to download from Esko Cloud " +
						line.getStatusCode() + " reason: " + line.getReasonPhrase());
			}		
	
			// The stream reads from the open response, so it is usable only until close is called.
			stream = httpResponse.getEntity().getContent();
		} catch (Exception e) {
			close();
			throw e;
		}
	}
	public InputStream getStream() {
		return stream;
	}
	
	@Override
	public void close() throws IOException {
		if (httpResponse != null) {
			try {
				httpResponse.close();
			} catch (IOException e) {			
				_logger.log(Level.SEVERE, "EskoCloudDownloadStreamUtil::close unable to close httpResponse", e);
			}
		}
		if (httpClient != null) {
			try {
				httpClient.close();
			} catch (IOException e) {			
				_logger.log(Level.SEVERE, "EskoCloudDownloadStreamUtil::close unable to close httpClient", e);
			}
		}
	}
}
