/*
 * Builds the XML text of a custom control strip as one string, which the caller stores under the
 * name getFileName gives. The constructor records strip size, scan type and dividers, but
 * createMediastripXML returns an empty string until setCustomStripDetails has switched the object
 * to custom mode and chosen the primary patch kinds. createMediastripXML resolves each color id to
 * a name through the properties map and numbers patches along the strip: substrate first, then a
 * run per primary color, then builds and spots one patch each. It then appends the info, patch
 * count, color, substrate and position sections in a fixed order. The patchSubstrate flag and the
 * primaryPatchesTypes set are read by every counting and positioning step, so they must be set
 * before output is built.
 */
package com.dorviza.webcenter.color;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.Xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class ColorCertMediastrip
{
    /**
     * Classification codes written into the color fields: primaries default to "4" and spots to
     * "5", and ColorClassification replaces either default for recognised overprint and gray
     * names.
     */
    private static String CLASS_PRIMARY = "4";
    private static String CLASS_SPOT = "5";
    private static String CLASS_OVERPRINT = "6";
    private static String CLASS_GRAY_HC = "7";
    private static String CLASS_GRAY_HR = "8";
    private static String CLASS_GRAY_SC = "9";
    private static String CLASS_GRAY_SOLID = "10";

    private static final String MEDIASTRIP_FILENAME_SUFFIX = "_mediastrip.msxml";

    private static final String NEWLINE = "\n";
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NEWLINE;
    private static final String CONTROLSTRIP = "ControlStrip";
    private static final String DATE = "date_creation";
    private static final String MODE = "mode";
    private static final String MODE_STANDARD = "standard";
    private static final String VERSION = "Version";
    private static final String GUID = "guid";
    private static final String CREATOR = "name_creator";
    private static final String CREATOR_WEBCENTER = "WebCenter";
    private static final String STRIP_NAME = "name_customstrip";
    private static final String PROFILE_NAME = "name_profile";
    private static final String RULE_NAME = "name_rule";

    private static final String NR_PATCHES = "numberofpatches";

    private static final String NR_PATCHES_1 = "numberofpatchespart1";
    private static final String NR_PATCHES_2 = "numberofpatchespart2";
    private static final String NR_PATCHES_3 = "numberofpatchespart3";
    private static final String ADD_SPOT = "addseparatespotcolor";

    private static final String CHART_SPOT = "chart_spotcolorusetolfromprofile";
    private static final String CHART_NR_CHANNELS = "chart_numberofchannels";
    private static final String CHART_NR_PATCHES = "chart_numberofpatches";
    private static final String PATCH_SIZE = "patchsize";

    private static final String STRIP_TYPE = "striprowtype";

    /**
     * Every color and position section writes exactly this many slots and pads unused ones with
     * empty values; colors past the twelfth are not written at all.
     */
    private static final int MAX_COLORS = 12;
    /**
     * The substrate patch, when enabled, always sits at position 1, which is why colored patches
     * then start at 2.
     */
    private static final String POS_SUBSTRATE_NR = "1";

    private static final String PROFILE = "profile";
    private static final String COLOR_PRIMARY = "primary";
    private static final String COLOR_SPOT = "spot";
    private static final String COLOR_NAME = "name";
    private static final String COLOR_CLASS = "classification";
    private static final String POSITION = "position";
    private static final String CCDEFAULT = "ccdefault";

    private static final String POS_SUBSTRATE = "position_substrate";
    private static final String POS_SUBSTRATE_CCDEFAULT = "position_substrate_ccdefault";

    private final String width;
    private final String height;
    private final String stripTypeStr;
    private final boolean dividers;
    private boolean customStrip;
    private boolean patchSubstrate;
    /**
     * EnumSet keeps PrimaryPatch declaration order and ignores duplicates; its size is the number
     * of patches each primary color occupies. setCustomStripDetails adds to it without clearing,
     * so kinds from an earlier call remain.
     */
    private Collection<PrimaryPatch> primaryPatchesTypes = EnumSet.noneOf(PrimaryPatch.class);
    /**
     * Build color ids, null until setCustomStripDetails runs; they are placed ahead of the spot
     * colors and numbered the same way.
     */
    private Collection<String> builds = null;

    /**
     * One resolved color on the strip: its name, classification code and strip position, which for
     * a primary is the first position of its run of patches.
     */
    private class ColorPatch
    {
        String name;
        String classification;
        int position;

        public ColorPatch(String name, String classification, int position)
        {
            this.name = name;
            this.classification = classification;
            this.position = position;
        }

        String getName()
        {
            return name;
        }

        String getClassification()
        {
            return classification;
        }

        String getPositionStr()
        {
            return Integer.toString(position);
        }

        int getPosition()
        {
            return position;
        }
    }

    private enum StripType
    {
        SINGLE_ROW(0, "ScanSingleRow"),
        TWO_ROWS(1, "ScanTwoRow"),
        INK_BY_INK(2, "ScanInkByInk");

        private final int index;
        private final String type;

        private StripType(int index, String type)
        {
            this.index = index;
            this.type = type;
        }

        /**
         * Matches the scan type name case-insensitively; an unknown or null name falls back to
         * single row, index 0.
         */
        public static int getStripIndex(String type)
        {
            for (StripType value : values())
            {
                if (value.type.equalsIgnoreCase(type))
                {
                    return value.index;
                }
            }
            return SINGLE_ROW.index;
        }
    }

    private enum ColorClassification
    {
        RED("Red", CLASS_OVERPRINT),
        GREEN("Green", CLASS_OVERPRINT),
        BLUE("Blue", CLASS_OVERPRINT),
        HIGHLIGHT("Gray Balance HC", CLASS_GRAY_HC),
        MIDTONE("Gray Balance HR", CLASS_GRAY_HR),
        SHADOW("Gray Balance SC", CLASS_GRAY_SC),
        SOLID("Gray Balance Solid", CLASS_GRAY_SOLID);

        private String name;
        private String classification;

        private ColorClassification(String name, String classification)
        {
            this.name = name;
            this.classification = classification;
        }

        /**
         * Matches on the resolved display name, so a spot named "green" gets overprint code "6";
         * any other name keeps defValue.
         */
        public static String getColorClassification(String colorName, String defValue)
        {
            for (ColorClassification value : values())
            {
                if (value.name.equalsIgnoreCase(colorName))
                {
                    return value.classification;
                }
            }
            return defValue;
        }
    }

    /**
     * Declaration order sets the order of a primary's patches on the strip, because both the
     * EnumSet and values() iterate in this order.
     */
    private enum PrimaryPatch
    {
        MINDOT("mindot"),
        HIGHLIGHT("quartertone"),
        MIDTONE("midtone"),
        SHADOW("threequartertone"),
        SOLID("solid");

        private final String xmlTag;

        private PrimaryPatch(String xmlTag)
        {
            this.xmlTag = xmlTag;
        }
    }

    /**
     * The object starts in non-custom mode; width and height are kept as the given strings.
     */
    public ColorCertMediastrip(String stripWidth, String stripHeight, String type, boolean stripDividers)
    {
        this.width = stripWidth;
        this.height = stripHeight;
        this.stripTypeStr = type;
        this.customStrip = false;
        this.dividers = stripDividers;
    }

    /**
     * Pieces are split on whitespace, a pipe, whitespace, and each upper-cased piece must be a
     * constant name, so "mindot | midtone" works but the XML tag "quartertone" throws
     * IllegalArgumentException from valueOf. For that input SOLID is then added, giving 3 patches
     * per primary.
     */
    public void setCustomStripDetails(boolean substrate, String patches, Collection<String> builds)
    {
        this.customStrip = true;
        this.patchSubstrate = substrate;
        String[] primaryPatchesArr = patches.split("\\s\\|\\s");
        for (String patchStr : primaryPatchesArr)
        {
            primaryPatchesTypes.add(PrimaryPatch.valueOf(patchStr.toUpperCase()));
        }

        if (!primaryPatchesTypes.contains(PrimaryPatch.SOLID))
        {
            primaryPatchesTypes.add(PrimaryPatch.SOLID);
        }

        // The caller's collection is kept by reference and read again when the XML is built.
        this.builds = builds;
    }

    public boolean isCustomStrip()
    {
        return customStrip;
    }

    public String getWidth()
    {
        return width;
    }

    public String getHeight()
    {
        return height;
    }

    public String getStripType()
    {
        return stripTypeStr;
    }

    public boolean getDividers()
    {
        return dividers;
    }

    public Collection<String> getBuilds()
    {
        return builds;
    }

    /**
     * For example "job" gives "job_mediastrip.msxml".
     */
    public String getFileName(String baseName)
    {
        return baseName + MEDIASTRIP_FILENAME_SUFFIX;
    }

    /**
     * Positions follow from the counts: with substrate on, 2 primaries and 3 patch kinds, the
     * primaries start at 2 and 5, and the first build or spot takes 2 + 2 * 3 = 8.
     */
    public String createMediastripXML(Collection<String> primaryColors, Collection<String> spotColors,
            Map<String, Properties> colorProps, DocVersion rulesFile, DocVersion profilesFile, String outputFilename)
    {
        if (!customStrip)
        {
            return "";
        }

        // If the check fails an empty list is used instead, so the size() calls below are made on
        // a list built here.
        Collection<String> primaryColorsList = CollectionUtils.checkForValue(primaryColors) ? primaryColors
                : Collections.emptyList();
        // Position 1 is left for the substrate patch when it is enabled.
        int position = patchSubstrate ? 2 : 1;
        List<ColorPatch> primaryColorPatches = buildStripPatches(primaryColorsList, colorProps, CLASS_PRIMARY,
                position, primaryPatchesTypes.size());

        Collection<String> spotColorsList = new ArrayList<String>();
        if (CollectionUtils.checkForValue(builds))
        {
            spotColorsList.addAll(builds);
        }
        if (CollectionUtils.checkForValue(spotColors))
        {
            spotColorsList.addAll(spotColors);
        }
        // Uses the raw list size, so primaries whose name could not be resolved still consume
        // their positions.
        position += primaryColorsList.size() * primaryPatchesTypes.size();
        List<ColorPatch> spotColorPatches = buildStripPatches(spotColorsList, colorProps, CLASS_SPOT, position, 1);

        StringBuilder mediaStripContent = new StringBuilder();
        // HEADER already ends with a newline, so a blank line follows the XML declaration.
        mediaStripContent.append(HEADER).append(NEWLINE);
        mediaStripContent.append(Xml.getBeginTag(CONTROLSTRIP) + NEWLINE);

        mediaStripContent.append(createInfoSection(rulesFile, profilesFile, outputFilename));

        // Also counts raw list sizes, so unresolved colors are included in the total even though
        // they produce no color entries.
        int nrPatches = calculateNrOfPatches(primaryColorsList, spotColorsList);
        mediaStripContent.append(createStripTypeSection(nrPatches));

        mediaStripContent.append(createColorSection(primaryColorPatches, COLOR_PRIMARY));
        mediaStripContent.append(createColorSection(spotColorPatches, COLOR_SPOT));

        mediaStripContent.append(createSubstrateSection());

        mediaStripContent.append(createPrimaryColorPositionSections(primaryColorPatches));
        mediaStripContent.append(createSpotColorPositionSections(spotColorPatches));

        mediaStripContent.append(Xml.getEndTag(CONTROLSTRIP) + NEWLINE);
        return mediaStripContent.toString();
    }

    /**
     * Colors whose name resolves empty are skipped but still advance the position, leaving a gap.
     * With startPos 2, 3 patches per color and colors A, B unresolved, C, the result is A at 2 and
     * C at 8.
     */
    private List<ColorPatch> buildStripPatches(Collection<String> colors, Map<String, Properties> colorProps,
            String defClass, int startPos, int nrPatchesPerColor)
    {
        if (!CollectionUtils.checkForValue(colors))
        {
            return Collections.emptyList();
        }

        List<ColorPatch> stripPatches = new ArrayList<ColorPatch>();
        int patchPosition = startPos;
        for (String colorDocVerId : colors)
        {
            String colorName = getColorName(colorDocVerId, colorProps);
            if (StringUtils.checkForValue(colorName))
            {
                String colorClass = ColorClassification.getColorClassification(colorName, defClass);
                stripPatches.add(new ColorPatch(colorName, colorClass, patchPosition));
            }
            patchPosition += nrPatchesPerColor;
        }
        return stripPatches;
    }

    /**
     * The creation date uses Date.toString and the guid is random, so two calls never produce
     * identical text; a null document gives an empty name.
     */
    private String createInfoSection(DocVersion rulesFile, DocVersion profilesFile, String outputFilename)
    {
        String profileName = profilesFile == null ? "" : profilesFile.getOrigFileName();
        String rulesName = rulesFile == null ? "" : rulesFile.getOrigFileName();

        StringBuilder infoXml = new StringBuilder();
        infoXml.append(Xml.getFieldXml(DATE, new Date().toString()));
        infoXml.append(Xml.getFieldXml(MODE, MODE_STANDARD));
        infoXml.append(Xml.getFieldXml(VERSION, "2"));
        infoXml.append(Xml.getFieldXml(GUID, UUID.randomUUID().toString()));
        infoXml.append(Xml.getFieldXml(CREATOR, CREATOR_WEBCENTER));
        infoXml.append(Xml.getFieldXml(STRIP_NAME, outputFilename));
        infoXml.append(Xml.getFieldXml(PROFILE_NAME, profileName));
        infoXml.append(Xml.getFieldXml(RULE_NAME, rulesName));
        return infoXml.toString();
    }
    
    /**
     * With substrate on, 2 primaries times 3 patch kinds, and 1 build plus 2 spots, this gives 1 +
     * 6 + 3 = 10.
     */
    private int calculateNrOfPatches(Collection<String> primaryColors, Collection<String> spotColors)
    {
        int nrPatches = patchSubstrate ? 1 : 0;
        nrPatches += primaryColors.size() * primaryPatchesTypes.size();
        nrPatches += spotColors.size();
        return nrPatches;
    }
    
    /**
     * All patches are reported in part 1; the other part counts and chart fields are always
     * written as 0.
     */
    private String createStripTypeSection(int nrPatches)
    {
        StringBuilder stripTypeXml = new StringBuilder();
        stripTypeXml.append(Xml.getFieldXml(NR_PATCHES, nrPatches));
        stripTypeXml.append(Xml.getFieldXml(NR_PATCHES_1, nrPatches));
        stripTypeXml.append(Xml.getFieldXml(NR_PATCHES_2, 0));
        stripTypeXml.append(Xml.getFieldXml(NR_PATCHES_3, 0));
        stripTypeXml.append(Xml.getFieldXml(ADD_SPOT, 0));
        stripTypeXml.append(Xml.getFieldXml(CHART_SPOT, 0));
        stripTypeXml.append(Xml.getFieldXml(CHART_NR_CHANNELS, 0));
        stripTypeXml.append(Xml.getFieldXml(CHART_NR_PATCHES, 0));
        stripTypeXml.append(Xml.getFieldXml(PATCH_SIZE, 0));
        stripTypeXml.append(Xml.getFieldXml(STRIP_TYPE, StripType.getStripIndex(stripTypeStr)));
        return stripTypeXml.toString();
    }

    /**
     * Reads the "#COLOR NAME" property of the color's properties; a missing id or empty value
     * yields "", which buildStripPatches treats as "skip this color".
     */
    private String getColorName(String docVerId, Map<String, Properties> colorProps)
    {
        if (colorProps.containsKey(docVerId))
        {
            String value = colorProps.get(docVerId).getProperty("#COLOR NAME");
            if (StringUtils.checkForValue(value))
            {
                return value;
            }
        }
        return "";
    }

    private String createColorSection(List<ColorPatch> colors, String key)
    {
        StringBuilder colorXml = new StringBuilder();
        // Formatting with literal "%s" arguments leaves two placeholders, giving
        // "profile_primary_%s_%s", which is later filled as "profile_primary_1_name".
        String tag = String.format("%s_%s_%s_%s", PROFILE, key, "%s", "%s");
        for (int i = 1, c = 0; i <= MAX_COLORS; i++, c++)
        {
            String colorName = "";
            String colorClass = "";
            if (c < colors.size())
            {
                colorName = colors.get(c).getName();
                colorClass = colors.get(c).getClassification();
            }
            colorXml.append(Xml.getFieldXml(String.format(tag, i, COLOR_NAME), colorName));
            colorXml.append(Xml.getFieldXml(String.format(tag, i, COLOR_CLASS), colorClass));
        }
        return colorXml.toString();
    }

    private String createSubstrateSection()
    {
        StringBuilder substrateXml = new StringBuilder();
        // Both substrate fields carry "1" when the substrate patch is on and are empty otherwise.
        String subPos = patchSubstrate ? POS_SUBSTRATE_NR : "";
        substrateXml.append(Xml.getFieldXml(POS_SUBSTRATE, subPos));
        substrateXml.append(Xml.getFieldXml(POS_SUBSTRATE_CCDEFAULT, subPos));
        return substrateXml.toString();
    }

    /**
     * For each of the 12 slots and each of the 5 patch kinds this writes an order, name and class
     * field, plus a ccdefault copy of each. Field names look like "position_primary_mindot_1_name"
     * and "position_primary_mindot_ccdefault_1_name". Kinds not selected get empty values. For a
     * color at 2 with MINDOT, MIDTONE and SOLID, the order values are mindot 2, midtone 3 and
     * solid 4, with quartertone and threequartertone empty.
     */
    private String createPrimaryColorPositionSections(List<ColorPatch> colors)
    {
        StringBuilder colorPosXml = new StringBuilder();
        StringBuilder colorPosDefXml = new StringBuilder();

        String orderTag = String.format("%s_%s_%s_%s", POSITION, COLOR_PRIMARY, "%s", "%s");
        String detailsTag = String.format("%s_%s_%s_%s_%s", POSITION, COLOR_PRIMARY, "%s", "%s", "%s");
        String orderTagDefault = String.format("%s_%s_%s_%s_%s", POSITION, COLOR_PRIMARY, "%s", CCDEFAULT,
                "%s");
        String detailsTagDefault = String.format("%s_%s_%s_%s_%s_%s", POSITION, COLOR_PRIMARY, "%s", CCDEFAULT,
                "%s", "%s");

        for (int i = 1, c = 0; i <= MAX_COLORS; i++, c++)
        {
            String colorName = "";
            String colorClass = "";
            int colorPos = 0;
            if (c < colors.size())
            {
                colorName = colors.get(c).getName();
                colorClass = colors.get(c).getClassification();
                // An unused slot keeps colorPos 0, which leaves every order field of that slot
                // empty.
                colorPos = colors.get(c).getPosition();
            }
            for (PrimaryPatch patch : PrimaryPatch.values())
            {
                boolean include = primaryPatchesTypes.contains(patch);
                // The counter moves only for included kinds, so positions stay consecutive and
                // each color uses exactly primaryPatchesTypes.size() positions, the stride used in
                // buildStripPatches.
                String colorOrder = include && colorPos > 0 ? Integer.toString(colorPos++) : "";
                colorPosXml.append(Xml.getFieldXml(String.format(orderTag, patch.xmlTag, i), colorOrder));
                colorPosXml.append(Xml.getFieldXml(String.format(detailsTag, patch.xmlTag, i, COLOR_NAME),
                        include ? colorName : ""));
                colorPosXml.append(Xml.getFieldXml(String.format(detailsTag, patch.xmlTag, i, COLOR_CLASS),
                        include ? colorClass : ""));
                colorPosDefXml.append(Xml.getFieldXml(String.format(orderTagDefault, patch.xmlTag, i), colorOrder));
                colorPosDefXml.append(Xml.getFieldXml(String.format(detailsTagDefault, patch.xmlTag, i, COLOR_NAME),
                        include ? colorName : ""));
                colorPosDefXml.append(Xml.getFieldXml(String.format(detailsTagDefault, patch.xmlTag, i, COLOR_CLASS),
                        include ? colorClass : ""));
            }
        }

        // All regular position fields come first, followed by all ccdefault fields.
        return colorPosXml.append(colorPosDefXml).toString();
    }

    /**
     * Spots and builds take one patch each, so one order, name and class field per slot, plus
     * ccdefault copies named like "position_spot_1_ccdefault_name".
     */
    private String createSpotColorPositionSections(List<ColorPatch> colors)
    {
        StringBuilder colorPosXml = new StringBuilder();
        StringBuilder colorPosDefXml = new StringBuilder();

        String orderTag = String.format("%s_%s_%s", POSITION, COLOR_SPOT, "%s");
        String detailsTag = String.format("%s_%s_%s_%s", POSITION, COLOR_SPOT, "%s", "%s");
        String orderTagDefault = String.format("%s_%s_%s_%s", POSITION, COLOR_SPOT, "%s", CCDEFAULT);
        String detailsTagDefault = String.format("%s_%s_%s_%s_%s", POSITION, COLOR_SPOT, "%s", CCDEFAULT,
                "%s");

        for (int i = 1, c = 0; i <= MAX_COLORS; i++, c++)
        {
            String colorName = "";
            String colorClass = "";
            String colorPosStr = "";
            if (c < colors.size())
            {
                colorName = colors.get(c).getName();
                colorClass = colors.get(c).getClassification();
                colorPosStr = colors.get(c).getPositionStr();
            }
            colorPosXml.append(Xml.getFieldXml(String.format(orderTag, i), colorPosStr));
            colorPosXml.append(Xml.getFieldXml(String.format(detailsTag, i, COLOR_NAME), colorName));
            colorPosXml.append(Xml.getFieldXml(String.format(detailsTag, i, COLOR_CLASS), colorClass));
            colorPosDefXml.append(Xml.getFieldXml(String.format(orderTagDefault, i), colorPosStr));
            colorPosDefXml.append(Xml.getFieldXml(String.format(detailsTagDefault, i, COLOR_NAME), colorName));
            colorPosDefXml.append(Xml.getFieldXml(String.format(detailsTagDefault, i, COLOR_CLASS), colorClass));
        }
        // As for primaries, the ccdefault block follows the regular one.
        return colorPosXml.append(colorPosDefXml).toString();
    }

}
