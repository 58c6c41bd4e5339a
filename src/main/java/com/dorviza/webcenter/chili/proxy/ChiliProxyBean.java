/*
 * Proxies one HTTP request per bean instance to the CHILI host, streaming the request body in and
 * the response body out in chunks. A caller first calls submitRequest, which checks the request
 * against the CHILI filter, builds the HTTP call around a BytePipe and, for a POST, writes the
 * first body chunk; further chunks go through continueSubmit until more is false. That last call
 * closes the upstream pipe, waits for the response and wraps its body in a read-ahead buffer, from
 * which responseBodyChunk hands out the rest. close releases both pipes, any unread response
 * stream and the HTTP client.
 */
package com.dorviza.webcenter.chili.proxy;

import com.dorviza.util.io.BytePipe;
import com.dorviza.util.io.InputStreamReadAheadBuffer;
import com.dorviza.webcenter.async.FakeFuture;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ChiliMgrTMBean;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import jakarta.annotation.PreDestroy;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.NullInputStream;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

@Stateful(mappedName = "webcenter/ejb/CHILIProxy")
@LocalBean
@Remote(ChiliProxy.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ChiliProxyBean implements ChiliProxy {
    private static final Logger log = LogMgr.getLogger(ChiliProxyBean.class);
    private static final boolean NO_QUERY_ENCODE = Boolean.getBoolean("esko.wcr.chili.noqueryencode");// allows to disable the encoding in the worst case.

    // query parameter values made only of these characters are passed on unencoded
    private static final Pattern URLPARAM_PATTERN = Pattern
            .compile("(?:[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._:/?#@!$'()*+,;%]|-|\\[|\\]||~)*");

    /**
     * Builds the request target by appending the query to locationURI. Each value whose characters
     * all match URLPARAM_PATTERN is kept as it is, any other value is URL-encoded as UTF-8, and
     * names are never encoded. For "a=1&b=x=y" the second value "x=y" contains '=', which is not
     * in the pattern, so the result is "a=1&b=x%3Dy".
     */
    private static String getFullURI(ChiliProxyRequest request)
            throws UnsupportedEncodingException {
        String query = request.query;
        if (query != null && !query.trim().isEmpty()) {
            if (NO_QUERY_ENCODE) {
                return request.locationURI + "?" + query;
            } else {
                StringBuilder newQuery = new StringBuilder();
                // Each pair is split at its first '=' only, so a value may itself contain '='; a
                // pair without '=' is appended as a bare name.
                for (String pair : query.split("&")) {
                    String[] split = pair.split("=", 2);
                    newQuery.append("&").append(split[0]);
                    if (split.length > 1)
                        if (URLPARAM_PATTERN.matcher(split[1]).matches()) {
                            newQuery.append("=").append(split[1]);
                        } else {
                            newQuery.append("=").append(
                                    URLEncoder.encode(split[1], "UTF-8"));
                        }
                }
                // Every pair was prefixed with '&', so the first character is dropped to remove
                // the leading separator.
                return request.locationURI + "?" + newQuery.replace(0, 1, "").toString();
            }
        } else
            return request.locationURI;
    }

    /**
     * Shared by all bean instances; each instance takes the next number in the initializer below,
     * and that number only tags its FINER log lines.
     */
    private final static AtomicLong requestCounter = new AtomicLong(0);
    private final long requestNumber;
    /**
     * Write end of the pipe whose read end becomes the POST entity; set by submitRequest and
     * required by continueSubmit.
     */
    private BytePipe.BytePipeOutputStream upstreamPipe;
    /**
     * Yields the response head and the raw body stream; it is either the inline codeBlock or a
     * future from a daemon task, depending on the request.
     */
    private Future<Pair<ChiliProxyResponse, InputStream>> responseFuture;
    /**
     * Set only once the response has arrived; close uses its absence to tell that the response
     * stream is not yet owned by a buffer.
     */
    private InputStreamReadAheadBuffer downstreamPipe;
    {
        requestNumber = requestCounter.getAndIncrement();
    }
    @EJB
    private ContextPoviderBean cp;
    @EJB
    private ChiliMgrTMBean chiliBean;
    private ChiliProxyRequest request = null;
    private ChiliProxyResponse response = null;
    /**
     * Volatile because it is assigned inside codeBlock, which may run on a daemon thread, and read
     * by close on the caller's thread.
     */
    private volatile CloseableHttpClient httpClient;

    public ChiliProxyBean() {
    }
    @Remove
    @PreDestroy
    public void close() {
        if (log.isLoggable(Level.FINER)) {
            log.finer("id: " + requestNumber);
            if (response != null)
                log.finer(response.toString());
            else if (request != null)
                log.finer(request.toString());
        }
        for (Closeable c : new Closeable[] { upstreamPipe, downstreamPipe }) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    log.log(Level.SEVERE, "exception thrown when closing", e);
                }
            }
        }

        // When the response never reached downstreamPipe, its body stream is still open; get()
        // here waits without a timeout for the request to finish so that stream can be closed.
        if (downstreamPipe == null && responseFuture != null) {
            try {
                responseFuture.get().getRight().close();
            } catch (IOException | InterruptedException | ExecutionException e) {
                log.log(Level.WARNING,
                        "error when closing dangling future result", e);
            }
        }

        if (httpClient != null) {
            try {
                httpClient.close();
            } catch (IOException e) {
                log.log(Level.WARNING, "error when closing http client", e);
            }
        }
    }

    /**
     * Starts the proxied call. The access check runs before any pipe or client is made, so a
     * denied request creates neither. For GET the body and more flag are ignored and the call
     * completes at once; for POST they go to continueSubmit, which returns null while more is
     * true.
     */
    public Pair<ChiliProxyResponse, Pair<byte[], Boolean>> submitRequest(
            final ChiliProxyRequest request,
            final byte[] body,
            final boolean more) throws IOException, ChiliProxyAccessException {
        this.request = request;
        if (log.isLoggable(Level.FINER)) {
            log.finer("id: " + requestNumber);
            if (this.request != null)
                log.finer(this.request.toString());
        }

        if (!chiliBean.getChiliFilter().allow(request)) {
            // line breaks are masked so the request cannot forge log entries
            log.log(Level.WARNING, "illegal access attempt to:"
                    + String.valueOf(request).replaceAll("[\\r\\n]", "_"));
            throw new ChiliProxyAccessException(
                    ChiliErrorTags.CHILI_PROXY_ACCESS_DENIED.parameterize(new Object[] { request.locationURI }));
        }

        final boolean post = (request.method == ChiliProxyRequestMethod.POST);

        // A POST gets room for four chunks of BUFFER_SIZE; a GET never writes into the pipe, so
        // its pipe gets a capacity of 1.
        final BytePipe pipe = new BytePipe(post ? ChiliProxyConst.BUFFER_SIZE * 4 : 1,
                ChiliProxyConst.TIME_OUT_MS);
        upstreamPipe = pipe.getOutputStream();

        FakeFuture<Pair<ChiliProxyResponse, InputStream>> codeBlock = new FakeFuture<Pair<ChiliProxyResponse, InputStream>>() {
            @Override
            public Pair<ChiliProxyResponse, InputStream> call() throws Exception {
                // Redirects are not followed, so a redirect status and its headers go back to the
                // caller as they are.
                CloseableHttpClient client = HttpClientBuilder.create()
                        .useSystemProperties().disableRedirectHandling().build();
                httpClient = client;
                String fullURI = getFullURI(request);
                HttpUriRequest httpUriRequest;
                if (post) {
                    HttpPost temp = new HttpPost(fullURI);
                    httpUriRequest = temp;
                    // The entity reads from the pipe while continueSubmit writes into it, using
                    // the content length the client declared.
                    temp.setEntity(new InputStreamEntity(pipe.getInputStream(),
                            request.contentLength));
                } else {
                    httpUriRequest = new HttpGet(fullURI);
                }

                // The client's headers are copied as they are. For POST, Content-Length and
                // Transfer-Encoding are then removed, because HttpClient rejects a request that
                // already carries either header when an entity is set, and the entity supplies them.
                for (Pair<String, String> header : request.headers) {
                    httpUriRequest.addHeader(header.getLeft(),
                            header.getRight());
                }
                // drop content-length and transfer-encoding
                if (post) {
                    httpUriRequest.removeHeaders("Content-Length");
                    httpUriRequest.removeHeaders("Transfer-Encoding");
                }

                // The target host is always the configured CHILI host; only the port and scheme
                // come from the request.
                HttpResponse httpResponse = client
                        .execute(new HttpHost(chiliBean.getChiliHost(),
                                        request.port, request.scheme),
                                httpUriRequest);

                int code = httpResponse.getStatusLine().getStatusCode();
                List<Pair<String, String>> headers = new ArrayList<>();
                for (Header header : httpResponse.getAllHeaders())
                    headers.add(new Pair<String, String>(header.getName(),
                            header.getValue()));

                HttpEntity entity = httpResponse.getEntity();
                // A response without an entity is reported with body false, length 0 and an empty
                // stream, so later steps need no null check. getContentLength may be negative when
                // the length is unknown, which continueSubmit treats like a large body.
                boolean body = entity != null;
                long contentLength = body ? entity.getContentLength() : 0;
                InputStream downpipeHelp = body ? entity.getContent() : new NullInputStream(
                        0, false, false);
                return new Pair<ChiliProxyResponse, InputStream>(
                        new ChiliProxyResponse(request, code, headers, body,
                                contentLength), downpipeHelp);
            }
        };

        // The request runs on a daemon thread when the body arrives over several calls or exceeds
        // BUFFER_SIZE, so the pipe is drained while the caller keeps writing. Otherwise codeBlock
        // itself serves as the future and is only reached through get() in continueSubmit, after
        // the single chunk, at most BUFFER_SIZE and so within the pipe's capacity, has been
        // written and the pipe closed.
        responseFuture = (post && (more || body != null && body.length > ChiliProxyConst.BUFFER_SIZE)) ? cp
                .asyncExecInContextDaemon(new ContextPoviderBean.InContextExec<Pair<ChiliProxyResponse, InputStream>>() {
                    @Override
                    public Pair<ChiliProxyResponse, InputStream> exec(AppContext ctx)
                            throws Exception {
                        return codeBlock.call();
                    }
                }).future : codeBlock;

        return post ? continueSubmit(body, more) : continueSubmit(null, false);
    }

    public Pair<ChiliProxyResponse, Pair<byte[], Boolean>> continueSubmit(
            byte[] body, boolean more) throws IOException {
        // Without a prior submitRequest there is no pipe to write into, so the call is rejected.
        if (upstreamPipe == null)
            throw new IllegalStateException(
                    "can't submit if no upstream pipe available");

        if (body != null && body.length > 0)
            upstreamPipe.write(body);

        // While more is true the method returns null after writing; the caller must call again,
        // and only the call with more false yields the response.
        if (!more) {
            try {
                // Closing first marks the end of the body for the entity; waiting before this
                // would stall a request that reads its body to end of stream.
                upstreamPipe.close();
                final Pair<ChiliProxyResponse, InputStream> responsePair = responseFuture
                        .get(ChiliProxyConst.TIME_OUT_MS, TimeUnit.MILLISECONDS);
                ChiliProxyResponse response = responsePair.getLeft();
                this.response = response;
                if (log.isLoggable(Level.FINER)) {
                    log.finer("id: " + requestNumber);
                    if (this.response != null)
                        log.finer(this.response.toString());
                    else if (request != null)
                        log.finer(request.toString());
                }
                // Bodies of unknown length or longer than twice BUFFER_SIZE are copied on a daemon
                // thread into a second pipe, so reading from the server goes on while the caller
                // pulls chunks; smaller bodies, and every body when NO_DOWNSTREAM_PIPE is set, are
                // read straight from the HTTP stream. A body of three BUFFER_SIZEs takes the pipe,
                // one of a single BUFFER_SIZE does not.
                if (!ChiliProxyConst.NO_DOWNSTREAM_PIPE
                        && response.body
                        && (response.contentLength < 0 || response.contentLength > ChiliProxyConst.BUFFER_SIZE * 2)) {
                    final BytePipe returnPipe = new BytePipe(ChiliProxyConst.BUFFER_SIZE * 4,
                            ChiliProxyConst.TIME_OUT_MS);
                    cp.asyncExecInContextDaemon(new ContextPoviderBean.InContextExec<Object>() {
                        @Override
                        public Object exec(AppContext ctx) throws Exception {
                            // Closing out lets the reader see the end of the body. Closing in
                            // releases the HTTP response stream. A failed copy is handed to the
                            // reader first, so a cut body does not end as if it were complete.
                            try (InputStream in = responsePair.getRight();
                                    BytePipe.BytePipeOutputStream out = returnPipe
                                            .getOutputStream()) {
                                try {
                                    IOUtils.copy(in, out);
                                } catch (IOException e) {
                                    out.submitException(e);
                                    throw e;
                                }
                            }
                            return null;
                        }
                    });
                    downstreamPipe = new InputStreamReadAheadBuffer(
                            returnPipe.getInputStream(), ChiliProxyConst.BUFFER_SIZE, false);
                } else {
                    downstreamPipe = new InputStreamReadAheadBuffer(
                            responsePair.getRight(), ChiliProxyConst.BUFFER_SIZE, false);
                }
                // The first body chunk is returned along with the response head, so a short body
                // may arrive complete in this one call.
                return new Pair<ChiliProxyResponse, Pair<byte[], Boolean>>(
                        response, responseBodyChunk());
            } catch (IOException | InterruptedException | TimeoutException
                    | ExecutionException e) {
                // A timeout, interruption or failure inside the request is logged and rethrown as
                // one IOException carrying the cause.
                String msg = "issue when waiting for CHILI response";
                log.log(Level.SEVERE, msg, e);
                throw new IOException(msg, e);
            }
        }
        return null;
    }

    /**
     * Returns one buffer from the read-ahead buffer and whether more follows; after the last
     * chunk, or before any response exists, it returns null with false. The closing FINER log
     * entry is written once the buffer reports no more data.
     */
    public Pair<byte[], Boolean> responseBodyChunk() throws IOException {
        if (downstreamPipe == null || !downstreamPipe.more())
            return new Pair<byte[], Boolean>(null, false);
        try {
            byte[] buffer = downstreamPipe.read();
            return new Pair<byte[], Boolean>(buffer, downstreamPipe.more());
        } finally {
            if (!downstreamPipe.more() && log.isLoggable(Level.FINER)) {
                log.finer("id: " + requestNumber);
                if (response != null)
                    log.finer(response.toString());
                else if (request != null)
                    log.finer(request.toString());
            }
        }
    }
}
