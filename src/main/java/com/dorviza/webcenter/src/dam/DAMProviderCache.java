package com.dorviza.webcenter.src.dam;

import com.dorviza.webcenter.cache.AdvancedConnectLicenseCache;
import com.dorviza.webcenter.src.dam.mb.MediaBeaconImpl;
import com.dorviza.webcenter.src.dam.webcenter.WebCenterImpl;

import java.util.HashMap;
import java.util.Optional;

/**
 * Simple Static Cache for all DAM Provider.
 */
public class DAMProviderCache {

	/**
	 * Holds one provider instance per plugin name, created on first lookup and reused after that.
	 */
	private static HashMap<String, UploadableDAMProvider> providers = new HashMap<String, UploadableDAMProvider>();
	
	/**
	 * Gives null when the install is unlicensed or the name is neither "MediaBeacon" nor
	 * "WebCenter". Unknown names are not stored. The plugin must be non-null.
	 */
	public static synchronized UploadableDAMProvider getDamProvider( String plugin ) {
		
		if ( !AdvancedConnectLicenseCache.isLicensed() )
			return null;
		
		if ( !providers.containsKey( plugin ) ) {
			if ( plugin.equals( "MediaBeacon" ) ) {
				providers.put( plugin, new MediaBeaconImpl( ) );
			} else if ( plugin.equals( "WebCenter" ) ) {
				providers.put( plugin, new WebCenterImpl( ) );
			} 
		}
		
		return providers.get( plugin );
	}

	/**
	 * The provider for the plugin when it can clean up what it stored in the DAM; empty otherwise.
	 */
	public static Optional<CleanableDAMProvider> getCleanableProvider( String plugin ) {
		UploadableDAMProvider provider = getDamProvider( plugin );
		return provider instanceof CleanableDAMProvider ? Optional.of( (CleanableDAMProvider) provider ) : Optional.empty();
	}
}
