// Plain stand-in for the Play Billing client, which cannot be had here: written from how this app
// calls it, not Google's code.
package billinghelper;

import android.os.Bundle;
import android.util.Log;

/** Logging and reading of the billing service's answer Bundles. */
public final class BillingLog {

	private BillingLog() {
	}

	public static void logWarn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void logVerbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	/** The int under "RESPONSE_CODE"; 6 (ERROR) when there is none. */
	public static int getResponseCode(Bundle bundle, String tag) {
		if (bundle == null) {
			logWarn(tag, "Unexpected null bundle received!");
			return 6;
		}
		Object code = bundle.get("RESPONSE_CODE");
		if (code instanceof Integer) {
			return (Integer) code;
		}
		logWarn(tag, "No valid response code in bundle: " + code);
		return 6;
	}

	/** The String under "DEBUG_MESSAGE"; "" when there is none. */
	public static String getDebugMessage(Bundle bundle, String tag) {
		if (bundle == null) {
			logWarn(tag, "Unexpected null bundle received!");
			return "";
		}
		Object message = bundle.get("DEBUG_MESSAGE");
		if (message instanceof String) {
			return (String) message;
		}
		return "";
	}
}
