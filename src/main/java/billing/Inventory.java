package billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds SKU details and purchase info for lookup.
 */
public class Inventory {
  /** SKU details, keyed by string. */
  public Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
  /** Purchase info, keyed by string. */
  public Map<String, PurchaseInfo> purchaseInfoMap = new HashMap<String, PurchaseInfo>();
}
