/*
 * Declares the remote contract for a view server, mostly keyed by file name: preview and SVG data,
 * image parameters and info, view settings, per-user settings, annotations, image lists and
 * collaborations. Every method can throw RemoteException, so callers must handle a transport
 * failure on each call. ViewServerJndiLookup hands this interface out wrapped in an ImageTMProxy
 * that looks the bean up again on demand.
 */
package com.dorviza.viewserver.ejb.interfaces;

import java.io.Writer;
import java.rmi.RemoteException;
import java.util.Collection;

import org.xml.sax.InputSource;

public interface ImageTM
{
    public byte [] GetPreviewData(String fileName) throws RemoteException;
    public String GetPreviewFileData(String fileName) throws RemoteException;
    public String CloseFile(String fileName) throws RemoteException;
    public String GetImage(String fileName) throws RemoteException;
    public String GetImageParams(String fileName) throws RemoteException;
    public String GetViewSettings(String fileName) throws RemoteException;
    public String DeletePreviewImage(String fileName) throws RemoteException;
    public String GetSvgData(String fileName) throws RemoteException;
    public String GetImageInfo(String fileName) throws RemoteException;
    /**
     * Takes the same four values as the credential-based GetSettings and SetSettings overloads and
     * returns the Integer that the userId-based overloads accept.
     */
    public Integer GetUserId(String user, String password, String hostname, String application) throws RemoteException;
    public String GetSettings(String user, String password, String hostname, String application) throws RemoteException;
    public String SetSettings(String user, String password, String hostname, String application, String settings) throws RemoteException;
    public String GetSettings(Integer userId) throws RemoteException;
    public String SetSettings(Integer userId, String settings) throws RemoteException;
    /**
     * Same as the String overload above, but the settings arrive as a SAX InputSource.
     */
    public String SetSettings(Integer userId, InputSource settings) throws RemoteException;
    public String GetAnnotationFile(String fileName) throws RemoteException;
    /**
     * This overload also takes a Writer for output; the two-argument form below has none.
     */
    public String GetAnnotations(String fileName, Integer annotationId, Writer writer) throws RemoteException;
    public String GetAnnotations(String fileName, Integer annotationId) throws RemoteException;
    /**
     * The first ChangeAnnotations overload takes the swatchbook as an InputSource plus a Writer.
     * The second takes it as a String, with a sendNotification flag in place of the writer.
     */
    public String ChangeAnnotations(String fileName, String xml, Collection<String> base64Images, InputSource swatchbookXml, Integer annotationId, String command, Writer writer) throws RemoteException;
    public String ChangeAnnotations(String fileName, String xml, Collection<String> base64Images, String swatchbookXml, Integer annotationId, String command, boolean sendNotification) throws RemoteException;
    public String GetServerInfo(String request) throws RemoteException;
    public String[] GetImageList(String camelotServer, String flashUrl) throws RemoteException;
    public void SetURLRoot(String flashUrl) throws RemoteException;
    public String GetImageView(Integer userId, String request, Integer viewId) throws RemoteException;
    public String SetImageView(Integer userId, String xml, String settings) throws RemoteException;
    public String GetPreviewURL(String fileName) throws RemoteException;
    
    // Collaboration methods
    public String GetCollaboration(Integer userId, String fileName, Integer collabId) throws RemoteException;
    public String UpdateCollaboration(Integer collabId) throws RemoteException;
}
