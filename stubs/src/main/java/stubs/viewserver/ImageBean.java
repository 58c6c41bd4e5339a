/*
 * GetPreviewData decodes the request as URL-encoded key=value pairs, sizes the picture as each
 * coordinate span times res, rounded and clamped to 1..4096 pixels per side, draws into it and
 * returns two zero bytes followed by the PNG encoding, while every other ImageTM method throws
 * RemoteException through notServed. For example, x1=0, x2=10 and res=2 give a width of 20. A
 * missing pair gives a span of 0 and so a 1-pixel side, and a value that does not parse as a
 * double throws RemoteException.
 */
package stubs.viewserver;

import com.dorviza.viewserver.ejb.interfaces.ImageTM;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;

import org.xml.sax.InputSource;

/**
 * Stand-in for the view server, a separate rendering application this machine does not have. It is
 * deployed on its own as wcr-viewserver-ear.ear with the EJB module ViewServer.jar, so that
 * ViewServerJndiLookup finds it as ejb:wcr-viewserver-ear/ViewServer/ImageBean. It serves the one
 * call the program makes, GetPreviewData: the area x1..x2, y1..y2 of the file, at res pixels per
 * unit, as a PNG behind the two header bytes its callers skip. It does not read view data: a file
 * that ImageIO reads is scaled into the area, any other file gives a plain white sheet with its
 * name. The other calls are not served and throw RemoteException.
 */
@Stateless(name = "ImageBean")
@Remote(ImageTM.class)
public class ImageBean implements ImageTM {

    private static final int MAX_SIDE = 4096;

    @Override
    public byte[] GetPreviewData(String request) throws RemoteException {
        Map<String, String> params = parse(request);
        String fileName = params.get("file");
        if (fileName == null || fileName.isEmpty()) {
            throw new RemoteException("GetPreviewData: no file in the request");
        }
        File file = new File(fileName);
        double res = number(params, "res", 1);
        int width = side((number(params, "x2", 0) - number(params, "x1", 0)) * res);
        int height = side((number(params, "y2", 0) - number(params, "y1", 0)) * res);

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            BufferedImage source = file.isFile() ? ImageIO.read(file) : null;
            if (source != null) {
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(source, 0, 0, width, height, null);
            } else {
                g.setColor(Color.GRAY);
                g.drawRect(0, 0, width - 1, height - 1);
                g.drawString(file.getName(), 4, Math.min(height - 4, 16));
            }
        } catch (IOException e) {
            throw new RemoteException("GetPreviewData: cannot read " + fileName, e);
        } finally {
            g.dispose();
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0);
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new RemoteException("GetPreviewData: cannot write the image", e);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String request) {
        Map<String, String> params = new HashMap<>();
        if (request == null) {
            return params;
        }
        for (String param : request.split("&")) {
            int index = param.indexOf('=');
            if (index > 0) {
                params.put(URLDecoder.decode(param.substring(0, index), StandardCharsets.UTF_8),
                        URLDecoder.decode(param.substring(index + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static double number(Map<String, String> params, String name, double fallback) throws RemoteException {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new RemoteException("GetPreviewData: " + name + " is not a number: " + value);
        }
    }

    private static int side(double pixels) {
        return (int) Math.max(1, Math.min(MAX_SIDE, Math.round(pixels)));
    }

    private static RemoteException notServed(String call) {
        return new RemoteException(call + " is not served by the view server stand-in");
    }

    @Override public String GetPreviewFileData(String fileName) throws RemoteException { throw notServed("GetPreviewFileData"); }
    @Override public String CloseFile(String fileName) throws RemoteException { throw notServed("CloseFile"); }
    @Override public String GetImage(String fileName) throws RemoteException { throw notServed("GetImage"); }
    @Override public String GetImageParams(String fileName) throws RemoteException { throw notServed("GetImageParams"); }
    @Override public String GetViewSettings(String fileName) throws RemoteException { throw notServed("GetViewSettings"); }
    @Override public String DeletePreviewImage(String fileName) throws RemoteException { throw notServed("DeletePreviewImage"); }
    @Override public String GetSvgData(String fileName) throws RemoteException { throw notServed("GetSvgData"); }
    @Override public String GetImageInfo(String fileName) throws RemoteException { throw notServed("GetImageInfo"); }
    @Override public Integer GetUserId(String user, String password, String hostname, String application) throws RemoteException { throw notServed("GetUserId"); }
    @Override public String GetSettings(String user, String password, String hostname, String application) throws RemoteException { throw notServed("GetSettings"); }
    @Override public String SetSettings(String user, String password, String hostname, String application, String settings) throws RemoteException { throw notServed("SetSettings"); }
    @Override public String GetSettings(Integer userId) throws RemoteException { throw notServed("GetSettings"); }
    @Override public String SetSettings(Integer userId, String settings) throws RemoteException { throw notServed("SetSettings"); }
    @Override public String SetSettings(Integer userId, InputSource settings) throws RemoteException { throw notServed("SetSettings"); }
    @Override public String GetAnnotationFile(String fileName) throws RemoteException { throw notServed("GetAnnotationFile"); }
    @Override public String GetAnnotations(String fileName, Integer annotationId, Writer writer) throws RemoteException { throw notServed("GetAnnotations"); }
    @Override public String GetAnnotations(String fileName, Integer annotationId) throws RemoteException { throw notServed("GetAnnotations"); }
    @Override public String ChangeAnnotations(String fileName, String xml, Collection<String> base64Images, InputSource swatchbookXml, Integer annotationId, String command, Writer writer) throws RemoteException { throw notServed("ChangeAnnotations"); }
    @Override public String ChangeAnnotations(String fileName, String xml, Collection<String> base64Images, String swatchbookXml, Integer annotationId, String command, boolean sendNotification) throws RemoteException { throw notServed("ChangeAnnotations"); }
    @Override public String GetServerInfo(String request) throws RemoteException { throw notServed("GetServerInfo"); }
    @Override public String[] GetImageList(String camelotServer, String flashUrl) throws RemoteException { throw notServed("GetImageList"); }
    @Override public void SetURLRoot(String flashUrl) throws RemoteException { throw notServed("SetURLRoot"); }
    @Override public String GetImageView(Integer userId, String request, Integer viewId) throws RemoteException { throw notServed("GetImageView"); }
    @Override public String SetImageView(Integer userId, String xml, String settings) throws RemoteException { throw notServed("SetImageView"); }
    @Override public String GetPreviewURL(String fileName) throws RemoteException { throw notServed("GetPreviewURL"); }
    @Override public String GetCollaboration(Integer userId, String fileName, Integer collabId) throws RemoteException { throw notServed("GetCollaboration"); }
    @Override public String UpdateCollaboration(Integer collabId) throws RemoteException { throw notServed("UpdateCollaboration"); }
}
