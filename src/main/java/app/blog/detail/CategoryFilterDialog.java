/*
 * Builds the category picker. newInstance stores the categories as JSON text and a copy of the
 * selected ids in the fragment arguments. onCreateView parses them back, and addCategories walks
 * the tree recursively into one flat LinearLayout of check boxes, also recording each box in
 * checkBoxes. On confirm, the boxes are read in that list's order, parents before their children,
 * and the checked boxes' tags and texts become the ids and titles handed to the activity.
 */
package app.blog.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.sytelor.app.soorin.activity.ListingActivity;

import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick the listing's categories. The categories are the "categories" array of the
 * listing reply, each {"id", "title", "children":[...]}, shown as nested check boxes; the ones
 * whose id is in the selected list start checked. Confirm hands the checked ids and their titles
 * back through ListingActivity.setSelectedTerms and closes the dialog.
 */
public class CategoryFilterDialog extends DialogFragment {

    LinearLayout categoriesLayout;
    /**
     * Every box added by addCategories, in display order. Confirm reads the checked state from
     * here rather than by walking the layout.
     */
    List<CheckBox> checkBoxes = new ArrayList<>();

    /**
     * selected may be null. It is copied, since the list given is the activity's own.
     */
    public static CategoryFilterDialog newInstance(JSONArray categories, ArrayList<String> selected) {
        CategoryFilterDialog dialog = new CategoryFilterDialog();
        Bundle args = new Bundle();
        // Stored as text because a Bundle cannot hold a JSONArray. A null array becomes an empty
        // one, so the dialog opens with no boxes.
        args.putString("categories", categories == null ? "[]" : categories.toString());
        args.putStringArrayList("selected", selected == null ? new ArrayList<String>() : new ArrayList<>(selected));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_filter_dialog, container, false);
        categoriesLayout = view.findViewById(R.id.category_filter_list_ll);

        // Defaults used when the arguments are missing or unreadable: nothing selected and no
        // categories.
        ArrayList<String> selected = new ArrayList<>();
        JSONArray categories = new JSONArray();
        Bundle args = getArguments();
        if (args != null) {
            if (args.getStringArrayList("selected") != null)
                selected = args.getStringArrayList("selected");
            try {
                // Malformed JSON leaves the empty array in place, so the dialog shows only its
                // buttons.
                categories = new JSONArray(args.getString("categories", "[]"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        addCategories(categories, selected, 0);

        view.findViewById(R.id.category_filter_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> ids = new ArrayList<>();
                List<String> titles = new ArrayList<>();
                for (CheckBox checkBox : checkBoxes) {
                    if (checkBox.isChecked()) {
                        // The tag holds the id as a string, the same form that is matched against
                        // the selected list.
                        ids.add(checkBox.getTag().toString());
                        // The text is the unescaped title, so titles come back as they were shown;
                        // for example "&amp;" comes back as "&".
                        titles.add(checkBox.getText().toString());
                    }
                }
                // Only a ListingActivity host receives the choice. In any other host, confirm just
                // closes the dialog.
                if (getActivity() instanceof ListingActivity)
                    ((ListingActivity) getActivity()).setSelectedTerms(ids, TextUtils.join("، ", titles));
                dismiss();
            }
        });

        view.findViewById(R.id.category_filter_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * One check box per category, children right after their parent and indented one step more.
     * An item without an id or title is skipped on its own.
     */
    private void addCategories(JSONArray categories, List<String> selected, int depth) {
        for (int i = 0; i < categories.length(); i++) {
            try {
                JSONObject category = categories.getJSONObject(i);
                // get().toString() accepts a numeric or a text id, so 12 and "12" both become "12"
                // and match selected ids either way.
                String id = category.get("id").toString();
                String title = category.get("title").toString();

                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setTag(id);
                checkBox.setText(StringEscapeUtils.unescapeHtml4(title));
                checkBox.setChecked(selected.contains(id));
                // The indent is 24 dp per level, converted to pixels. For example, depth 2 on a
                // density-2 screen gives 24 × 2 × 2 = 96 px.
                int indent = (int) (24 * depth * getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMarginStart(indent);
                checkBox.setLayoutParams(params);
                categoriesLayout.addView(checkBox);
                checkBoxes.add(checkBox);

                // optJSONArray returns null for a missing or non-array value, so leaf categories
                // end the recursion.
                JSONArray children = category.optJSONArray("children");
                if (children != null)
                    addCategories(children, selected, depth + 1);
            } catch (JSONException e) {
                // A malformed entry loses itself and its children, and the loop goes on with the
                // next sibling.
                e.printStackTrace();
            }
        }
    }
}
