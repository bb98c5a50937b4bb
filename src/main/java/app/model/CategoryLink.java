package app.model;

/**
 * One comment of a post: the writer's name, the date, the HTML text and the rating (null when
 * there is none).
 */
public class CategoryLink {
    public String name;
    public String date;
    public String text;
    public String rating;

    /**
     * Fields are stored exactly as passed, so null arguments stay null.
     */
    public CategoryLink(String id, String name, String date, String text, String rating) {
        this.name = name;
        this.date = date;
        this.text = text;
        this.rating = rating;
    }
}
