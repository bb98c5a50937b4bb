package app.model;

import org.json.JSONArray;

/**
 * One category of a category tree: its title, slug, id, image URL, child categories and post
 * count.
 */
public class OrderItem {
    public String title;
    public String slug;
    public String id;
    public String image;
    public String count;
    public JSONArray children;

    /**
     * children stays a raw JSON array, and id is stored as an unformatted string.
     */
    public OrderItem(String title, String slug, String id, String image, JSONArray children, String count) {
        this.title = title;
        this.slug = slug;
        this.id = id;
        this.image = image;
        this.children = children;
        this.count = count;
    }
}
