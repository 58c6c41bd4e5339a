package com.dorviza.webcenter.pcm.lists;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.list.data.ListRow;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Content list for barcode technical parameters.
 * Maps barcode types to their technical parameter metadata (PDF/DC keys with data types).
 */
public class BarcodeParametersList extends ContentList {

    private interface Columns {
        String BARCODE_TYPE = "Barcode_Type";
        String PDF_KEY = "PDF_Key";
        String PDF_TYPE = "PDF_Type";
        String DC_KEY = "DC_Key";
        String DC_TYPE = "DC_Type";
        String PDF_UNIT = "PDF_Unit";
        String DC_UNIT = "DC_Unit";
    }

    private static volatile BarcodeParametersList INSTANCE = null;

    // Map of BarcodeType -> Map of lower-cased PDF_Key -> BarcodeParameter
    private volatile Map<String, Map<String, BarcodeParameter>> data = new HashMap<>();

    private BarcodeParametersList() {}

    /**
     * Created lazily under the lock shared by all ContentList subclasses.
     */
    public static BarcodeParametersList getInstance() {
        if (null == INSTANCE) {
            synchronized (lock) {
                if (null == INSTANCE) {
                    INSTANCE = new BarcodeParametersList();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public String getName() {
        return "BARCODE_TECHNICAL_PARAMETERS";
    }

    /**
     * Get all technical parameters for a specific barcode type.
     * @param barcodeType the barcode type (case sensitive)
     * @return Map of PDF_Key -> BarcodeParameter
     */
    public Map<String, BarcodeParameter> getParametersForType(String barcodeType) {
        // A blank type returns a new empty map without loading the list.
        if (!StringUtils.checkForValue(barcodeType)) {
            return new HashMap<>();
        }
        load();
        // The type is trimmed to match the trimmed types stored at load, but the match is
        // case-sensitive. A found map is the cached one; a reload builds new maps and leaves the
        // old one detached.
        return data.getOrDefault(barcodeType.trim(), new HashMap<>());
    }

    /**
     * Get all supported barcode types.
     * @return Set of barcode type strings
     */
    public Set<String> getSupportedBarcodeTypes() {
        load();
        // A view of the cache's keys, of the map that each reload replaces with a newly filled one.
        return data.keySet();
    }

    /**
     * Find a specific parameter metadata.
     * @param barcodeType the barcode type
     * @param parameterKey the PDF parameter key (case-insensitive lookup)
     * @return BarcodeParameter metadata or null
     */
    public BarcodeParameter findParameter(String barcodeType, String parameterKey) {
        if (!StringUtils.checkForValue(barcodeType) || !StringUtils.checkForValue(parameterKey)) {
            return null;
        }
        Map<String, BarcodeParameter> typeParams = getParametersForType(barcodeType);
        // Lower-cased to match the keys stored at load; the key is not trimmed here, though stored
        // keys were.
        return typeParams.get(parameterKey.toLowerCase());
    }

    @Override
    protected void processAfterLoad() {
        // Rebuilt from scratch on every reload; with no list the cache stays empty.
        Map<String, Map<String, BarcodeParameter>> newData = new HashMap<>();

        if (listData == null) {
            data = newData;
            return;
        }

        for (ListRow row : listData.getRows()) {
            // Get required fields
            String barcodeType = row.getValue(Columns.BARCODE_TYPE).orElse("").trim();
            if (barcodeType.isEmpty()) {
                continue; // Skip rows without barcode type
            }

            String pdfKey = getTrimmedValue(row, Columns.PDF_KEY);
            String pdfType = getTrimmedValue(row, Columns.PDF_TYPE);
            String pdfUnit = getTrimmedValue(row, Columns.PDF_UNIT);
            String dcKey = getTrimmedValue(row, Columns.DC_KEY);
            String dcType = getTrimmedValue(row, Columns.DC_TYPE);
            String dcUnit = getTrimmedValue(row, Columns.DC_UNIT);

            // Rows without a PDF key are dropped. A later row with the same type and key, ignoring
            // case, replaces the earlier one.
            if (pdfKey.isEmpty()) {
                continue; // Skip rows without PDF key
            }

            // Create parameter metadata
            BarcodeParameter param = new BarcodeParameter(pdfKey, pdfType, dcKey, dcType);
            // Units are set only when non-empty, so their getters return null rather than "" for a
            // blank cell.
            if (!pdfUnit.isEmpty()) {
                param.setPdfUnit(pdfUnit);
            }
            if (!dcUnit.isEmpty()) {
                param.setDcUnit(dcUnit);
            }

            // Add to map (case-insensitive key for PDF parameter name)
            Map<String, BarcodeParameter> typeParams = newData.computeIfAbsent(barcodeType, k -> new HashMap<>());
            typeParams.put(pdfKey.toLowerCase(), param);
        }
        data = newData;
    }

    /**
     * A missing cell and a blank cell both become "".
     */
    private static String getTrimmedValue(ListRow row, String column) {
        return row.getValue(column).map(String::trim).orElse("");
    }

    /**
     * Technical parameter metadata for a single barcode parameter.
     * Contains PDF and DC parameter information.
     */
    public static class BarcodeParameter {
        /**
         * Key and types are fixed at construction; units are optional and null when absent.
         */
        private final String pdfKey;
        private final String pdfType;
        private String pdfUnit;
        private final String dcKey;
        private final String dcType;
        private String dcUnit;

        public BarcodeParameter(String pdfKey, String pdfType, String dcKey, String dcType) {
            this.pdfKey = pdfKey;
            this.pdfType = pdfType;
            this.dcKey = dcKey;
            this.dcType = dcType;
        }

        public String getPdfKey() {
            return pdfKey;
        }

        public String getPdfType() {
            return pdfType;
        }

        public String getDcKey() {
            return dcKey;
        }

        public String getDcType() {
            return dcType;
        }

        public String getPdfUnit() {
            return pdfUnit;
        }

        public void setPdfUnit(String pdfUnit) {
            this.pdfUnit = pdfUnit;
        }

        public String getDcUnit() {
            return dcUnit;
        }

        public void setDcUnit(String dcUnit) {
            this.dcUnit = dcUnit;
        }

        /** @return true if this parameter has a corresponding DC key */
        public boolean isDcSupported() {
            // False for the "" stored when the DC_Key cell is empty.
            return StringUtils.checkForValue(dcKey);
        }

        /** @return true if PDF type is Dictionary */
        public boolean isDictionary() {
            // Type names are compared ignoring case.
            return "Dictionary".equalsIgnoreCase(pdfType);
        }

        /** @return true if PDF type is Array */
        public boolean isArray() {
            return "Array".equalsIgnoreCase(pdfType);
        }

        /** @return true if PDF type is Number */
        public boolean isNumber() {
            return "Number".equalsIgnoreCase(pdfType);
        }

        /** @return true if PDF type is String */
        public boolean isString() {
            return "String".equalsIgnoreCase(pdfType);
        }

        /** @return true if PDF type is Boolean */
        public boolean isBoolean() {
            return "Boolean".equalsIgnoreCase(pdfType);
        }
    }
}
