/*
 * Pairs a bundled icon resource with the URL a tap opens.
 */
package app.model;

public class SocialItem {
    public int iconRes;
    public String url;

    public SocialItem(int iconRes, String url) {
        this.url = url;
        this.iconRes = iconRes;
    }
}
