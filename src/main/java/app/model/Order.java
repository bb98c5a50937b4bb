package app.model;

public class Order {
    public String orderId;
    public String date;
    public String address;
    public String shippingMethod;
    public boolean paid = false;
    public String total;
    public String currency;
    public String status;
    public String note = "";
    public String refunded = "false";

    /**
     * note defaults to empty and refunded to the string "false", but this constructor overwrites
     * both with whatever is passed, null included.
     */
    public Order(boolean paid, String orderId, String date, String address, String shippingMethod, String status, String total, String currency, String note, String refunded) {
        this.orderId = orderId;
        this.date = date;
        this.address = address;
        this.shippingMethod = shippingMethod;
        this.status = status;
        this.paid = paid;
        this.total = total;
        this.currency = currency;
        this.note = note;
        this.refunded = refunded;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    // Does nothing with the value.
    public void setExtra(String extra) {}
}
