package app.model;

public class AttributeValue {
    public String title;
    public String type;
    public String slug;

    /**
     * The arguments come in title, description, type, slug order, which differs from the field
     * order.
     */
    public AttributeValue(String title, String description, String type, String slug) {
        this.slug = slug;
        this.type = type;
        this.title = title;
    }
}
