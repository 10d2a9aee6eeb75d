/*
 * Shows the login form and keeps the login button enabled only while both fields hold at least
 * three non-blank characters. A click either sends the credentials to the login endpoint or opens
 * the dashboard directly with a stored test token. A login request hides and disables the form,
 * here and in LoginActivity, shows a spinner and arms a 15-second timeout that restores the form
 * with a toast. Both response callbacks cancel that timeout; a valid login stores token, study,
 * domain and visibility, then starts MainActivity and finishes this activity. updateCredentials
 * fills the fields from the environment spinner, and the parent-login link swaps in
 * LoginParentFragment on the back stack.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.authentication.SCFAuthentication;
import com.velsazo.framework.authentication.SCFCredentials;
import com.velsazo.framework.authentication.SCFLogin;
import com.velsazo.framework.authentication.SCFTestingCredentials;
import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.interfaces.CredentialsListener;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.UI.Dialogs;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.LoginActivity;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.utils.ApiHelper;
import com.velsazo.mijnstucommapp.utils.EnvironmentUtils;
import com.velsazo.mijnstucommapp.views.EnvironmentSpinner;

public class LoginFragment extends LoginBaseFragment implements View.OnClickListener, CredentialsListener {

    /**
     * Created in onViewCreated; every helper reads views through it, so none may run before the
     * view exists.
     */
    private Holder mHolder;
    /**
     * Starts true and is overwritten by each updateCredentials call from the environment spinner.
     */
    private boolean isLoginNeeded = true;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The holder must exist before initComponents and the button check run; the check sets the
        // initial enabled state from whatever the fields already contain.
        mHolder = new Holder(v);
        initComponents();
        enableLoginButtonOnLoginTextViewsFilled();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setStatusBarColor();
    }

    //////////////////
    /// Initialization functions
    private void initComponents() {
        SCFConfigHandler scfConfigHandler = SCFConfigHandler.getInstance();
        Typeface tfHeader = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());
        Typeface tfMain = SCFFontCache.getFromResourceId(R.string.font_main, getContext());

        mHolder.cvLogin.setCardBackgroundColor(scfConfigHandler.getColorBackgroundLogin());
        mHolder.btnLogin.setTypeface(tfHeader);
        mHolder.etUsername.setTypeface(tfMain);
        mHolder.etPassword.setTypeface(tfMain);
        mHolder.btnLogin.setOnClickListener(this);
        mHolder.btnParentLogin.setOnClickListener(this);
        mHolder.etUsername.addTextChangedListener(new LoginTextViewTextChangedListener());
        mHolder.etPassword.addTextChangedListener(new LoginTextViewTextChangedListener());
        // The host activity must be a LoginActivity, because it is cast to act as the environment
        // listener.
        mHolder.environmentSpinner.setEnvironmentListener((LoginActivity) getActivity());
        mHolder.environmentSpinner.setCredentialsListener(this);
        mHolder.loadingSpinner.setVisibility(View.GONE);

        mHolder.rlLoginBackground.setBackgroundColor(scfConfigHandler.getColorBackgroundLogin());

        SCFUtils.setButtonBackgroundColor(mHolder.btnLogin, scfConfigHandler.getColorButtonLogin());

        // The parent-login button is only made visible when the config has the
        // "module_external_access" module; otherwise it keeps its layout visibility.
        if(scfConfigHandler.getModule("module_external_access") != null) {
            mHolder.llParentLoginButton.setVisibility(View.VISIBLE);
        }
    }

    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();

            // add FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    //////////////////
    /// Listeners
    private class LoginTextViewTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields share this watcher type, so every keystroke in either field re-evaluates
            // the button.
            enableLoginButtonOnLoginTextViewsFilled();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    //////////////////
    /// Helper functions

    private boolean areLoginTextViewsFilled() {
        // Trimming means "  ab " counts as 2 and keeps the button disabled, while "abc" with
        // "1234" enables it.
        return mHolder.etUsername.getText().toString().trim().length() >= 3
                && mHolder.etPassword.getText().toString().trim().length() >= 3;
    }

    private void enableLoginButtonOnLoginTextViewsFilled() {
        boolean enabled = areLoginTextViewsFilled();
        mHolder.btnLogin.setEnabled(enabled);
        if(enabled) {
            mHolder.btnLogin.setAlpha(1);
        } else {
            // Half opacity gives the disabled button its dimmed look.
            mHolder.btnLogin.setAlpha(0.5f);
        }
    }

    /**
     * This functions sets the entire UI visible or gone.
     * @param visible Visibility boolean
     */
    private void setUserInterfaceVisible(boolean visible) {
        int visibility;
        if(visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        // Only the form container and the activity's own controls are hidden; the loading spinner
        // is controlled separately by the callers.
        mHolder.llLogin.setVisibility(visibility);
        ((LoginActivity) getActivity()).setUserInterfaceVisible(visibility);
    }

    /**
     * This functions enables (true) or disables (false) the entire UI
     * @param enabled Enabled or disabled boolean
     */
    private void setUserInterfaceEnabled(boolean enabled) {
        mHolder.etUsername.setEnabled(enabled);
        mHolder.etPassword.setEnabled(enabled);
        mHolder.btnLogin.setEnabled(enabled);
        ((LoginActivity) getActivity()).setUserInterfaceEnabled(enabled);
    }

    //////////////////
    /// Other
    @Override
    public void onClick(View v) {
        // Both the login button and the parent-login link share this listener and are told apart
        // by view id.
        switch(v.getId()){
            case R.id.button_login:
                initLogin();
                break;
            case R.id.tv_parent_login_btn:
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.container, LoginParentFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }
    }

    private void initLogin() {
        SCFUtils.hideKeyboard(getActivity());
        // A real request is made unless the environment_type resource is 0 and the last spinner
        // credentials said no login is needed; for example, type 1 always sends a request.
        if (isLoginNeeded || getResources().getInteger(R.integer.environment_type) != 0) {
            makeLoginRequest();
        } else {
            openDashboard();
            // The test credentials' access token is stored in place of a token from a login
            // response.
            SCFPreferencesLocalStorage.getInstance().storeAccessToken(EnvironmentUtils.getInstance(getResources()).getTestCredentials().getAccessToken());
        }
    }

    @Override
    public void updateCredentials(SCFTestingCredentials credentials) {
        // setText fires the text watchers, so filling these fields also updates the login button
        // state.
        mHolder.etUsername.setText(credentials.getUsername());
        mHolder.etPassword.setText(credentials.getPassword());
        isLoginNeeded = credentials.isLoginNeeded();
    }

    @Override
    public void clearFocus() {
        mHolder.etPassword.clearFocus();
        mHolder.etUsername.clearFocus();
        SCFUtils.hideKeyboard(getActivity());
    }

    private void openDashboard() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        // Finishing the login activity keeps Back from returning to the form after login.
        getActivity().finish();
    }

    private void makeLoginRequest() {
        // When offline, only a toast is shown and the form stays as it was.
        if(SCFUtils.isInternetConnected(getContext())) {
            mHolder.loadingSpinner.setVisibility(View.VISIBLE);
            setUserInterfaceEnabled(false);
            setUserInterfaceVisible(false);

            // The raw, untrimmed text is sent; trimming only applies to the enable check.
            SCFCredentials credentials = new SCFCredentials(mHolder.etUsername.getText().toString(), mHolder.etPassword.getText().toString());
            final SCFAuthentication authentication = new SCFAuthentication();

            final Handler handler = new Handler();
            final Runnable runnableMessage = new Runnable() {
                @Override
                public void run() {
                    // Set the Login fragment visible again
                    setUserInterfaceEnabled(true);
                    setUserInterfaceVisible(true);
                    mHolder.loadingSpinner.setVisibility(View.GONE);
                    Toast.makeText(getContext(), getResources().getString(R.string.error_timeout), Toast.LENGTH_LONG).show();
                }
            };

            // After 15000 ms without a response the form is restored. The request itself is not
            // cancelled, so a late response is still handled.
            handler.postDelayed(runnableMessage, 15 * 1000);

            authentication.loginWithCredentials(false,
                    ApiHelper.getExplorerUrl(getResources()) + getResources().getString(R.string.explorer_resource_login),
                    ApiHelper.getExplorerClientToken(getResources()),
                    credentials,
                    new SCFInstitutionResponseHandler() {
                        @Override
                        public void onSuccess(Object... args) {
                            // The handler is expected to deliver an SCFLogin as the first
                            // argument.
                            SCFLogin login = (SCFLogin) args[0];

                            // Cancelling first keeps the timeout from reshowing the form or
                            // toasting after a response.
                            handler.removeCallbacks(runnableMessage);

                            if (login.isValid()) {
                                SCFPreferencesLocalStorage.getInstance().storeAccessToken(login.getAccessToken());
                                SCFPreferencesLocalStorage.getInstance().storeStudy(login.getStudy());
                                SCFPreferencesLocalStorage.getInstance().storeDomain(login.getDomain());
                                SCFPreferencesLocalStorage.getInstance().storeCurrentVisibility(login.getCurrentVisibility());
                                openDashboard();
                                // The form stays hidden and disabled while MainActivity starts and
                                // this activity finishes.
                                setUserInterfaceVisible(false);
                                setUserInterfaceEnabled(false);
                            } else {
                                setUserInterfaceVisible(true);
                                setUserInterfaceEnabled(true);
                                // An invalid login restores the form so the user can correct the
                                // fields.
                                showErrorDialog();
                                mHolder.loadingSpinner.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage, boolean isRefreshToken) {
                            showErrorDialog();
                            mHolder.loadingSpinner.setVisibility(View.GONE);
                            // Same recovery as an invalid login, with the timeout cancelled as
                            // well.
                            handler.removeCallbacks(runnableMessage);
                            setUserInterfaceVisible(true);
                            setUserInterfaceEnabled(true);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.error_no_network_available), Toast.LENGTH_LONG).show();
        }
    }

    private void showErrorDialog() {
        // The title and message are both formatted with the username label string.
        String dialogTitle = String.format(getString(R.string.dialog_login_title), getResources().getString(R.string.username));
        String dialogMessage = String.format(getString(R.string.dialog_login_message), getResources().getString(R.string.username));
        Dialogs.showCloseDialog(getActivity(), dialogTitle, dialogMessage);
    }

    //////////////////
    /// Graphical holder
    private class Holder {
        private CardView cvLogin;
        private ProgressBar loadingSpinner;
        private TextView etUsername;
        private TextView etPassword;
        private Button btnLogin;
        private TextView btnParentLogin;
        private LinearLayout llLogin;
        private LinearLayout llParentLoginButton;
        private EnvironmentSpinner environmentSpinner;
        private RelativeLayout rlLoginBackground;


        private Holder(View v) {
            cvLogin = (CardView) v.findViewById(R.id.login_input);
            loadingSpinner = (ProgressBar) v.findViewById(R.id.loading_spinner);
            etUsername = (TextView) v.findViewById(R.id.login_textview_username);
            etPassword = (TextView) v.findViewById(R.id.login_textview_password);
            btnLogin = (Button) v.findViewById(R.id.button_login);
            btnParentLogin = (TextView) v.findViewById(R.id.tv_parent_login_btn);
            llLogin = (LinearLayout) v.findViewById(R.id.ll_login);
            llParentLoginButton = (LinearLayout) v.findViewById(R.id.ll_parent_login_button);
            environmentSpinner = (EnvironmentSpinner) v.findViewById(R.id.spinner_environment);
            rlLoginBackground = (RelativeLayout) v.findViewById(R.id.rl_login_background);
        }

    }
}
