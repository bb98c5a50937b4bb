package app.model;

import org.json.JSONArray;

public class OrderItem {
    public String id;
    public String title;
    public String price;
    public String image;
    public String description;
    public JSONArray options;

    /**
     * options stays a raw JSON array, and price is stored as an unformatted string.
     */
    public OrderItem(String id, String title, String price, String image, JSONArray options, String description) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.image = image;
        this.options = options;
        this.description = description;
    }
}
