/*
 * Admin-only JAX-RS endpoints under /dependency-viewer that compute dependency graphs of
 * configuration entities, export them as a zip, compare an uploaded graph with the current system,
 * import a configuration file and report its progress, and clear caches afterwards. Each endpoint
 * reads the HTTP session from the injected request, takes the login ID from LoginMgr, and hands
 * the work to a bean such as DependencyIndexerTM, ConfigurationWriter or DependencyImporterTM.
 * Import is split over calls: import-configuration returns a guid inside an ImportTaskMessage, and
 * process-messages takes that same message type to fetch messages for the task.
 */
package com.dorviza.webcenter.configuration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.UrlUtil;
import com.dorviza.webcenter.cache.AttributeCache;
import com.dorviza.webcenter.cache.CharacteristicTreeCache;
import com.dorviza.webcenter.cache.DocTypeAutoNamingCache;
import com.dorviza.webcenter.cache.DocTypeCache;
import com.dorviza.webcenter.cache.DownloadLinkSettingsCache;
import com.dorviza.webcenter.cache.ProjectStatusesCache;
import com.dorviza.webcenter.cache.WcStatusCache;
import com.dorviza.webcenter.configuration.diff.NamedConfigurationEditRequest;
import com.dorviza.webcenter.configuration.dto.CalculateDependenciesInput;
import com.dorviza.webcenter.configuration.dto.ExportDependencyGraphRequest;
import com.dorviza.webcenter.configuration.dto.ExportRequest;
import com.dorviza.webcenter.configuration.dto.ImportTaskMessage;
import com.dorviza.webcenter.configuration.dto.ImportTaskResult;
import com.dorviza.webcenter.configuration.export.ZipFileBundler;
import com.dorviza.webcenter.enums.NamedConfigurationMode;
import com.dorviza.webcenter.filewriter.ConfigurationWriter;
import com.dorviza.webcenter.filewriter.GenericIconWriter;
import com.dorviza.webcenter.filewriter.WriterBeanUtil;
import com.dorviza.webcenter.graph.CompareRequest;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.GraphMetadata;
import com.dorviza.webcenter.graph.ResolveRequest;
import com.dorviza.webcenter.graph.ResolvedEntityGraph;
import com.dorviza.webcenter.graph.beans.DependencyImporterTM;
import com.dorviza.webcenter.graph.importer.ImportMessage;
import com.dorviza.webcenter.graph.importer.ImportOptions;
import com.dorviza.webcenter.jaxrs.AuthorizationJerseyProvider;
import com.dorviza.webcenter.jaxrs.JSONResponses;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.WebServerFeatureFlags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.migration.compare.ComparisonMetadata;
import com.dorviza.webcenter.migration.compare.ResolvedGraphComparator;
import com.dorviza.webcenter.migration.compare.utils.ComparisonUtils;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.search.SearchUtils;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.DependencyIndexerTM;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserTM;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.FormParam;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.EntityPart;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@Path("/dependency-viewer")
public class DependencyViewerServlet {

	/**
	 * Injected per request; every endpoint gets its session from this field instead of taking it
	 * as a parameter.
	 */
	@Context
	private HttpServletRequest servletRequest;
	/**
	 * Only importConfiguration logs through this logger, tracing each step of the upload.
	 */
	private static final Logger _logger = LogMgr.getLogger(DependencyViewerServlet.class);
	
	@GET
	@Path("metadata")
	@Produces(MediaType.APPLICATION_JSON)
	@AuthorizationJerseyProvider.WCRAdmin
	public Response getMetadata() {
		// No input is read; the JSON is whatever a fresh ComparisonMetadata holds after
		// construction.
		return JSONResponses.ok(new ComparisonMetadata());
	}
	
