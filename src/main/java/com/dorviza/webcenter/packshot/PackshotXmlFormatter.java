/*
 * Builds a packshot XML document in one growing buffer, with an input section per assembly and an
 * output section per requested item. format(PackshotJob) must run first: it stores the job, writes
 * the inputs, then hands each item back through item.format(this), which lands in the collada or
 * image overload; those overloads read the stored job. Each referenced document version is written
 * as an absolute work-file path, resolved through the document manager and the file API. The XML
 * is read with toString, and a second format call keeps appending to the same buffer and image
 * numbering.
 */
package com.dorviza.webcenter.packshot;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Xml;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PackshotXmlFormatter implements PackshotFormatter {
    private final AppContext ctx;
    /**
     * The only output buffer; it is only ever appended to, so it holds everything formatted since
     * construction.
     */
    private StringBuilder sb = new StringBuilder();
    private DocumentMgrTMBean documentMgrTMBean = null; 

    /**
     * Counts images per mandatory GS1 name part, so images sharing that part get consecutive
     * suffixes s01, s02 and so on.
     */
    private Map<String, Integer> indexByGS1String = new HashMap<>();

    /**
     * Set by format(PackshotJob) and read by the item overloads it triggers; null until then.
     */
    private PackshotJob job;

    public PackshotXmlFormatter(AppContext ctx) {
        sb = new StringBuilder();
        this.documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
        this.ctx = ctx;
    }

    @Override
    public void format(PackshotJob job) throws FileDoesNotExistException {
        this.job = job;
        sb.append(Xml.getBeginTagWithAttribute("packshot", "version", "1.0"));
        for (PackshotAssembly assembly : job.getAssemblies()) {
            sb.append(Xml.getBeginTag("input"));
            Map<String, String> metadata = assembly.getMetadata();
            sb.append(Xml.getBeginTag("metadata"));
            // Each metadata entry becomes one field element named by its key, in the map's
            // iteration order.
            for (String key : metadata.keySet()) {
                sb.append(Xml.getFieldXml(key, metadata.get(key)));
            }
            sb.append(Xml.getEndTag("metadata"));

            sb.append(Xml.getBeginTag("structuraldesignfile"));
            PackshotStructure structure = assembly.getStructure();
            // The structural design file's document version is looked up and written as its
            // absolute work-file path.
            sb.append(Xml.getFieldXml("path", getFilePath(documentMgrTMBean.findDocVersionByIdLocal(structure.getDocVersionId()))));
            sb.append(Xml.getEndTag("structuraldesignfile"));

            sb.append(Xml.getBeginTag("artworks"));
            for (PackshotArtwork artwork : assembly.getArtworks()) {
                sb.append(Xml.getBeginTag("artwork"));
                DocVersion artworkDV = documentMgrTMBean.findDocVersionByIdLocal(artwork.getDocVersionId());
                sb.append(Xml.getFieldXml("path", getFilePath(artworkDV)));
                // Optional artwork settings are written only when present, so an absent value
                // leaves no element at all.
                artwork.getPrintablePart().ifPresent(printablePart -> sb.append(Xml.getFieldXml("printablepart", printablePart)));
                if (artwork.getFinishingProfile().isPresent()) {
                	DocVersion finishingProfileDV = documentMgrTMBean.findDocVersionByIdLocal(artwork.getFinishingProfile().get());
                	sb.append(Xml.getFieldXml("finishingprofile", getFilePath(finishingProfileDV)));
    	        }
                artwork.getBack().ifPresent(isBack -> sb.append(Xml.getFieldXml("backside", Boolean.toString(isBack))));

                // Transformation fields are gathered in a separate buffer first so the
                // transformation element is written only when at least one of them is present.
                StringBuilder sbTransformation = new StringBuilder();
                artwork.getOrientation().ifPresent(orientation -> sbTransformation.append(Xml.getFieldXml("cadorientation", orientation)));
                artwork.getOffsetX().ifPresent(offsetX -> sbTransformation.append(Xml.getFieldXml("cadoffsetx", offsetX)));
                artwork.getOffsetY().ifPresent(offsetY -> sbTransformation.append(Xml.getFieldXml("cadoffsety", offsetY)));
                artwork.getArtworkBox().ifPresent(artworkBox -> sbTransformation.append(Xml.getFieldXml("artworkbox", artworkBox)));
                artwork.getArtworkAnchor().ifPresent(artworkAnchor -> sbTransformation.append(Xml.getFieldXml("artworkanchor", artworkAnchor)));
                artwork.getAlignment().ifPresent(alignment -> sbTransformation.append(Xml.getFieldXml("cadanchor", alignment)));                
                if (sbTransformation.length() > 0) {
                    sb.append(Xml.getBeginTag("transformation"));
                    sb.append(sbTransformation);
                    sb.append(Xml.getEndTag("transformation"));
                }
                
                sb.append(Xml.getEndTag("artwork"));
            }
            sb.append(Xml.getEndTag("artworks"));

            sb.append(Xml.getEndTag("input"));
        }
        sb.append(Xml.getBeginTag("output"));
        for (PackshotItem item : job.getItems()) {
            // Each item calls back the matching format overload on this formatter, which appends
            // into the open output element.
            item.format(this);
        }        
        sb.append(Xml.getEndTag("output"));
        sb.append(Xml.getEndTag("packshot"));
    }

    @Override
    public void format(PackshotItemCollada collada) throws FileDoesNotExistException {
        sb.append(Xml.getBeginTag("collada"));
        if (collada.getScenePreset().isPresent()) {
        	DocVersion scenePresetDV = documentMgrTMBean.findDocVersionByIdLocal(collada.getScenePreset().get());
        	sb.append(Xml.getFieldXml("scenepreset", getFilePath(scenePresetDV)));
        }
        if (collada.getViewPreset().isPresent()) {
        	DocVersion viewPresetDV = documentMgrTMBean.findDocVersionByIdLocal(collada.getViewPreset().get());
        	sb.append(Xml.getFieldXml("viewpreset", getFilePath(viewPresetDV)));
        }
        // The collada path is the job's GDTI number and an underscore, when present, then the
        // item's document version id and ".zae"; GDTI "123" and id 42 give "123_42.zae", and
        // without a GDTI just "42.zae".
        StringBuilder path = new StringBuilder();
        job.getGS1GDTINumber().ifPresent(gdtiNumber-> {
            path.append(gdtiNumber);
            path.append("_");
        });
        path.append(collada.getDocVersionId());
        path.append(".zae");
        sb.append(Xml.getFieldXml("path", path.toString()));
        sb.append(Xml.getEndTag("collada"));
    }

    @Override
    public void format(PackshotItemImage image) throws FileDoesNotExistException {
        sb.append(Xml.getBeginTag("image"));
       	// The image path is the generated GS1 file name, and generating it advances the per-name
       	// counter.
       	sb.append(Xml.getFieldXml("path", formatGS1Name(job, image)));
        image.getFileFormat().ifPresent(fileFormat -> sb.append(Xml.getFieldXml("format", fileFormat)));
        image.getWidth().ifPresent(width -> sb.append(Xml.getFieldXml("width", width)));
        image.getHeight().ifPresent(height -> sb.append(Xml.getFieldXml("height", height)));
        image.getResolution().ifPresent(resolution -> sb.append(Xml.getFieldXml("resolution", resolution)));
        image.getResolutionUnit().ifPresent(resolutionUnit -> sb.append(Xml.getFieldXml("physicalimageunit", resolutionUnit)));
        image.getTransparent().ifPresent(isTransparent -> sb.append(Xml.getFieldXml("transparentbackground", Boolean.toString(isTransparent))));
        if (image.getScenePreset().isPresent()) {
        	DocVersion scenePresetDV = documentMgrTMBean.findDocVersionByIdLocal(image.getScenePreset().get());
        	sb.append(Xml.getFieldXml("scenepreset", getFilePath(scenePresetDV)));
        }
        if (image.getViewPreset().isPresent()) {
        	DocVersion viewPresetDV = documentMgrTMBean.findDocVersionByIdLocal(image.getViewPreset().get());
        	sb.append(Xml.getFieldXml("viewpreset", getFilePath(viewPresetDV)));	
        }
        // The quality percentage is scaled to a fraction, so 85 is written as 0.85.
        image.getImageQuality().ifPresent(imageQuality -> sb.append(Xml.getFieldXml("imagequality", (float)imageQuality/100)));
        sb.append(Xml.getEndTag("image"));
    }

    @Override
    public String toString() {
        return sb.toString();
    }

    /**
     * Resolves a document version to the absolute path of its work file; a
     * FileDoesNotExistException from the file API passes through to the format callers.
     */
    private String getFilePath(DocVersion dv) throws FileDoesNotExistException {
        return ctx.fileAPI().getDocVersionFile(dv).getWorkFile().getAbsolutePath();
    }
    
    /**
     * Builds an image file name: the GDTI right-padded with zeros to at least 14 characters, an
     * underscore, then image type, facing, angle and the first assembly's structure state (each
     * "_" when absent), an underscore, an optional MMyy expiry plus underscore, then "s", a
     * counter of at least two digits and the lowercased extension (png by default). With nothing
     * set, the first image is "00000000000000______s01.png" and the next ends in "s02.png".
     */
    private String formatGS1Name(PackshotJob job, PackshotItemImage item) {
        String gdti = job.getGS1GDTINumber().orElse("");
        String imageType = item.getGS1ImageType().orElse("_");
        String facing = item.getGS1Facing().orElse("_");
        String angle = item.getGS1Angle().orElse("_");
        String state = job.getAssemblies().get(0).getStructure().getGS1State().orElse("_");
        String extension = item.getFileFormat().orElse("png");
        
        StringBuilder sb = new StringBuilder();
        sb.append(gdti);
        while (sb.length() < 14) {
            sb.append("0");
        }
        sb.append("_");
        sb.append(imageType);
        sb.append(facing);
        sb.append(angle);
        sb.append(state);
        // The counter key stops before the expiry date, so images differing only in expiry share
        // one numbering.
        String gs1WithMandatoryFields = sb.toString();
        sb.append("_");
        job.getGS1ExpDate().ifPresent(expDate -> {
            // The expiry is read as epoch milliseconds and written as a two-digit month and
            // two-digit year.
            Date date = new Date(Long.parseLong(expDate));
            SimpleDateFormat sdf = new SimpleDateFormat("MMyy");
            sb.append(sdf.format(date));
            sb.append("_");
        });
        
        int newIndex = indexByGS1String.getOrDefault(gs1WithMandatoryFields, 0) + 1;
        indexByGS1String.put(gs1WithMandatoryFields, newIndex);
        sb.append("s");
        // Counts 1 to 9 get a leading zero; from 10 upward the number is written as is, e.g. s10.
        if (newIndex <= 9) {
            sb.append("0");
        }
        sb.append(newIndex);

        sb.append(".");
        sb.append(extension.toLowerCase());
        return sb.toString();
    }

}
