package com.velsazo.mijnstucommapp.controller.fragments;

import android.support.v4.app.Fragment;

import com.velsazo.mijnstucommapp.interfaces.LoginFragmentListener;

/**
 * Abstract class for login fragments
 */
public abstract class LoginBaseFragment extends Fragment implements LoginFragmentListener {

}
