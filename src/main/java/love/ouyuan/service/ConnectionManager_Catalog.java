/*
 * Builds and queues the catalog's remote calls: listing and searching products and services,
 * fetching one product, and redeeming a service or a product for the current user or for another
 * user. Each public method packs its arguments into a JSONObject body, wraps it in a
 * CustomJsonObjectRequest for a named endpoint with the headers held by
 * ConnectionManager.getInstance(), and adds it to the inherited mQueue, so it returns before any
 * reply arrives. Replies go to a ResponsesManager parser or to an inline listener that calls
 * onSuccess. A failure while building the request is reported straight to errorListener on the
 * caller's thread.
 */
package love.ouyuan.service;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import love.ouyuan.model.Product;
import love.ouyuan.model.ShippingData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote calls of the catalog: products, services and redeem.
 */
public class ConnectionManager_Catalog extends ConnectionManager {

    /**
     * Shared instance that getInstance fills lazily; because it is public and static, any code can
     * read or replace it, and getInstance then returns the replacement.
     */
    public static ConnectionManager_Catalog instance;

    /**
     * Creates the object on the first call only; every later call returns that same object, so all
     * catalog calls share this one object's state.
     */
    public static ConnectionManager_Catalog getInstance() {
        if (instance == null) {
            instance = new ConnectionManager_Catalog();
        }
        return instance;
    }

    /********************************************************************************************************************************************************/
    /*******************************************           Products Services            *********************************************************************/
    /********************************************************************************************************************************************************/

