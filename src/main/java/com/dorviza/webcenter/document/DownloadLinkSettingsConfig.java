/*
 * Holds download-link settings as typed properties under fixed keys, and the no-argument
 * constructor seeds every key with a default so each getter finds a value. The map constructor
 * applies those defaults first and then lets the given entries override them. The download
 * permission is a string code, and the two permission checks test it against "1" and "2". The
 * thumbnail, email and perspective flags are booleans, and validity is stored in milliseconds and
 * also offered in whole days.
 */
package com.dorviza.webcenter.document;

import com.dorviza.webcenter.migration.compare.Constants;
import com.dorviza.webcenter.shared.util.TypeAwareProperties;

import java.util.Map;

public class DownloadLinkSettingsConfig extends TypeAwareProperties {
  private static final long serialVersionUID = 5264469741431423853L;

  private static final String DEFAULT_DOWNLOAD_ALLOWED = "0";

  private static final boolean DEFAULT_THUMBNAIL_ALLOWED = false;
  private static final boolean DEFAULT_EMAIL_ALLOWED = false;
  private static final boolean DEFAULT_PERSPECTIVE_ALLOWED = false;
  private static final int DEFAULT_DAYS = 14;

  /**
   * 86,400,000 ms. Because it is a long, DEFAULT_DAYS * DAY_IN_MILLISECONDS is a long product,
   * giving 1,209,600,000 ms for 14 days.
   */
  private static final long DAY_IN_MILLISECONDS = 1000 * 60 * 60 * 24;

  public DownloadLinkSettingsConfig() {
    this.put("WC_DOWNLOAD_LINK_ALLOWED", DEFAULT_DOWNLOAD_ALLOWED);
    this.put("WC_DOWNLOAD_LINK_VALIDITY_DURATION", Long.valueOf(DEFAULT_DAYS * DAY_IN_MILLISECONDS));

    this.put("WC_THUMBNAIL_LINK_ALLOWED", Boolean.valueOf(DEFAULT_THUMBNAIL_ALLOWED));
    this.put("WC_EMAIL_LINK_ALLOWED", Boolean.valueOf(DEFAULT_EMAIL_ALLOWED));
    this.put("WC_PERSPECTIVE_LINK_ALLOWED", Boolean.valueOf(DEFAULT_PERSPECTIVE_ALLOWED));
  }

  public DownloadLinkSettingsConfig(Map<? extends String, ? extends Object> map) {
    this();
    this.putAll(map);
  }

  public String getDownloadLinkPermission() {
    String downloadLinkPermission = get("WC_DOWNLOAD_LINK_ALLOWED", String.class, DEFAULT_DOWNLOAD_ALLOWED);
    // A stored code outside DOWNLOAD_LINKS_PERMISSIONS is reported as the default "0" rather than
    // passed through.
    if (Constants.LanguageTag.DOWNLOAD_LINKS_PERMISSIONS.contains(downloadLinkPermission)) {
      return downloadLinkPermission;
    }
    return DEFAULT_DOWNLOAD_ALLOWED;
  }

  public void setDownloadLinkPermission(String flagValue) {
    this.put("WC_DOWNLOAD_LINK_ALLOWED", flagValue);
  }
  
  public boolean isThumbnailLinkAllowed() {
    return get("WC_THUMBNAIL_LINK_ALLOWED", Boolean.class, DEFAULT_THUMBNAIL_ALLOWED);
  }
  
  public void setThumbnailLinkAllowed(boolean toggle) {
    this.put("WC_THUMBNAIL_LINK_ALLOWED", Boolean.valueOf(toggle));
  }

  public boolean isEmailLinkAllowed() {
    return get("WC_EMAIL_LINK_ALLOWED", Boolean.class, DEFAULT_EMAIL_ALLOWED);
  }
  
  public void setEmailLinkAllowed(boolean toggle) {
    this.put("WC_EMAIL_LINK_ALLOWED", Boolean.valueOf(toggle));
  }

  public boolean isPerspectiveLinkAllowed() {
    return get("WC_PERSPECTIVE_LINK_ALLOWED", Boolean.class, DEFAULT_PERSPECTIVE_ALLOWED);
  }
  
  public void setPerspectiveLinkAllowed(boolean toggle) {
    this.put("WC_PERSPECTIVE_LINK_ALLOWED", Boolean.valueOf(toggle));
  }

  public long getValidityDuration() {
    return get("WC_DOWNLOAD_LINK_VALIDITY_DURATION", Long.class, Long.valueOf(DEFAULT_DAYS * DAY_IN_MILLISECONDS));
  }
  
  public void setValidityDuration(long duration) {
    this.put("WC_DOWNLOAD_LINK_VALIDITY_DURATION", Long.valueOf(duration));    
  }

  public int getValidityDurationInDays() {
    // Integer division drops partial days, so 36 hours (129,600,000 ms) gives 1.
    return (int) (getValidityDuration() / DAY_IN_MILLISECONDS);
  }

  public void setValidityDurationInDays(int days) {
    // The multiplication is done in long because the constant is long, so large day counts do not
    // wrap as int.
    this.put("WC_DOWNLOAD_LINK_VALIDITY_DURATION", Long.valueOf(DAY_IN_MILLISECONDS * days));
  }

  public boolean isDownloadLinkAllowed() {
    return "1".equals(get("WC_DOWNLOAD_LINK_ALLOWED", String.class, DEFAULT_DOWNLOAD_ALLOWED));
  }

  public boolean isSecureDownloadLinkAllowed() {
    return "2".equals(get("WC_DOWNLOAD_LINK_ALLOWED", String.class, DEFAULT_DOWNLOAD_ALLOWED));
  }
}
