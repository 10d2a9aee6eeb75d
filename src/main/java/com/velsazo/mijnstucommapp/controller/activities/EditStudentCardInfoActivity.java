package com.velsazo.mijnstucommapp.controller.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

import okhttp3.RequestBody;

/**
 * Activity used to edit the contact and address information of the student yourself
 */

public class EditStudentCardInfoActivity extends DefaultActivity {

    private Toolbar mToolbar;
    private EditText etPhoneNumber;
    private EditText etEmail;
    private EditText etAddress;
    private EditText etPostalCode;
    private EditText etCity;
    /**
     * Each flag hides its field in onCreate and keeps that field out of the PUT body in
     * updateData, so the screen and the request always cover the same fields.
     */
    private boolean phoneNumberEditable, emailEditable, addressEditable, postalCodeEditable, cityEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_student_card_info);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);


        actionBar = getSupportActionBar();

        Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.ic_menu_back);

        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
        String headerColor = configHandler.getSettings().getColorToolbarText();
        // wrap().mutate() tints a private copy, so other users of ic_menu_back keep their own
        // color. parseColor throws IllegalArgumentException if the configured toolbar text color
        // is not a valid color string.
        backArrow = DrawableCompat.wrap(backArrow).mutate();
        DrawableCompat.setTint(backArrow, Color.parseColor(headerColor));

        actionBar.setHomeAsUpIndicator(backArrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(24);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.edit_student_card_info_activity);

        configureStyle();
        // This must run before the visibility checks below. Until then every flag is false, which
        // would hide all five containers.
        setEditabilityValues();

        // Setup all the EditTexts
        etPhoneNumber = (EditText) findViewById(R.id.et_student_card_phone_number);
        etEmail = (EditText) findViewById(R.id.et_student_card_email);
        etAddress = (EditText) findViewById(R.id.et_student_card_address);
        etPostalCode = (EditText) findViewById(R.id.et_student_card_postal_code);
        etCity = (EditText) findViewById(R.id.et_student_card_city);

        // Setup the container Views of the EditTexts, so these can be hidden if necessary.
        View etPhoneNumberContainer = findViewById(R.id.et_student_card_phone_number_container);
        View etEmailContainer = findViewById(R.id.et_student_card_email_container);
        View etAddressContainer = findViewById(R.id.et_student_card_address_container);
        View etPostalCodeContainer = findViewById(R.id.et_student_card_postal_code_container);
        View etCityContainer = findViewById(R.id.et_student_card_city_container);

        // Hides the EditTexts which are not editable
        if (!phoneNumberEditable)
            etPhoneNumberContainer.setVisibility(View.GONE);

        if (!emailEditable)
            etEmailContainer.setVisibility(View.GONE);

        if (!addressEditable)
            etAddressContainer.setVisibility(View.GONE);

        if (!postalCodeEditable)
            etPostalCodeContainer.setVisibility(View.GONE);

        if (!cityEditable)
            etCityContainer.setVisibility(View.GONE);

        // Get the intent that started this activity and extract the information, so this can be used to set the info inside the EditTexts
        Intent intent = getIntent();

        if (intent != null) {
            String phoneNumber = intent.getStringExtra("phone_number");
            String email = intent.getStringExtra("email");
            String address = intent.getStringExtra("address");
            String postalCode = intent.getStringExtra("postal_code");
            String city = intent.getStringExtra("city");

            // A missing or empty extra is shown as "-". An editable field left untouched is sent
            // back as "-" when Done is pressed.
            if (phoneNumber == null || phoneNumber.isEmpty())
                phoneNumber = "-";

            if (email == null || email.isEmpty())
                email = "-";

            if (address == null || address.isEmpty())
                address = "-";

            if (postalCode == null || postalCode.isEmpty())
                postalCode = "-";

            if (city == null || city.isEmpty())
                city = "-";

            etPhoneNumber.setText(phoneNumber);
            etEmail.setText(email);
            etAddress.setText(address);
            etPostalCode.setText(postalCode);
            etCity.setText(city);
        }
    }

    /**
     * Fetches the maps from the strings.xml, so these can be used to set all the editability values.
     */

    private void setEditabilityValues() {
        // Parse the editability map from the string resource

        Gson gson = new Gson();
        String settingsString = getResources().getString(R.string.listview_student_card_info_visibility_editability_map);

        Type type = new TypeToken<LinkedHashMap<String, Boolean>>() {}.getType();

        // The resource is a JSON object of booleans, e.g. {"phone_number": true, "email": false,
        // "address": true, "postal_code": true, "city": true}.
        LinkedHashMap<String, Boolean> settingsMap = gson.fromJson(settingsString, type);

        // Unboxing into a primitive boolean throws NullPointerException when a key is missing. So
        // the resource must hold all five keys.
        phoneNumberEditable = settingsMap.get("phone_number");
        emailEditable = settingsMap.get("email");
        addressEditable = settingsMap.get("address");
        postalCodeEditable = settingsMap.get("postal_code");
        cityEditable = settingsMap.get("city");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_student_card_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, known or not, is reported as handled.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_done:
                // Hidden fields are read too, but updateData drops any field whose flag is false.
                String phoneNumber = etPhoneNumber.getText().toString();
                String email = etEmail.getText().toString();
                String address = etAddress.getText().toString();
                String postalCode = etPostalCode.getText().toString();
                String city = etCity.getText().toString();

                updateData(phoneNumber, email, address, postalCode, city);
                break;
        }

        return true;
    }

    /**
     * Updates the data of the student using the given EditText values.
     * @param phoneNumber   Contains the phone number
     * @param email         Contains the email address
     * @param address       Contains the address
     * @param postalCode    Contains the postal code of the address
     * @param city          Contains the city of the address
     */

    private void updateData(String phoneNumber, String email, String address, String postalCode, String city) {
        // Create an JSON object containing all the information that has to be synced
        JsonObject jsonObject = new JsonObject();

        // Add all the student details that are editable.
        if (phoneNumberEditable)
            jsonObject.addProperty("telephone_number", phoneNumber);

        if (emailEditable)
            jsonObject.addProperty("email_address", email);

        if (addressEditable)
            jsonObject.addProperty("address", address);

        if (postalCodeEditable)
            jsonObject.addProperty("postal_code", postalCode);

        if (cityEditable)
            jsonObject.addProperty("city", city);

        // Create a RequestBody for the request
        Gson gson = new Gson();
        // Only editable fields are serialized. With phone and city editable the body is
        // {"telephone_number":"0612345678","city":"Utrecht"}. The keys "telephone_number" and
        // "email_address" differ from the intent extras "phone_number" and "email".
        RequestBody body = RequestBody.create(SCFApi.JSON, gson.toJson(jsonObject));

        // Send the contact details using the Explorer API
        SCFExplorerApi api = SCFExplorerApi.getInstance();
        // setResult only reaches the caller if it runs before finish(), which is called in
        // onComplete.
        api.putRequest(getResources().getString(R.string.explorer_resource_student_card_contact_details), body, new SCFInstitutionResponseHandler() {
            @Override
            public void onSuccess(Object... args) {
                setResult(200);
            }

            @Override
            public void onFailure(String message, boolean wasProgressing) {
                setResult(RESULT_OK);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
                finish();
            }
        });
    }

    /**
     * The drawer hooks from DefaultActivity do nothing here, and getMenuPositionByName always
     * returns 0.
     */
    @Override
    public void setDrawerItemEnabled(int index) {

    }

    @Override
    public void displayView(String tag, String title) {

    }

    @Override
    public void openOrCloseDrawer() {

    }

    @Override
    public int getMenuPositionByName(String title) {
        return 0;
    }
}
