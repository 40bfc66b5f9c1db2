/*
 * Button whose typeface and text size come from a style name given in XML. The shorter
 * constructors pass null attributes and style 0 to the three-argument one. That constructor reads
 * the first attribute of the FontedTextView styleable, finds the font through FontUtils and loads
 * it from the tipografias asset folder. It then sets the font together with its size.
 */
package love.ouyuan.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import love.ouyuan.R;
import love.ouyuan.util.FontUtils;

/*
* Create !Button with font style.
* */

public class FontedButton extends AppCompatButton
{

    public FontedButton(Context context) {
        this(context, null);
    }

    public FontedButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor preview nothing below runs, so no asset lookup happens there.
        if (isInEditMode()) return;
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.FontedTextView);
        if (values != null){
            String style = values.getString(0);
            if(style != null && !style.equals("")){
                FontUtils.Font theFont = FontUtils.getFontFromStyle(style,context);
                if(theFont != null){
                    try{
                        // If the asset can't be loaded, the exception is printed and the button
                        // keeps its default typeface and size.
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

    }
}
