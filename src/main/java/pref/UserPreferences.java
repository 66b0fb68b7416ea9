package pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's stored preferences, read through App.getApp(). saveUserPassword/getUserPassword hold
 * the push registration id that login sends (LoginActivity.setapp_key).
 */
public class UserPreferences {

	private static final String PREF_NAME = "user_preferences";
	private static final String KEY_USER_PASSWORD = "user_password";

	private static UserPreferences instance;

	private UserPreferences() {
	}

	public static synchronized UserPreferences getInstance() {
		if (instance == null) {
			instance = new UserPreferences();
		}
		return instance;
	}

	public void saveUserPassword(String value) {
		getPreferences().edit().putString(KEY_USER_PASSWORD, value).apply();
	}

	/**
	 * @return the stored value, "" when none
	 */
	public String getUserPassword() {
		return getPreferences().getString(KEY_USER_PASSWORD, "");
	}

	private SharedPreferences getPreferences() {
		return App.getApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
