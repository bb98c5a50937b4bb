package app.model;

/**
 * There is no constructor, so all four fields start null and are assigned directly.
 */
public class Attribute {
    public String key;
    public String value;
    public String label;
    public String unit;
}
