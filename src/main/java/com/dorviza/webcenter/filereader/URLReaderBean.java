/*
 * Stateful EJB that reads a remote resource by sending an HTTP POST to a URL and giving the
 * response body stream to GenericReaderBean through the overridden getInputStream hook. open must
 * run first, because getInputStream executes the request it stores. The client and response are
 * kept in fields so that freeResources can close them. The container may drop an idle instance
 * after 240 seconds.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.util.StringUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

@Stateful(name = "URLReader")
@StatefulTimeout(value = 240, unit = TimeUnit.SECONDS)
@LocalBean
@Remote(URLReader.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class URLReaderBean extends GenericReaderBean implements URLReader {

    private HttpPost post;
    private HttpEntity entity;
    private CloseableHttpClient client;
    private CloseableHttpResponse httpPostResponse;

    /**
     * Rejects a value that StringUtils.checkForValue refuses. It then parses through URL and
     * toURI, so a malformed URL and a URL that is not a valid URI both become INVALIDPARAMETER
     * errors. Only the request is built here; nothing is sent.
     */
    public void open(String targetURL) {
        if (!StringUtils.checkForValue(targetURL)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Target URL value is invalid");
        }
        try {
            post = new HttpPost(new URL(targetURL).toURI());
        } catch (MalformedURLException | URISyntaxException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, ex);
        }
    }

    @Override
    protected InputStream getInputStream() {

        // Creates a new default client on each call. The returned stream stays readable until
        // freeResources closes the client and response.
        try {
            client = HttpClients.createDefault();
            httpPostResponse = client.execute(post);
            entity = httpPostResponse.getEntity();
            // A response without an entity skips this return and reaches the UNKNOWN_EXCEPTION
            // throw after the try.
            if (null != entity) {
                return entity.getContent();
            }
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, ex);
        }
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not retrieve the resource/entity on URL " + post.toString());
    }

    @Override
    protected void freeResources() throws IOException {
        // Either field may still be null if getInputStream never ran or failed before assigning
        // it.
        if (null != client) {
            client.close();
        }
        if (null != httpPostResponse) {
            httpPostResponse.close();
        }
    }

    @Override
    @Remove
    public void close() throws WebCenterRemoteException {
        super.close();
    }

}
