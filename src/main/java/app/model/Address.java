package app.model;

public class Address {
    public String name;
    public String street;
    public String city;
    public String postalCode;
    public String phone;

    /**
     * Plain holder. Each field is stored exactly as passed, so null arguments stay null.
     */
    public Address(String name, String street, String city, String postalCode, String phone) {
        this.name = name;
        this.street = street;
        this.city = city;
        this.postalCode = postalCode;
        this.phone = phone;
    }
}
