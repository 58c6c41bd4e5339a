package com.dorviza.webcenter.src.root.indesign;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.indesign.compare.DiffingEngine;
import com.dorviza.webcenter.src.root.indesign.compare.TaggedContent;
import com.dorviza.webcenter.src.root.indesign.compare.parser.ParseICXML;
import com.dorviza.webcenter.src.root.indesign.compare.parser.ParseInddJSON;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Implementation of the different functions for the manager
 */
@Stateless(name = "InDesignMgrTM")
@LocalBean
@Remote({ InDesignMgrTM.class})
@TransactionManagement(value = TransactionManagementType.BEAN)
public class InDesignMgrTMBean implements InDesignMgrTM {
    /** The log. */
    private static final Logger log = LogMgr.getLogger(InDesignMgrTMBean.class);

    /**
     * Run Myers diffing for INDD JSON and ICXML.
     *
     * @param ctx               the app context
     * @param inddJsonString    INDD JSON string
     * @param icxmlPath         path to ICXML file
     * @param outputDir         directory where artifacts go
     * @return list of diffs for all tags present in both sources
     * @throws Exception if parsing or writing the diff report fails
     */
    @Override
    public List<Map<String, Object>> compareContent(AppContext ctx, String inddJsonString, String icxmlPath, File outputDir) throws Exception {
        // Init diffing engine
        DiffingEngine engine = new DiffingEngine();

        log.fine("Running Myers diff for INDD JSON and ICXML");

        // Parse INDD JSON
        log.fine("Parsing INDD JSON string");
        // A parse failure aborts the whole comparison. Jackson errors propagate as is, and a bad
        // ICXML fragment surfaces as a RuntimeException.
        Map<String, TaggedContent> indd = ParseInddJSON.parseInddJsonString(inddJsonString);
        log.fine("IND JSON parsed with " + indd.size() + " tagged element(s)");

        // Parse ICXML
        log.fine("Parsing ICXML file at " + icxmlPath);
        Map<String, TaggedContent> icxml = ParseICXML.parseIcxmlContent(icxmlPath);
        log.fine("ICXML parsed with " + icxml.size() + " tagged element(s)");

        // Run Myers diff on common keys only
        List<Map<String, Object>> allDiffs = new ArrayList<Map<String, Object>>();
        int tagMatches = 0;
        // Iterates in INDD JSON key order, so the diffs come out in that order. Tags found only in
        // the ICXML are never reported.
        for (String tag : indd.keySet()) {
            if (!icxml.containsKey(tag)) {
                continue; // Skip tags not in both
            }
            tagMatches++;
            List<Map<String, Object>> diffs = engine.buildDiffPayload(
                    tag,
                    indd.get(tag).getContents(),
                    icxml.get(tag).getContents()
            );
            allDiffs.addAll(diffs);
        }
        log.fine("Total tag matches: " + tagMatches);
        log.fine("Total differences found: " + allDiffs.size());

        // Write diff file
        if (!allDiffs.isEmpty()) {
            File diffFile = FileUtils.safeConcat(outputDir, "indd_diff_report.json");
            ObjectMapper mapper = new ObjectMapper();
            // Serialization errors are thrown from here unwrapped, since this call sits outside
            // the try below.
            String json = mapper.writeValueAsString(allDiffs);

            // The explicit UTF-8 keeps the report independent of the platform default charset.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(diffFile, StandardCharsets.UTF_8))) {
                writer.write(json);
            } catch (IOException e) {
                // Only write failures are mapped to the generic IO error tag.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
            }
        } else {
            log.fine("No differences found, skipping diff file generation");
        }

        // The same list that was written is returned, and it is empty rather than null when
        // nothing differs.
        return allDiffs;
    }
}
