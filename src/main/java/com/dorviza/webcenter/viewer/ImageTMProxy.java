/*
 * Wraps an ImageTM obtained through a supplier and forwards every call to it. Calls taking a query
 * or filename first pass it through prepareForViewServer, which parses it into an ordered map,
 * swaps relative file, diff, cad and dcad values for absolute view-dir paths built from a doc
 * version id in companion parameters, and re-encodes it. User, settings, image-view and
 * collaboration calls pass through untouched. Both ChangeAnnotations overloads run the viewer call
 * inside handleAnnotationUpdate, which then records the annotation file and its page against the
 * doc version through ViewServerTM.
 */
package com.dorviza.webcenter.viewer;

import com.dorviza.util.StringUtils;
import com.dorviza.viewserver.ejb.interfaces.ImageTM;
import com.dorviza.webcenter.filestore.AnnotationFile;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.viewer.ViewServerTM;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.xml.sax.InputSource;

/**
 * Proxy forwarding methods to Viewer libs. The {@link #imageTM} holds a reference to the lib and we use a supplier, so we can look it up lazy.
 * <p>
 * For methods that use filenames as parameter we additionally convert viewer relative paths to absolute ones.
 */
public class ImageTMProxy implements ImageTM
{

   /**
    * get() is called anew on each forwarded call, so nothing is resolved when the proxy is built
    * and any caching is up to the supplier.
    */
   private final ImageTMSupplier imageTM;

   public ImageTMProxy(final ImageTMSupplier imageTM)
   {
      this.imageTM = imageTM;
   }


   @Override
   public String GetPreviewURL(String query) throws RemoteException
   {
      // If the query names a relative file with no usable doc version id, prepareForViewServer
      // throws a WebCenterRemoteException and the viewer is never called.
      query = prepareForViewServer(query);
      return this.imageTM.get().GetPreviewURL(query);
   }

   @Override
   public byte[] GetPreviewData(String query) throws RemoteException
   {
      query = prepareForViewServer(query);
      return this.imageTM.get().GetPreviewData(query);
   }

   @Override
   public String GetImageParams(String query) throws RemoteException
   {
      query = prepareForViewServer(query);
      return this.imageTM.get().GetImageParams(query);
   }

   @Override
   public String GetViewSettings(String query) throws RemoteException
   {
      query = prepareForViewServer(query);
      return this.imageTM.get().GetViewSettings(query);
   }

   @Override
   public String DeletePreviewImage(String query) throws RemoteException
   {
      query = prepareForViewServer(query);
      return this.imageTM.get().DeletePreviewImage(query);
   }

   @Override
   public String GetPreviewFileData(String query) throws RemoteException
   {
      query = prepareForViewServer(query);
      return this.imageTM.get().GetPreviewFileData(query);
   }

   @Override
   public String GetImageInfo(String query) throws RemoteException
   {
      query = prepareForViewServer(query);
      return this.imageTM.get().GetImageInfo(query);
   }

   @Override
   public String GetServerInfo(String query) throws RemoteException
   {
      query = prepareForViewServer(query);
      return this.imageTM.get().GetServerInfo(query);
   }

   @Override
   public void SetURLRoot(String query) throws RemoteException
   {
      query = prepareForViewServer(query);
      this.imageTM.get().SetURLRoot(query);
   }

   /**
    * Identity and settings calls carry no paths, so they are forwarded without rewriting.
    */
   @Override
   public Integer GetUserId(String name, String address, String host, String description) throws RemoteException
   {
      return this.imageTM.get().GetUserId(name, address, host, description);
   }

   @Override
   public String GetSettings(String name, String address, String host, String description) throws RemoteException
   {
      return this.imageTM.get().GetSettings(name, address, host, description);
   }

   @Override
   public String SetSettings(String name, String address, String host, String description, String settingsXML) throws RemoteException
   {
      return this.imageTM.get().SetSettings(name, address, host, description, settingsXML);
   }

   @Override
   public String GetSettings(Integer userId) throws RemoteException
   {
      return this.imageTM.get().GetSettings(userId);
   }

   @Override
   public String SetSettings(Integer userId, String settingsXML) throws RemoteException
   {
      return this.imageTM.get().SetSettings(userId, settingsXML);
   }

   @Override
   public String SetSettings(Integer userId, InputSource inputSource) throws RemoteException
   {
      return this.imageTM.get().SetSettings(userId, inputSource);
   }

   @Override
   public String GetAnnotationFile(String filename) throws RemoteException
   {
      // A filename with no '=' becomes key-only entries that are rejoined verbatim, so it reaches
      // the viewer as given; one containing '=' would be split and URL-encoded.
      filename = prepareForViewServer(filename);
      return this.imageTM.get().GetAnnotationFile(filename);
   }

