/*
 * Holds one string name paired with one string value, both public.
 */
package app.model;

public class NameValue {
    public String name;
    public String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
