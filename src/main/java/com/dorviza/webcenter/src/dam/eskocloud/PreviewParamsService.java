package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dal.document.RegistrationOptionDB;
import com.dorviza.webcenter.document.RegistrationOption;
import com.dorviza.webcenter.src.root.DocVersion;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jakarta.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Narrows the default OBGE preview params JSON down to the fields named in a registration option's
 * metadata, plus "pagefolder".
 */
public class PreviewParamsService {


    private final String defaultOBGEParams; // default OBGE preview params as a JSON string
    private final String defaultMetadataOperations; // the default metadata operations
    // that will be used when no registration option seems appropriate

    public PreviewParamsService(String defaultOBGEParams, String defaultMetadataOperations) {
        this.defaultOBGEParams = defaultOBGEParams;
        this.defaultMetadataOperations = defaultMetadataOperations;
    }

    /**
     * @param docVersion         the document where the metadata we will be using is
     * @param registrationOptions the registrationOptions defined
     * @return the specific params to use as string with an open json, with all metadata operations that users can choose
     * @throws WebCenterRemoteException
     */
    public String filterOBGEPreviewParams(DocVersion docVersion, List<RegistrationOption> registrationOptions) {
        // Any failure, including a malformed defaultOBGEParams JSON, is rethrown as
        // UNKNOWN_EXCEPTION with the original cause kept.
        try {
            // Step 1: Extract the metadata from the matching registration option
            String selectedMetadata = findMetadataOperations(docVersion, registrationOptions).orElse(null);

            // Step 2: Filter the preview params based on the selected metadata
            return filterOBGEPreviewParamsForMetadataOperations(selectedMetadata);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Error filtering OBGE preview parameters", e);
        }
    }


    /**
     *
     * @param docVersion the docVersion where we will store the preview
     * @param registrationOptions the list of registration option we will use
     * @return the registration option metadata corresponding to this docVersion
     *      if no registration option matches, it will return the defaultMetadataOperations
     */
    public Optional<String> findMetadataOperations(DocVersion docVersion, List<RegistrationOption> registrationOptions) {
        // The extension gets a leading dot, e.g. "box.pdf" gives ".pdf". A file with no extension
        // passes null to matchesExtension.
        String docExtension = FileUtils.getExtension(docVersion.getOrigFileName()).map( ext ->  "." + ext).orElse(null);
        String docTypeId = docVersion.getDocTypeID();

        // The default is used when docTypeId is blank, the option list is null or empty, or no
        // option matches. The first match in list order wins. A matching option with null metadata
        // gives an empty Optional, not the default.
        return (StringUtils.checkForValue(docTypeId) && CollectionUtils.checkForValue(registrationOptions)) ?
                //where registration options are also defined
                Optional.ofNullable(RegistrationOptionDB.getEffectiveDocTypeId(docTypeId)).map(effectiveDocTypeId ->
                        registrationOptions.stream()
                                .filter(registrationOption ->
                                        registrationOption.getDocTypeId().equals(effectiveDocTypeId)) //the correct doctypeID
                                .filter(registrationOption ->
                                        // If no extensions are specified, accept the option
                                        !StringUtils.checkForValue(registrationOption.getExtensions()) ||
                                                registrationOption.matchesExtension(docExtension)
                                )
                                .findFirst()
                                .orElse(null)
                        )
                        .map(matchingOption -> Optional.ofNullable(matchingOption.getMetadata()))
                        //no matching option: fall back to the default metadata operations
                        .orElse(Optional.ofNullable(defaultMetadataOperations)) :

                //no registration Options defined, use default metadata operations
                Optional.ofNullable(defaultMetadataOperations);
    }

    /**
     * Filters the OB&GE default preview parameters to include only the fields matching the selected metadata.
     *
     * @param selectedMetadata a comma-separated string of metadata fields to include in the filtered output (may be null or empty)
     * @return a String containing the filtered preview params
     */
    private String filterOBGEPreviewParamsForMetadataOperations(@Nullable String selectedMetadata) {
        return WebCenterRemoteException.wrap(() -> {
            // Step 1: Parse the default preview params JSON into a JsonObject
            JsonObject defaultParamsObject = JsonParser.parseString(defaultOBGEParams).getAsJsonObject();

            // Step 2: Create a result object
            JsonObject filteredParamsObject = new JsonObject();

            // Step 3: Always include the mandatory "pagefolder" field
            if (defaultParamsObject.has("pagefolder")) {
                filteredParamsObject.add("pagefolder", defaultParamsObject.get("pagefolder"));
            }

            // Null, empty or blank metadata yields only the pagefolder field.
            if (!StringUtils.checkForValue(selectedMetadata) ) {
                // If no metadata is selected, just return the pagefolder field
                return filteredParamsObject.toString();
            }

            // Step 4: Parse the selected metadata fields into a set
            Set<String> selectedFields = Arrays.stream(selectedMetadata.split(","))
                    .map(String::trim)
                    .filter(field -> !field.isEmpty()) // Filter out empty or whitespace-only strings
                    .collect(Collectors.toSet());


            // Step 5: Add fields from the selected metadata if they exist in the default params
            for (String field : selectedFields) {
                // Names absent from the defaults are skipped silently. Listing "pagefolder" again
                // re-adds the same value.
                if (defaultParamsObject.has(field)) {
                    filteredParamsObject.add(field, defaultParamsObject.get(field));
                }
            }

            // Step 6: Return the filtered JSON as a string
            return filteredParamsObject.toString();
        });
    }


}
