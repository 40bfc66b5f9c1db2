/*
 * Radio button that takes its typeface and text size from a style name in XML, then is made
 * focusable in touch mode and clickable. The three-argument constructor reads the first attribute
 * of the FontedTextView styleable and finds the font through FontUtils. It loads the font from the
 * tipografias assets and applies it.
 */
package love.ouyuan.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import love.ouyuan.R;
import love.ouyuan.util.FontUtils;

/*
* Create !RadioButton with font style.
* */


public class FontedRadioButton extends RadioButton {

    public FontedRadioButton(Context context) {
        this(context, null);
    }

    public FontedRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontedRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the preview this return skips the asset load and also the focus and click settings.
        if (isInEditMode()) return;
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.FontedTextView);
        if (values != null){
            String style = values.getString(0);
            if(style != null && !style.equals("")){
                FontUtils.Font theFont = FontUtils.getFontFromStyle(style,context);
                if(theFont != null){
                    try{
                        // If loading fails, the exception is printed and the default typeface and
                        // size stay.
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
        // Applied whether or not a font was found.
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
    }

}
