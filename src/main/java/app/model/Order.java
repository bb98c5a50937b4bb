package app.model;

/**
 * One post or product of a list: its id, title, image URL and post type, the relative date blog
 * rows show, and for products the prices and the "true"/"false" special offer and stock flags.
 */
public class Order {
    public String id;
    public String title;
    public String image;
    public String postType;
    public boolean isWoo = false;
    public String regularPrice;
    public String salePrice;
    public String relativeDate;
    public String specialOffer = "";
    public String inStock = "false";

    /**
     * specialOffer defaults to empty and inStock to the string "false", but this constructor
     * overwrites both with whatever is passed, null included.
     */
    public Order(boolean isWoo, String id, String title, String image, String postType, String relativeDate, String regularPrice, String salePrice, String specialOffer, String inStock) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.postType = postType;
        this.relativeDate = relativeDate;
        this.isWoo = isWoo;
        this.regularPrice = regularPrice;
        this.salePrice = salePrice;
        this.specialOffer = specialOffer;
        this.inStock = inStock;
    }

    public void setRelativeDate(String relativeDate) {
        this.relativeDate = relativeDate;
    }

    // Does nothing with the value.
    public void setExtra(String extra) {}
}
