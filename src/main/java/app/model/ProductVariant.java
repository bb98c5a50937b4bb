package app.model;

/**
 * One cart line: the item id, its count, title, image URL, regular and sale prices, and for a
 * variation its label and variation id.
 */
public class ProductVariant {
    public String itemId;
    public String count;
    public String notes;
    public String salePrice;
    public String regularPrice;
    public String imageUrl;
    public String title;
    public String description;
    public String variation;
    public String variationId;

    /**
     * description and notes start empty. Every other field stays null until its setter runs, and
     * prices are kept as unformatted strings.
     */
    public ProductVariant() {
        description = "";
        notes = "";
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public void setRegularPrice(String regularPrice) {
        this.regularPrice = regularPrice;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
