/*
 * Implements AddFunction with empty bodies, so a module only overrides the lifecycle calls it
 * uses. onCreateView returns null and isLeagal returns true.
 */
package com.selvabex.ui.exafunction;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A function module that ignores every lifecycle call; subclasses override the ones they need.
 */
public class BaseFunction implements AddFunction {

    public BaseFunction() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onAttach(Activity activity) {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public boolean isLeagal() {
        // Always true here. PullToRefreshFunction calls super and adds its own null checks on top.
        return true;
    }
}
