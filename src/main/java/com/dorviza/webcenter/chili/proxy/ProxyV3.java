/*
 * Forwards every incoming HTTP request to a remote proxy bean and streams the bean's reply back to
 * the client. Each doX handler, including PATCH (routed by service), ends in doIt. doIt fixes the
 * setup id in the URI from the path or the session, sends any body in read-ahead chunks, and
 * copies the returned body chunks to the response. A reply with a body and more chunks to come,
 * unless NO_DOWNSTREAM_PIPE is set, is copied into a BytePipe by a pooled worker thread, while the
 * request thread drains the pipe into the response.
 */
package com.dorviza.webcenter.chili.proxy;

import com.dorviza.util.io.BytePipe;
import com.dorviza.util.io.InputStreamReadAheadBuffer;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

//
// This servlet will receive CHILI requests, and forward them to the actual CHILI server
//
// This version will read a bit ahead, and send the next byte stream buffer as a continuation
//
@WebServlet(urlPatterns = { "/*" })
public class ProxyV3 extends HttpServlet
	{
	private static final long serialVersionUID = 8991412447004698940L;

	private static final Logger log = LogMgr.getLogger(ProxyV3.class);

	// Pool size comes from a system property and defaults to 80 threads.
	private static final int POOL_THREADS = Integer.getInteger("esko.wcr.chili.tranferpool", 80);
	// Static, so each servlet instance's pool gets its own id in its thread names.
	private static final AtomicLong poolCounter = new AtomicLong(0);

	// Drops every Accept-Encoding header, matched case-insensitively, and appends one with an
	// empty value, so the forwarded list has exactly one. This pairs with applyResponseHeaders,
	// which never copies Content-Encoding back to the client.
	private static List<Pair<String, String>> listProxyRequestHeaders(HttpServletRequest request)
		{
		ArrayList<Pair<String, String>> out = new ArrayList<>();
		Enumeration<String> enu = request.getHeaderNames();
		while (enu.hasMoreElements())
			{
			String header = enu.nextElement();
			if ("Accept-Encoding".equalsIgnoreCase(header))
				continue;
			out.add(new Pair<>(header, request.getHeader(header)));
			}
		out.add(new Pair<>("Accept-Encoding", ""));
		return out;
		}

	// Daemon threads do not keep the JVM alive, and names such as (0,3) mean pool 0, fourth thread
	// created.
	private final ScheduledExecutorService exec = Executors.newScheduledThreadPool(POOL_THREADS, new ThreadFactory()
		{
			final long poolID = poolCounter.getAndIncrement();
			final AtomicLong threadCounter = new AtomicLong(0);

			public Thread newThread(Runnable r)
				{
				Thread out = new Thread(r);
				out.setDaemon(true);
				out.setName("CHILI-tranfer-pool-(" + poolID + "," + threadCounter.getAndIncrement() + ")");
				log.fine("creating thread " + out.getName());
				return out;
				}
		});

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
		{
		// HttpServlet's own dispatch has no PATCH handler, so PATCH is routed to doPatch by hand.
		if (request.getMethod().equalsIgnoreCase("PATCH"))
			doPatch(request, response);
		else
			super.service(request, response);
		}


	public void destroy()
		{
		// shutdownNow interrupts any transfer still running, then waits at most TIME_OUT_MS for
		// the workers to finish.
		exec.shutdownNow();
		try
			{ exec.awaitTermination(ChiliProxyConst.TIME_OUT_MS, TimeUnit.MILLISECONDS); } 
		catch (InterruptedException e)
			{ log.log(Level.WARNING, "exception on shutdown", e); }
		}

	/*
	 * doGet
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
		{
		doIt(request, response, ChiliProxyRequestMethod.GET);
		}

	/*
	 * doPost
	 */
	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException
		{
		doIt(request, response, ChiliProxyRequestMethod.POST);
		}

	/*
	 * doPut
	 */
	public void doPut(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
		{
		doIt(request, response, ChiliProxyRequestMethod.PUT);
		}
	
	/*
	 * doDelete
	 */
	public void doDelete(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
		{
		doIt(request, response, ChiliProxyRequestMethod.DELETE);
		}
	
	/*
	 * doPatch
	 */
	public void doPatch(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
		{
		doIt(request, response, ChiliProxyRequestMethod.PATCH);
		}
	
	/*
	 * doHead
	 */
	public void doHead(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
		{
		doIt(request, response, ChiliProxyRequestMethod.HEAD);
		}
	
	/*
	 * doOptions
	 */
	public void doOptions(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
		{
		doIt(request, response, ChiliProxyRequestMethod.OPTIONS);
		}
	
	/*
	 * doTrace
	 */
	public void doTrace(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
		{
		doIt(request, response, ChiliProxyRequestMethod.TRACE);
		}
	
	/*
	 * Forwards the request to the CHILI proxy bean and streams the response back
	 */
	private void doIt(HttpServletRequest request, HttpServletResponse response, ChiliProxyRequestMethod method)
			throws IOException, ServletException
		{
		String requestURI = request.getRequestURI();
		int iSetupId = -1;
		
		try
			{
			// Takes the digits between "/export" and the next slash: "/export12/doc" gives "12".
			// For "/export/doc" the substring is empty, parseInt throws, and the id stays -1.
			if (requestURI.length() > "/export".length() && (requestURI.indexOf('/',"/export".length()) != -1))
				{
				String setupId = requestURI.substring("/export".length(),requestURI.indexOf('/',"/export".length()));
				iSetupId = Integer.parseInt(setupId);
				}
			} 
		catch (Exception ex)
			{iSetupId = -1;}
		
		// With no id in the path, the session's last used id is inserted after the first seven
		// characters, so "/exportdoc" with 12 in the session becomes "/export12/doc". getSession
		// creates a session if needed, and any exception leaves the URI unchanged.
		if (iSetupId == -1)
			try
				{
				Integer sessionCHILIId = (Integer)request.getSession().getAttribute("LAST_USED_CHILI");
				if (sessionCHILIId != null)
					requestURI = requestURI.substring(0, "/export".length()) + sessionCHILIId + "/" + requestURI.substring("/export".length());
				else
					log.log(Level.WARNING, "Could not insert ID into CHILI URL '"+requestURI+"'");
				} 
			catch (Exception sessionEx)
				{}
		else
			request.getSession().setAttribute("LAST_USED_CHILI",iSetupId);

		// Only POST, PUT and PATCH forward a content length. Every other method sends 0, so it
		// never enters the chunked upload below.
		boolean canHaveBody = (method == ChiliProxyRequestMethod.POST
				|| method == ChiliProxyRequestMethod.PUT
				|| method == ChiliProxyRequestMethod.PATCH
				);
		ChiliProxyRequest cReq = new ChiliProxyRequest(method,
				request.getScheme(), request.getLocalPort(),
				requestURI, request.getQueryString(),
				(canHaveBody ? request.getContentLength() : 0),
				listProxyRequestHeaders(request));

		try (ChiliProxy proxy = RemoteBeanFinder.find(ChiliProxy.class, 10, 1000L, false))
			{
			Pair<ChiliProxyResponse, Pair<byte[], Boolean>> cResp;

			// A length of -1 (unknown) is nonzero, so such bodies still go through the chunked
			// upload.
			if (canHaveBody && cReq.contentLength != 0)
				{
				try (InputStreamReadAheadBuffer in = new InputStreamReadAheadBuffer(
						request.getInputStream(),
						ChiliProxyConst.BUFFER_SIZE,
						false))
					{
					boolean isFirst = true;
					Pair<ChiliProxyResponse, Pair<byte[], Boolean>> cRespHelper = null;
					// Read-ahead lets each call report whether another chunk follows. The first
					// chunk goes with the request itself and later ones go through continueSubmit.
					// Only the reply to the last call is kept.
					while (in.more())
						{
						byte[] submitBuffer = in.read();
						if (isFirst)
							{
							isFirst = false;
							cRespHelper = proxy.submitRequest(cReq, submitBuffer, in.more());
							}
						else
							cRespHelper = proxy.continueSubmit(submitBuffer, in.more());
						}
					// If the stream produced no chunk at all, the request is sent once without a
					// body.
					cResp = (cRespHelper != null) ? cRespHelper : proxy.submitRequest(cReq, null, false);
					}
				} 
			else
				{ cResp = proxy.submitRequest(cReq, null, false); }

			// Copies on the request thread when piping is disabled, there is no body, or the first
			// chunk is already the last one.
			if (ChiliProxyConst.NO_DOWNSTREAM_PIPE || !cResp.getLeft().body
					|| !cResp.getRight().getRight().booleanValue())
				{
				// Status and headers must be set before the output stream is opened and written.
				response.setStatus(cResp.getLeft().code);
				applyResponseHeaders(response, cResp.getLeft().headers);
				try (OutputStream out = response.getOutputStream())
					{
					if (cResp.getLeft().body)
						{
						Pair<byte[], Boolean> pair = cResp.getRight();
						// Writes each non-empty chunk, stops when its flag says no more, and
						// otherwise pulls the next chunk from the bean.
						do
							{
							if (pair.getLeft() != null && pair.getLeft().length > 0)
								out.write(pair.getLeft());
							boolean more = pair.getRight().booleanValue();
							if (!more)
								break;
							pair = proxy.responseBodyChunk();
							} while (true);
						}
					}
				} 
			else
				{
				// The pipe holds four buffers' worth of data and uses the shared timeout.
				final BytePipe pipe = new BytePipe(
						ChiliProxyConst.BUFFER_SIZE * 4,
						ChiliProxyConst.TIME_OUT_MS);

				// read on a separate thread
				// this allows us to connect a pipe over response outputstream
				exec.execute(new Runnable()
					{
						public void run()
							{
							// Closing the pipe's output stream at the end of the try marks the end
							// of the body for the reader below.
							try (BytePipe.BytePipeOutputStream out = pipe.getOutputStream())
								{
								try
									{
									if (cResp.getLeft().body)
										{
										Pair<byte[], Boolean> pair = cResp.getRight();
										do
											{
											if (pair.getLeft() != null && pair.getLeft().length > 0)
												out.write(pair.getLeft());
											boolean more = pair.getRight().booleanValue();
											if (!more)
												break;
											pair = proxy.responseBodyChunk();
											} while (true);
										}
									} 
								catch (IOException ioError)
									{
									log.log(Level.SEVERE,"IO while copying",ioError);
									// The copy error is passed into the pipe so the reading side
									// can see it instead of a plain end of stream.
									out.submitException(ioError);
									} 
								} 
							catch (IOException closeIoError)
								{ log.log(Level.SEVERE,"IO Exception upon close",closeIoError); }
							}
					});
				// These run while the worker may already be filling the pipe. They still come
				// before the response stream is opened.
				response.setStatus(cResp.getLeft().code);
				applyResponseHeaders(response, cResp.getLeft().headers);
				try (InputStream in = pipe.getInputStream(); OutputStream out = response.getOutputStream())
					{ 
					// Blocks until the worker closes the pipe, so the proxy bean is not closed
					// while chunks are still being fetched.
					IOUtils.copy(in, out);
					}
				}
			}
		catch (ChiliProxyAccessException accessEx)
			{ response.sendError(HttpServletResponse.SC_FORBIDDEN, accessEx.getTag().render(null)); }
		}

	private void applyResponseHeaders(HttpServletResponse response,
			List<Pair<String, String>> headerPairValues)
		{
		// Names are matched exactly and case-sensitively, so "content-encoding" in lower case
		// would still be copied.
		for (Pair<String, String> header : headerPairValues)
			{	
			if ("Transfer-Encoding".equals(header.getLeft()) || "Server".equals(header.getLeft()) || "X-Powered-By".equals(header.getLeft()) || "Content-Encoding".equals(header.getLeft()))
				continue;
			// addHeader keeps every value of repeated upstream headers.
			response.addHeader(header.getLeft(), header.getRight());
			}
		}
	}
