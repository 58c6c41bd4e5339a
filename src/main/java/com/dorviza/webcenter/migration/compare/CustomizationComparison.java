/*
 * Compares two Customization objects and records each differing setting under a language key,
 * while colors are compared as a sublist through ColorComparison. Each CustomizationComparator
 * handler covers one setting. Most hand the inherited addDifference a key and a getter. Logos and
 * fonts instead compare two parts separately and can record two keys. createDifferences extends
 * the inherited collection with the keys in fields.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.CustomizationComparator;
import com.dorviza.webcenter.customization.Color;
import com.dorviza.webcenter.customization.Customization;
import com.dorviza.webcenter.customization.Font;
import com.dorviza.webcenter.customization.ImageLogo;
import com.dorviza.webcenter.history.util.CustomizationHumanReadableUtil;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;

import java.util.Objects;
import java.util.Optional;

public class CustomizationComparison extends
		ConfigWithSublistComparison<Customization, Color> 
		implements CustomizationComparator {
	/**
	 * Keys added to the difference collection; each logo contributes one href key and one image
	 * key, and the font contributes a name key and a pixel key.
	 */
	public static final String fields[] = {
			"CUSTOM_APP_LOGO_HREF", 
			"CUSTOM_APP_LOGO_IMAGE",
			"CUSTOM_FLOAT_APP_LOGO", 
			"CUSTOM_COMPANY_LOGO_HREF",
			"CUSTOM_COMPANY_LOGO_IMAGE", 
			"CUSTOM_PRODUCT_LOGO_HREF",
			"CUSTOM_PRODUCT_LOGO_IMAGE", 
			"CUSTOM_BG_IMAGE", 
			"CUSTOM_FULLSCREEN_BG", 
			"CUSTOM_FONT_NAME",
			"CUSTOM_FONT_PX", 
			"CUSTOM_LOGIN_WELCOME_MSG", 
			"CUSTOM_LOGIN_MARKETING_MSG", 
			"CUSTOM_HOME_MARKETING_MSG", 
			"CUSTOM_HOME_WELCOME_MSG", 
			"CUSTOM_CONTACT_PAGE", 
			"CUSTOM_SHOW_FORGOT_PW", 
			"CUSTOM_IS_HEADER_FIXED", 
			"DASHBOARD_THEME"
							};

	public CustomizationComparison(Customization source, Customization target) {
		super(source, target);
	}

	@Override
	protected DifferenceCollection createDifferences() {
		// Starts from the base collection and appends this class's keys, so the inherited entries
		// are kept.
		DifferenceCollection coll = super.createDifferences();
		coll.addFields(fields);
		return coll;
	}

	/**
	 * Compares link and stored image path separately, so a change to only the link records only
	 * the href key; Objects.equals treats two null values as equal, but both logo objects must be
	 * non-null.
	 */
	private void addLogoDifference(ImageLogo logo1, ImageLogo logo2,
			String hrefLanguageTag, String imageLanguageTag) {
		if (!Objects.equals(logo1.getHRef(), logo2.getHRef())) {
			addDifference(hrefLanguageTag, logo1.getHRef(), logo2.getHRef());
		}
		if (!Objects.equals(logo1.getRelPath(), logo2.getRelPath())) {
			addDifference(imageLanguageTag, logo1.getRelPath(),
					logo2.getRelPath());
		}
	}

	@Override
	public void handleAppLogoDifference(Customization obj1, Customization obj2) {
		addLogoDifference(obj1.getAppLogo(), obj2.getAppLogo(),
				"CUSTOM_APP_LOGO_HREF", "CUSTOM_APP_LOGO_IMAGE");
	}

	@Override
	public void handleFloatAppLogoDifference(Customization obj1,
			Customization obj2) {
		// The obj1 and obj2 arguments are ignored here; the inherited addDifference receives a
		// getter to apply instead.
		addDifference("CUSTOM_FLOAT_APP_LOGO", Customization::getFloatAppLogo);
	}

	@Override
	public void handleCompanyLogoDifference(Customization obj1,
			Customization obj2) {
		addLogoDifference(obj1.getCompanyLogo(), obj2.getCompanyLogo(),
				"CUSTOM_COMPANY_LOGO_HREF", "CUSTOM_COMPANY_LOGO_IMAGE");
	}

	@Override
	public void handleProductLogoDifference(Customization obj1,
			Customization obj2) {
		addLogoDifference(obj1.getProductLogo(), obj2.getProductLogo(),
				"CUSTOM_PRODUCT_LOGO_HREF", "CUSTOM_PRODUCT_LOGO_IMAGE");
	}

	@Override
	public void handleBackgroundImageDifference(Customization obj1,
			Customization obj2) {
		// Only the relative path of the background image is compared, so other attributes of the
		// image never produce a difference.
		addDifference("CUSTOM_BG_IMAGE", c -> c.getBackGroundImage()
				.getRelativePath());
	}

	@Override
	public void handleFaviconDifference(Customization obj1, Customization obj2) {
				// As with the background image, only the favicon's relative path is compared.
				addDifference("CUSTOM_FAVICON", c -> c.getFavicon()
						.getRelativePath());
	}

	@Override
	public void handleFullScreenBackgroundDifference(Customization obj1,
			Customization obj2) {
		addDifference("CUSTOM_FULLSCREEN_BG",
				Customization::getFullScreenBackground);
	}

	@Override
	public void handleFontDifference(Customization obj1, Customization obj2) {
		Font oldFont = obj1.getFont();
		Font newFont = obj2.getFont();
		// Name and pixel size are checked apart, so a size-only change records just
		// CUSTOM_FONT_PX.
		if (!Objects.equals(oldFont.getName(), newFont.getName())) {
			addDifference("CUSTOM_FONT_NAME", oldFont.getName(),
					newFont.getName());
		}
		if (!Objects.equals(oldFont.getPXVal(), newFont.getPXVal())) {
			addDifference("CUSTOM_FONT_PX", oldFont.getPXVal(),
					newFont.getPXVal());
		}
	}

	@Override
	public void handleLoginWelcomeTextDifference(Customization obj1,
			Customization obj2) {
		addDifference("CUSTOM_LOGIN_WELCOME_MSG",
				Customization::getLoginWelcomeText);
	}

	@Override
	public void handleLoginMarketingTextDifference(Customization obj1,
			Customization obj2) {
		addDifference("CUSTOM_LOGIN_MARKETING_MSG",
				Customization::getLoginMarketingText);
	}

	@Override
	public void handleHomeMarketingTextDifference(Customization obj1,
			Customization obj2) {
		addDifference("CUSTOM_HOME_MARKETING_MSG",
				Customization::getHomeMarketingText);
	}

	@Override
	public void handleHomeWelcomeMessageDifference(Customization obj1,
			Customization obj2) {
		addDifference("CUSTOM_HOME_WELCOME_MSG",
				Customization::getHomeWelcomeMsg);
	}

	@Override
	public void handleContactPageDifference(Customization obj1,
			Customization obj2) {
		addDifference("CUSTOM_CONTACT_PAGE", Customization::getContactPage);
	}

	@Override
	public void handleShowForgotPasswordDifference(Customization obj1,
			Customization obj2) {
		addDifference("CUSTOM_SHOW_FORGOT_PW",
				Customization::getShowForgotPassword);
	}

	@Override
	public void handleIsHeaderFixedDifference(Customization obj1,
			Customization obj2) {
		addDifference("CUSTOM_IS_HEADER_FIXED",
				Customization::getIsHeaderFixed);
	}

	@Override
	public void compareColor(Optional<Color> obj1, Optional<Color> obj2) {
		// Each color is labeled with the readable name looked up from its ID rather than with the
		// raw ID.
		compareSubItem(obj1, obj2, color -> CustomizationHumanReadableUtil.getColorName(color.getID()));
	}

	@Override
	protected String getSubItemLanguageKey() {
		// Language key under which the color sublist is reported.
		return "COLOR";
	}

	@Override
	protected ConfigComparison<Color> getSubItemComparison(Color source,
			Color target) {
		// Each pair of colors gets its own ColorComparison.
		return new ColorComparison(source, target);
	}

	@Override
	public void handleDashboardThemeDifference(Customization obj1,
			Customization obj2) {
				// The theme is binary, so the placeholder BINARY_DATA is passed as both values
				// instead of the theme contents.
				addDifference("DASHBOARD_THEME", "BINARY_DATA", "BINARY_DATA");
	}

	@Override
	public void handleImportZipResult() {
		// DO Nothing
	}
}
