/*
 * Contract for a connection-based document server service. newConnection opens a connection for a
 * document version, and keepAlive and closeConnection take a connection ID. The remaining calls
 * request views, image parameters, content application and custom metadata reads, and report
 * availability, setup details and metrics, run administration actions and check the connection
 * pool.
 */
package com.dorviza.webcenter.src.root.indesign;

import com.dorviza.webcenter.indesign.ApplyContentResult;
import com.dorviza.webcenter.indesign.InDesignImageParams;
import com.dorviza.webcenter.indesign.InDesignServerGlobalMetric;
import com.dorviza.webcenter.indesign.InDesignServerOpenConnectionDetails;
import com.dorviza.webcenter.indesign.InDesignServerSetupDetails;
import com.dorviza.webcenter.indesign.InDesignServerViewRequest;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;

import javax.annotation.Nullable;

public interface InDesignServerTM {
	String JNDI_NAME = "InDesignServerTM";

	boolean isAvailable();
	
	InDesignServerOpenConnectionDetails newConnection(String sessionId, String docVerId) throws WebCenterRemoteException;

	void closeConnection(String sessionId, String connectionId) throws WebCenterRemoteException;

	/**
	 * Page dimensions and tags arrive as double arrays, alongside an approximate size, a crop mode
	 * and a page number; no checked exception is declared.
	 */
	InDesignImageParams getImageParams(String sessionId, String documentId, 
			double[] pageDimensions, int approxSize,
			String cropMode, double[] tagsVector, int pageNum);
	
	byte[] getView(String sessionId, String documentId, InDesignServerViewRequest request) throws WebCenterRemoteException;

	InDesignServerSetupDetails getDetails(String sessionId, boolean getKey);

	List<InDesignServerGlobalMetric> getMetrics(String sessionId);

    ApplyContentResult applyContent(String sessionId, String documentId, String content);
    
    String readCustomROMD(String sessionId, String docVersionId);
    
	boolean administration(String sessionId, boolean useAdminConnectionForProxy, boolean shutdown, boolean finished, @Nullable String message);
	
	void keepAlive(String sessionId, String connectionId);

	/**
	 * Takes no session ID, unlike every other method here except isAvailable.
	 */
	void checkConnectionPool();
}
