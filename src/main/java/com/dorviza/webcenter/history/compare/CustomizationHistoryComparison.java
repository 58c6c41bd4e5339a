/*
 * Turns the differences between an old and a new Customization into human-readable history lines,
 * written into the hsb buffer inherited from HistoryComparison. Each handleXxxDifference callback
 * from CustomizationComparator writes one dash line, mostly describing the new state. Fonts,
 * colors and dashboard-theme button variants add nested arrow lines under a heading. Color lines
 * share the firstColorDifference flag, so one instance writes the "Colors were changed" heading
 * only once. A separate call to handleImportZipResult lists the files unpacked from an imported
 * ZIP.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.CustomizationComparator;
import com.dorviza.webcenter.customization.Color;
import com.dorviza.webcenter.customization.Customization;
import com.dorviza.webcenter.customization.Font;
import com.dorviza.webcenter.enums.CustomizationColorOptions;
import com.dorviza.webcenter.history.util.CustomizationHistoryWriterUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.theme.Theme;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Compares two {@link Customization}s for difference history purposes
 *
 */
public class CustomizationHistoryComparison extends HistoryComparison<Customization> implements CustomizationComparator {
    /**
     * Starts true and is cleared by the first reported color change, so the colors heading appears
     * once per comparison however many colors differ; reusing an instance would leave it false.
     */
    private boolean firstColorDifference = true;
    /**
     * Paths reported by handleImportZipResult, one arrow line each; an empty list produces no
     * output, and the list must not be null.
     */
    private final List<String> relativeUnpackedPathStrings;
    /**
     * Appears only in the ZIP import heading.
     */
    private final String instanceName;

    public CustomizationHistoryComparison(Customization oldValue, Customization newValue,
            boolean isImport, List<String> relativeUnpackedPathStrings, String instanceName) {
        super(oldValue, newValue, isImport);
        this.relativeUnpackedPathStrings = relativeUnpackedPathStrings;
        this.instanceName = instanceName;
    }

    @Override
    public void handleAppLogoDifference(Customization oldCustomization, Customization newCustomization) {
        // Logo details come from the shared writer util with the label "Application"; the company
        // and product handlers below follow the same pattern with their own labels.
        CustomizationHistoryWriterUtil.appendLogoDetails("Application", hsb,
                oldCustomization.getAppLogo(), newCustomization.getAppLogo());
    }

    @Override
    public void handleFloatAppLogoDifference(Customization oldCustomization, Customization newCustomization) {
        hsb.addNewLineWithDash().append("The Application Logo is ");
        if (newCustomization.getFloatAppLogo()) {
            hsb.append("not ");
        }
        hsb.append("shown above the menu bar");
    }

    @Override
    public void handleCompanyLogoDifference(Customization oldCustomization, Customization newCustomization) {
        CustomizationHistoryWriterUtil.appendLogoDetails("Company", hsb,
                oldCustomization.getCompanyLogo(), newCustomization.getCompanyLogo());
    }

    @Override
    public void handleProductLogoDifference(Customization oldCustomization, Customization newCustomization) {
        CustomizationHistoryWriterUtil.appendLogoDetails("Product Line", hsb,
                oldCustomization.getProductLogo(), newCustomization.getProductLogo());
    }

    @Override
    public void handleBackgroundImageDifference(Customization oldCustomization, Customization newCustomization) {
        hsb.addNewLineWithDash().append("The Background Image was changed");
    }

    @Override
    public void handleFaviconDifference(Customization oldCustomization, Customization newCustomization) {
        hsb.addNewLineWithDash().append("The Favicon was changed");
    }

    @Override
    public void handleFullScreenBackgroundDifference(Customization oldCustomization, Customization newCustomization) {
        // Only the new flag decides the wording; the old value is not consulted.
        hsb.addNewLineWithDash();
        if (newCustomization.getFullScreenBackground()) {
            hsb.append("Use");
        } else {
            hsb.append("Do not use");
        }
        hsb.append(" full screen background image");
    }

