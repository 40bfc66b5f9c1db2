package love.ouyuan.util;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;

/**
 * Small helpers shared by several screens.
 */
public class Utils {

    private static final int JPEG_QUALITY = 90;

    /**
     * True for a well-formed address such as "name@example.com". Null is not valid.
     */
    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The scanned text is sent as it is and the server decides whether it is a member's code, so
     * any text that is not blank is valid here.
     */
    public static boolean qrCodeIsValid(String code) {
        return code != null && code.trim().length() > 0;
    }

    /**
     * Gives a ListView inside a scroll view the height of all its rows, so it does not scroll on
     * its own. Call it after setAdapter. Rows are measured at the list's width once it is laid out,
     * so wrapped text is counted.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (view.getLayoutParams() == null)
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += view.getMeasuredHeight();
        }

        setListViewHeight(listView, totalHeight, listAdapter.getCount());
    }

    /**
     * Same as setListViewHeightBasedOnChildren, but each row is a new view measured at its natural
     * size, so rows of different types do not share one recycled view.
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View item = listAdapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }

        setListViewHeight(listView, totalHeight, listAdapter.getCount());
    }

    /**
     * Sets the list height to the rows' height plus the dividers between them and the list's
     * padding.
     */
    private static void setListViewHeight(ListView listView, int rowsHeight, int count) {
        int dividersHeight = count > 1 ? listView.getDividerHeight() * (count - 1) : 0;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null)
            return;
        params.height = rowsHeight + dividersHeight + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Encodes the bitmap as JPEG in Base64 without line breaks, the form the "picture" field of
     * the JSON bodies carries.
     */
    public static String getBase64Photo(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }
}
