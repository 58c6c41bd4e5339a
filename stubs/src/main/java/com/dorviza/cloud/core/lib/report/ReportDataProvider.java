/*
 * Declares the callbacks through which the report fetches its data; all but closeResources return
 * a CompletableFuture, and most take a document version. In this stub ReportManager.getReport
 * fails at once and calls none of them.
 */
package com.dorviza.cloud.core.lib.report;

import com.dorviza.cloud.core.lib.report.model.MainPageProperties;
import com.dorviza.cloud.core.lib.report.model.aligninfo.AlignInfo;
import com.dorviza.cloud.core.lib.report.model.annotation.Annotation;
import com.dorviza.cloud.core.lib.report.model.annotation.BaseAnnotation;
import com.dorviza.cloud.core.lib.report.model.approval.ApprovalState;
import com.dorviza.cloud.core.lib.report.model.qualitycheck.QualityCheckReport;
import com.dorviza.cloud.core.lib.report.model.viewerrequests.RenderPreviewRequest;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Stand-in for the outside report-rendering library (not served by any registry): the callback
 * interface through which the report asks the application for its data, with the members that
 * reports.proofreport.ReportDataProviderImpl implements.
 */
public interface ReportDataProvider {

    void closeResources();

    CompletableFuture<AlignInfo> getAlignInfo(int version);

    CompletableFuture<List<BaseAnnotation>> getAnnotations(int version, PDDocument document);

    CompletableFuture<ApprovalState> getApprovalReportInformation(int version);

    CompletableFuture<QualityCheckReport> getQualityCheckReport(int version, AlignInfo alignInfo);

    CompletableFuture<InputStream> getContent(int version);

    CompletableFuture<byte[]> getDefaultLogo();

    CompletableFuture<String> getFooterText();

    CompletableFuture<String> getFooterLink();

    CompletableFuture<MainPageProperties> getMainPageProperties(int version);

    CompletableFuture<byte[]> getMainThumbnail(AlignInfo alignInfo, int version);

    CompletableFuture<Map<Long, byte[]>> getRenderPreviewRequests(Map<Integer, List<RenderPreviewRequest>> renderPreviewRequests, int version);

    CompletableFuture<byte[]> getThumbnailFromURI(int version, Map<Integer, String> thumbnailUris);

    CompletableFuture<Map<Integer, String>> getThumbnailUris(List<Integer> versions);

    CompletableFuture<Map<Integer, byte[]>> getThumbnails(Map<Integer, List<Annotation>> annotationMap, int version, AlignInfo alignInfo);
}
