package com.dorviza.webcenter.servlets;

import com.dorviza.webcenter.hornetq.tunnel.WCRTunnelConstants;
import com.dorviza.webcenter.jms.HornetQTunnel;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The HTTP end of the approval clients' JMS tunnel (hornetqtunnel.wcr): each POST names its
 * command in the parameter cmd and hands it to the tunnel bean; the body is the client id
 * (check, createConnection) or a chunk of the connection (readWrite). A command the bean refuses
 * (unknown user or password, unknown connection) answers 403.
 */
@WebServlet("/" + WCRTunnelConstants.TUNNELSEVLET)
public class HornetQTunnelServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String cmd = String.valueOf(request.getParameter(WCRTunnelConstants.CMD));
		String connectionID = request.getParameter(WCRTunnelConstants.CONNECTION_ID);
		byte[] body = request.getInputStream().readNBytes(WCRTunnelConstants.MAX_DATA_LENGTH + WCRTunnelConstants.METADATA_BYTES + 1);
		HornetQTunnel tunnel = RemoteBeanFinder.find(HornetQTunnel.class);
		byte[] answer = switch (cmd) {
			case WCRTunnelConstants.CHECK -> bytes(tunnel.check(new String(body, StandardCharsets.UTF_8)));
			case WCRTunnelConstants.CREATE_CONNECTION -> bytes(tunnel.createConnection(new String(body, StandardCharsets.UTF_8)));
			case WCRTunnelConstants.READ_WRITE -> tunnel.readWrite(connectionID, body);
			case WCRTunnelConstants.CLOSE -> {
				tunnel.close(connectionID);
				yield new byte[0];
			}
			default -> null;
		};
		if (answer == null) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		response.setContentType("application/octet-stream");
		response.getOutputStream().write(answer);
	}

	private static byte[] bytes(String text) {
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}
}
