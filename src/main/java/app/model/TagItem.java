/*
 * Holds a tag's name, slug and post type, plus the isWoo flag.
 */
package app.model;

public class TagItem {
    public boolean isWoo = false;
    public String name;
    public String slug;
    public String postType;

    /**
     * domainName is accepted but not stored.
     */
    public TagItem(String name, String slug, String domainName, String postType, boolean isWoo) {
        this.name = name;
        this.slug = slug;
        this.postType = postType;
        this.isWoo = isWoo;
    }
}
