package billing;

/**
 * The outcome of a billing operation: the store's response code and a message.
 */
public class BillingResult {
    public final int responseCode;
    public final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    @Override
    public String toString() {
        // For example, "BillingResult: Setup successful. (response: OK)".
        return "BillingResult: " + message + " (response: " + BillingHelper.getResponseDesc(responseCode) + ")";
    }
}
