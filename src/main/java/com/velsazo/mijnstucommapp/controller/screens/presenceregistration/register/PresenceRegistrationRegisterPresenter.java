/*
 * Drives the register screen from the shared registration state manager. start takes the first
 * active event and shows it. A button click either posts a presence registration for that event
 * or, when the state is not 3, invalidates the state. The events list is set only in start, so the
 * click handler and the request both rely on start having run first.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.register;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.VelsazoApplication;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.PresenceRegistrationStateManager;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class PresenceRegistrationRegisterPresenter implements PresenceRegistrationRegisterContract.Presenter {

    private final PresenceRegistrationRegisterContract.View view;
    private final PresenceRegistrationStateManager stateManager;
    private ArrayList<SCFEvent> events;

    public PresenceRegistrationRegisterPresenter(PresenceRegistrationRegisterContract.View view) {
        this.view = view;
        this.stateManager = PresenceRegistrationStateManager.getInstance();
    }

    @Override
    public void start() {
        // Requires at least one active event, because an empty list makes get(0) throw.
        events = stateManager.getActiveEvents();
        view.setData(events.get(0));
    }

    @Override
    public void onRegisterButtonClicked() {

        // State 3: the active event can be registered
        if (stateManager.determineState() == 3) {
            doPostRequest();
        } else {
            stateManager.invalidate();
        }
    }

    /**
     * Sends {"event_id": id} for the first active event as a JSON body to the presence
     * registration resource, whose name comes from the string resources.
     */
    private void doPostRequest() {

        Context context = VelsazoApplication.getAppContext();

        Gson gson = new Gson();
        JsonObject postData = new JsonObject();
        postData.addProperty("event_id", events.get(0).getId());
        RequestBody body = RequestBody.create(SCFApi.JSON, gson.toJson(postData));

        SCFExplorerApi.getInstance().postRequest(context.getString(R.string.explorer_resource_presence_registration), body, new SCFInstitutionResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                stateManager.invalidate();
            }

            @Override
            public void onSuccess(Object... data) {
                // Only a successful response records the event id as registered; onFailure leaves
                // nothing recorded and shows no message.
                stateManager.registerEvent(events.get(0).getId());
            }

            @Override
            public void onFailure(String errorMessage, boolean isUnauthorized) {
            }
        });
    }
}
