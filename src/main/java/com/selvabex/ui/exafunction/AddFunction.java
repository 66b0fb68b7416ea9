/*
 * Declares, as one contract, the fragment and activity lifecycle callbacks from attach through
 * destroy, plus restart, and adds isLeagal, a readiness check.
 */
package com.selvabex.ui.exafunction;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface AddFunction {

    void onCreate(@Nullable Bundle savedInstanceState);

    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState);

    void onActivityCreate(@Nullable Bundle savedInstanceState);

    void onDestroyView();

    void onAttach(Activity activity);

    void onDetach();

    void onDestroy();

    void onPause();

    void onStart();

    void onStop();

    void onResume();


    void onRestart();

    /**
     * BroadcaseFunction overrides this to require its action, receiver and host to be present
     * before acting.
     */
    boolean isLeagal();
}
