/*
 * Maps each kind of search instance configuration to the generator that builds it, so a caller
 * holding only a type constant and a field id can get a fresh, empty config object of the right
 * class. Each constant stores its class's static generator when the enum is initialized, and
 * makeInstanceConfig forwards the id to that generator. The returned object is then filled through
 * its own fromValueData or its setters.
 */
package com.dorviza.webcenter.search.model.instanceconfig;

import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.BlockSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.CreateTaskActionButtonSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.DashboardResultLayoutInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.FacetSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.GlobalSmartNameSettingsInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.ItemListsSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.NamedUserScriptSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.OpenInDashboardSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.RoleSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SmartNameFieldIdentityFieldInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SourceDAMSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SourceDocumentTemplatesInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SourceDropFromSavedSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SourceSavedSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SourceUploadInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.TableActionsSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.UnknownSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.UserSearchInstanceConfig;

/**
 * Each constant is given the public static generator field of its config class. That reference is
 * copied into the constant once, so assigning a different generator to that static field later
 * does not change what the constant builds.
 */
public enum SearchInstanceConfigDataTypeEnum {
        BASIC(BasicSearchInstanceConfig.generator),
        FACET(FacetSearchInstanceConfig.generator),
        BLOCK(BlockSearchInstanceConfig.generator),
        SMARTNAMEDFIELDIDENTITY(SmartNameFieldIdentityFieldInstanceConfig.generator),
        SOURCE_UPLOAD(SourceUploadInstanceConfig.generator),
        SOURCE_SAVEDSEARCH(SourceSavedSearchInstanceConfig.generator),
        SOURCE_DROPFROMSAVEDSEARCH(SourceDropFromSavedSearchInstanceConfig.generator),
        SOURCE_DOCUMENTTEMPLATES(SourceDocumentTemplatesInstanceConfig.generator),
        SOURCE_DAM(SourceDAMSearchInstanceConfig.generator),
        USER(UserSearchInstanceConfig.generator),
        ITEMLIST(ItemListsSearchInstanceConfig.generator),
        GLOBALSMARTNAMESETTINGS(GlobalSmartNameSettingsInstanceConfig.generator),
        DASHBOARD_RESULTLAYOUT(DashboardResultLayoutInstanceConfig.generator),
        UNKNOWN(UnknownSearchInstanceConfig.generator),
        ACTIONBTN_CREATETASK(CreateTaskActionButtonSearchInstanceConfig.generator),
        TABLEACTIONS(TableActionsSearchInstanceConfig.generator),
        ACTIONBTN_OPENINDASHBOARD(OpenInDashboardSearchInstanceConfig.generator),
        ROLE(RoleSearchInstanceConfig.generator),
        NAMED_USER_SCRIPT_CONFIG(NamedUserScriptSearchInstanceConfig.generator);

        /**
         * Set only by the constructor and shared by every makeInstanceConfig call on this
         * constant.
         */
        private SearchDataEntryGenerator<SearchInstanceConfig> generator;

        SearchInstanceConfigDataTypeEnum(SearchDataEntryGenerator<SearchInstanceConfig> generator) {
            this.generator = generator;
        }

        /**
         * Delegates to the stored generator. For the generators shown, each call returns a new
         * instance built with instanceFieldId and no other state. For example,
         * BLOCK.makeInstanceConfig("b1") yields a BlockSearchInstanceConfig whose scripts list is
         * still null.
         */
        public SearchInstanceConfig makeInstanceConfig(String instanceFieldId) {
            return generator.make(instanceFieldId);
        }
    }
