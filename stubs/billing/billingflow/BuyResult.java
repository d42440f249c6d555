// Plain stand-in for the Play Billing client, which cannot be had here: written from how this app
// calls it, not Google's code.
package billingflow;

/** Response code (0 OK, 1 USER_CANCELED, 3 BILLING_UNAVAILABLE, ...) and debug message of a billing call. */
public class BuyResult {

	public int responseCode;
	public String debugMessage = "";

	public BuyResult() {
	}

	public BuyResult(int responseCode, String debugMessage) {
		this.responseCode = responseCode;
		this.debugMessage = debugMessage;
	}

	@Override
	public String toString() {
		return "BuyResult " + responseCode + ": " + debugMessage;
	}
}
