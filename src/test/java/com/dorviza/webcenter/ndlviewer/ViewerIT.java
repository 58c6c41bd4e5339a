package com.dorviza.webcenter.ndlviewer;

import static com.dorviza.webcenter.document.ProjectDocuments.project;
import static com.dorviza.webcenter.document.ProjectDocuments.upload;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.wcr.view3d.View3DTM;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.DocTaskMgrTM;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.viewer.ViewerTM;
import com.dorviza.webcenter.transport.WCRClientTransport$;
import com.dorviza.webcenter.transport.WCRClientTransportExt;
import com.dorviza.webcenter.transport.WCRTransport;
import com.dorviza.webcenter.tunnel.WebSocketTunnelTM;
import com.dorviza.webcenter.wstunnel.WWSTopicId;
import com.dorviza.webcenter.wstunnel.impl.Connect;
import com.dorviza.webcenter.wstunnel.impl.RemoteMsg;
import com.dorviza.webcenter.wstunnel.impl.TxtMsg;
import com.dorviza.webcenter.wstunnel.impl.WWSSessionIdImpl;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.typesafe.config.ConfigFactory;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import akka.Done;
import akka.actor.ActorSystem;
import akka.japi.Pair;
import akka.pattern.Patterns;
import akka.stream.Materializer;
import akka.stream.SinkRef;
import akka.stream.SourceRef;
import akka.stream.javadsl.Keep;
import akka.stream.javadsl.Sink;
import akka.stream.javadsl.Source;
import akka.stream.javadsl.StreamRefs;

/**
 * Runs against the deployment that wildfly/start.sh brought up, with ADMIN's session: the 3D
 * viewer lists a project's finishing profiles and makes a sheet scene; the NDL viewer sets up a
 * view of an uploaded document with the NDL server (its stand-in here), and a tunnel client, whose
 * actor system reaches the server only through WebSocketTunnelTM.transport, gets its message
 * relayed to the NDL server's view socket and back. One tunnel client per server start.
 */
class ViewerIT {

	@Test
	void theViewersGiveTheirDataAndTheTunnelRelaysAMessage() throws Exception {
		String key = AdminLogin.key();
		Project project = project(key, "viewer");
		upload(key, project.getObjectID(), "Gloss.stf", "gloss".getBytes());
		upload(key, project.getObjectID(), "Matt.stf", "matt".getBytes());
		DocVersionPair drawing = upload(key, project.getObjectID(), "drawing.pdf", "%PDF-1.4".getBytes());

		View3DTM view3D = RemoteBeanFinder.findException(View3DTM.class);
		JSONArray profiles = new JSONArray(view3D.getFinishingProfiles(key, project.getObjectID()));
		assertEquals(List.of("Gloss", "Matt"), List.of(profiles.getJSONObject(0).getString("name"), profiles.getJSONObject(1).getString("name")));
		assertEquals("[]", view3D.getFinishingProfiles(key, "00001_9999999999"));
		assertEquals("Scene", new JSONObject(view3D.generateSheetJson(key, 100, 50, 0)).getString("AssetType"));

		NDLViewerTM ndl = RemoteBeanFinder.findException(NDLViewerTM.class);
		assertThrows(WebCenterRemoteException.class, () -> ndl.getNDLViewerJSON(key, "00001_9999999999"));
		try (NdlServerStandIn ndlServer = new NdlServerStandIn()) {
			JSONObject view = new JSONObject(ndl.getNDLViewerJSON(key, drawing.getVersionID()));
			WWSSessionIdImpl session = (WWSSessionIdImpl) ndl.setupNDLViewSession(key, WWSTopicId.apply(view.getString("topicID")));

			ActorSystem client = ActorSystem.create("WWSTunnelClient", WCRTransport.set$.MODULE$.clientAkkaTransport().apply(ConfigFactory.load()));
			try {
				WebSocketTunnelTM tunnel = RemoteBeanFinder.findException(WebSocketTunnelTM.class);
				((WCRClientTransportExt) WCRClientTransport$.MODULE$.get(client)).installTransport(tunnel::transport);
				Materializer materializer = Materializer.matFromSystem(client);
				SourceRef<RemoteMsg> toServer = Source.<RemoteMsg>single(new TxtMsg("hello")).concat(Source.maybe())
						.runWith(StreamRefs.sourceRef(), materializer);
				Pair<SinkRef<RemoteMsg>, CompletionStage<RemoteMsg>> fromServer = StreamRefs.<RemoteMsg>sinkRef()
						.toMat(Sink.head(), Keep.both()).run(materializer);
				Object connected = Patterns.ask(client.actorSelection(session.actorPath()),
						new Connect(session, toServer, fromServer.first()), Duration.ofSeconds(60)).toCompletableFuture().get(60, TimeUnit.SECONDS);
				assertEquals(Done.getInstance(), connected);
				assertEquals(new TxtMsg("hello"), fromServer.second().toCompletableFuture().get(60, TimeUnit.SECONDS));
			} finally {
				client.terminate();
				client.getWhenTerminated().toCompletableFuture().get(30, TimeUnit.SECONDS);
			}
		}
	}

	/**
	 * An uploaded graphic's view task, as the upload page starts it: the view store here is a local
	 * path, not the UNC share the view-generation ticket names, so no ticket is handed on and the
	 * task is recorded as failed.
	 */
	@Test
	void theViewTaskOfAnUploadedGraphicIsRecordedAsFailed() throws Exception {
		String key = AdminLogin.key();
		Project project = project(key, "view task");
		DocVersionPair picture = upload(key, project.getObjectID(), "picture.pdf", "00001_0000000001", "%PDF-1.4".getBytes(), false);
		ViewerTM viewer = RemoteBeanFinder.findException(ViewerTM.class);
		assertFalse(viewer.StartViewerTask(key, picture.getVersionID(), "Default", true, new Vector<>(List.of(".pdf")), new Vector<>(), Map.of(), false));
		assertEquals("00001_0000000005", RemoteBeanFinder.findException(DocTaskMgrTM.class).loadDocVersionTaskStatus(key, picture.getVersionID()).getStatusID());
	}
}
