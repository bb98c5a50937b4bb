package app.model;

/**
 * One category chip of a home row: the term's slug, name and image URL.
 */
public class AttributeValue {
    public String slug;
    public String name;
    public String image;

    /**
     * The arguments come in slug, id, name, image order; the id is not kept.
     */
    public AttributeValue(String slug, String id, String name, String image) {
        this.image = image;
        this.name = name;
        this.slug = slug;
    }
}