	@POST
	@Path("calculate")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@AuthorizationJerseyProvider.WCRAdmin
	public Response calculateDependencies(CalculateDependenciesInput input) {
		HttpSession session = servletRequest.getSession();
		LoginMgr loginMgr = LoginMgr.getLoginMgr(session);
		
		// This endpoint finds the indexer with RemoteBeanFinder, while the others use
		// DBTMUtils.findBean with the session.
		DependencyIndexerTM dependencyTM = RemoteBeanFinder.find(DependencyIndexerTM.class);
		// The indexer returns JSON as a string, which is passed into the response unchanged.
		String json = dependencyTM.calculateDependencies(loginMgr.getLoginID(), input.getReferences());
		return JSONResponses.ok(json);
	}
	
	@POST
	@Path("export-graph")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@AuthorizationJerseyProvider.WCRAdmin
	public Response exportDependencyGraph(ExportDependencyGraphRequest indexRequest) throws IOException {		
		// An empty reference list returns an empty graph at once, without touching the session or
		// the indexer.
		if(indexRequest.getReferences().isEmpty()) {
			return JSONResponses.ok(new ResolvedEntityGraph());
		}
		
		HttpSession session = servletRequest.getSession();
		DependencyIndexerTM indexerTM = DBTMUtils.findBean(null, session, DependencyIndexerTM.class);
		ResolvedEntityGraph graph; 
		// resolveData picks the resolved graph, built from a ResolveRequest that carries the
		// missing-entity tolerance, over the plain export graph.
		if(indexRequest.isResolveData()) {
			ResolveRequest request = new ResolveRequest();
			request.setTolerateMissingEntries(indexRequest.isTolerateMissingEntities());
			request.setReferences(indexRequest.getReferences());
			
			graph= indexerTM.getResolvedDependencyGraph(LoginMgr.getLoginMgr(session).getLoginID(), request);
		} else {
			graph= indexerTM.getExportDependencyGraph(LoginMgr.getLoginMgr(session).getLoginID(), indexRequest.getReferences());
		}
		return JSONResponses.ok(graph.toJSON());
	}
	
	@POST
	@Path("compare")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@AuthorizationJerseyProvider.WCRAdmin
	public Response compareGraph(CompareRequest compareRequest) throws IOException {
		ResolvedEntityGraph graph = compareRequest.getGraph();
		// The uploaded graph's roots become the references resolved in this system, so both sides
		// of the comparison start from the same entities.
		List<EntityReference> refs = ResolvedGraphComparator.getRootReferences(graph);
		
		HttpSession session = servletRequest.getSession();
		String loginID = LoginMgr.getLoginMgr(session).getLoginID();
		DependencyIndexerTM indexerTM = DBTMUtils.findBean(null, session, DependencyIndexerTM.class);
		
		// The file side is resolved in memory, then given the indexer's pre-import warnings and
		// custom-list blockings computed on that resolved graph, so they travel into the
		// comparison result.
		ResolvedEntityGraph fileBasedGraph = indexerTM.resolveInMemoryDependencyGraph(graph);
		fileBasedGraph.setImpactedListWarningsMap(indexerTM.getImpactedListPreImportWarnings(fileBasedGraph));
		fileBasedGraph.setCustomListDatabaseBlockings(indexerTM.getCustomListDatabaseBlockings(fileBasedGraph));
		
		ResolveRequest request = new ResolveRequest();
		// Missing entries are tolerated because the uploaded roots may not exist in this system.
		request.setTolerateMissingEntries(true);
		// Links from every named configuration in the file-based graph are passed as link maps for
		// the system-side resolve.
		request.setLinkMaps(fileBasedGraph.getObjects(EntityTypes.namedConfiguration).map(NamedConfiguration::getNamedConfigurationLinks).toList());
		request.setReferences(refs);
		// The boundary map is built only when checkForValue accepts the graph's auto-excluded
		// references.
		if (CollectionUtils.checkForValue(graph.getAutoExcludedReferences()) ) {
			request.setAutomaticBoundariesMap(createDocVersionBoundaryMap(graph));
		}
		request.setMode(NamedConfigurationMode.COMPARISON);
		// Project documents to index are collected from the raw uploaded graph, not from the
		// resolved file-based one.
		request.setProjectDocsToIndex(ComparisonUtils.collectProjectDocsToIndexInSystem(graph.graph()));

		ResolvedEntityGraph currentSystemGraph= indexerTM.getResolvedDependencyGraph(loginID, request);
		
		// Differences are computed file-based first, system second; the debug flag is passed
		// through from the request.
		return JSONResponses.ok(ResolvedGraphComparator.compareDifferences(fileBasedGraph, currentSystemGraph, compareRequest.isDebug()));
	}
	