    public void getProducts(int page, String order_by, final ResponsesManager.ItemsListListener<Product> onSuccess,
                            final Response.ErrorListener errorListener) {
        // Everything that can throw, from building the body to queueing, sits inside the try, so a
        // failure never escapes to the caller and ends in errorListener instead.
        try {
            JSONObject body = new JSONObject();
            body.put("page", page);
            body.put("order_by",order_by);
            // The body travels with a GET request. ProductsListResponse turns the reply into
            // Product items for onSuccess, and ErrorResponse passes network or server errors to
            // errorListener. The header map is read from the ConnectionManager singleton at this
            // moment, not from this subclass.
            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_products", body,new ResponsesManager.ProductsListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener),ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);

        } catch (Exception exception) {
            exception.printStackTrace();
            // Reached synchronously, before getProducts returns, so the caller's error handling
            // can run while the caller is still setting up. getLocalizedMessage may be null, which
            // gives a VolleyError without a message.
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }

    /**
     * Works like getProducts with an added "text" search term, sent to the search endpoint with
     * the same GET method and list parser. An empty text is sent as is, while a null text leaves
     * the key out, because JSONObject.put with a null value removes the key.
     */
    public void searchProducts(int page, String text, String order_by, final ResponsesManager.ItemsListListener<Product> onSuccess,
                            final Response.ErrorListener errorListener) {
        try {
            JSONObject body = new JSONObject();
            body.put("page", page);
            body.put("order_by",order_by);
            body.put("text",text);
            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_post_search_products", body,new ResponsesManager.ProductsListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener),ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);

        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }

    /**
     * Fetches one product by id with POST and parses the reply itself instead of using a
     * ResponsesManager parser, so onSuccess, a raw Listener, receives a single Product object or
     * null.
     */
    public void getProductById(final int id, final Response.Listener onSuccess, final Response.ErrorListener errorListener) {
        try {
            JSONObject body = new JSONObject();
            body.put("product_id",id);

            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_get_product_by_id", body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // product starts as null so that a missing or malformed "data" still ends in
                    // onSuccess(null) rather than in errorListener.
                    Product product = null;
                    try {
                        Gson gson = new Gson();
                        // Only the "data" object is parsed. readDataGeneral runs after it, so a
                        // reply without "data" skips readDataGeneral and jumps to the catch. Only
                        // JSONException is caught here; Gson's JsonSyntaxException is unchecked
                        // and is not caught by this block.
                        product = gson.fromJson(response.getJSONObject("data").toString(), Product.class);
                        ResponsesManager.readDataGeneral(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onSuccess.onResponse(product);
                }
            }, new ResponsesManager.ErrorResponse(errorListener),ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }

    /********************************************************************************************************************************************************/
    /*******************************************           Services service           *********************************************************************/
    /********************************************************************************************************************************************************/

    public void getServices(int page,String order_by,final ResponsesManager.ItemsListListener<Product> onSuccess,
                            final Response.ErrorListener errorListener){
        // Lists services through the same ProductsListResponse as products, so each service
        // reaches onSuccess as a Product; only the endpoint differs from getProducts.
        try {
            JSONObject body = new JSONObject();
            body.put("page", page);
            body.put("order_by", order_by);

            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_services", body, new ResponsesManager.ProductsListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }

    /**
     * Overload that adds "user_id" to the body; the version without user_id leaves the key out
     * entirely rather than sending a default id.
     */
    public void getServices(int page,String order_by, int user_id, final ResponsesManager.ItemsListListener<Product> onSuccess,
                            final Response.ErrorListener errorListener){
        try {
            JSONObject body = new JSONObject();
            body.put("page", page);
            body.put("order_by", order_by);
            body.put("user_id", user_id);

            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_services", body, new ResponsesManager.ProductsListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }


    /**
     * Searches services with a "text" term; parsing and error handling match searchProducts, and
     * only the endpoint differs.
     */
    public void searchServices(int page,String text, String order_by, final ResponsesManager.ItemsListListener<Product> onSuccess,
                               final Response.ErrorListener errorListener){
        try {
            JSONObject body = new JSONObject();
            body.put("page", page);
            body.put("order_by", order_by);
            body.put("text",text);

            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_post_search_services", body, new ResponsesManager.ProductsListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }

    /**
     * The same search with "user_id" added; as with getServices, the overload without user_id
     * omits that key.
     */
    public void searchServices(int page,String text, String order_by, int user_id, final ResponsesManager.ItemsListListener<Product> onSuccess,
                               final Response.ErrorListener errorListener){
        try {
            JSONObject body = new JSONObject();
            body.put("page", page);
            body.put("order_by", order_by);
            body.put("text",text);
            body.put("user_id",user_id);

            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_post_search_services", body, new ResponsesManager.ProductsListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }

    /********************************************************************************************************************************************************/
    /*******************************************           Redeem service           *********************************************************************/
    /********************************************************************************************************************************************************/
//Redeem a service with id
    public void redeemServiceWitId(final int id,final Response.Listener onSuccess,final Response.ErrorListener errorListener){
        // Reports a KPI event for the service id before the body is built, so the event is
        // recorded even when the request later fails or is never queued.
        try{
            ConnectionManager.getInstance().printKpi(12, id);
            JSONObject body = new JSONObject();
            body.put("service_id",id);

            // All four redeem methods post to the same ws_post_redeem endpoint and differ only in
            // which of "service_id", "product_id", "user_id" and "address" they send.
            // SuccessResponse hands the outcome to onSuccess.
            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_redeem", body, new ResponsesManager.SuccessResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);

        }catch(Exception exception){
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));

        }
    }
    //Redeem a service with id to userId
    public void redeemServiceWitIdToUserId(final int id,final int userId,final Response.Listener onSuccess, final Response.ErrorListener errorListener){
        try{
            ConnectionManager.getInstance().printKpi(13, userId);

            JSONObject body = new JSONObject();
            body.put("service_id",id);
            // Same body as redeemServiceWitId plus the target "user_id".
            body.put("user_id",userId);

            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_redeem", body, new ResponsesManager.SuccessResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);

        }catch(Exception exception){
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));

        }
    }
    //Redeem a product with id
    public void redeemProductWitId(final int id,final ShippingData shippingData,final Response.Listener onSuccess,final Response.ErrorListener errorListener){
        try{
            ConnectionManager.getInstance().printKpi(11, id);

            // Gson turns ShippingData into JSON text, which is then parsed back into a JSONObject
            // so it can be nested. A null shippingData makes Gson return the text "null", which
            // JSONObject cannot parse, so the call ends in errorListener without any request being
            // queued.
            String shippingString = new Gson().toJson(shippingData);
            JSONObject jsonADress = new JSONObject(shippingString);

            JSONObject body = new JSONObject();
            // The address goes in as a nested object, not a string, e.g.
            // {"address":{...},"product_id":5}.
            body.put("address",jsonADress);
            body.put("product_id",id);

            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_redeem", body, new ResponsesManager.SuccessResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);

        }catch(Exception exception){
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));

        }
    }
    //Redeem a product with id to userId
    public void redeemProductWitIdToUserId(final int id,final ShippingData shippingData ,final int userId,final Response.Listener onSuccess,final Response.ErrorListener errorListener){
        try{
                ConnectionManager.getInstance().printKpi(13, id);
            String shippingString = new Gson().toJson(shippingData);
            JSONObject jsonADress = new JSONObject(shippingString);

            JSONObject body = new JSONObject();
            body.put("address",jsonADress);
            body.put("product_id",id);
            // Same body as redeemProductWitId plus "user_id"; the address and the product id are
            // built the same way.
            body.put("user_id",userId);

            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_redeem", body, new ResponsesManager.SuccessResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);

        }catch(Exception exception){
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));

        }
    }
}
