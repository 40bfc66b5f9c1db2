/*
 * Checkbox whose typeface and text size come from a style name set in XML. It is then made
 * focusable in touch mode and clickable. The three-argument constructor reads the first attribute
 * of the FontedTextView styleable, finds the font through FontUtils and loads it from the
 * tipografias assets. It applies that face and the font's size.
 */
package love.ouyuan.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import love.ouyuan.R;
import love.ouyuan.util.FontUtils;

/*
* Create !CheckBox with font style.
* */


@SuppressLint("AppCompatCustomView")
public class FontedCheckBox extends CheckBox {
    public FontedCheckBox(Context context) {
        this(context, null);
    }

    public FontedCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only hands drawing to the normal checkbox; the font is already set by the constructor.
     */
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
    }

    public FontedCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Returning here in the preview also skips the focus and click settings at the end.
        if (isInEditMode()) return;
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.FontedTextView);
        if (values != null)
        {
            String style = values.getString(0);
            if(style != null && !style.equals("")){
                FontUtils.Font theFont = FontUtils.getFontFromStyle(style,context);
                if(theFont != null){
                    try{
                        // A failed asset load is printed and leaves the default typeface and size,
                        // because the size is set only with the face.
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
            values.recycle();
        }
        // These run whether or not a style was found, so every checkbox built outside the preview
        // gets them.
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
    }
}
