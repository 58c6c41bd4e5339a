/*
 * Forwards every HTTP request reaching the application to a remotely looked-up ChiliProxy bean and
 * writes the bean's answer back to the client. Each do-method passes its method name to doIt. doIt
 * builds a ChiliProxyRequest, pushes any body in chunks through submitRequest and then
 * continueSubmit, and pulls the rest of the response body with responseBodyChunk until the bean
 * reports no more. When more body follows the first reply, a thread from the instance's pool feeds
 * those chunks into a BytePipe while the request thread copies the pipe to the client. destroy
 * stops that pool.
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

@WebServlet("/*")
public class ProxyV3 extends HttpServlet {

    private static final long    serialVersionUID = 8991412447004698940L;

    private static final Logger  log        = LogMgr.getLogger(ProxyV3.class);

    /**
     * Integer.getInteger falls back to 80 threads when the system property is absent or not a
     * valid integer.
     */
    private static final int     POOL_THREADS = Integer
                                                      .getInteger("esko.wcr.chili.tranferpool", 80);
    /**
     * Shared by all instances, so each instance's pool gets its own number in its thread names.
     */
    private static final AtomicLong poolCounter  = new AtomicLong(0);

    /**
     * getHeader returns only the first value of a repeated header name, so later values of such a
     * header are not forwarded.
     */
    private static List<Pair<String, String>> listProxyRequestHeaders(final HttpServletRequest req) {
        final ArrayList<Pair<String, String>> retval = new ArrayList<>();
        for (final Enumeration<String> en = req.getHeaderNames(); en.hasMoreElements();) {
            final String s = en.nextElement();
            retval.add(new Pair<>(s, req.getHeader(s)));
        }
        return retval;
    }

    /**
     * Threads are daemons so they do not keep the JVM alive. For example, the third thread of the
     * first pool created is named "CHILI-tranfer-pool-(0,2)".
     */
    private final ScheduledExecutorService exec = Executors.newScheduledThreadPool(POOL_THREADS,
                                                        new ThreadFactory() {
                                                            // Fixed once, when this instance's factory is built,
                                                            // and paired with the per-pool thread counter below.
                                                            final long       poolID   = poolCounter
                                                                                              .getAndIncrement();
                                                            final AtomicLong threadCounter = new AtomicLong();

                                                            @Override
                                                            public Thread newThread(final Runnable r) {
                                                                final Thread retval = new Thread(r);
                                                                retval.setDaemon(true);
                                                                retval.setName("CHILI-tranfer-pool-("
                                                                          + poolID
                                                                          + ","
                                                                          + threadCounter
                                                                                  .getAndIncrement()
                                                                          + ")");
                                                                log.fine("creating thread "
                                                                          + retval.getName());
                                                                return retval;
                                                            }
                                                        });

    @Override
    public void service(final HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {
        // HttpServlet.service answers unknown methods such as PATCH with 501 Not Implemented, so
        // PATCH is routed here before the default dispatch.
        if (req.getMethod().equalsIgnoreCase("PATCH")) {
            doPatch(req, resp);
        } else
            super.service(req, resp);
    }

    @Override
    public void destroy() {
        // shutdownNow interrupts transfers still running on pool threads. The wait is then capped
        // at TIME_OUT_MS.
        exec.shutdownNow();
        try {
            exec.awaitTermination(ChiliProxyConst.TIME_OUT_MS, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException e) {
            log.log(Level.WARNING, "exception on shutdown", e);
        }
    }

    @Override
    public void doGet(final HttpServletRequest req, final HttpServletResponse resp)
            throws IOException, ServletException {
        doIt(req, resp, "GET");
    }

    @Override
    public void doPost(final HttpServletRequest req, final HttpServletResponse resp)
            throws IOException, ServletException {
        doIt(req, resp, "POST");
    }

    @Override
    public void doPut(final HttpServletRequest req, final HttpServletResponse resp)
            throws IOException, ServletException {
        doIt(req, resp, "PUT");
    }

    @Override
    public void doDelete(final HttpServletRequest req, final HttpServletResponse resp)
            throws IOException, ServletException {
        doIt(req, resp, "DELETE");
    }

    public void doPatch(final HttpServletRequest req, final HttpServletResponse resp)
            throws IOException, ServletException {
        doIt(req, resp, "PATCH");
    }

    @Override
    public void doHead(final HttpServletRequest req, final HttpServletResponse resp)
            throws IOException, ServletException {
        doIt(req, resp, "HEAD");
    }

    @Override
    public void doOptions(final HttpServletRequest req, final HttpServletResponse resp)
            throws IOException, ServletException {
        doIt(req, resp, "OPTIONS");
    }

    @Override
    public void doTrace(final HttpServletRequest req, final HttpServletResponse resp)
            throws IOException, ServletException {
        doIt(req, resp, "TRACE");
    }

    private void doIt(final HttpServletRequest req, final HttpServletResponse resp,
            final String method) throws IOException, ServletException {
        // Only POST, PUT and PATCH have their body read; every other method is forwarded with
        // content length 0.
        final boolean canHaveBody = "POST".equals(method) || "PUT".equals(method)
                || "PATCH".equals(method);
        // The method is prefixed to the URI with a semicolon, giving "GET;/api/x" for a GET of
        // /api/x. getContentLength gives -1 when the length is unknown, and -1 still counts as
        // non-zero in the body test below.
        final ChiliProxyRequest chiliProxyRequest = new ChiliProxyRequest(null, req.getScheme(),
                req.getLocalPort(), method + ";" + req.getRequestURI(), req.getQueryString(),
                canHaveBody ? req.getContentLength() : 0, listProxyRequestHeaders(req));

        // The bean handle is closed only after the whole response has been written. In the piped
        // case the copy below returns only once the pool task has fetched the last chunk and
        // closed the pipe.
        try (final ChiliProxy chiliProxy = RemoteBeanFinder.find(ChiliProxy.class, 10, 1000, false)) {
            final Pair<ChiliProxyResponse, Pair<byte[], Boolean>> chiliResponse;
            // Branch value: the bean result whose left part is the response head and whose right
            // part is the first body chunk with a flag telling whether more chunks follow.
            if (canHaveBody && chiliProxyRequest.contentLength != 0) {
                try (final InputStreamReadAheadBuffer in = new InputStreamReadAheadBuffer(
                        req.getInputStream(), ChiliProxyConst.BUFFER_SIZE, false)) {
                    boolean isFirst = true;
                    Pair<ChiliProxyResponse, Pair<byte[], Boolean>> chiliResponseHelper = null;
                    // in.more() is checked after each read so the bean learns which chunk is last.
                    // A three-chunk body becomes submitRequest(c1, true), continueSubmit(c2,
                    // true), continueSubmit(c3, false).
                    while (in.more()) {
                        final byte[] retval = in.read();
                        if (isFirst) {
                            isFirst = false;
                            chiliResponseHelper = chiliProxy.submitRequest(chiliProxyRequest, retval,
                                    in.more());
                        } else
                            chiliResponseHelper = chiliProxy.continueSubmit(retval, in.more());
                    }
                    // If the stream yields no chunk at all, isFirst is still true and the request
                    // is submitted once without a body.
                    chiliResponse = isFirst
                            ? chiliProxy.submitRequest(chiliProxyRequest, null, false)
                            : chiliResponseHelper;
                }
            } else
                chiliResponse = chiliProxy.submitRequest(chiliProxyRequest, null, false);

            // The pipe is used only when the first reply says further chunks follow. A body that
            // arrives whole in the first reply is written directly on the request thread.
            if (!ChiliProxyConst.NO_DOWNSTREAM_PIPE
                    && chiliResponse.getLeft().body
                    && chiliResponse.getRight().getRight().booleanValue()) {
                // the body is fetched on a pool thread and streamed to the client through the pipe
                final BytePipe pipe = new BytePipe(ChiliProxyConst.BUFFER_SIZE * 4,
                        ChiliProxyConst.TIME_OUT_MS);
                // The pool task writes into the pipe while the request thread reads from it, so
                // the two sides overlap through a buffer of BUFFER_SIZE * 4 bytes.
                exec.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Closing the pipe's output stream ends the stream that IOUtils.copy reads
                        // below. Without the close, the reader would not see the end of the body.
                        try (BytePipe.BytePipeOutputStream out = pipe.getOutputStream()) {
                            try {
                                if (chiliResponse.getLeft().body) {
                                    Pair<byte[], Boolean> pair = chiliResponse.getRight();
                                    boolean more;
                                    do {
                                        // Null or empty chunks are skipped, but their more flag is
                                        // still followed.
                                        if (pair.getLeft() != null
                                                && pair.getLeft().length > 0)
                                            out.write(pair.getLeft());
                                        more = pair.getRight().booleanValue();
                                        if (more)
                                            pair = chiliProxy.responseBodyChunk();
                                    } while (more);
                                }
                            } catch (final IOException e) {
                                log.log(Level.SEVERE, "IO while copying", e);
                                // The copy failure is handed to the pipe as well as logged.
                                out.submitException(e);
                            }
                        } catch (final IOException e) {
                            log.log(Level.SEVERE, "IO Exception upon close", e);
                        }
                    }
                });

                // Status and headers must be set before any body byte is written, because the
                // response cannot change them once it is committed.
                resp.setStatus(chiliResponse.getLeft().code);
                applyResponseHeaders(resp, chiliResponse.getLeft().headers);
                // IOUtils.copy blocks until the pool task closes the pipe's output side.
                try (InputStream in = pipe.getInputStream();
                        OutputStream out = resp.getOutputStream()) {
                    IOUtils.copy(in, out);
                }
            } else {
                // Same chunk loop as the pool task, run on the request thread with no pipe in
                // between.
                resp.setStatus(chiliResponse.getLeft().code);
                applyResponseHeaders(resp, chiliResponse.getLeft().headers);
                try (OutputStream out = resp.getOutputStream()) {
                    if (chiliResponse.getLeft().body) {
                        Pair<byte[], Boolean> pair = chiliResponse.getRight();
                        boolean more;
                        do {
                            if (pair.getLeft() != null && pair.getLeft().length > 0)
                                out.write(pair.getLeft());
                            more = pair.getRight().booleanValue();
                            if (more)
                                pair = chiliProxy.responseBodyChunk();
                        } while (more);
                    }
                }
            }
        } catch (final ChiliProxyAccessException e) {
            // A refused access becomes 403 Forbidden, with the message rendered from the
            // exception's tag.
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, e.getTag().render(null));
        }
    }

    /**
     * Copies the bean's response headers to the client response, except the names filtered below.
     * Those names are matched exactly, case included.
     */
    private void applyResponseHeaders(final HttpServletResponse resp,
            final List<Pair<String, String>> headerPairValues) {
        for (final Pair<String, String> s : headerPairValues) {
            // Transfer-Encoding is dropped because the container frames the body itself. Server
            // and X-Powered-By are not passed on. addHeader keeps every value of a repeated name.
            if ("Transfer-Encoding".equals(s.getLeft()) || "Server".equals(s.getLeft())
                    || "X-Powered-By".equals(s.getLeft()))
                continue;
            resp.addHeader(s.getLeft(), s.getRight());
        }
    }
}