	@POST
	@Path("export")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.TEXT_PLAIN)
	@AuthorizationJerseyProvider.WCRAdmin
	public Response exportZip( ExportRequest exportRequest) throws IOException {
		
		ResolvedEntityGraph graph;
		
		// With no references the archive still holds data.json for an empty graph, which carries
		// no metadata.
		if(exportRequest.getReferences().isEmpty()) {
			graph = new ResolvedEntityGraph();
		} else {
			HttpSession session = servletRequest.getSession();
			DependencyIndexerTM indexerTM = DBTMUtils.findBean(null, session, DependencyIndexerTM.class);
			graph= indexerTM.getExportDependencyGraph(LoginMgr.getLoginMgr(session).getLoginID(), exportRequest.getReferences());
			// Only the first named configuration in the graph supplies the config name; if there
			// is none, a 404 with an explanatory message header is returned instead of a zip.
			Optional<NamedConfiguration> namedConfiguration = graph.getObjects(EntityTypes.namedConfiguration).findFirst();
			if(!namedConfiguration.isPresent()) {
				return Response.status(Response.Status.NOT_FOUND)
						.header("message", "This Named Configuration is deleted and cannot be exported")
						.build();
			} else {
				graph.setMetadata(createGraphMetadata(exportRequest, session, namedConfiguration.get()));
			}
		}
		// This lambda runs later, when JAX-RS writes the body, so it uses the graph and request
		// captured here. The bundler writes its entries first, then data.json holds the graph JSON
		// including the metadata set above.
		StreamingOutput streamingOutput = outputStream -> {
			// Closing zipOut in this try-with-resources finishes the archive and closes bout and
			// the response stream beneath it.
			try( BufferedOutputStream bout = new BufferedOutputStream(outputStream);
					ZipOutputStream zipOut = new ZipOutputStream(bout);
					) {

				try {
					ZipFileBundler fileBundler = ZipFileBundler.create(graph, servletRequest.getSession(),zipOut);
					fileBundler.process();
					String json =  graph.toJSON();
							
					zipOut.putNextEntry(new ZipEntry("data.json"));
					
					zipOut.write(json.getBytes(StandardCharsets.UTF_8));

					zipOut.closeEntry();
				} catch(WebCenterRemoteException ex) {
					zipOut.putNextEntry(new ZipEntry("error.json"));
					zipOut.write(JSONResponses.errorToJson(ex.getTag(), ex.getMessage(), servletRequest.getSession()).getBytes(StandardCharsets.UTF_8));
					zipOut.closeEntry();
				} 
			} 
			outputStream.flush();
			outputStream.close();
		};

		// The zip is sent as text/plain, matching @Produces; the Content-Disposition header names
		// the download ConfigurationExport.zip.
		return Response.ok(streamingOutput)
				.type(MediaType.TEXT_PLAIN)
				.header("Content-Disposition", UrlUtil.createContentDisposition("ConfigurationExport.zip")).build();		
	}
	
	@POST
	@Path("import-configuration")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces("application/json")
	@AuthorizationJerseyProvider.WCRAdmin
	public Response importConfiguration(@FormParam("options") String options, @FormParam("file") EntityPart fileDetail) throws IOException  {
		_logger.log(Level.INFO, String.format("Entered import-configuration %s", fileDetail.getName()));
		// options is a JSON string parsed into ImportOptions, which also supplies the version
		// comment logged next.
		ImportOptions importOptions = ImportOptions.fromJSON(options);
		_logger.log(Level.INFO, String.format("Import Json done %s %s", options.length() , importOptions.getVersionComment()));
		HttpSession session = servletRequest.getSession();
		String loginID = LoginMgr.getLoginMgr(session).getLoginID();
		_logger.log(Level.INFO, "LoginID found");
		// A part with no file name yields an empty string; the name is URL-decoded as UTF-8, e.g.
		// "My%20Config.zip" becomes "My Config.zip".
		String fileName = URLDecoder.decode(fileDetail.getFileName().orElse(""), StandardCharsets.UTF_8.name());
		_logger.log(Level.INFO, String.format("Decoded %s",fileName));

		// open returns the guid of the import task; the part's content is streamed into the writer
		// in buffered chunks. The return value is built first, then the writer is closed before
		// the response leaves the method.
		try(ConfigurationWriter writer = DBTMUtils.findBean(null, session, ConfigurationWriter.class)) {
			// Open writer
			String guid = writer.open(loginID, fileName, importOptions);
	
			WriterBeanUtil.bufferedWriteToBean(fileDetail.getContent(), writer);

			return JSONResponses.ok(new ImportTaskMessage(guid));
		}
	}
	
	@POST
	@Path("process-messages")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@AuthorizationJerseyProvider.WCRAdmin
	public Response consumeImportMessages(ImportTaskMessage guid) throws IOException {
		HttpSession session = servletRequest.getSession();
		String loginID = LoginMgr.getLoginMgr(session).getLoginID();
		DependencyImporterTM importBean = DBTMUtils.findBean(null, session, DependencyImporterTM.class);
		// Messages are fetched for this login and the guid returned by import-configuration.
		List<ImportMessage> messages = importBean.consumeMessages(loginID, guid.getGuid());

		ImportTaskResult importTaskResult = new ImportTaskResult(messages);
		// Each result carries the current user's metadata, built fresh on every poll.
		importTaskResult.setImportMetadata(createGraphMetadata(session));
		return JSONResponses.ok(importTaskResult);
	}
	
	@POST
	@Path("post-import")
	@Produces(MediaType.APPLICATION_JSON)
	@AuthorizationJerseyProvider.WCRAdmin
	public Response doPostImportSteps() {
		HttpSession session = servletRequest.getSession();
		// Clears the characteristic tree, project status, status, attribute, doc type, auto-naming
		// and download-link caches plus this session's search cache, so later reads reload them.
		CharacteristicTreeCache.getInstance().clearCache();
		ProjectStatusesCache.getInstance().clearCache();
		WcStatusCache.getInstance().clearCache();
		SearchUtils.invalidateSessionCache(session);
		AttributeCache.clearCache();
		DocTypeCache.getInstance().clearCache();
		DocTypeAutoNamingCache.getInstance().clearCache();
		DownloadLinkSettingsCache.getInstance().clearDownloadLinkSettingsConfigCache();
		// Icon writer close, profile default invalidation and feature flag refresh run in this
		// order; an IOException from any of them returns an UNKNOWNIOEXCEPTION error, and the
		// caches cleared above stay cleared.
		try {
			GenericIconWriter iconsCache = DBTMUtils.findBean(null,session,GenericIconWriter.class);
			iconsCache.close();
			ProfileDefaultTM profileDefaultTM = DBTMUtils.findBean(null,session,ProfileDefaultTM.class);
			profileDefaultTM.invalidateCache();
			WebServerFeatureFlags.refreshAllFeatureFlags();
			
		} catch(IOException x) {
			return JSONResponses.error(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, x.getMessage(), session);
		}
		
		try {
			// Reloads the status cache's database objects right after clearing it; an IOException
			// here does not change the ok response.
			WcStatusCache.getInstance().getDBObjectsCache(session.getServletContext(), null, session);
		} catch(IOException e) {
		}
		return JSONResponses.ok();
	}
	
	/**
	 * Calculate the impact of editing a Named Configuration.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("calculate-impact")
	@Produces(MediaType.APPLICATION_JSON)
	@AuthorizationJerseyProvider.WCRAdmin
	public Response calculateEditImpact(NamedConfigurationEditRequest request) throws IOException {
		HttpSession session = servletRequest.getSession();
		String loginID = LoginMgr.getLoginMgr(session).getLoginID();
		DependencyIndexerTM indexerTM = DBTMUtils.findBean(null, session, DependencyIndexerTM.class);
		// The edit request is sent to the indexer as a JSON string, and its result is returned
		// unchanged.
		return JSONResponses.ok(indexerTM.calculateEditingImpact(loginID, request.toJSON()));
	}

	/**
	 * Builds metadata for the logged-in user: user name from LoginMgr, full name and email from
	 * the User found by login user ID, and the system URL from the profile default's site host
	 * URL.
	 */
	private GraphMetadata createGraphMetadata(HttpSession session) throws IOException {
		UserTM userTM = DBTMUtils.findBean(null,session,UserTM.class);
		User user = userTM.findById(LoginMgr.getLoginMgr(session).getLoginID(), LoginMgr.getLoginMgr(session).getLoginUserID());
		ProfileDefaultTM profileDefaultTM = DBTMUtils.findBean(null,session,ProfileDefaultTM.class);
		ProfileDefault profileDefault = profileDefaultTM.load(LoginMgr.getLoginMgr(session).getLoginID());
		
		GraphMetadata metadata = new GraphMetadata();
		metadata.setUserName(LoginMgr.getLoginMgr(session).getUserName());
		metadata.setFullName(user.getFullName());
		metadata.setEmail(user.getEmail());
		metadata.setSystemUrl(profileDefault.getSiteHostURL());
		return metadata;
	}
	
	/**
	 * Adds export details to the user metadata; each null argument skips its part, and the date is
	 * set only when the request has a timestamp, leaving GraphMetadata's default otherwise.
	 */
	private GraphMetadata createGraphMetadata(ExportRequest exportRequest, HttpSession session, NamedConfiguration namedConfiguration) throws IOException {
		GraphMetadata exportMetadata = createGraphMetadata(session);
		
		if(namedConfiguration != null) {
			exportMetadata.setConfigName(namedConfiguration.getName());
		}
		if(exportRequest !=null) {
			exportMetadata.setExportFileName(exportRequest.getFileName());
			Optional<Long> exportDateTime  = Optional.ofNullable(exportRequest.getExportTimestamp());
			if(exportDateTime.isPresent()) {
				exportMetadata.setDateTime(exportDateTime.get());
			}
		}
		return exportMetadata;
	}
	
	/**
	 * Convert references at auto-exclusion state into a project-document based map for proper resolution of the compared graphs.
	 */
	private  Map<String, List<String>> createDocVersionBoundaryMap(ResolvedEntityGraph graph) {
		HashMap<String, List<String>> projectDocumentMap = new HashMap<>();
		
		List<EntityReference> docVersionBoundaries = graph.getAutoExcludedReferences().stream()
				.filter(reference -> (reference.getType() == EntityType.DOCUMENT_VERSION))
				.toList();
		for(EntityReference autoBoundary :docVersionBoundaries) {
			// find the project document linking to this version.
			EntityReference docversionRef = new EntityReference(autoBoundary.getId(), autoBoundary.getType(), autoBoundary.getId());
			// Only the first incoming PROJECT_DOC edge is used; a version with no such edge is
			// left out of the map.
			graph.graph().incomingWithEdge(docversionRef, EdgeType.PROJECT_DOC)
			.findFirst().ifPresent(projectContext -> projectDocumentMap.computeIfAbsent(projectContext.getKey(), docNames-> new ArrayList<String>()).add(autoBoundary.getKey()));
		}
		
		return projectDocumentMap;
	}
}
