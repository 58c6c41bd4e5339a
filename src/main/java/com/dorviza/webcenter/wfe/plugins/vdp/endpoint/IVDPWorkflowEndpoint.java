/*
 * Contract for working with the cloud VDP service: create a job for an artwork, upload its zipped
 * data, queue it, poll its status by job id, and fetch the preflight report or stream the
 * expansion result located by a status response.
 */
package com.dorviza.webcenter.wfe.plugins.vdp.endpoint;

import com.dorviza.webcenter.vdp.dto.InitializeWorkerResponse;
import com.dorviza.webcenter.vdp.dto.RunWorkerRequest;
import com.dorviza.webcenter.vdp.dto.VDPWorkerResult;
import com.dorviza.webcenter.vdp.dto.WorkerStatusResponse;
import com.dorviza.webcenter.wfe.plugins.vdp.upload.ZipUploadEntity;

import java.io.InputStream;
import java.util.function.Consumer;

public interface IVDPWorkflowEndpoint {
	InitializeWorkerResponse createJob(String artworkName);

	void uploadData(String uploadURL, ZipUploadEntity entity);

	void startJob(RunWorkerRequest requestData);

	WorkerStatusResponse getStatus(String jobId);

	VDPWorkerResult downloadPreflightReport(WorkerStatusResponse statusResponse);

	void downloadExpansionResult(WorkerStatusResponse statusResponse, Consumer<InputStream> data);
}
