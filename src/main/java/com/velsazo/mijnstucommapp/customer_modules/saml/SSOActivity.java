/*
 * Serves as the login screen. If an access token is already stored, it goes straight to
 * MainActivity and closes. Otherwise it sets up an SSO callback and a styled login button.
 * Pressing the button starts SSO authorization with client settings read from string resources. On
 * success the callback stores the returned access token and opens MainActivity, while a failure
 * leaves the user on this screen.
 */
package com.velsazo.mijnstucommapp.customer_modules.saml;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import nl.nordano.nonweb.sso.SSOCallback;
import nl.nordano.nonweb.sso.SSOServiceActivity;
import nl.nordano.nonweb.sso.data.Credential;

public class SSOActivity extends Activity {
    /**
     * Passed to the SSO authorization as its scheme argument.
     */
    public static final String SCHEME = "sfoauth";

    private SSOCallback callback;
    private SCFConfigHandler configHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso_saml);

        configHandler = SCFConfigHandler.getInstance();
        // Reads configHandler, so it must come after the assignment above.
        configureStyle();

        String accessToken = SCFPreferencesLocalStorage.getInstance().getAccessToken();

        if (!accessToken.isEmpty()) {

            //User has previously logged in and has a stored access token

            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes this screen from the back stack, so pressing back in MainActivity
            // does not return to login.
            finish();

        } else {

            //User has to login

            callback = new SSOCallback() {

                @Override
                public void success(Credential credential) {
                    // Stores the token before moving to MainActivity, which registers the device
                    // with it.
                    SCFPreferencesLocalStorage.getInstance().storeAccessToken(credential.getAccessToken());
                    startActivity(new Intent(SSOActivity.this, MainActivity.class));
                    finish();
                }

                @Override
                public void failure(String s) {
                }
            };

            Button button = (Button) findViewById(R.id.button_login);
            SCFUtils.setButtonBackgroundColor(button, configHandler.getColorButtonLogin());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    authorize();
                }
            });
        }
    }

    private void authorize() {
        //The client_id and service_provider_url are read from the string resources
        SSOServiceActivity.authorize(SSOActivity.this,
                SCFUtils.getStringForResource("saml_service_provider_client_id", R.string.class, getResources()),
                SCFUtils.getStringForResource("saml_service_provider_url", R.string.class, getResources()),
                SCHEME,
                callback);
    }

    private void configureStyle() {
        // Status bar colouring exists only from Lollipop on, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor takes effect only with the translucent flag cleared and system bar
            // backgrounds drawn by the window.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(configHandler.getStatusBarColor());
        }
    }
}
