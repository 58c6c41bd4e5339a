/*
 * Runs the cloud VDP job lifecycle over HTTP. createJob initializes a worker; uploadData PUTs the
 * zipped assets; startJob queues the job with a callback URL and token leading back to this
 * server; getStatus polls by ticket. The download methods fetch from the URLs carried in a
 * WorkerStatusResponse. Every method fetches the DAM connection properties anew through the
 * injected provider. Calls to the VDP API add cloud headers from the decrypted token and use the
 * retry strategy defined at the end of the class. Upload and download URLs are called without
 * those headers and without retry.
 */
package com.dorviza.webcenter.wfe.plugins.vdp.endpoint;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.vdp.dto.InitializeWorkerRequest;
import com.dorviza.webcenter.vdp.dto.InitializeWorkerResponse;
import com.dorviza.webcenter.vdp.dto.RunWorkerRequest;
import com.dorviza.webcenter.vdp.dto.VDPJobRequest;
import com.dorviza.webcenter.vdp.dto.VDPMessage;
import com.dorviza.webcenter.vdp.dto.VDPWorkerResult;
import com.dorviza.webcenter.vdp.dto.WorkerStatusResponse;
import com.dorviza.webcenter.websocket.EskoCloudClientNegotiation;
import com.dorviza.webcenter.wfe.plugins.vdp.injection.VDPDamConnectionManager;
import com.dorviza.webcenter.wfe.plugins.vdp.upload.ZipUploadEntity;
import com.valvonex.wc.ejb.JaxRSServletException;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

public class VDPWorkflowEndpoint implements IVDPWorkflowEndpoint {
	private static final Logger logger = LogMgr.getLogger(VDPWorkflowEndpoint.class);
	/**
	 * Base URL of this server, used to build the callback URL handed to the cloud.
	 */
	@Inject
	@Named("webcenterURL")
	String webcenterURL;

	/**
	 * Used both to create the callback token and as the trigger query parameter of the callback
	 * URL.
	 */
	@Inject
	@Named("workflowTrigger")
	String workflowTrigger;

	@Inject
	AppContext ctx;

	/**
	 * The provider's get() is called inside each method, so a change to the connection is seen by
	 * the next call.
	 */
	@Inject
	Provider<VDPDamConnectionManager> connectionInfo;

	@Override
	public InitializeWorkerResponse createJob(String artworkName) {
		VDPDamConnectionProperties props = connectionInfo.get().getDamConnectionProperties();
		String url = EndpointUtils.joinPath(props.getUrl(), "api/v1/vdp/initialize");
		InitializeWorkerRequest requestData = new InitializeWorkerRequest();
		requestData.setRepositoryId(props.getRepositoryID());
		requestData.setSiteId(props.getWorkspaceName());
		requestData.setArtworkName(artworkName);

		HttpPost request = new HttpPost(url);
		request.setHeader("Content-Type", "application/json");
		request.setEntity(new StringEntity(requestData.toJSON(), StandardCharsets.UTF_8));
		EskoCloudClientNegotiation.setEskoCloudHeaders(request, props.getCloudToken());
		return EndpointUtils.sendRequest(request, response -> {
			EndpointUtils.throwIfNotOk(response, () -> "Initialize request returned error");
			return EndpointUtils.parseResponse(response, InitializeWorkerResponse.class);
		}, serviceUnavailStrat);
	}

	@Override
	public WorkerStatusResponse getStatus(String jobId) {
		VDPDamConnectionProperties props = connectionInfo.get().getDamConnectionProperties();
		String url = EndpointUtils.joinPath(props.getUrl(), "api/v1/vdp/status");

		// The job id goes to the service as the ticket field of the JSON body.
		VDPJobRequest requestData = new VDPJobRequest();
		requestData.setTicket(jobId);

		HttpPost request = new HttpPost(url);
		request.setEntity(new StringEntity(requestData.toJSON(), StandardCharsets.UTF_8));
		EskoCloudClientNegotiation.setEskoCloudHeaders(request, props.getCloudToken());
		return EndpointUtils.sendRequest(request, response -> {
			EndpointUtils.throwIfNotOk(response, () -> "Get Status request returned error");
			return EndpointUtils.parseResponse(response, WorkerStatusResponse.class);
		}, serviceUnavailStrat);
	}

	@Override
	public void startJob(RunWorkerRequest requestData) {
		// The callback token is created before the queue request is sent.
		String callBackToken = connectionInfo.get().createCallbackToken(workflowTrigger);
		VDPDamConnectionProperties props = connectionInfo.get().getDamConnectionProperties();
		String cloudToken = props.getCloudToken();
		String callbackURL = EndpointUtils.joinPath(webcenterURL, "api/vdp/workflow/callback?trigger=" + workflowTrigger);
		requestData.setCallbackURL(callbackURL);
		requestData.setToken(callBackToken);

		String url = EndpointUtils.joinPath(props.getUrl(), "api/v1/vdp/queue");

		HttpPost request = new HttpPost(url);
		EskoCloudClientNegotiation.setEskoCloudHeaders(request, cloudToken);
		request.setEntity(new StringEntity(requestData.toJSON(), StandardCharsets.UTF_8));
		request.setHeader("Content-Type", "application/json");
		EndpointUtils.sendRequest(request, response -> {
			EndpointUtils.throwIfNotOk(response, () -> "initialize job request returned error");
			// The value is discarded; sendRequest just needs a result.
			return true;
		}, serviceUnavailStrat);
	}

