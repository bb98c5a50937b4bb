package app.model;

public class Option {
    public String value;
    public String label;
    public String name;

    /**
     * Stores name, value and label exactly as passed, nulls included.
     */
    public Option(String name, String value, String label, String meta) {
        this.name = name;
        this.value = value;
        this.label = label;
    }
}
