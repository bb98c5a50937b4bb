package app.model;

import org.json.JSONArray;

/**
 * One variation of a product: its regular and sale prices, whether it is on sale ("true"), its
 * attributes and its variation id.
 */
public class VariationGroup {
    public String regularPrice;
    public String salePrice;
    public String variationId;
    public String onSale;
    public JSONArray attributes;

    public VariationGroup(String variationId, String regularPrice, String salePrice, JSONArray attributes, String onSale) {

        // An empty salePrice falls back to regularPrice, and a null salePrice throws
        // NullPointerException.
        if (salePrice.equalsIgnoreCase(""))
            this.salePrice = regularPrice;
        else
            this.salePrice = salePrice;

        this.onSale = onSale;
        this.regularPrice = regularPrice;
        this.attributes = attributes;
        this.variationId = variationId;
    }

}
