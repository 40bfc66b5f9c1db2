/*
 * Gives an autocomplete text field a typeface and text size chosen by a style name set in XML. The
 * three-argument constructor does all the work. It reads the first attribute of the FontedTextView
 * styleable and looks that name up through FontUtils. It then loads the font from the tipografias
 * asset folder, applies it, and makes the field focusable in touch mode.
 */
package love.ouyuan.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import love.ouyuan.R;
import love.ouyuan.util.FontUtils;

/*
* Create !AutoCompleteTextView with font style.
* */

@SuppressLint("AppCompatCustomView")
public class FontedAutoCompleteTextView extends AutoCompleteTextView
{
    public FontedAutoCompleteTextView(Context context)
    {
        this(context, null);
    }

    public FontedAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FontedAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // In the layout editor preview the constructor stops here, so no asset is read and the
        // focus setting at the end is skipped too.
        if (isInEditMode()) return;
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.FontedTextView);
        if (values != null)
        {
            String style = values.getString(0);
            if(style != null && !style.equals("")){
                FontUtils.Font theFont = FontUtils.getFontFromStyle(style,context);
                if(theFont != null){
                    try{
                        // A missing or unreadable asset throws here. The catch prints it and
                        // leaves the default typeface, and the size too, since the size is only
                        // set together with the typeface.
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

            this.invalidate();
            values.recycle();
        }
        this.setFocusableInTouchMode(true);
    }

}
