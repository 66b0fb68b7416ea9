/*
 * Launches the app through launch() and prints the Home screen's view tree as indented text,
 * together with the stub's URL. print walks the decor view depth first and drops any view that is
 * not VISIBLE, along with its whole subtree. A text view is printed as its id entry and its text,
 * and any other view is printed only when it has an id.
 */
package com.selvabex.tieeryuan;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvabex.ui.activity.HomeActivity;

import org.junit.Test;

/**
 * The start command (README): starts the service stand-in, launches the manifest's launcher as
 * Android would, follows it to Home and prints what the screen shows.
 */
public class AppRunner extends AppCase {

    @Test
    public void start() throws Exception {
        HomeActivity home = launch();
        StringBuilder screen = new StringBuilder();
        print(home.getWindow().getDecorView(), "", screen);
        System.out.println("\n== " + home.getClass().getSimpleName() + " (service stand-in at " + stub.url() + ")\n" + screen);
    }

    private static void print(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only a positive id is looked up as a resource entry name, so a view without an id gets
        // the empty string.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            out.append(indent).append(id).append(": \"").append(((TextView) view).getText()).append("\"\n");
        } else if (!id.isEmpty()) {
            out.append(indent).append(id).append(" (").append(view.getClass().getSimpleName()).append(")\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Only a named view indents its children, so children of an unnamed container stay
                // at that container's level.
                print(group.getChildAt(i), id.isEmpty() ? indent : indent + "  ", out);
            }
        }
    }
}
