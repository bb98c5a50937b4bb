package app.model;

/**
 * One line item of an order: product name, count, price and image URL.
 * There is no constructor, so all four fields start null and are assigned directly.
 */
public class Attribute {
    public String name;
    public String count;
    public String price;
    public String image;
}
