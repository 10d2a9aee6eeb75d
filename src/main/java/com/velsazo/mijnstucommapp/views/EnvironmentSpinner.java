/*
 * A spinner that lets the user switch backend environment at runtime, shown only when the
 * environment_type resource is 0. Each selection stores the chosen position through
 * EnvironmentUtils, which points the APIs at the new environment. It then tells an optional
 * environment listener and passes fresh test credentials to an optional credentials listener.
 * Either listener can be set or cleared at any time, and a null listener is skipped.
 */
package com.velsazo.mijnstucommapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.velsazo.framework.interfaces.CredentialsListener;
import com.velsazo.framework.interfaces.EnvironmentListener;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.utils.EnvironmentUtils;

public class EnvironmentSpinner extends Spinner implements AdapterView.OnItemSelectedListener {

    private EnvironmentListener mEnvironmentListener;
    private CredentialsListener mCredentialsListener;

    public EnvironmentSpinner(Context context) {
        super(context);
        setValues();
    }

    public EnvironmentSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setValues();
    }

    public EnvironmentSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setValues();
    }

    public void setEnvironmentListener(EnvironmentListener listener) {
        mEnvironmentListener = listener;
    }

    public void setCredentialsListener(CredentialsListener listener) {
        mCredentialsListener = listener;
    }

    public void removeCredentialsListener() {
        mCredentialsListener = null;
    }

    private void setValues() {
        // return if in edit mode
        if (isInEditMode()) return;

        // hide the field if not necessary
        setVisibility(GONE);

        // get the environment type
        int environmentType = getResources().getInteger(R.integer.environment_type);

        // 0 means development: let the user pick the environment
        if (environmentType == 0) {
            // Create an ArrayAdapter using the string array and a default spinner layout
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                    R.array.environment_array, R.layout.spinner_item_layout);

            // The position in environment_array is used as the environment number, so its entries
            // must stay in the order test, acceptance, production to match ApiHelper and
            // EnvironmentUtils.
            this.setAdapter(adapter);
            this.setSelection(0);
            this.setOnItemSelectedListener(this);
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The choice is stored first, so the listeners notified below, and the credentials built
        // for them, already see the new environment.
        EnvironmentUtils.getInstance(getResources()).setTestEnvironment(position);

        if (mEnvironmentListener != null) mEnvironmentListener.onEnvironmentChange(position);

        if (mCredentialsListener != null) {
            mCredentialsListener.updateCredentials(EnvironmentUtils.getInstance(getResources()).getTestCredentials());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}
