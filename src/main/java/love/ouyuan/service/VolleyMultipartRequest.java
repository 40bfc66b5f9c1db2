package love.ouyuan.service;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import love.ouyuan.BuildConfig;

/**
 * Uploads files as a multipart/form-data body. Callers override getByteData to give the file
 * parts, and getParams for text fields if they need any. The url is relative to
 * BuildConfig.endpoint, as in CustomJsonObjectRequest. The listener receives the raw response.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final int TIMEOUT = 25000;
    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";

    private final String mBoundary = "ouyuan-" + System.currentTimeMillis();
    private Response.Listener<NetworkResponse> mListener;
    private Map<String, String> mHeaders;

    /**
     * A file part: its name, its bytes and its MIME type.
     */
    public static class DataPart {

        private String fileName;
        private byte[] content;
        private String type;

        public DataPart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            this.content = content;
            this.type = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, BuildConfig.endpoint + url, errorListener);
        mListener = listener;
        mHeaders = headers;
        // Same timeout and single retry as CustomJsonObjectRequest.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Returns the map given to the constructor. Callers leave Content-Type out of it, because
     * getBodyContentType gives the one with the boundary.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + mBoundary;
    }

    /**
     * File parts to send, keyed by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    /**
     * Text fields first, then file parts, each opened by the boundary, and the closing boundary.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeString(outputStream, TWO_HYPHENS + mBoundary + LINE_END);
                    writeString(outputStream, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    writeString(outputStream, "Content-Type: text/plain; charset=UTF-8" + LINE_END);
                    writeString(outputStream, LINE_END);
                    writeString(outputStream, entry.getValue() + LINE_END);
                }
            }

            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart dataPart = entry.getValue();
                    writeString(outputStream, TWO_HYPHENS + mBoundary + LINE_END);
                    writeString(outputStream, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + dataPart.getFileName() + "\"" + LINE_END);
                    if (dataPart.getType() != null)
                        writeString(outputStream, "Content-Type: " + dataPart.getType() + LINE_END);
                    writeString(outputStream, LINE_END);
                    if (dataPart.getContent() != null)
                        outputStream.write(dataPart.getContent());
                    writeString(outputStream, LINE_END);
                }
            }

            writeString(outputStream, TWO_HYPHENS + mBoundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    private void writeString(ByteArrayOutputStream outputStream, String text) throws IOException {
        outputStream.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }
}