   @Override
   public String GetAnnotations(String filename, Integer pageId, Writer writer) throws RemoteException
   {
      filename = prepareForViewServer(filename);
      return this.imageTM.get().GetAnnotations(filename, pageId, writer);
   }

   @Override
   public String GetAnnotations(String filename, Integer pageId) throws RemoteException
   {
      filename = prepareForViewServer(filename);
      return this.imageTM.get().GetAnnotations(filename, pageId);
   }

   @Override
   public String ChangeAnnotations(String docVersionId, String filenameInput, Collection<String> remove, InputSource inputSource, Integer pageId, String username,
                                   Writer writer) throws RemoteException
   {
      // The prepared filename is captured once and used by both the viewer call and
      // handleAnnotationUpdate, so both see the same path.
      String filename = prepareForViewServer(filenameInput);
      return handleAnnotationUpdate(docVersionId, filename, pageId, () -> this.imageTM.get().ChangeAnnotations(docVersionId, filename, remove, inputSource, pageId, username, writer));
   }

   @Override
   public String ChangeAnnotations(String docVersionId, String filename, Collection<String> remove, String source, Integer pageId, String username, boolean reload)
      throws RemoteException
   {
      // Here the filename goes to the viewer and to handleAnnotationUpdate exactly as given,
      // without prepareForViewServer.
      return handleAnnotationUpdate(docVersionId, filename, pageId, () -> this.imageTM.get().ChangeAnnotations(docVersionId, filename, remove, source, pageId, username, reload));
   }

   /**
    * Runs the viewer call first, so if it throws nothing is recorded; the viewer's result is
    * returned unchanged after the annotation file is persisted.
    */
   private String handleAnnotationUpdate(String docVersionId, String path, int pageNumber, ViewerReturn viewerReturn) throws RemoteException
   {
      final String result = viewerReturn.get();
      final ViewServerTM viewServerTM = RemoteBeanFinder.find(ViewServerTM.class);
      // Backslashes become the platform separator so Path can split Windows-style paths on any OS,
      // e.g. view\3\a.xml gives parent 3 and file name a.xml.
      final Path annotationFile = Paths.get(path.replace("\\", File.separator));
      // The page comes from the path rather than the argument; -1 is what gets stored when the
      // parent directory name is not an integer.
      pageNumber = -1;
      try
      {
         // In the example above this yields 3; a parent named pages throws NumberFormatException
         // and -1 stays.
         pageNumber = Integer.parseInt(annotationFile.getParent().getFileName().toString());
      }
      catch (NumberFormatException ignored)
      {
      }
      // Only the bare file name and page are stored against docVersionId, not the directory part.
      viewServerTM.persisteAnnotationFile(docVersionId, new AnnotationFile(annotationFile.getFileName().toString(), pageNumber));
      return result;
   }

   @Override
   public String GetSvgData(String query) throws RemoteException
   {
      query = prepareForViewServer(query);
      return this.imageTM.get().GetSvgData(query);
   }

   @Override
   public String GetImageView(Integer userId, String imageId, Integer lastId) throws RemoteException
   {
      return this.imageTM.get().GetImageView(userId, imageId, lastId);
   }

   @Override
   public String SetImageView(Integer userId, String imageId, String parameters) throws RemoteException
   {
      return this.imageTM.get().SetImageView(userId, imageId, parameters);
   }

   @Override
   public String GetCollaboration(Integer userId, String imageId, Integer forceNew) throws RemoteException
   {
      return this.imageTM.get().GetCollaboration(userId, imageId, forceNew);
   }

   @Override
   public String UpdateCollaboration(Integer collaborationId) throws RemoteException
   {
      return this.imageTM.get().UpdateCollaboration(collaborationId);
   }

   @Override
   public String CloseFile(String query) throws RemoteException
   {
      query = prepareForViewServer(query);
      return this.imageTM.get().CloseFile(query);
   }

   @Override
   public String GetImage(String query) throws RemoteException
   {
      query = prepareForViewServer(query);
      return this.imageTM.get().GetImage(query);
   }

   @Override
   public String[] GetImageList(String path, String filter) throws RemoteException
   {
      path = prepareForViewServer(path);
      return this.imageTM.get().GetImageList(path, filter);
   }

   /**
    * Charset name for the URLDecoder and URLEncoder overloads taking a String, which declare
    * UnsupportedEncodingException; hence each use wraps it in a WebCenterRemoteException.
    */
   private static final String UTF8 = StandardCharsets.UTF_8.name();
   /**
    * Names of the parameters holding a file path (file, cad, diff, dcad), and of those tried in
    * order for its doc version id.
    */
   private static final String FILE = "file";
   private static final String CADFILE = "cad";
   private static final String FILE_DV = "dv1";
   private static final String CADFILE_DV = "cdv1";
   private static final String DIFF = "diff";
   private static final String CADDIFF = "dcad";
   private static final String DIFF_DV = "dv2";
   private static final String CADDIFF_DV = "cdv2";
   private static final String DV_ID = "docversionid";

