/*
 * Records in a shared history builder how one set of download preset settings differs from
 * another, writing one dash-prefixed line per field. Three access settings (graphic, image and
 * other) are stored as codes and shown through a fixed label table. Extensions, output format,
 * scale, dimension, factor and unit are written as their String.valueOf text. Every handler
 * appends to the builder hsb owned by HistoryComparison, whose compare and resolve turn any growth
 * of that builder into a "changed" heading that names the preset by its new name, in the plural
 * form.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.DownloadFormatComparator;
import com.dorviza.webcenter.downloadpresets.DownloadPresetsData;
import com.dorviza.webcenter.notification.HistoryUtil;

import java.util.Map;
import java.util.Optional;

public class DownloadFormatHistoryComparison extends HistoryComparison<DownloadPresetsData> implements DownloadFormatComparator {

    /**
     * Maps the access codes, compared as strings, to readable labels. A code outside "0" to "2",
     * or a null value (whose text is "null"), is shown as an empty string, because every lookup
     * uses getOrDefault with "".
     */
    private static final Map<String, String> DOWNLOAD_FORMAT_STATUS_MAP = Map.of("0", "Disabled",
            "1", "Enabled for All Users",
            "2", "Enabled for Selected Users/Groups");

    public DownloadFormatHistoryComparison(DownloadPresetsData oldValue, DownloadPresetsData newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    public void handleGraphicDifference(DownloadPresetsData obj1, DownloadPresetsData obj2) {
        // For example, a graphic code going from 1 to 2 writes the change from "Enabled for All
        // Users" to "Enabled for Selected Users/Groups". The same lookup is used by
        // handleImageDifference and handleOtherDifference.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Graphic",
                DOWNLOAD_FORMAT_STATUS_MAP.getOrDefault(String.valueOf(obj1.getGraphic()),""),
                DOWNLOAD_FORMAT_STATUS_MAP.getOrDefault(String.valueOf(obj2.getGraphic()),""), false));
    }

    public void handleGraphicExtensionsDifference(DownloadPresetsData obj1, DownloadPresetsData obj2) {
        // Extension values are written raw through String.valueOf, so a missing value appears as
        // the text "null" rather than being blanked as the status codes are.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Graphic Extensions",
                String.valueOf(obj1.getGraphicExtensions()), String.valueOf(obj2.getGraphicExtensions()), false));
    }

    public void handleImageDifference(DownloadPresetsData obj1, DownloadPresetsData obj2) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Image",
                DOWNLOAD_FORMAT_STATUS_MAP.getOrDefault(String.valueOf(obj1.getImage()),""),
                DOWNLOAD_FORMAT_STATUS_MAP.getOrDefault(String.valueOf(obj2.getImage()),""), false));
    }

    public void handleImageExtensionsDifference(DownloadPresetsData obj1, DownloadPresetsData obj2) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Image Extensions",
                String.valueOf(obj1.getImageExtensions()), String.valueOf(obj2.getImageExtensions()), false));
    }

    public void handleOtherDifference(DownloadPresetsData obj1, DownloadPresetsData obj2) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Other",
                DOWNLOAD_FORMAT_STATUS_MAP.getOrDefault(String.valueOf(obj1.getOther()),""),
                DOWNLOAD_FORMAT_STATUS_MAP.getOrDefault(String.valueOf(obj2.getOther()),""), false));
    }

    public void handleOtherExtensionsDifference(DownloadPresetsData obj1, DownloadPresetsData obj2) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Other Extensions",
                String.valueOf(obj1.getOtherExtensions()), String.valueOf(obj2.getOtherExtensions()), false));
    }

    /**
     * Output format, scale, dimension, factor and unit below follow the same raw String.valueOf
     * pattern, each under its own field label.
     */
    public void handleFormatDifference(DownloadPresetsData obj1, DownloadPresetsData obj2) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Output Format",
                String.valueOf(obj1.getFormat()), String.valueOf(obj2.getFormat()), false));
    }

    public void handleScaleDifference(DownloadPresetsData obj1, DownloadPresetsData obj2) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Scale Factor",
                String.valueOf(obj1.getScale()), String.valueOf(obj2.getScale()), false));
    }

    public void handleDimensionDifference(DownloadPresetsData obj1, DownloadPresetsData obj2) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Dimension",
              String.valueOf(obj1.getDimension()), String.valueOf(obj2.getDimension()), false));
    }

    public void handleFactorDifference(DownloadPresetsData obj1, DownloadPresetsData obj2) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Factor",
                String.valueOf(obj1.getFactor()), String.valueOf(obj2.getFactor()), false));
    }

    public void handleUnitDifference(DownloadPresetsData obj1, DownloadPresetsData obj2) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Unit",
                String.valueOf(obj1.getUnit()), String.valueOf(obj2.getUnit()), false));
    }

    /**
     * Unlike the other handlers, this one takes already formatted old and new strings rather than
     * two preset objects, so the caller decides how the modification type is rendered.
     */
    public void handleModificationTypeDiff(String oldVal, String newVal) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Modification Type", oldVal, newVal, false));
    }

    @Override
    protected Optional<String> getName() {
        // Optional.of requires a non-null name and throws NullPointerException otherwise. The
        // quoted name in the resolve heading always comes from the new preset.
        return Optional.of(newValue.getName());
    }

    @Override
    protected boolean isPlural() {
        // True makes resolve write "were" after the label, giving for example "... were changed:".
        return true;
    }
}
