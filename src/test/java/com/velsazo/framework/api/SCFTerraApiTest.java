/*
 * Checks that SCFTerraApi fetches the config resource from the server TestSupport starts, hands
 * the parsed SCFConfig to the handler and stores it in SCFFileLocalStorage.
 */
package com.velsazo.framework.api;

import com.velsazo.framework.R;
import com.velsazo.framework.config.SCFConfig;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.mijnstucommapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SCFTerraApiTest {

    @Test
    public void theConfigIsFetchedParsedAndStored() {
        TestSupport.server();
        TestSupport.Recorder recorder = new TestSupport.Recorder();

        SCFTerraApi.getInstance().getRequest(R.string.terra_resource_config, 1, null, recorder);

        recorder.await();
        // "start" before "success" shows the config came through a request.
        assertEquals(Arrays.asList("start", "success", "complete"), recorder.calls);
        SCFConfig config = (SCFConfig) recorder.result;
        assertEquals("Hogeschool Voorbeeld", config.getSettings().getClientName());
        assertEquals("menu_dashboard", config.getMenu().getModules()[0].getName());
        // Reading it back from file storage shows the config was kept, not only delivered to the
        // handler.
        assertEquals("Hogeschool Voorbeeld", SCFFileLocalStorage.getInstance().getConfig().getSettings().getClientName());
    }
}
