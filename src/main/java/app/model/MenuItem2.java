package app.model;

import android.view.View;

public class MenuItem2 {
    public String title;
    public String iconUrl = null;
    public int iconRes;
    public View.OnClickListener onClickListener;

    /**
     * This constructor sets a bundled icon and leaves iconUrl null. The other one sets an icon URL
     * and leaves iconRes at 0.
     */
    public MenuItem2(String title, int iconRes, View.OnClickListener onClickListener) {
        this.title = title;
        this.iconRes = iconRes;
        this.onClickListener = onClickListener;
    }

    public MenuItem2(String title, String iconUrl, View.OnClickListener onClickListener) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.onClickListener = onClickListener;
    }
}
