package com.dorviza.webcenter.customization;

/**
 * The logos a customization can replace; each has a default (ImageLogo.getDefaultImageLogo).
 */
public enum CustomizationImageKey {
	ApplicationLogo,
	CompanyLogo,
	ProductLineLogo
}
