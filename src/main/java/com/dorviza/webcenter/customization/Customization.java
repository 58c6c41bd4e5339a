/*
 * Holds the look-and-feel settings as a serializable bean whose fields are read and replaced
 * through plain getters and setters. Every field starts from a usable value: the three logos come
 * from ImageLogo's default for their key, and images and texts start empty. The switches start
 * false, and only the dashboard theme starts null. Colors live in one insertion-ordered map keyed
 * by color ID; callers read it through an unmodifiable view or an Optional lookup and change it
 * only through setColor.
 */
package com.dorviza.webcenter.customization;

import com.dorviza.webcenter.theme.Theme;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The look of the application: logos, background image, favicon, font, colors (by Color.ID),
 * the login and home page texts, a few display switches and the default dashboard theme. A new
 * customization holds the shipped defaults.
 */
public class Customization implements Serializable {
	/**
	 * Pinned so that deserialization does not depend on a computed version ID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each logo starts as the shipped default for its CustomizationImageKey; the setter stores
	 * whatever it is given, so a later null overwrites that default.
	 */
	private ImageLogo appLogo = ImageLogo.getDefaultImageLogo(CustomizationImageKey.ApplicationLogo);
	private boolean floatAppLogo;
	private ImageLogo companyLogo = ImageLogo.getDefaultImageLogo(CustomizationImageKey.CompanyLogo);
	private ImageLogo productLogo = ImageLogo.getDefaultImageLogo(CustomizationImageKey.ProductLineLogo);
	/**
	 * An empty relative path marks no image, so the background and favicon start unset without
	 * being null.
	 */
	private CustomizationImage backGroundImage = new CustomizationImage("");
	private CustomizationImage favicon = new CustomizationImage("");
	private boolean fullScreenBackground;
	/**
	 * The application font starts with empty strings for its other two values.
	 */
	private Font font = new Font("", Font.ID.APPLICATION, "");
	/**
	 * Replacing a color under an existing id keeps its original position, because LinkedHashMap
	 * orders by first insertion; the map itself is never swapped.
	 */
	private final Map<String, Color> colors = new LinkedHashMap<>();
	/**
	 * The texts start empty rather than null.
	 */
	private String loginWelcomeText = "";
	private String loginMarketingText = "";
	private String homeMarketingText = "";
	private String homeWelcomeMsg = "";
	private String contactPage = "";
	/**
	 * Both display switches start false until their setters are called.
	 */
	private boolean showForgotPassword;
	private boolean isHeaderFixed;
	/**
	 * getDefaultDashboardTheme returns null until setDefaultDashboardTheme is called.
	 */
	private Theme defaultDashboardTheme;

	public ImageLogo getAppLogo() { return appLogo; }
	public void setAppLogo(ImageLogo appLogo) { this.appLogo = appLogo; }

	public boolean getFloatAppLogo() { return floatAppLogo; }
	public void setFloatAppLogo(boolean floatAppLogo) { this.floatAppLogo = floatAppLogo; }

	public ImageLogo getCompanyLogo() { return companyLogo; }
	public void setCompanyLogo(ImageLogo companyLogo) { this.companyLogo = companyLogo; }

	public ImageLogo getProductLogo() { return productLogo; }
	public void setProductLogo(ImageLogo productLogo) { this.productLogo = productLogo; }

	public CustomizationImage getBackGroundImage() { return backGroundImage; }
	public void setBackGroundImage(CustomizationImage backGroundImage) { this.backGroundImage = backGroundImage; }

	public CustomizationImage getFavicon() { return favicon; }
	public void setFavicon(CustomizationImage favicon) { this.favicon = favicon; }

	public boolean getFullScreenBackground() { return fullScreenBackground; }
	public void setFullScreenBackground(boolean fullScreenBackground) { this.fullScreenBackground = fullScreenBackground; }

	public Font getFont() { return font; }
	public void setFont(Font font) { this.font = font; }

	/** The colors by their id, in the order they were set. */
	public Map<String, Color> getColors() { return Collections.unmodifiableMap(colors); }

	/**
	 * An id with no color stored gives an empty Optional rather than null.
	 */
	public Optional<Color> getColor(String id) { return Optional.ofNullable(colors.get(id)); }

	/** Sets the color under its id, replacing the one there. */
	public void setColor(Color color) { colors.put(color.getID(), color); }

	public String getLoginWelcomeText() { return loginWelcomeText; }
	public void setLoginWelcomeText(String loginWelcomeText) { this.loginWelcomeText = loginWelcomeText; }

	public String getLoginMarketingText() { return loginMarketingText; }
	public void setLoginMarketingText(String loginMarketingText) { this.loginMarketingText = loginMarketingText; }

	public String getHomeMarketingText() { return homeMarketingText; }
	public void setHomeMarketingText(String homeMarketingText) { this.homeMarketingText = homeMarketingText; }

	public String getHomeWelcomeMsg() { return homeWelcomeMsg; }
	public void setHomeWelcomeMsg(String homeWelcomeMsg) { this.homeWelcomeMsg = homeWelcomeMsg; }

	public String getContactPage() { return contactPage; }
	public void setContactPage(String contactPage) { this.contactPage = contactPage; }

	public boolean getShowForgotPassword() { return showForgotPassword; }
	public void setShowForgotPassword(boolean showForgotPassword) { this.showForgotPassword = showForgotPassword; }

	public boolean getIsHeaderFixed() { return isHeaderFixed; }
	public void setIsHeaderFixed(boolean isHeaderFixed) { this.isHeaderFixed = isHeaderFixed; }

	public Theme getDefaultDashboardTheme() { return defaultDashboardTheme; }
	public void setDefaultDashboardTheme(Theme defaultDashboardTheme) { this.defaultDashboardTheme = defaultDashboardTheme; }
}
