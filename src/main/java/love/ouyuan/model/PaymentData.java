package love.ouyuan.model;

import java.io.Serializable;

/**
 * Checkout page read by Gson: either an HTML form to load, or a URL to open when html is null.
 */
public class PaymentData implements Serializable {

    private String html;
    private String url;

    public String getHtml() {
        return html;
    }

    public String getUrl() {
        return url;
    }
}
