/*
 * Contract for per-user document work: openInDesignDocument returns a String, and the other calls
 * name their document by a documentId or docId string to read dimensions, render, push content,
 * run scripts or close it. Only renderDoc declares no checked exception.
 */
package com.dorviza.webcenter.src.root.indesign;

import com.dorviza.webcenter.indesign.ImageParams;
import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Map;

public interface InDesignViewerTM {
	String JNDI_NAME = "InDesignViewerTM";

	String openInDesignDocument(String userId, String internalLink) throws WebCenterRemoteException;

	Pair<Double, Double> getDimensions(String userId, String documentId) throws WebCenterRemoteException;

	byte[] renderDoc(String userId, String documentId, ImageParams params);

	void closeInDesignDocument(String userId, String docId) throws WebCenterRemoteException;

	void pushICXML(String userId, String docId, byte[] content) throws WebCenterRemoteException;

	/**
	 * The file extension, the options map and the autosave flag are all passed together with the
	 * document ID.
	 */
	void runInDesignScript(String userId, String docId, String ext, boolean autosave, Map<String, String> options) throws WebCenterRemoteException;
	
}
