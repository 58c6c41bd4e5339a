/*
 * Checks a customization's logos, images, texts, layout flags, colors and default dashboard theme
 * against another one, calling a separate handler for each item that differs. Colors go through
 * the shared collection comparison, keyed by ID, with compareColor deciding each pairing. After
 * all checks, handleImportZipResult runs once, whether or not anything differed.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.customization.Color;
import com.dorviza.webcenter.customization.Customization;
import com.dorviza.webcenter.theme.Theme;

import java.util.Objects;
import java.util.Optional;

/**
 * Compares two customizations; each handler is called only for an item that differs. Colors are
 * paired by their ID. The result of a zip import is handed on after every comparison.
 */
public interface CustomizationComparator extends ConfigurationComparator<Customization> {

	/**
	 * Both customizations and their color maps must be non-null. Handlers are called in the order
	 * of the checks below, and each receives both customizations.
	 */
	@Override
	default void compare(Customization obj1, Customization obj2) {
		if (!Objects.equals(obj1.getAppLogo(), obj2.getAppLogo())) handleAppLogoDifference(obj1, obj2);
		if (obj1.getFloatAppLogo() != obj2.getFloatAppLogo()) handleFloatAppLogoDifference(obj1, obj2);
		if (!Objects.equals(obj1.getCompanyLogo(), obj2.getCompanyLogo())) handleCompanyLogoDifference(obj1, obj2);
		if (!Objects.equals(obj1.getProductLogo(), obj2.getProductLogo())) handleProductLogoDifference(obj1, obj2);
		if (!Objects.equals(obj1.getBackGroundImage(), obj2.getBackGroundImage())) handleBackgroundImageDifference(obj1, obj2);
		if (!Objects.equals(obj1.getFavicon(), obj2.getFavicon())) handleFaviconDifference(obj1, obj2);
		if (obj1.getFullScreenBackground() != obj2.getFullScreenBackground()) handleFullScreenBackgroundDifference(obj1, obj2);
		if (!Objects.equals(obj1.getFont(), obj2.getFont())) handleFontDifference(obj1, obj2);
		if (!Objects.equals(obj1.getLoginWelcomeText(), obj2.getLoginWelcomeText())) handleLoginWelcomeTextDifference(obj1, obj2);
		if (!Objects.equals(obj1.getLoginMarketingText(), obj2.getLoginMarketingText())) handleLoginMarketingTextDifference(obj1, obj2);
		if (!Objects.equals(obj1.getHomeMarketingText(), obj2.getHomeMarketingText())) handleHomeMarketingTextDifference(obj1, obj2);
		if (!Objects.equals(obj1.getHomeWelcomeMsg(), obj2.getHomeWelcomeMsg())) handleHomeWelcomeMessageDifference(obj1, obj2);
		if (!Objects.equals(obj1.getContactPage(), obj2.getContactPage())) handleContactPageDifference(obj1, obj2);
		if (obj1.getShowForgotPassword() != obj2.getShowForgotPassword()) handleShowForgotPasswordDifference(obj1, obj2);
		if (obj1.getIsHeaderFixed() != obj2.getIsHeaderFixed()) handleIsHeaderFixedDifference(obj1, obj2);
		// Only the map values are compared, and pairing uses each color's ID rather than the map
		// key; compareColor gets each side wrapped in Optional.
		CollectionUtils.compareCollections(obj1.getColors().values(), obj2.getColors().values(), Color::getID, this::compareColor);
		// Themes are compared by their configuration.
		if (!Objects.equals(themeConfiguration(obj1), themeConfiguration(obj2))) handleDashboardThemeDifference(obj1, obj2);
		// Runs unconditionally as the last step, after every difference handler of this compare
		// call, including when nothing differed.
		handleImportZipResult();
	}

	/**
	 * Yields the theme's configuration, or null when there is no default theme. A missing theme
	 * and a theme with a null configuration both give null, so comparing them triggers no handler.
	 * Two themes with equal configurations also match even if other theme properties differ.
	 */
	private static String themeConfiguration(Customization customization) {
		return Optional.ofNullable(customization.getDefaultDashboardTheme()).map(Theme::getConfiguration).orElse(null);
	}

	void handleAppLogoDifference(Customization obj1, Customization obj2);

	void handleFloatAppLogoDifference(Customization obj1, Customization obj2);

	void handleCompanyLogoDifference(Customization obj1, Customization obj2);

	void handleProductLogoDifference(Customization obj1, Customization obj2);

	void handleBackgroundImageDifference(Customization obj1, Customization obj2);

	void handleFaviconDifference(Customization obj1, Customization obj2);

	void handleFullScreenBackgroundDifference(Customization obj1, Customization obj2);

	void handleFontDifference(Customization obj1, Customization obj2);

	void handleLoginWelcomeTextDifference(Customization obj1, Customization obj2);

	void handleLoginMarketingTextDifference(Customization obj1, Customization obj2);

	void handleHomeMarketingTextDifference(Customization obj1, Customization obj2);

	void handleHomeWelcomeMessageDifference(Customization obj1, Customization obj2);

	void handleContactPageDifference(Customization obj1, Customization obj2);

	void handleShowForgotPasswordDifference(Customization obj1, Customization obj2);

	void handleIsHeaderFixedDifference(Customization obj1, Customization obj2);

	/**
	 * Called by the collection comparison for each color pairing, with each side wrapped in
	 * Optional.
	 */
	void compareColor(Optional<Color> obj1, Optional<Color> obj2);

	/**
	 * Receives the whole customizations, not the theme configurations that were compared.
	 */
	void handleDashboardThemeDifference(Customization obj1, Customization obj2);

	void handleImportZipResult();
}
