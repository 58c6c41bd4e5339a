/*
 * Upgrades dashboard configuration JSON by running it through an ordered list of migration steps.
 * The run starts at the index given by the configuration's "version" property and continues to the
 * end of the list. The list is filled once in a static initializer, and getVersionNumber returns
 * its length.
 */
package com.dorviza.webcenter.dashboard.hf;

import com.dorviza.webcenter.dashboard.migration.DashboardMigration;
import com.dorviza.webcenter.dashboard.migration.MigrationStep1;
import com.dorviza.webcenter.dashboard.migration.MigrationStep2;
import com.dorviza.webcenter.dashboard.migration.MigrationStep3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardMigrationHF {

    private static List<DashboardMigration.MigrationStep> steps = new ArrayList<>();
    static {
        steps.add(new MigrationStep1());
        steps.add(new MigrationStep2());
        steps.add(new MigrationStep3());
    }

    /**
     * A null input gives an empty object with no steps applied. A missing or non-integer version
     * starts at index 0, and version 10 is mapped to index 2, so only the third step runs. For
     * example, version 1 runs the steps at indexes 1 and 2, while version 3 or any other value of
     * at least the list size runs none.
     */
    public static JSONObject migrateDashboardJSON(JSONObject json){

        if(json == null)
            return new JSONObject();

        int version;
        try {
            version = json.getInt("version");
            if(version ==  10){// version 10 continues from step index 2
                version = 2;
            }
        } catch (JSONException ex) {
            version = 0; //no version property in JSON -> start at first migration step
        }

        for (int i = version; i < steps.size(); i++) {
            json = steps.get(i).migrate(json);
        }

        return json;
    }

    public static int getVersionNumber(){
        return steps.size();
    }
}
