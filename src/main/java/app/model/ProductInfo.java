package app.model;

import org.json.JSONArray;

/**
 * One order of the user: its id, whether it has downloads ("true"/"false"), status, line items,
 * total and name.
 * items stays a raw JSON array, and the total is kept as a string.
 */
public class ProductInfo {
    public String id;
    public String downloadable;
    public String status;
    public JSONArray items;
    public String total;
    public String name;
}
