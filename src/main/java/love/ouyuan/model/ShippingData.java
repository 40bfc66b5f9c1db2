package love.ouyuan.model;

import java.io.Serializable;

/**
 * Shipping address written by Gson as the "address" object of a product redeem. The field names
 * are the JSON keys.
 */
public class ShippingData implements Serializable {

    private String city;
    private String street_address;
    private String province;
    private String postcode;

    public void setCity(String city) {
        this.city = city;
    }

    public void setStreet_address(String street_address) {
        this.street_address = street_address;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }
}
