/*
 * Forwards the fragment lifecycle to each added AddFunction: attach, create, activity-created,
 * start and resume, then the matching teardown calls. Going up, super runs before the modules;
 * going down, the modules run before super. Unlike BaseActivity, the list is never cleared, so
 * modules stay registered when the view is destroyed and recreated.
 */
package com.selvabex.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selvabex.ui.exafunction.AddFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's fragments: forwards the fragment lifecycle to added function modules.
 */
public class BaseFragment extends Fragment {

    private final List<AddFunction> functions = new ArrayList<AddFunction>();

    /**
     * Adds a module that receives this fragment's lifecycle from now on.
     */
    public void addFunction(AddFunction function) {
        if (function != null && !functions.contains(function)) {
            functions.add(function);
        }
    }

    /**
     * Snapshot used by every forward, so a module may call addFunction from inside a callback
     * without breaking the loop.
     */
    private List<AddFunction> functions() {
        return new ArrayList<AddFunction>(functions);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        for (AddFunction function : functions()) {
            function.onAttach(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (AddFunction function : functions()) {
            function.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        for (AddFunction function : functions()) {
            // The framework's onActivityCreated reaches modules as onActivityCreate.
            function.onActivityCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (AddFunction function : functions()) {
            function.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (AddFunction function : functions()) {
            function.onResume();
        }
    }

    @Override
    public void onPause() {
        for (AddFunction function : functions()) {
            function.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        for (AddFunction function : functions()) {
            function.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        for (AddFunction function : functions()) {
            // Runs before super.onDestroyView, so modules are called while the fragment's view
            // still exists.
            function.onDestroyView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        for (AddFunction function : functions()) {
            function.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        for (AddFunction function : functions()) {
            function.onDetach();
        }
        super.onDetach();
    }
}
