package com.dorviza.webcenter.jsp;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.XMLUtils;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import jakarta.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Check-in helpers of the web tier.
 */
public class CheckinUtils
{
    private static final Logger _logger = LogMgr.getLogger(CheckinUtils.class);

    /**
     * The graphic fields of the XMP (egGr:...) and the webcenter_graphic_data elements the viewer
     * reads them under (ViewerUtils getSizesFromXMP, getMargingsFromXMP, getPageCountFromXMP,
     * getStartLogPageFromXMP).
     */
    private static final String[][] GRAPHIC_FIELDS = {
            { "nrpages", "graphic_nrpages" }, { "startlogpage", "graphic_startlogpage" },
            { "vsize", "graphic_height" }, { "hsize", "graphic_width" },
            { "margtop", "graphic_margintop" }, { "margbot", "graphic_marginbottom" },
            { "margleft", "graphic_marginleft" }, { "margright", "graphic_marginright" },
            { "vdist", "vdist" }, { "hdist", "hdist" }, { "vscale", "vscale" }, { "hscale", "hscale" } };

    /**
     * The viewer's graphic data (&lt;webcenter_graphic_data&gt;) of a document version's ROMD
     * (its XMP): romdData, or when that is null the file romdFileSpec. Fields the XMP lacks are
     * left out, and the readers fall back to their defaults. docTypeID is the type of the
     * version. Returns null when there is no data or it does not parse.
     */
    public static String CreateROMDString(HttpServletRequest request, String romdFileSpec, String romdData, String docTypeID)
    {
        try
        {
            if (romdData == null && romdFileSpec != null)
                romdData = Files.readString(Path.of(romdFileSpec), StandardCharsets.UTF_8);
            if (!StringUtils.checkForValue(romdData))
                return null;

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document xmp = factory.newDocumentBuilder().parse(new InputSource(new StringReader(romdData)));

            StringBuilder graphicData = new StringBuilder("<webcenter_graphic_data>");
            for (String[] field : GRAPHIC_FIELDS)
            {
                NodeList values = xmp.getElementsByTagName("egGr:" + field[0]);
                if (values.getLength() > 0)
                {
                    graphicData.append("<").append(field[1]).append(">").append(XMLUtils.encodeXml(values.item(0).getTextContent().trim()))
                            .append("</").append(field[1]).append(">");
                }
            }
            graphicData.append("</webcenter_graphic_data>");
            return graphicData.toString();
        }
        catch (Exception e)
        {
            _logger.warning("CreateROMDString (" + docTypeID + "): " + e);
            return null;
        }
    }
}
