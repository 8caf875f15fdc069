package billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
  /** The product ID for this product. */
  public String productId;
  /** The JSON that represents this product. */
  public String originalJson;


  /**
   * The first argument is never read. Throws JSONException unless the text is a JSON object, and a
   * missing "productId" gives "".
   */
  public SkuDetails(String filler, String jsonSkuDetails) throws JSONException {
    this.originalJson = jsonSkuDetails;
    JSONObject o = new JSONObject(this.originalJson);
    this.productId = o.optString("productId");
    String type = o.optString("type");
    String price = o.optString("price");
    String title = o.optString("title");
    String description = o.optString("description");
  }

  @Override
  public String toString() {
    return "SkuDetails:" + originalJson;
  }
}
