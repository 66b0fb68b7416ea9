package pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's stored preferences, read through App.getApp(): the push registration id that login
 * sends (LoginActivity.setapp_key).
 */
public class UserPreferences {

	private static final String PREF_NAME = "user_preferences";
	private static final String KEY_APP_KEY = "user_password";

	private static UserPreferences instance;

	private UserPreferences() {
	}

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized UserPreferences getInstance() {
		if (instance == null) {
			instance = new UserPreferences();
		}
		return instance;
	}

	public void saveAppKey(String value) {
		// apply writes to disk in the background; getAppKey sees the new value at once.
		getPreferences().edit().putString(KEY_APP_KEY, value).apply();
	}

	/**
	 * @return the stored value, "" when none
	 */
	public String getAppKey() {
		return getPreferences().getString(KEY_APP_KEY, "");
	}

	private SharedPreferences getPreferences() {
		// Depends on App.onCreate having run, since App.getApp() is null before it.
		return App.getApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
