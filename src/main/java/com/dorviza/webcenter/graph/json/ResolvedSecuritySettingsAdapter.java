/*
 * Builds a ResolvedSecuritySettings from a Gson JSON object. The nested "linkSettings" object is
 * read key by key into a new DownloadLinkSettingsConfig, and the "profDefault" member is handed
 * back to the Gson context to deserialize. The approval password flag and the forward action
 * license flag are read directly as a string and a boolean. Gson only calls this adapter once it
 * has been registered for ResolvedSecuritySettings.
 */
package com.dorviza.webcenter.graph.json;

import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.graph.data.ResolvedSecuritySettings;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ResolvedSecuritySettingsAdapter implements JsonDeserializer<ResolvedSecuritySettings> {
    private static final String DOWNLOAD_LINK_SETTINGS = "linkSettings";
    private static final String PROFILE_DEFAULTS = "profDefault";
    private static final String APPROVAL_PASSWORD_REQUIRED = "approvalPasswordRequired";
    private static final String HAS_FORWARD_ACTION_LICENSE = "hasForwardActionLicense";

    @Override
    public ResolvedSecuritySettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The input must be a JSON object with a "linkSettings" member, because every later call
        // relies on it. JsonObject.get returns null for a missing key, so without that member the
        // next getAsJsonObject call throws a NullPointerException.
        JsonElement linkConfigFromJson = json.getAsJsonObject().get(DOWNLOAD_LINK_SETTINGS);

        DownloadLinkSettingsConfig linkConfig = new DownloadLinkSettingsConfig();
        // Each of the five WC_ keys must be present and convertible to the type read here: string,
        // long or boolean. Gson's getAsX methods throw when an element cannot be converted.
        linkConfig.setDownloadLinkPermission(linkConfigFromJson.getAsJsonObject().get("WC_DOWNLOAD_LINK_ALLOWED").getAsString());
        linkConfig.setValidityDuration(linkConfigFromJson.getAsJsonObject().get("WC_DOWNLOAD_LINK_VALIDITY_DURATION").getAsLong());
        linkConfig.setThumbnailLinkAllowed(linkConfigFromJson.getAsJsonObject().get("WC_THUMBNAIL_LINK_ALLOWED").getAsBoolean());
        linkConfig.setEmailLinkAllowed(linkConfigFromJson.getAsJsonObject().get("WC_EMAIL_LINK_ALLOWED").getAsBoolean());
        linkConfig.setPerspectiveLinkAllowed(linkConfigFromJson.getAsJsonObject().get("WC_PERSPECTIVE_LINK_ALLOWED").getAsBoolean());

        // Profile defaults go through the context, so any adapter registered for ProfileDefault
        // applies. The two flags below are required members read as primitives.
        ProfileDefault profileDefaults = context.deserialize(json.getAsJsonObject().get(PROFILE_DEFAULTS), ProfileDefault.class);
        String approvalPasswordRequired = json.getAsJsonObject().get(APPROVAL_PASSWORD_REQUIRED).getAsString();
        boolean hasForwardActionLicense = json.getAsJsonObject().get(HAS_FORWARD_ACTION_LICENSE).getAsBoolean();

        return new ResolvedSecuritySettings(profileDefaults, linkConfig, approvalPasswordRequired, hasForwardActionLicense);
    }
}
