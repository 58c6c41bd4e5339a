/*
 * Declares the remote operations of the view server bean: preview and image data by file name,
 * per-user and per-product settings, annotations and SVG data by product ID, saved image views,
 * collaboration state and closing files. ViewServerJndiLookup.getViewServerBean obtains an
 * implementation by JNDI lookup and casts it to this type. Every method declares RemoteException,
 * so each call made through the looked-up reference must handle that failure.
 */
package com.dorviza.viewserver.ejb.interfaces;

import java.io.Writer;
import java.rmi.RemoteException;
import java.util.Collection;

import org.xml.sax.InputSource;

public interface ImageTM {

	abstract public String GetPreviewURL(String fileName) throws RemoteException;
	abstract public byte[] GetPreviewData( String fileName ) throws RemoteException;
	abstract public String GetImageParams( String fileName ) throws RemoteException;
	abstract public String GetViewSettings( String fileName ) throws RemoteException;
	abstract public String DeletePreviewImage(String fileName) throws RemoteException;
	abstract public String GetPreviewFileData( String fileName ) throws RemoteException;
	
	abstract public String GetImageInfo( String fileName ) throws RemoteException;
	abstract public String GetServerInfo( String rootDir ) throws RemoteException;
	
	// set root dir URL for the image to display
	abstract public void SetURLRoot( String urldir ) throws RemoteException;
	
	abstract public Integer GetUserId( String userName, String userIdentifier, String userDescription, String userImage) throws RemoteException;
	
	abstract public String GetSettings( String vendor, String product, String title, String version) throws RemoteException;
	abstract public String SetSettings( String vendor, String product, String title, String version, String settings ) throws RemoteException;
	/**
	 * Settings are addressed either by the four product fields or by the Integer that GetUserId
	 * returns; the SetSettings overloads accept the new settings as a String or as a SAX
	 * InputSource.
	 */
	abstract public String GetSettings (Integer userId) throws RemoteException;
	abstract public String SetSettings (Integer userId, String settings ) throws RemoteException;
	abstract public String SetSettings (Integer userId, InputSource settings) throws RemoteException;
		
	abstract public String GetAnnotationFile(String productId) throws RemoteException;
	abstract public String GetAnnotations( String productId, Integer page, Writer writer) throws RemoteException;
	abstract public String GetAnnotations( String productId, Integer page) throws RemoteException;
	/**
	 * ChangeAnnotations comes in two forms: one takes the new annotations as an InputSource
	 * together with a Writer, the other takes them as a String with a convertInputToSVG flag; both
	 * also take the product ID, a user list, a page and an image.
	 */
	abstract public String ChangeAnnotations(String productId, Collection<String> userlist, InputSource newAnnotations, Integer page, String image, Writer writer) throws RemoteException;
	abstract public String ChangeAnnotations(String productId, Collection<String> userlist, String newAnnotations, Integer page, String image, boolean convertInputToSVG) throws RemoteException;
	abstract public String GetSvgData( String productId) throws RemoteException;
	
	abstract public String GetImageView(Integer userId, String productId, Integer page) throws RemoteException;
	abstract public String SetImageView(Integer userId, String productId, String newView) throws RemoteException;
	
	abstract public String GetCollaboration(Integer userId, String file, Integer page) throws RemoteException;
	abstract public String UpdateCollaboration(Integer userId) throws RemoteException;

	abstract public String CloseFile(String file) throws RemoteException;
	
	public String GetImage( String fileServerId ) throws RemoteException;
	
	public String[] GetImageList( String userId, String productId ) throws RemoteException;
}
