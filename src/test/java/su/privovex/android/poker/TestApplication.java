package su.privovex.android.poker;

import android.provider.Settings;

/**
 * Robolectric starts this in place of Application: it plays the device's part, which gives the
 * app an ANDROID_ID, then runs the real start-up.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }
}
