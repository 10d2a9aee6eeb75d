/*
 * Parent login screen: it binds the views into a Holder, styles them from the font cache and
 * SCFConfigHandler, and keeps the login button enabled only while both fields hold at least three
 * non-blank characters. A button click checks connectivity, hides and disables the inputs here and
 * in LoginActivity, posts a 15-second timeout runnable, and sends the credentials through
 * SCFAuthentication. Both onFailure and onSuccess remove that runnable. A valid SCFLogin is
 * written to SCFPreferencesLocalStorage with the parent flag set, then MainActivity starts and the
 * host finishes. Failure, an invalid login or the timeout restore the inputs. The host is cast to
 * both AppCompatActivity and LoginActivity, so it must be a LoginActivity.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.authentication.SCFAuthentication;
import com.velsazo.framework.authentication.SCFCredentials;
import com.velsazo.framework.authentication.SCFLogin;
import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.UI.Dialogs;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.LoginActivity;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.utils.ApiHelper;

public class LoginParentFragment extends LoginBaseFragment implements View.OnClickListener, TextWatcher {
    private boolean hasSupport;
    /**
     * Created in onViewCreated; every method that touches a view reads through it, so none may run
     * before the view exists.
     */
    private Holder mHolder;

    public static LoginParentFragment newInstance() {
        return new LoginParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Holder must exist before initComponents, which reads every view through it.
        mHolder = new Holder(view);
        initComponents();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // These casts throw ClassCastException unless the hosting activity is a LoginActivity with
        // a support action bar.
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        ((LoginActivity) getActivity()).setLogoSubtitle(getString(R.string.login_parent_text));
        ((LoginActivity) getActivity()).setLogo(R.drawable.ic_logo_parent_login);
    }

    /**
     * Applies the fonts and config colours, then registers this fragment as text watcher on both
     * fields and as the button's click listener.
     */
    private void initComponents() {
        Typeface fontHeader = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());
        Typeface fontMain = SCFFontCache.getFromResourceId(R.string.font_main, getContext());

        mHolder.btnLogin.setTypeface(fontHeader);
        mHolder.etUsername.setTypeface(fontMain);
        mHolder.etPassword.setTypeface(fontMain);

        SCFConfigHandler schoolConfig = SCFConfigHandler.getInstance();
        SCFUtils.setButtonBackgroundColor(mHolder.btnLogin, schoolConfig.getColorButtonLogin());
        mHolder.rlLoginBackground.setBackgroundColor(schoolConfig.getColorBackgroundLogin());

        mHolder.etUsername.addTextChangedListener(this);
        mHolder.etPassword.addTextChangedListener(this);
        mHolder.btnLogin.setOnClickListener(this);

        // Sets the button's initial state from the text the fields already hold, before any
        // keystroke triggers onTextChanged.
        enableLoginButtonOnLoginTextViewsFilled();
    }

    @Override
    public void onClick(View view) {
        // Only the login button is handled; clicks from other ids fall through and are ignored.
        switch (view.getId()) {
            case R.id.button_login:
                makeLoginRequest();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    /**
     * With no connection only a toast is shown and the UI stays untouched; otherwise the request
     * runs with the inputs hidden and disabled until a callback or the timeout restores them.
     */
    private void makeLoginRequest() {
        if (SCFUtils.isInternetConnected(getContext())) {
            mHolder.loadingSpinner.setVisibility(View.VISIBLE);
            setUserInterfaceEnabled(false);
            setUserInterfaceVisible(false);

            SCFCredentials credentials = new SCFCredentials(mHolder.etUsername.getText().toString(), mHolder.etPassword.getText().toString());

            SCFAuthentication auth = new SCFAuthentication();
            // A Handler created without arguments binds to the calling thread's Looper, so the
            // timeout runnable runs on the UI thread that handled the click.
            final Handler handler = new Handler();
            // Restores the input and shows a timeout message when the login takes too long,
            // unless the user has left the screen.
            final Runnable runnableMessage = new Runnable() {
                @Override
                public void run() {
                    // A null activity means the fragment has been detached, so the views and
                    // LoginActivity casts must not be touched.
                    if (getActivity() == null) {
                        return;
                    }
                    setUserInterfaceEnabled(true);
                    setUserInterfaceVisible(true);
                    mHolder.loadingSpinner.setVisibility(View.GONE);
                    Toast.makeText(getContext(), getResources().getString(R.string.error_timeout), Toast.LENGTH_LONG).show();
                }
            };
            // After 15000 ms, that is 15 seconds, the runnable restores the UI unless a callback
            // removed it first. A response that arrives later still runs its callback.
            handler.postDelayed(runnableMessage, 15000);
            // The endpoint is the explorer base URL with the external-access login resource
            // appended, authenticated with the explorer client token.
            auth.loginWithCredentials(true,
                    ApiHelper.getExplorerUrl(getResources()) + getResources().getString(R.string.explorer_resource_external_access_login),
                    ApiHelper.getExplorerClientToken(getResources()), credentials, new SCFInstitutionResponseHandler() {
                        @Override
                        public void onFailure(String error, boolean unauthorized) {
                            // When detached, only the pending timeout is cancelled so it cannot
                            // fire later.
                            if (getActivity() == null) {
                                handler.removeCallbacks(runnableMessage);
                                return;
                            }
                            showErrorDialog();
                            mHolder.loadingSpinner.setVisibility(View.GONE);
                            handler.removeCallbacks(runnableMessage);
                            setUserInterfaceVisible(true);
                            setUserInterfaceEnabled(true);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(Object... response) {
                            // Expects the first response element to be an SCFLogin; any other type
                            // throws ClassCastException.
                            SCFLogin loginCredentials = (SCFLogin) response[0];
                            // Removed before the detached check, so the timeout is cancelled even
                            // when the UI can no longer be updated.
                            handler.removeCallbacks(runnableMessage);
                            if (getActivity() == null) {
                                return;
                            }
                            if (loginCredentials.isValid()) {
                                SCFPreferencesLocalStorage.getInstance().storeAccessToken(loginCredentials.getAccessToken());
                                SCFPreferencesLocalStorage.getInstance().storeStudy(loginCredentials.getStudy());
                                SCFPreferencesLocalStorage.getInstance().storeDomain(loginCredentials.getDomain());
                                SCFPreferencesLocalStorage.getInstance().storeCurrentVisibility(loginCredentials.getCurrentVisibility());
                                // Marks the stored session as a parent login; the token, study,
                                // domain and visibility come from the response.
                                SCFPreferencesLocalStorage.getInstance().storeIsParent(true);
                                openDashboard();
                                // The inputs stay hidden and disabled while MainActivity takes
                                // over and this activity finishes.
                                setUserInterfaceVisible(false);
                                setUserInterfaceEnabled(false);
                            } else {
                                // An invalid login is handled like a failure: the inputs return
                                // and the same error dialog is shown.
                                setUserInterfaceVisible(true);
                                setUserInterfaceEnabled(true);
                                showErrorDialog();
                                mHolder.loadingSpinner.setVisibility(View.GONE);
                            }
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
        // Both title and message format their resource with the localized username string as the
        // argument.
        String title = String.format(getString(R.string.dialog_parent_login_title), getResources().getString(R.string.username));
        String message = String.format(getString(R.string.dialog_parent_login_message), getResources().getString(R.string.username));
        Dialogs.showCloseDialog(getActivity(), title, message);
    }

    private boolean areLoginTextViewsFilled() {
        // Each field is trimmed before its length is counted: "ab  " trims to "ab", length 2, so
        // the button stays disabled; "abc" passes.
        return mHolder.etUsername.getText().toString().trim().length() >= 3 && mHolder.etPassword.getText().toString().trim().length() >= 3;
    }

    private void openDashboard() {
        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
        startActivity(mainIntent);
        getActivity().finish();
    }

    private void enableLoginButtonOnLoginTextViewsFilled() {
        boolean isFilled = areLoginTextViewsFilled();
        mHolder.btnLogin.setEnabled(isFilled);
        // A disabled button is also drawn at half opacity; full opacity only when both fields pass
        // the check.
        if (isFilled) {
            mHolder.btnLogin.setAlpha(1);
        } else {
            mHolder.btnLogin.setAlpha(.5f);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden inputs free their layout space; the same
     * visibility is forwarded to LoginActivity.
     */
    private void setUserInterfaceVisible(boolean setVisible) {
        int visibility;
        if (setVisible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        mHolder.llInput.setVisibility(visibility);
        ((LoginActivity) getActivity()).setUserInterfaceVisible(visibility);
    }

    /**
     * Re-enabling sets the button enabled without the length check; the fields are disabled during
     * the request, so they still hold the text that passed it.
     */
    private void setUserInterfaceEnabled(boolean setEnabled) {
        mHolder.etUsername.setEnabled(setEnabled);
        mHolder.etPassword.setEnabled(setEnabled);
        mHolder.btnLogin.setEnabled(setEnabled);
        ((LoginActivity) getActivity()).setUserInterfaceEnabled(setEnabled);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit in either field, so the button follows the text as it is typed.
        enableLoginButtonOnLoginTextViewsFilled();
    }

    @Override
    public void clearFocus() {
        mHolder.etUsername.clearFocus();
        mHolder.etPassword.clearFocus();
        SCFUtils.hideKeyboard(getActivity());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Caches the view lookups made once per view creation.
     */
    private class Holder {
        private LinearLayout llInput;
        private EditText etUsername, etPassword;
        private Button btnLogin;
        private ProgressBar loadingSpinner;
        private RelativeLayout rlLoginBackground;

        private Holder(View view) {
            llInput = (LinearLayout) view.findViewById(R.id.ll_root);
            etUsername = (EditText) view.findViewById(R.id.et_parent_login_student_nr);
            etPassword = (EditText) view.findViewById(R.id.et_parent_login_auth_code);
            btnLogin = (Button) view.findViewById(R.id.button_login);
            loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);
            rlLoginBackground = (RelativeLayout) view.findViewById(R.id.rl_login_background);
        }
    }
}
