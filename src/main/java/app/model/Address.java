package app.model;

/**
 * One banner of a home slider row: the image, the link a tap opens, and a caption with its hex
 * color and text size.
 */
public class Address {
    public String imageUrl;
    public String link;
    public String caption;
    public String captionColor;
    public String captionSize;

    /**
     * Plain holder. Each field is stored exactly as passed, so null arguments stay null.
     */
    public Address(String imageUrl, String link, String caption, String captionColor, String captionSize) {
        this.imageUrl = imageUrl;
        this.link = link;
        this.caption = caption;
        this.captionColor = captionColor;
        this.captionSize = captionSize;
    }
}
