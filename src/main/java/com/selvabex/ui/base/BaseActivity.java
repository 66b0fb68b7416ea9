/*
 * Gives every screen activity a list of AddFunction modules that receive its lifecycle, plus
 * toast, click-listener, text and visibility helpers. A module added before super.onCreate also
 * gets onCreate; one added later receives only the calls made after it joins. On the way up, the
 * activity's own super call runs first and the modules follow. On the way down, the modules run
 * first, so they still see a live activity.
 */
package com.selvabex.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selvabex.ui.exafunction.AddFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities: forwards the lifecycle to added function modules and offers the
 * small view helpers the screens share.
 */
public class BaseActivity extends Activity {

    /**
     * Insertion order is call order, and addFunction keeps nulls and duplicates out.
     */
    private final List<AddFunction> functions = new ArrayList<AddFunction>();

    /**
     * Adds a module that receives this activity's lifecycle from now on.
     */
    public void addFunction(AddFunction function) {
        // contains uses equals, so a module equal to one already present is ignored rather than
        // called twice.
        if (function != null && !functions.contains(function)) {
            functions.add(function);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Iterates a copy, so a module that adds another module during a callback does not cause a
        // ConcurrentModificationException. The newly added module is first called at the next
        // lifecycle step.
        for (AddFunction function : new ArrayList<AddFunction>(functions)) {
            function.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (AddFunction function : new ArrayList<AddFunction>(functions)) {
            function.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (AddFunction function : new ArrayList<AddFunction>(functions)) {
            function.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (AddFunction function : new ArrayList<AddFunction>(functions)) {
            function.onResume();
        }
    }

    @Override
    protected void onPause() {
        for (AddFunction function : new ArrayList<AddFunction>(functions)) {
            function.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (AddFunction function : new ArrayList<AddFunction>(functions)) {
            function.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (AddFunction function : new ArrayList<AddFunction>(functions)) {
            function.onDestroy();
        }
        // Emptied before super.onDestroy, so this activity holds no module references after its
        // last lifecycle call.
        functions.clear();
        super.onDestroy();
    }

    public void toastShow(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void toastShow(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ids with no view in the current layout are skipped silently, so call this after
     * setContentView.
     */
    public void setOnClickListener(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * @return the TextView with that id, its text set
     */
    public View setTextViewText(int id, String text) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(text);
        return textView;
    }

    public View setTextViewText(int id, int resId) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(resId);
        return textView;
    }

    /**
     * @return the view with that id, its visibility set
     */
    public View setViewVisibility(int id, int visibility) {
        View view = findViewById(id);
        view.setVisibility(visibility);
        return view;
    }
}
