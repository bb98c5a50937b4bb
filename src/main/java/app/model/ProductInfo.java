package app.model;

import org.json.JSONArray;

/**
 * attributes stays a raw JSON array, and price is kept as a string.
 */
public class ProductInfo {
    public String id;
    public String name;
    public String description;
    public JSONArray attributes;
    public String image;
    public String price;
}
