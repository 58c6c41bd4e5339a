/*
 * Gathers product statistics into one transfer object: the total number of projects, and a map
 * from document-type key to the number of documents of that type. Project counting is delegated to
 * the injected project manager bean. Document counting opens the shared WebCenter context held by
 * _setupUtil, counts each loaded document type and releases the connections in a finally block.
 * Before counting, several type names are folded into one report key through the static conversion
 * table, so their counts are added together under that key.
 */
package com.dorviza.webcenter.src.productinfo;

import com.dorviza.webcenter.productinfo.IProductInfoTO;
import com.dorviza.webcenter.productinfo.ProductInfoTOImpl;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrTMBean;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.NamingException;

@Stateless(mappedName = "webcenter/ejb/ProductInfoFacadeTM")
@LocalBean
@Remote(ProductInfoFacadeTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProductInfoFacadeTMBean implements ProductInfoFacadeTM
{
    /**
     * Maps a document type name to the key it is reported under; any name not in the table keys
     * itself. It is filled once in the static block and only read after that.
     */
    private static Hashtable<String, String> sDocTypeNameConversionTable = new Hashtable<String, String>();
    protected EjbSetup _setupUtil = new EjbSetup();

    @EJB private ProjectMgrTMBean projectMgrTMBean  = null;
    @EJB private DocTypeMgrTMBean docTypeMgrTMBean = null;

    /**
     * A setup failure is printed and fails bean creation.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException
    {
    	try
    	{
    	    _setupUtil.setupEnvironment();
    	}
    	catch (Exception ex)
    	{
    		System.out.println("While creating Bean " + ex.getMessage());
    		// The failure leaves as an unchecked EJBException wrapping the cause, so the declared
    		// CreateException is not the type a caller sees.
    		throw new EJBException(ex);
    	}
    }

    @Override
    public IProductInfoTO getProductInfo() throws WebCenterRemoteException, NamingException
    {
        ProductInfoTOImpl productInfo = new ProductInfoTOImpl();
        // Both steps write into the same object, and any exception in either aborts the call, so
        // no partly filled object is returned.
        this.addProjectsInfo(productInfo);
        this.addDocumentsInfo(productInfo);
        return productInfo;
    }

    private void addProjectsInfo(ProductInfoTOImpl productInfo) throws NamingException, WebCenterRemoteException
    {
        productInfo.setNumberOfProjects(projectMgrTMBean.getTotalProjects(null));
    }

    private void addDocumentsInfo(ProductInfoTOImpl productInfo) throws WebCenterRemoteException
    {
        // If opening the context fails, the connections are released here because the finally
        // below belongs to the next try and is not reached yet.
        try {_setupUtil.setupWebCenterContext();}
        catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try
        {
            DocumentMgrDB docVersionMgr = new DocumentMgrDB();
            Vector<DocType> typeList = docTypeMgrTMBean.loadList(null);
            Map<String, Long> nrOfDocumentsPerType = new HashMap<String, Long>();
            for (DocType docType : typeList)
            {
                long count =
                        docVersionMgr.countDocumentByDocType(_setupUtil.getWebCenterContext(), docType.getObjectID());
                // The Hashtable lookup throws NullPointerException for a null name; the generic
                // catch below turns that into UNKNOWNEXCEPTION_TAG.
                String docTypeKey = getDocTypeKey(docType.getName());
                Long nrDocForTheType = nrOfDocumentsPerType.get(docTypeKey);
                // Counts for types sharing a key are summed: "Desktop Graphics" with 3 documents
                // and "Image Graphics" with 2 both map to "Graphic File", giving 5 under that key.
                if (nrDocForTheType == null)
                    nrDocForTheType = count;
                else
                    nrDocForTheType += count;
                nrOfDocumentsPerType.put(docTypeKey, nrDocForTheType);
            }
            // With no document types loaded, the map is still set, but it is empty.
            productInfo.setNumberOfDocumentsMap(nrOfDocumentsPerType);
        }
        catch (IllegalArgumentException ex)
        {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (WebCenterRemoteException ex) { throw ex; }
        catch (SQLException ex)
        {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex)
        {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally { _setupUtil.releaseConnections(); }
    }

    private String getDocTypeKey(String docTypeName)
    {
        String key = sDocTypeNameConversionTable.get(docTypeName);
        if (key == null)
            return docTypeName;
        else
            return key;
    }

    /**
     * Runs once at class initialization, before any bean instance can call getDocTypeKey.
     */
    static
    {
        // Desktop Graphics, Graphic Design, Unknown Graphics, Graphic Step And Repeat, Image Graphics => Graphic File
        sDocTypeNameConversionTable.put("Desktop Graphics", "Graphic File");
        sDocTypeNameConversionTable.put("Graphic Design", "Graphic File");
        sDocTypeNameConversionTable.put("Unknown Graphics", "Graphic File");
        sDocTypeNameConversionTable.put("Graphic Step And Repeat", "Graphic File");
        sDocTypeNameConversionTable.put("Image Graphics", "Graphic File");
        sDocTypeNameConversionTable.put("PAGE_LIST", "Pagelist");
        sDocTypeNameConversionTable.put("Artios CAD 3D", "ArtiosCAD");
        sDocTypeNameConversionTable.put("Artios CAD Design", "ArtiosCAD");
        sDocTypeNameConversionTable.put("Artios CAD Mfg", "ArtiosCAD");
        sDocTypeNameConversionTable.put("Artios CAD Canvas", "ArtiosCAD");
        sDocTypeNameConversionTable.put("ZIPPED_COLLADA", "Collada");
        sDocTypeNameConversionTable.put("COLLADA", "Collada");
    }
}