    @Override
    public void handleFontDifference(Customization oldCustomization, Customization newCustomization) {
        Font oldFont = oldCustomization.getFont();
        Font newFont = newCustomization.getFont();
        // The heading is written even if neither sub-field differs; each field that does differ
        // adds one arrow line, so a change in both name and size gives two.
        hsb.addNewLineWithDash().append("The Font was changed:");
        if (!Objects.equals(oldFont.getName(), newFont.getName())) {
            hsb.addNewLineWithArrow().append(HistoryUtil.getGenericFieldChangeString("The Font",
                    oldFont::getName, newFont::getName));
        }
        if (!Objects.equals(oldFont.getPXVal(), newFont.getPXVal())) {
            hsb.addNewLineWithArrow().append(HistoryUtil.getGenericFieldChangeString("The Base Font Size",
                    oldFont::getPXVal, newFont::getPXVal));
        }
    }

    @Override
    public void handleLoginWelcomeTextDifference(Customization oldCustomization, Customization newCustomization) {
        hsb.addNewLineWithDash().append("The Login Welcome Message was changed");
    }

    @Override
    public void handleLoginMarketingTextDifference(Customization oldCustomization, Customization newCustomization) {
        hsb.addNewLineWithDash().append("The Login Marketing Message was changed");
    }

    @Override
    public void handleHomeMarketingTextDifference(Customization oldCustomization, Customization newCustomization) {
        hsb.addNewLineWithDash().append("The Home Marketing Message was changed");
    }

    @Override
    public void handleHomeWelcomeMessageDifference(Customization oldCustomization, Customization newCustomization) {
        hsb.addNewLineWithDash().append("The Home Welcome Message was changed");
    }

    @Override
    public void handleContactPageDifference(Customization oldCustomization, Customization newCustomization) {
        hsb.addNewLineWithDash().append("The Contact Page was changed");
    }

    @Override
    public void handleShowForgotPasswordDifference(Customization oldCustomization, Customization newCustomization) {
        hsb.addNewLineWithDash().append("The Forgot Password link is ");
        if (!newCustomization.getShowForgotPassword()) {
            hsb.append("not ");
        }
        hsb.append("shown");
    }

    @Override
    public void handleIsHeaderFixedDifference(Customization oldCustomization, Customization newCustomization) {
        hsb.addNewLineWithDash().append("The Navigation Bar position is ");
        if (!newCustomization.getIsHeaderFixed()) {
            hsb.append("not ");
        }
        hsb.append("fixed");
    }

    /**
     * An empty name, together with isPlural returning true, lets the base class phrase the history
     * without a specific object name.
     */
    @Override
    protected Optional<String> getName() {
        return Optional.empty();
    }

    @Override
    protected boolean isPlural() {
        return true;
    }

    @Override
    public void compareColor(Optional<Color> oldColor, Optional<Color> newColor) {
        // Comparing the unwrapped values makes two absent colors count as equal, so nothing is
        // written for them.
        if (Objects.equals(oldColor.orElse(null), newColor.orElse(null))) {
            return;
        }
        // Only colors present on the new side are reported; a color that disappears produces no
        // line.
        if (newColor.isPresent()) {
            if (firstColorDifference) {
                hsb.addNewLineWithDash().append("The Colors were changed:");
                firstColorDifference = false;
            }
            // The label comes from the new color's ID, and an absent old color shows as "", so
            // adding color X with hex h gives a change line for X from "" to h.
            hsb.addNewLineWithArrow().append(HistoryUtil.getGenericFieldChangeString(
                    CustomizationColorOptions.getLabelById(newColor.get().getID()),
                    () -> oldColor.isPresent() ? oldColor.get().getHexVal() : "",
                    () -> newColor.get().getHexVal()));
        }
    }

