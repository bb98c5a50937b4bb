/*
 * Shows a product's attributes as name/value rows in a vertical RecyclerView, built from the
 * arguments "title" and "attrs" (a JSON array string). onCreateView binds the views, then
 * onActivityCreated wires the close button and turns each JSON attribute into a NameValue for
 * AttributesAdapter. The close button removes whatever fragment the activity's support fragment
 * manager holds under the tag "ATTR_FRAGMENT", so this fragment has to be added with that tag for
 * the button to dismiss it.
 */
package app.blog.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AttributesAdapter;
import app.model.NameValue;

import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttributesFragment extends Fragment {

    ImageView closeView;
    TextView titleView;

    RecyclerView attributesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attributes_fragment,container,false);

        closeView = view.findViewById(R.id.close_fragment);
        attributesList = view.findViewById(R.id.recycler_attributes);
        titleView = view.findViewById(R.id.product_title_tv);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment is looked up by tag at click time rather than removing this instance
        // directly, so a click does nothing when no fragment carries that tag.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager =
                        getActivity().getSupportFragmentManager();
                if (fragmentManager.findFragmentByTag("ATTR_FRAGMENT")!=null){
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(fragmentManager.findFragmentByTag("ATTR_FRAGMENT"));
                    transaction.commit();
                }
            }
        });

        // Without arguments the title stays empty and no adapter is attached, leaving the list
        // blank.
        Bundle bundle = getArguments();
        if (bundle != null){
            String title = bundle.getString("title");
            titleView.setText(title);
            String attrsStr = bundle.getString("attrs");
            try {
                // A null or malformed attrs string makes this constructor throw, and the outer
                // catch then skips the layout manager and adapter setup.
                JSONArray jsonArray = new JSONArray(attrsStr);
                List<NameValue> list = new ArrayList<>();

                for (int i = 0 ; i < jsonArray.length() ; i++){
                    // Each attribute is parsed in its own try, so one bad entry (for example one
                    // without a name) is dropped while the rest are still listed.
                    try {
                        JSONObject attrObj = jsonArray.getJSONObject(i);
                        String name = attrObj.get("name").toString();

                        JSONArray termsArr = null;
                        JSONArray optionsArr = null;
                        // terms takes precedence: data.options is read only when terms is absent
                        // or JSON null. If neither is present, the row is still added with an
                        // empty value.
                        if (!attrObj.isNull("terms") && attrObj.get("terms")!=null && attrObj.get("terms").toString()!=null) {
                            termsArr = attrObj.getJSONArray("terms");
                        }else if (!attrObj.isNull("data")){
                            JSONObject dataObj = attrObj.getJSONObject("data");

                            if (dataObj != null && !dataObj.isNull("options")) {
                                optionsArr = dataObj.getJSONArray("options");
                            }
                        }

                        // The first three characters are dropped when the name starts with the
                        // prefix, e.g. "pa_color" becomes "color".
                        if (name.startsWith("pa_")){
                            name = name.substring(3);
                        }

                        String value="";
                        // Entries are joined with " - ", so terms [{name:"Red"},{name:"Blue"}]
                        // give "Red - Blue", while a single entry stands alone with no separator.
                        if (termsArr!=null){
                            for (int j = 0 ; j < termsArr.length() ; j++){
                                String tempVal = termsArr.getJSONObject(j).get("name").toString();

                                if (value.length() == 0)
                                    value = tempVal;
                                else
                                    value = value+" - "+tempVal;
                            }
                        }else if (optionsArr !=null){
                            value = "";
                            for (int j = 0 ; j < optionsArr.length() ; j++){
                                // Options are plain values converted with toString, unlike terms,
                                // which are objects read through their name field.
                                String tempVal = optionsArr.get(j).toString();

                                if (value.length() == 0)
                                    value = tempVal;
                                else
                                    value = value+" - "+tempVal;
                            }
                        }
                        list.add(new NameValue(name,value));
                    }catch (Exception e){

                    }
                }

                // The adapter is built once after the loop, so it holds only the attributes that
                // parsed.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
                attributesList.setLayoutManager(layoutManager);
                RecyclerView.Adapter adapter = new AttributesAdapter(getActivity(),list);
                attributesList.setAdapter(adapter);

            }catch (Exception e){

            }

        }

    }

}
