/*
 * Checks that SCFJSONParser.getConfigFromJSON reads settings, modules, nested modules and
 * attributes. It also checks that SCFAttributeUtils picks an attribute's value by the stored user
 * visibility. The user is stored as a parent, so of the two url values only the one whose
 * visibility lists "parent" should come back.
 */
package com.velsazo.framework.parsers;

import com.velsazo.framework.config.SCFConfig;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFAttributeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SCFJSONParserTest {

    /**
     * One module, module_results, with three kinds of data: a plain attribute layout_2016 holding
     * the string "true", and a url attribute with one value per visibility. Its one child module
     * has a type attribute with no visibility list.
     */
    private static final String CONFIG = "{\"settings\":{\"version\":\"3\"},\"modules\":[{\"name\":\"module_results\","
            + "\"class\":\"\",\"icon\":\"\",\"ordering\":1,\"visibility\":[],\"attributes\":{\"layout_2016\":\"true\","
            + "\"url\":[{\"value\":\"student-page\",\"visibility\":[\"student\"]},{\"value\":\"parent-page\",\"visibility\":[\"parent\"]}]},"
            + "\"modules\":[{\"name\":\"module_results_all\",\"class\":\"\",\"icon\":\"\",\"ordering\":1,\"visibility\":[],"
            + "\"attributes\":{\"type\":\"all\"}}]}]}";

    @Test
    public void configModulesAndAttributesFollowTheUsersVisibility() {
        // The visibility is stored before parsing, because the attribute lookups below read it.
        SCFPreferencesLocalStorage.setInstanceWithContext(org.robolectric.RuntimeEnvironment.getApplication())
                .storeCurrentVisibility(new ArrayList<>(Collections.singletonList("parent")));

        SCFConfig config = SCFJSONParser.getConfigFromJSON(CONFIG);
        SCFModule results = config.getModule("module_results");

        assertEquals("3", config.getSettings().getVersion());
        // The boolean is read from the string "true".
        assertTrue(SCFAttributeUtils.getBooleanWithVisibilityCheck(results, "layout_2016"));
        assertEquals("parent-page", SCFAttributeUtils.getValueWithVisibilityCheck(results, "url"));
        // A plain string attribute comes back as it is, with no visibility to choose by.
        assertEquals("all", SCFAttributeUtils.getValueWithVisibilityCheck(results.getModules()[0], "type"));
    }
}
