package com.velsazo.mijnstucommapp.controller.fragments.defaults;

import android.os.AsyncTask;

import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Task for executing api Explorer call
 */
public class ExplorerDataTask extends AsyncTask<Integer, Void, ArrayList<?>> {

    private DefaultFragment defaultFragment;
    /**
     * Set by the response callbacks. doInBackground returns whatever they have assigned by the
     * time request returns, and null if none has.
     */
    private ArrayList<Object> data;
    private HashMap<String, String> params;
    private boolean store;

    /**
     * Constructor with required fragment
     *
     * @param defaultFragment               The required fragment
     */
    public ExplorerDataTask(DefaultFragment defaultFragment) {
        // No params and no storing.
        this(defaultFragment, null, false);
    }

    /**
     * Constructor with required fragment and optional params
     *
     * @param defaultFragment               The required fragment
     * @param params                        The optional params for the API call
     */
    public ExplorerDataTask(DefaultFragment defaultFragment, HashMap<String, String> params) {
        this(defaultFragment, params, false);
    }

    /**
     * Constructor with required fragment, optional params and storing
     *
     * @param defaultFragment               The required fragment
     * @param store                         Whether the results are stored
     * @param params                        The optional params for the API call
     */
    public ExplorerDataTask(DefaultFragment defaultFragment, HashMap<String, String> params, boolean store) {
        super();
        this.defaultFragment = defaultFragment;
        this.params = params;
        this.store = store;
    }

    @Override
    protected ArrayList<Object> doInBackground(Integer... type) {
        SCFExplorerApi explorerApi = SCFExplorerApi.getInstance();
        // execute must be given at least one Integer. Only type[0] is used, and it is passed
        // straight to the request.
        explorerApi.request(defaultFragment.getResourceUrl(), type[0], store, params, null, null,
                0, "", new SCFInstitutionResponseHandler() {
                    @Override
                    public void onStart() {
                        // onStart and onComplete toggle the fragment's loading indicator around
                        // the request.
                        defaultFragment.setRefreshing(true);
                    }

                    @Override
                    public void onFailure(String errorMessage, boolean rawResponse) {
                        // A failure shows the message and yields an empty list rather than null.
                        defaultFragment.displayToast(errorMessage);
                        data = new ArrayList<>();
                    }

                    @Override
                    public void onSuccess(Object... response) {
                        // Unchecked cast: the first response element must be a list.
                        data = (ArrayList<Object>) response[0];
                    }

                    @Override
                    public void onComplete() {
                        defaultFragment.setRefreshing(false);
                    }
                });
        return data;
    }
}
