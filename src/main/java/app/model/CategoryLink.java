package app.model;

public class CategoryLink {
    public String name;
    public String slug;
    public String taxonomy;
    public String description;

    /**
     * Fields are stored exactly as passed, so null arguments stay null.
     */
    public CategoryLink(String taxonomyId, String name, String slug, String taxonomy, String description) {
        this.name = name;
        this.slug = slug;
        this.taxonomy = taxonomy;
        this.description = description;
    }
}