	@Override
	public void uploadData(String uploadURL, ZipUploadEntity entity) {
		// Spooling the entity to a temp file lets the PUT send a FileEntity of known length. The
		// random UUID keeps concurrent uploads apart.
		TempFile tempFile = ctx.fileAPI()
				.createTempDocVersionFile(String.format("temp_vdp_assets_%s.gzip", UUID.randomUUID().toString()));

		try (OutputStream out = tempFile.openOutputStream()) {
			entity.writeTo(out);
		} catch (Exception e) {
			// Deletes the partly written file before reporting the failure.
			tempFile.delete();
			throw new JaxRSServletException(500, "Error while creating zip file", e);
		}

		HttpPut request = new HttpPut(uploadURL);
		request.setEntity(new FileEntity(tempFile.getFile()));

		try {
			EndpointUtils.sendRequest(request, response -> {
				EndpointUtils.throwIfNotOk(response, () -> "Cloud upload endpoint returned error");
				return true;
			});
		} finally {
			// Runs whether the upload succeeds or throws, so the temp file never outlives the
			// call.
			tempFile.delete();
		}
	}

	@Override
	public VDPWorkerResult downloadPreflightReport(WorkerStatusResponse statusResponse) {
		VDPWorkerResult result = new VDPWorkerResult();
		// Stamped before any download, so the timestamp is the request time in both branches.
		result.setTimestamp(System.currentTimeMillis());

		if (StringUtils.checkForValue(statusResponse.getReportURL())) {
			HttpGet get = new HttpGet(statusResponse.getReportURL());
			// The lambda fills the same result object and returns it, marked FINISHED with the
			// parsed message list.
			return EndpointUtils.sendRequest(get, response -> {
				EndpointUtils.throwIfNotOk(response, () -> "Cloud download endpoint returned error");
				List<VDPMessage> messages = EndpointUtils.parseResponse(response, VDPMessage.LIST_TYPE);

				result.setStatus("FINISHED");
				result.setResult(messages);
				return result;
			});
		} else {
			// Needs a non-null status. The result carries it together with a single error
			// explaining that no report URL was given.
			result.setStatus(statusResponse.getStatus().toString());
			result.setErrors(Collections.singletonList("No cloud result download specified"));
		}

		return result;
	}

	@Override
	public void downloadExpansionResult(WorkerStatusResponse statusResponse, Consumer<InputStream> data) {
		// With no download URL the consumer is never called and the method returns quietly.
		if (StringUtils.checkForValue(statusResponse.getDownloadURL())) {
			HttpGet get = new HttpGet(statusResponse.getDownloadURL());
			EndpointUtils.sendRequest(get, response -> {
				EndpointUtils.throwIfNotOk(response, () -> "Cloud download endpoint returned error");
				// The stream is closed right after the consumer returns, so the consumer must read
				// everything it needs within accept.
				try (InputStream stream = response.getEntity().getContent()) {
					data.accept(stream);
				}
				return null;
			});
		}
	}

	// Retries 503/599 responses up to maxRetries times, doubling the wait each time
	private final ServiceUnavailableRetryStrategy serviceUnavailStrat = new ServiceUnavailableRetryStrategy() {
		// Only these codes trigger a retry. Any other status, including 200, ends the attempts.
		private final Set<Integer> retryableErrorCodes = new HashSet<>(Arrays.asList(503,
				599));
		private final long retryInterval = 7500;
		private final int maxRetries = 3;
		// Holds the count per thread, because this single strategy instance serves every request
		// of the endpoint.
		private final ThreadLocal<Integer> lastExecutionCount = new ThreadLocal<>();

		@Override
		public boolean retryRequest(final HttpResponse response, int executionCount, final HttpContext context) {
			// Stored before any return, so getRetryInterval always sees the count of the current
			// attempt.
			lastExecutionCount.set(executionCount);
			int statusCode = response.getStatusLine().getStatusCode();
			// The shown attempt number is one less than executionCount, so the second execution
			// logs "1/3".
			String errMsg = String.format("Service Unavailable - StatusCode: %d, Attempt#: %d/%d", statusCode,
					executionCount - 1, maxRetries);

			// Checked before the status code, so execution counts 1 to 3 may retry a 503 while
			// count 4 stops. That allows at most four executions in total.
			if (executionCount > maxRetries) {
				logger.log(Level.SEVERE, errMsg);
				return false;
			}

			if (retryableErrorCodes.contains(statusCode)) {
				logger.log(Level.SEVERE, errMsg);
				return true;
			}
			return false;
		}

		@Override
		public long getRetryInterval() {
			// Called on the request's own thread right after retryRequest, so the count stored
			// there gives each request 15000, 30000, then 60000 ms.
			return retryInterval << lastExecutionCount.get();
		}
	};
}
