package app.model;

/**
 * One download of a bought product: the product name, the download's name and its file URL.
 */
public class Option {
    public String downloadName;
    public String url;
    public String name;

    /**
     * Stores name, downloadName and url exactly as passed, nulls included.
     */
    public Option(String name, String downloadName, String url, String productId) {
        this.name = name;
        this.downloadName = downloadName;
        this.url = url;
    }
}
