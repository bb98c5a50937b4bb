package app.model;

public class ProductVariant {
    public String title;
    public String price;
    public String notes;
    public String sku;
    public String imageUrl;
    public String salePrice;
    public String regularPrice;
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

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRegularPrice(String regularPrice) {
        this.regularPrice = regularPrice;
    }
}