   /**
    * When files are provided from outside of this app or viewer, these might be relative paths. But as the viewer cache is derived from an absolute path, we require the absolute path
    * to get the correct digested path. We need to look up the viewer repo for each relative path and convert it to the absolute equivalent.
    *
    * @param query original call query
    * @return modified query with absolute paths (passing of call to Viewer changes the URL encoding (%5 becomes %255, so we need to reapply)
    */
   private String prepareForViewServer(final String query)
   {
      // LinkedHashMap keeps first-seen order; a repeated name keeps its first position but takes
      // the last value, e.g. a=1&b=2&a=3 becomes a=3&b=2.
      final Map<String, String> queryParams = new LinkedHashMap<>();
      final String incoming = query;
      for (final String param : incoming.split("&"))
      {
         // index above 0 is a name=value pair, decoded on both sides; a name without '=' is kept
         // key-only; segments starting with '=' and empty ones from && are dropped.
         final int index = param.indexOf("=");
         if (index > 0)
         {
            try
            {
               queryParams.put(URLDecoder.decode(param.substring(0, index), UTF8), URLDecoder.decode(param.substring(index + 1), UTF8));
            }
            catch (UnsupportedEncodingException e)
            {
               throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
            }
         }
         else if (index < 0 && !param.isEmpty())
         {
            queryParams.put(param, null);
         }
      }
      // file tries dv1 then docversionid, while diff, cad and dcad each have one source (dv2,
      // cdv1, cdv2).
      replaceByAbsolute(queryParams, FILE, FILE_DV, DV_ID);
      replaceByAbsolute(queryParams, DIFF, DIFF_DV);
      replaceByAbsolute(queryParams, CADFILE, CADFILE_DV);
      replaceByAbsolute(queryParams, CADDIFF, CADDIFF_DV);
      // When nothing was parsed, as for an empty string or only '=x' segments, the query is
      // returned exactly as received.
      if (queryParams.isEmpty())
      {
         return incoming;
      }
      // Every name and value is re-encoded in form encoding, e.g. file=C:/a b becomes
      // file=C%3A%2Fa+b.
      return queryParams.entrySet().stream().map(entry -> {
         try
         {
            if (entry.getValue() == null)
            {
               // Key-only entries are written back as their raw text, without encoding.
               return entry.getKey();
            }
            return String.format("%s=%s", URLEncoder.encode(entry.getKey(), UTF8), URLEncoder.encode(entry.getValue(), UTF8));
         }
         catch (UnsupportedEncodingException e)
         {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
         }
      }).collect(Collectors.joining("&"));
   }

   /**
    * Convert relative into absolute URLs and put them into the given map
    *
    * @param queryParams    query param map to inspect
    * @param fileParamName  parameter name for the file
    * @param urlParamNames  parameter name for the DV
    */
   private void replaceByAbsolute(final Map<String, String> queryParams, final String fileParamName, final String... urlParamNames)
   {
      // Only a value accepted by StringUtils.checkForValue is considered; absoluteness is judged
      // by the server's default file system, so C:\ paths count as absolute only on Windows, and
      // only relative values need a doc version id.
      String value = queryParams.get(fileParamName);
      if (StringUtils.checkForValue(value))
      {
         value = Paths.get(value).isAbsolute() ? value : getAbsolutePath(getDocVersionID(queryParams, urlParamNames), value);
         queryParams.put(fileParamName, value);
      }
   }

   /**
    * Find a valid doocversion ID from the provided guesses
    *
    * @param queryParams map of query parameters
    * @param urlParamNames names to use as key to retrieve a parameter value to use as docversion ID
    */
   private String getDocVersionID(final Map<String, String> queryParams, final String... urlParamNames)
   {
      // Names are tried in the given order and the first value in ID format wins, so a malformed
      // dv1 falls back to docversionid; if none qualifies the call fails before the viewer is
      // contacted.
      for (final String urlParamName : urlParamNames)
      {
         final String dvID = queryParams.get(urlParamName);
         if (IdGenerator.isIDFormat(dvID))
         {
            return dvID;
         }
      }
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
         "Could not find a valid doc version ID to replace the file");
   }

   private String getAbsolutePath(final String docVersionID, final String path)
   {
      return ViewerRepo.getAbsoluteViewDirPath(docVersionID, path);
   }

   /**
    * Single-method interface the constructor takes, so a lambda or method reference can supply the
    * ImageTM.
    */
   public interface ImageTMSupplier
   {
      ImageTM get();
   }

   /**
    * Needed because java.util.function.Supplier cannot throw the checked RemoteException that the
    * viewer calls declare.
    */
   @FunctionalInterface
   private interface ViewerReturn
   {
      String get() throws RemoteException;
   }
}