    /**
     * Writes one dash heading per changed button variant of the default dashboard theme, followed
     * by one arrow line per changed parameter.
     */
    private void handleButtonVariantDifference(Customization oldCustomization, Customization newCustomization) {
        // A missing theme or missing variants on either side becomes an empty JSON object, so an
        // added or removed theme is compared key by key against nothing instead of failing on
        // null.
        final JSONObject previousVariants = (oldCustomization.getDefaultDashboardTheme() != null
                && oldCustomization.getDefaultDashboardTheme().getButtonVariants() != null)
                ? oldCustomization.getDefaultDashboardTheme().getButtonVariants()
                : new JSONObject();
        final JSONObject newVariants = (newCustomization.getDefaultDashboardTheme() != null
                && newCustomization.getDefaultDashboardTheme().getButtonVariants() != null)
                ? newCustomization.getDefaultDashboardTheme().getButtonVariants()
                : new JSONObject();
        // The serialized forms are compared first, so the per-variant loop runs only when
        // something differs.
        if (!previousVariants.toString().equals(newVariants.toString())) {
            // Variant names are those of the old side together with those of the new side.
            final Set<String> variantNames = new LinkedHashSet<>(previousVariants.keySet());
            variantNames.addAll(newVariants.keySet());
            variantNames.forEach(variant -> {
                // A variant missing on one side is treated as an empty object, so all of its
                // parameters show up as changes.
                final JSONObject previousVariant = previousVariants.has(variant)
                        ? previousVariants.getJSONObject(variant)
                        : new JSONObject();
                final JSONObject newVariant = newVariants.has(variant)
                        ? newVariants.getJSONObject(variant)
                        : new JSONObject();
                if (!previousVariant.toString().equals(newVariant.toString())) {
                    // Parameter keys follow the same rule: the old variant's keys together with
                    // the new variant's.
                    final Set<String> paramterKeys = new LinkedHashSet<>(previousVariant.keySet());
                    paramterKeys.addAll(newVariant.keySet());
                    hsb.addNewLineWithDash()
                            .append("Default Dashboard Theme Button Variant \"" + Theme.ParameterPresetValues.valueOf(variant) + "\" changes:");
                    paramterKeys.forEach(parameter -> {
                        // A parameter missing on one side is read as "", so with old {k: v} and
                        // new {} the line shows k changing from v to "".
                        final String previousParameter = previousVariant.has(parameter) ? previousVariant.get(parameter).toString() : "";
                        final String newParameter = newVariant.has(parameter) ? newVariant.get(parameter).toString() : "";
                        if (!previousParameter.equals(newParameter)) {
                            hsb.addNewLineWithArrow()
                                    .append(HistoryUtil.getGenericFieldChangeString(Theme.ThemeParameterName.valueOf(parameter).toString(),
                                            () -> {
                                                // Only the old side checks for blank: "" stays "",
                                                // while other values are shown as the preset's
                                                // display value when one matches, or otherwise raw.
                                                if (StringUtils.isNotBlank(previousParameter)) {
                                                    Theme.ParameterPresetValues presetValues = Theme.ParameterPresetValues.valueOfOrNull(previousParameter);
                                                    if (presetValues != null) {
                                                        return presetValues.displayValue();
                                                    } else {
                                                        return previousParameter;
                                                    }
                                                } else {
                                                    return "";
                                                }
                                            }, () -> {
                                                // The new side goes straight to the preset lookup,
                                                // falling back to the raw string, which is "" for a
                                                // removed parameter.
                                                Theme.ParameterPresetValues presetValues = Theme.ParameterPresetValues.valueOfOrNull(newParameter);
                                                if (presetValues != null) {
                                                    return presetValues.displayValue();
                                                } else {
                                                    return newParameter;
                                                }
                                            }));
                        }
                    });
                }
            });
        }
    }

    @Override
    public void handleDashboardThemeDifference(Customization oldCustomization, Customization newCustomization) {
        // Button variants are the only part of the dashboard theme that this comparison reports.
        handleButtonVariantDifference(oldCustomization, newCustomization);
    }

    /**
     * Append 'import from ZIP' message with unpacked customization items to buffer
     */
    public void handleImportZipResult() {
        // Nothing is written, not even the heading, when no paths were unpacked.
        if (!this.relativeUnpackedPathStrings.isEmpty()) {
            hsb.addNewLineWithDash().append("Import from ZIP to customizations directory of ").append(instanceName);
            relativeUnpackedPathStrings.forEach(pathString -> hsb.addNewLineWithArrow().append(pathString));
        }
    }
}
