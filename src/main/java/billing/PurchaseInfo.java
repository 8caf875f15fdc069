package billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product purchase.
 */
public class PurchaseInfo {
  /** The type of purchase. */
  public String purchaseType;
  /** The JSON that represents the purchase. */
  public String originalJson;
  /** The purchased product ID. */
  public String productId;
  /** The developer payload that was supplied when the product was ordered. */
  public String developerPayload;
  /** The token that uniquely identifies this purchase. */
  public String token;

  /**
   * Parses the purchase JSON and throws JSONException if the text is not a JSON object. Missing
   * keys do not fail, because the opt getters return "" or 0 instead.
   */
  public PurchaseInfo(String type, String jsonPurchaseInfo, String signature) throws JSONException {
    this.purchaseType = type;
    this.originalJson = jsonPurchaseInfo;
    JSONObject o = new JSONObject(this.originalJson);
    String orderId = o.optString("orderId");
    String packageName = o.optString("packageName");
    this.productId = o.optString("productId");
    long purchaseTime = o.optLong("purchaseTime");
    int purchaseState = o.optInt("purchaseState");
    this.developerPayload = o.optString("developerPayload");
    // Uses "token" if it is present, otherwise "purchaseToken"; if neither key exists, the token
    // is "".
    this.token = o.optString("token", o.optString("purchaseToken"));
  }

  @Override
  public String toString() {
    return "PurchaseInfo(type:" + purchaseType + "):" + originalJson;
  }
}
