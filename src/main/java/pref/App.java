package pref;

import android.app.Application;

/**
 * The application class (named in the manifest); gives context-less code a Context.
 */
public class App extends Application {

	private static App app;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set only when onCreate runs; getApp returns null before that.
		app = this;
	}

	public static App getApp() {
		return app;
	}
}
