/*
 * Loader that fetches a list for a fragment from one of two framework APIs and hands it to the
 * loader's callbacks. Constructors and setters store the request settings, and getDataFromApi
 * sends them together with the fragment's resource URL. The response handler fills dataObject and
 * delivers it when the request completes. dataObject also acts as the cache: onStartLoading
 * re-delivers it at once before requesting again, and onReset drops it.
 */
package com.velsazo.mijnstucommapp.loaders;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.Loader;

import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.SCFTerraApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

public class VelsaZoDataLoader extends Loader<ArrayList<?>> {

	/**
	 * Last parsed result, always a list: a single non-list response object is wrapped into a
	 * one-element list. It is null until the first success and after a reset.
	 */
	protected ArrayList<Object> dataObject;
	protected HashMap<String, String> params;
	protected DefaultFragment defaultFragment;
	/**
	 * forceState and requestType are passed unchanged to SCFApi.request; requestType stays 0
	 * unless it is set.
	 */
	protected int forceState, requestType;
	protected boolean store;
	private RequestBody body;
	private HashMap<String, String> headers;

	public VelsaZoDataLoader(Context context, DefaultFragment defaultFragment,
			int forceState) {
		super(context);
		this.setForceLoading(forceState);
		this.setDefaultFragment(defaultFragment);
		this.setStore(true); // set true as default
	}

	public VelsaZoDataLoader(Context context, DefaultFragment defaultFragment,
			int forceState, HashMap<String, String> params) {
		this(context, defaultFragment, forceState);
		this.setRequestParams(params);
	}

	public VelsaZoDataLoader(Context context, DefaultFragment defaultFragment,
			int forceState, HashMap<String, String> params, boolean store) {
		this(context, defaultFragment, forceState, params);
		this.setStore(store);
		this.setRequestType(0);
	}

	public VelsaZoDataLoader(Context context, DefaultFragment defaultFragment,
			int forceState, HashMap<String, String> params, boolean store,
			int requestType) {
		this(context, defaultFragment, forceState, params);
		this.setStore(store);
		this.setRequestType(requestType);
	}

	public VelsaZoDataLoader(Context context, DefaultFragment defaultFragment,
			int forceState, HashMap<String, String> params, boolean store,
			int requestType, RequestBody body) {
		this(context, defaultFragment, forceState, params, store, requestType);
		this.setHttpEntity(body);
	}

	public void setForceLoading(int forceState) {
		this.forceState = forceState;
	}

	public void setStore(boolean store) {
		this.store = store;
	}

	public void setRequestParams(HashMap<String, String> params) {
		this.params = params;
	}

	public void setDefaultFragment(DefaultFragment defaultFragment) {
		this.defaultFragment = defaultFragment;
	}

	public void setHttpEntity(RequestBody body) {
		this.body = body;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	protected void getDataFromApi() {
		// Without a non-empty resource URL no request is made and nothing is delivered, not even
		// null.
		if (defaultFragment.getResourceUrl() != null
				&& !defaultFragment.getResourceUrl().equals("")) {

			SCFApi api;
			// The fragment decides which API singleton serves its URL, and either one is tagged
			// with the fragment's tag.
			if (defaultFragment.useExplorer()) {
				api = SCFExplorerApi.getInstance().setTag(defaultFragment.getVelsaZoTag());
			} else {
				api = SCFTerraApi.getInstance().setTag(defaultFragment.getVelsaZoTag());
			}

			// Switches the refresh indicator on before the request; this class never switches it
			// off.
			defaultFragment.setRefreshing(true);

			api.request(defaultFragment.getResourceUrl(), forceState, store, params,
					headers, body, requestType, defaultFragment.getFileSaveName(),
					new SCFInstitutionResponseHandler() {

						@Override
						public void onStart() {

						}

						@Override
						public void onFailure(String failureString, boolean logout) {
							// Shows each failure as a toast; when the API flags a logout, it also
							// broadcasts the app's logout action.
							defaultFragment.displayToast(failureString);

							if (logout) {
								Intent intent = new Intent();
								intent.setAction("com.velsazo.mijnstucommapp.LOGOUT_INTENT");
								getContext().sendBroadcast(intent);
							}
						}

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(Object... responseObjects) {
							// Only the first response object is used.
							Object parsedObject = responseObjects[0];
							if (parsedObject instanceof ArrayList) {
								dataObject = (ArrayList<Object>) responseObjects[0];
							} else {
								dataObject = new ArrayList<Object>();
								dataObject.add(parsedObject);
							}

						}

						@Override
						public void onComplete() {
							// Delivers whatever dataObject holds at this point, which is the
							// previous list or null if no success has filled it.
							VelsaZoDataLoader.this.deliverResult(dataObject);
						}

					});
		}
	}

	@Override
	public void deliverResult(ArrayList<?> dataObject) {
		// Results reach the callbacks only while the loader is started; a reset loader
		// additionally gets a null delivery.
		if (isStarted()) {
			super.deliverResult(dataObject);
		}

		if (isReset()) {
			super.deliverResult(null);
		}
	}

	@Override
	protected void onStartLoading() {
		// Cached data is handed over immediately, and a fresh request is still sent on every
		// start.
		if (dataObject != null) {
			deliverResult(dataObject);
		}

		getDataFromApi();

		// takeContentChanged also clears the content-changed flag, so one change triggers only one
		// forced load.
		if (takeContentChanged() || dataObject == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		// Cancels any pending load, then lets subclasses free the cached list through
		// releaseResources before it is cleared.
		onStopLoading();

		if (dataObject != null) {
			releaseResources(dataObject);
			dataObject = null;
		}
	}

	protected void releaseResources(ArrayList<?> parsedObjects) {
		// For extending
	}
}
