/*
 * Holds one hotfix's descriptor and converts it to and from JSON using the key constants below.
 * The one-argument constructor sets ops, includes and includeNames to empty immutable collections,
 * and the longer constructor adds summary, includes, installer names and type on top; every other
 * field is a public field assigned afterwards. fromJSON reads every key with strict getters, so a
 * descriptor lacking any key throws a JSONException. toJSON writes the same keys plus the
 * operations through Instruction, but org.json drops a key whose value is null, so its output only
 * reads back through fromJSON when no string field is null.
 */
package com.dorviza.webcenter.hotfixinstaller.list;

import com.dorviza.webcenter.hotfixinstaller.instructions.Instruction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Hotfix {

    /**
     * Final and set only by the constructors; App, toShortId and the installer-name helper all
     * derive text from it.
     */
    public final String id;
    public String summary;
    public String symptoms;
    public String about;
    /**
     * After the longer constructor this is an unmodifiable view, so adding to it throws
     * UnsupportedOperationException.
     */
    public List<String> includes;
    /**
     * Maps from hotfix to hotfix summary for included hotfixes.
     */
    public Map<String, String> includeNames;
    public String installername;
    public String uninstallername;
    public String type;
    public String releasedVersion;
    public String releasedBuild;
    public String hotfixBuild;
    /**
     * Starts as an immutable empty list; fromJSON replaces it with the mutable list built by
     * Instruction.readInstructionList.
     */
    public List<Instruction> ops;
    /**
     * Available values are "web" (for the Web server) and "app" (for the application server). For most hotfixes
     * this will be a list of 1 item, but it may have 2 items so we can install one hotfix on both the web server and the application server.
     */
    public List<String> installerParts;
    public static final String INSTALLERPART_WEB = "web";
    public static final String INSTALLERPART_APP = "app";
    /**
     * The server part this installer installs on.
     */
    public String currentInstallerPart;
    public static final String EXTRASTEP_SHUTDOWNTEXTSCRAPER = "shutdowntextscraper";
    public static final String EXTRASTEP_RUNDBSCRIPTS = "rundbscripts";
    /**
     * Available values are "shutdowntextscraper" and "rundbscripts".
     */
    public List<String> extraSteps;

    public static final String JSON_HF_ARRAY_KEY = "hotfixes";
    public static final String JSON_HF_ID_KEY = "id";
    public static final String JSON_HF_SUMMARY_KEY = "summary";
    public static final String JSON_HF_ABOUT_KEY = "about";
    public static final String JSON_HF_SYMPTOMS_KEY = "symptoms";
    public static final String JSON_HF_INCLUDES_LIST_KEY = "includes";
    public static final String JSON_HF_INCLUDE_NAMES = "includeNames";
    public static final String JSON_HF_OPERATIONS_LIST_KEY = "operations";
    public static final String JSON_HF_INSTALLER_NAME_KEY = "installername";
    public static final String JSON_HF_UNINSTALLER_NAME_KEY = "uninstallername";
    public static final String JSON_HF_TYPE_KEY = "type";
    public static final String JSON_HF_RELEASEDVERSION_KEY = "releasedVersion";
    public static final String JSON_HF_RELEASEDBUILD_KEY = "releasedBuild";
    public static final String JSON_HF_HOTFIXBUILD_KEY = "hotfixBuild";
    /**
     * These two keys differ from their field names: installerParts is stored as "installParts" and
     * currentInstallerPart as "installOn".
     */
    public static final String JSON_HF_INSTALLERPARTS_LIST_KEY = "installParts";
    public static final String JSON_HF_INSTALLERPARTS_CURRENT_KEY = "installOn";
    public static final String JSON_HF_BINARIES_LIST_KEY = "binaries";
    public static final String JSON_HF_EXTRASTEPS_LIST_KEY = "extraSteps";
    
    
    /**
     * Collections.unmodifiableList throws NullPointerException on a null includes list. The list
     * is wrapped rather than copied, so later changes to the caller's list still show through.
     */
    public Hotfix(String id, String summary, List<String> includes, String installername, String uninstallername,
            String type) {
        this(id);
        this.summary = summary;
        this.includes = Collections.unmodifiableList(includes);
        this.installername = installername;
        this.uninstallername = uninstallername;
        this.type = type;
    }
    
    /**
     * Only ops, includes and includeNames get defaults; installerParts, extraSteps and the string
     * fields stay null until assigned.
     */
    public Hotfix(String id) {
        this.id = id;
        this.ops = Collections.emptyList();
        this.includes = Collections.emptyList();
        this.includeNames = Collections.emptyMap();
    }
    
    
    /**
     * Returns the text after the last dash, so "a-b-7" gives "7". Without a dash it removes runs
     * of lowercase letters, so "build42" gives "42", though uppercase letters are kept. A null
     * releasedBuild throws NullPointerException.
     */
    public String getReleaseBuildNumber() {
        int lastIndexOf = releasedBuild.lastIndexOf('-');
        if (lastIndexOf >= 0) {
            return releasedBuild.substring(lastIndexOf + 1);
        } else {
            // no dash: strip the letters from the build
            return releasedBuild.replaceAll("[a-z]+", "");
        }
    }
    
    
    public String toJSON() {
        JSONObject obj = new JSONObject();
        obj.put(JSON_HF_ID_KEY, id);
        obj.put(JSON_HF_SUMMARY_KEY, summary);
        obj.put(JSON_HF_ABOUT_KEY, about);
        obj.put(JSON_HF_SYMPTOMS_KEY, symptoms);
        // Includes, includeNames and ops are non-null from the constructors, so these three
        // entries are always written.
        obj.put(JSON_HF_INCLUDES_LIST_KEY, new JSONArray(includes));
        obj.put(JSON_HF_INCLUDE_NAMES, new JSONObject(includeNames));
        obj.put(JSON_HF_OPERATIONS_LIST_KEY, Instruction.writeInstructionList(ops));
        obj.put(JSON_HF_INSTALLER_NAME_KEY, installername);
        obj.put(JSON_HF_UNINSTALLER_NAME_KEY, uninstallername);
        obj.put(JSON_HF_TYPE_KEY, type);
        obj.put(JSON_HF_RELEASEDVERSION_KEY, releasedVersion);
        obj.put(JSON_HF_RELEASEDBUILD_KEY, releasedBuild);
        obj.put(JSON_HF_HOTFIXBUILD_KEY, hotfixBuild);
        obj.put(JSON_HF_EXTRASTEPS_LIST_KEY, new JSONArray(extraSteps));
        obj.put(JSON_HF_INSTALLERPARTS_LIST_KEY, new JSONArray(installerParts));
        obj.put(JSON_HF_INSTALLERPARTS_CURRENT_KEY, currentInstallerPart);
        // Indents the output by two spaces per level.
        return obj.toString(2);
    }


    public static Hotfix fromJSON(JSONObject hfJson) {
        String id = hfJson.getString(JSON_HF_ID_KEY);
        String summary = hfJson.getString(JSON_HF_SUMMARY_KEY);
        String symptoms = hfJson.getString(JSON_HF_SYMPTOMS_KEY);
        // toMap returns Map<String, Object>, and the cast through the raw Map is unchecked. A
        // value that is not a string only fails later, with ClassCastException, when it is read as
        // a String.
        @SuppressWarnings({ "unchecked", "rawtypes" })
        Map<String, String> includeNames = (Map<String, String>) (Map) hfJson.getJSONObject(JSON_HF_INCLUDE_NAMES).toMap();
        String about = hfJson.getString(JSON_HF_ABOUT_KEY);
        String installername = hfJson.getString(JSON_HF_INSTALLER_NAME_KEY);
        String uninstallername = hfJson.getString(JSON_HF_UNINSTALLER_NAME_KEY);
        String type = hfJson.getString(JSON_HF_TYPE_KEY);
        String releasedVersion = hfJson.getString(JSON_HF_RELEASEDVERSION_KEY);
        String releasedBuild = hfJson.getString(JSON_HF_RELEASEDBUILD_KEY);
        String hotfixBuild = hfJson.getString(JSON_HF_HOTFIXBUILD_KEY);
        List<String> includes = new ArrayList<>();
        JSONArray hfIncludesJSON = hfJson.getJSONArray(JSON_HF_INCLUDES_LIST_KEY);
        // getString(i) throws when an element is not a string, so each list must hold only
        // strings.
        for (int i = 0; i < hfIncludesJSON.length(); i++) {
            includes.add(hfIncludesJSON.getString(i));
        }
        List<String> installParts = new ArrayList<>();
        JSONArray hfInstallerPartsJSON = hfJson.getJSONArray(JSON_HF_INSTALLERPARTS_LIST_KEY);
        for (int i = 0; i < hfInstallerPartsJSON.length(); i++) {
            installParts.add(hfInstallerPartsJSON.getString(i));
        }
        String installOn = hfJson.getString(JSON_HF_INSTALLERPARTS_CURRENT_KEY);
        List<String> extraSteps = new ArrayList<>();
        JSONArray hfExtraStepsJSON = hfJson.getJSONArray(JSON_HF_EXTRASTEPS_LIST_KEY);
        for (int i = 0; i < hfExtraStepsJSON.length(); i++) {
            extraSteps.add(hfExtraStepsJSON.getString(i));
        }
        // getJSONArray throws when "operations" is absent, so the null branch in
        // readInstructionList is never reached from here.
        List<Instruction> ops = Instruction.readInstructionList(hfJson.getJSONArray(Hotfix.JSON_HF_OPERATIONS_LIST_KEY));
        // The longer constructor wraps includes as unmodifiable; the other lists are stored here
        // as mutable ArrayLists.
        Hotfix hotfix = new Hotfix(id, summary, includes, installername, uninstallername, type);
        hotfix.symptoms = symptoms;
        hotfix.about = about;
        hotfix.includeNames = includeNames;
        hotfix.releasedVersion = releasedVersion;
        hotfix.releasedBuild = releasedBuild;
        hotfix.hotfixBuild = hotfixBuild;
        hotfix.installerParts = installParts;
        hotfix.currentInstallerPart = installOn;
        hotfix.extraSteps = extraSteps;
        hotfix.ops = ops;
        return hotfix;
    }
    

}
