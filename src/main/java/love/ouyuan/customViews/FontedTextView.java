/*
 * Text label that ends truncated text with an ellipsis and takes its typeface and size from an XML
 * style name. The constructor resolves the name through FontUtils and hands the result to setFont.
 * Other code can also call setFont to restyle the label later. onMeasure checks whether the last
 * line got ellipsized and, if so, shrinks the text by one pixel and measures again.
 */
package love.ouyuan.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import love.ouyuan.R;
import love.ouyuan.util.FontUtils;

/*
* Create !TextView with font style.
* */


public class FontedTextView extends AppCompatTextView {
    public FontedTextView(Context context) {
        this(context, null);

        this.setEllipsize(TextUtils.TruncateAt.END);
    }

    public FontedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        this.setEllipsize(TextUtils.TruncateAt.END);
    }

    public FontedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This is set before the preview check, so end ellipsizing also applies in the layout
        // editor.
        this.setEllipsize(TextUtils.TruncateAt.END);
        if (isInEditMode()) return;
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.FontedTextView);
        if (values != null)
        {
            String style = values.getString(0);
            if(style != null && !style.equals("")){
                FontUtils.Font theFont = FontUtils.getFontFromStyle(style,context);
                // setFont ignores a null lookup result, so the label then keeps its defaults.
                setFont(context, theFont);
            }
            values.recycle();
        }
    }

    /**
     * Loads the named font from the tipografias assets and sets its size with setTextSize(float),
     * which uses scaled pixels. A null font or a failed load leaves the typeface and size
     * unchanged.
     */
    public void setFont(Context context, FontUtils.Font theFont) {
        if(theFont != null){
            try{
                Typeface face = Typeface.createFromAsset(context.getAssets(), "tipografias/"+theFont.getFontName());
                if (face != null)
                {
                    this.setTypeface(face);
                    this.setTextSize(theFont.getFontSize());
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if(layout != null){
            final int lines = layout.getLineCount();
            if(lines > 0){
                // Only the last line is checked, since end ellipsizing cuts text off there.
                final int ellipsisCount = layout.getEllipsisCount(lines -1);
                // Shrink the text by one pixel when the last line is ellipsized
                if(ellipsisCount > 0){
                    // getTextSize returns pixels, so using the PX unit makes the step exactly one
                    // pixel. For example, 42px becomes 41px and the view is measured again at that
                    // size. Any later measure that still finds an ellipsis takes off another
                    // pixel.
                    final float textSize = this.getTextSize();
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
