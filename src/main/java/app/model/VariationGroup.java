package app.model;

import org.json.JSONArray;

public class VariationGroup {
    public String rawName;
    public String displayName;
    public String productId;
    public String price;
    public JSONArray attributes;

    public VariationGroup(String productId, String name, String displayName, JSONArray attributes, String price) {

        // An empty displayName falls back to name, and a null displayName throws
        // NullPointerException.
        if (displayName.equalsIgnoreCase(""))
            this.displayName = name;
        else
            this.displayName = displayName;

        this.price = price;
        this.rawName = name;
        this.attributes = attributes;
        this.productId = productId;
    }

}
