package app.model;

import android.view.View;

public class MenuItem2 {
    public String title;
    public String subtitle = null;
    public int iconRes;
    public View.OnClickListener onClickListener;

    /**
     * This constructor sets an icon and leaves subtitle null. The other one sets a subtitle and
     * leaves iconRes at 0.
     */
    public MenuItem2(String title, int iconRes, View.OnClickListener onClickListener) {
        this.title = title;
        this.iconRes = iconRes;
        this.onClickListener = onClickListener;
    }

    public MenuItem2(String title, String subtitle, View.OnClickListener onClickListener) {
        this.title = title;
        this.subtitle = subtitle;
        this.onClickListener = onClickListener;
    }
}
