/*
 * Remote component interface of the image bean, covering previews, image and server info, per-user
 * settings, annotations, saved views, collaborations and files by id. Most methods return a
 * String, apart from GetPreviewData's byte array, GetUserId's Integer, GetImageList's String array
 * and SetURLRoot's void. Users are addressed either by an Integer userId or by the four strings
 * name, address, host and description. GetUserId returns an Integer for those four strings, and
 * the Integer-based overloads take such an Integer.
 */
package eg.imagebean.interfaces;

import java.io.Writer;
import java.rmi.RemoteException;
import java.util.Collection;

import jakarta.ejb.EJBObject;

import org.xml.sax.InputSource;

public interface Image extends EJBObject
{
    /**
     * Returns the preview as a URL string, while GetPreviewData below returns it as raw bytes for
     * the same preview type argument.
     */
    public String GetPreviewURL(String strPreviewType) throws RemoteException;

    public byte[] GetPreviewData(String strPreviewType) throws RemoteException;

    public String GetImageParams(String strDummy) throws RemoteException;

    public String GetViewSettings(String strClient) throws RemoteException;

    public String DeletePreviewImage(String strPreviewName)
            throws RemoteException;

    public String GetPreviewFileData(String strDummy) throws RemoteException;

    public String GetImageInfo(String strType) throws RemoteException;

    public String GetServerInfo(String strDummy) throws RemoteException;

    public void SetURLRoot(String strURLRoot) throws RemoteException;

    /**
     * Takes the same four identity strings as the first GetSettings and SetSettings overloads
     * below and returns an Integer id.
     */
    public Integer GetUserId(String name, String address, String host,
                             String description) throws RemoteException;

    public String GetSettings(String name, String address, String host,
                              String description) throws RemoteException;

    public String SetSettings(String name, String address, String host,
                              String description, String newSettings)
            throws RemoteException;

    public String GetSettings(Integer userId) throws RemoteException;

    public String SetSettings(Integer userId, String newSettings)
            throws RemoteException;

    /**
     * This overload takes the new settings as a SAX InputSource rather than a String, so a caller
     * can pass an XML stream or reader directly.
     */
    public String SetSettings(Integer userId, InputSource xmlin)
            throws RemoteException;

    public String GetAnnotationFile(String imageName) throws RemoteException;

    /**
     * This overload also takes a Writer, while the two-argument form below does not; both return a
     * String.
     */
    public String GetAnnotations(String imageName, Integer pageNumber,
                                 Writer writer) throws RemoteException;

    public String GetAnnotations(String imageName, Integer pageNumber)
            throws RemoteException;

    /**
     * The two ChangeAnnotations overloads differ in their last three parameters. One takes an XML
     * InputSource, a userId and a Writer; the other takes a pageNumbers string, a userId and a
     * writeFile flag.
     */
    public String ChangeAnnotations(String imageName, Collection annotations,
                                    InputSource xmlin, Integer userId,
                                    Writer writer) throws RemoteException;

    public String ChangeAnnotations(String imageName, Collection annotations,
                                    String pageNumbers, Integer userId,
                                    boolean writeFile) throws RemoteException;

    public String GetImageView(Integer userId, String imageId, Integer viewId)
            throws RemoteException;

    public String SetImageView(Integer userId, String imageId, String value)
            throws RemoteException;

    public String GetCollaboration(Integer userId, String imageId,
                                   Integer collaborationId) throws RemoteException;

    public String UpdateCollaboration(Integer collaborationId)
            throws RemoteException;

    public String CloseFile(String fileId) throws RemoteException;

    public String GetImage(String fileId) throws RemoteException;

    public String[] GetImageList(String strDummy1, String strDummy2)
            throws RemoteException;
}
