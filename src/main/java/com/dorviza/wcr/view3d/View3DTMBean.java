/*
 * Stateless EJB that exposes 3D view operations: generating sheet JSON and listing finishing
 * profile documents. Sheet generation delegates to ColladaJsonGenerator inside an EjbSetup context
 * and falls back to a built-in flat sheet scene on I/O failures. Finishing profiles are gathered
 * first from the project named StudioManager and then from a caller-given project, filtered to
 * documents ending in .stf, and returned as one JSON array.
 */
package com.dorviza.wcr.view3d;

import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

@Stateless(name = "View3DTM")
@LocalBean
@Remote(View3DTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class View3DTMBean implements View3DTM {

    public static final String STUDIOMANAGER = "StudioManager";
    public static final String FINISHING_PROFILE_SUFFIX = ".stf";
    /**
     * Scene returned when generation fails on I/O. It holds one flat sheet mesh made of two
     * triangles, plus front and back materials, instanced once at the origin.
     */
    private String DEFAULT_FLATSHEET = "{\"AssetType\":\"Scene\",\"Assets\":{\"FlatSheet\":{\"LinkIdentifier\":\"\",\"Children\":\"\",\"AssetType\":\"Mesh\",\"AssetSubType\":\"FlatSheet\",\"Properties\":{\"sources\":{\"Geometry-positions\":{\"format\":\"XYZ\",\"stride\":\"3\",\"values\":[\"0\",\"0\",\"100\",\"0\",\"100\",\"100\",\"0\",\"100\",\"0\",\"0\",\"0\",\"0\"],\"count\":\"4\"},\"Geometry-texcoords\":{\"format\":\"ST\",\"stride\":\"2\",\"values\":[\"0\",\"0\",\"0\",\"1\",\"1\",\"1\",\"1\",\"0\"],\"count\":\"4\"}},\"triangles\":{\"SurfaceID\":{\"winding\":\"CW\",\"topology\":\"TRIANGLE_SOUP\",\"input\":{\"position\":{\"source\":\"Geometry-positions\",\"indices\":[\"0\",\"1\",\"2\",\"0\",\"2\",\"3\"]},\"texcoord\":{\"source\":\"Geometry-texcoords\",\"indices\":[\"0\",\"1\",\"2\",\"0\",\"2\",\"3\"]},\"normal\":{\"smooth\":\"true\"}},\"count\":\"2\"}}}},\"front\":{\"AssetType\":\"Material\",\"LinkIdentifer\":\"\",\"Properties\":{\"reflectance_model\":\"Visualizer\",\"double_sided\":\"true\",\"front\":{\"diffuse\":[\"1\",\"1\",\"1\"],\"specular\":[\"1\",\"1\",\"1\"],\"ambient\":[\"1\",\"1\",\"1\"],\"emission\":[\"1\",\"1\",\"1\"],\"shininess\":\"0.5\"},\"opacity\":\"0.5\",\"absorbency\":\"0\",\"metallic\":\"0\"}},\"back\":{\"AssetType\":\"Material\",\"LinkIdentifer\":\"\",\"Properties\":{\"reflectance_model\":\"Visualizer\",\"double_sided\":\"true\",\"front\":{\"diffuse\":[\"1\",\"1\",\"1\"],\"specular\":[\"1\",\"1\",\"1\"],\"ambient\":[\"1\",\"1\",\"1\"],\"emission\":[\"1\",\"1\",\"1\"],\"shininess\":\"0.5\"},\"opacity\":\"0.5\",\"absorbency\":\"0\",\"metallic\":\"0\"}}},\"Properties\":{\"rendering_quality\":\"Visualizer\",\"environment_name\":\"Office\"},\"Children\":{\"FlatSheet_Instance\":{\"AssetRef\":\"FlatSheet\",\"LinkIdentifier\":\"\",\"AssetReferenceProperties\":{\"x\":\"0\",\"y\":\"0\",\"z\":\"0\",\"orientation_matrix\":[\"1\",\"0\",\"0\",\"0\",\"1\",\"0\",\"0\",\"0\",\"1\"],\"materialmap\":{\"SurfaceID\":[\"front\",\"back\"]}}}}}";
    private static final Logger _logger = LogMgr.getLogger(View3DTMBean.class);

    @Inject
    ProjectTMBean projectTM;

    @Inject
    AppContext ctx;

    @Inject
    ProjectDocMgrDB projectDocMgrDB;

    @WCRUser
    public String generateSheetJson(String userIdentity, double width, double height, double angle) throws WebCenterRemoteException {
        // Only IOException and FileDoesNotExistException are replaced by the default scene; a
        // WebCenterRemoteException from a bad exit code or a timeout is not caught by this lambda.
        return EjbSetup.withContext(ctx -> {
            try {
                return ColladaJsonGenerator.createShape(ctx, width, height, angle);
            } catch (IOException | FileDoesNotExistException ex) {
                _logger.log(Level.SEVERE, "Error Generating Shape", ex);
                return DEFAULT_FLATSHEET;
            }
        });
    }

    @WCRUser
    public String getFinishingProfiles(String userIdentity, String extraProjectId) throws WebCenterRemoteException {
        Project studioManager = null;
        // Studio-wide profiles are added before the project ones, so they come first in the
        // result.
        studioManager = projectTM.findByNameLocal(STUDIOMANAGER);
        Project project = null;
        project = projectTM.findByIdLocal(extraProjectId);

        // Both projects append into this one array, and nothing is deduplicated, so a profile
        // present in both appears twice.
        JSONArray res = new JSONArray();
        addFinishingProfiles(studioManager, res);
        addFinishingProfiles(project, res);

        return res.toString();
    }

    /**
     * Appends to the given array one object per matching document: the version id, the document id
     * and the name without its suffix. A null project adds nothing, and SQL or filter errors are
     * rethrown as WebCenterRemoteException with the matching general tag.
     */
    public void addFinishingProfiles(Project p, JSONArray array) throws WebCenterRemoteException {
        try {

            if (p != null) {

                // match document names ending with the finishing profile suffix
                Criteria criteria = new Criteria();
                criteria.setCategory(20);
                criteria.setFromValue(FINISHING_PROFILE_SUFFIX);
                criteria.setField(3);
                criteria.setStringOperator((short) 3);

                for (DocVersionCheckoutView docVersionCheckOut : projectDocMgrDB.loadDocuments(ctx, p.getObjectID(), Collections.singletonList(criteria))) {
                    String docName =  docVersionCheckOut.getDoc().getName();

                    JSONObject doc = new JSONObject();
                    doc.put("id", docVersionCheckOut.getDocVersion().getObjectID());
                    doc.put("docId", docVersionCheckOut.getDoc().getObjectID());
                    // Stripping relies on the criteria having returned only names ending in the
                    // suffix; for example, "Gloss.stf" becomes "Gloss".
                    doc.put("name",docName.substring(0,docName.length()-FINISHING_PROFILE_SUFFIX.length()));
                    array.put(doc);
                }
            }
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (InvalidFilterParameter e) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, e);
        }
    }
}
