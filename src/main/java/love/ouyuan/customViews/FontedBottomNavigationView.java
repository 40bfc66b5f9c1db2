/*
 * Bottom navigation bar that, on each layout pass, turns off shifting mode and gives every item's
 * labels a bold custom typeface. The typeface comes from the tabBarTitle style through FontUtils.
 * It is loaded from the tipografias assets on the first layout and then cached in fontFace. The
 * constructor only stores the context that onLayout needs for that lookup.
 */
package love.ouyuan.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.design.internal.BaselineLayout;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import love.ouyuan.util.FontUtils;

/*
* Create !BottomNavigationItemView with font style.
* */


public class FontedBottomNavigationView extends BottomNavigationView {
    /**
     * Stays null until the first onLayout; later passes reuse it, so the font asset is read only
     * once per view.
     */
    private Typeface fontFace = null;
    private final Context context;

    public FontedBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The first child is cast to the menu container that holds one item view per menu entry.
        ViewGroup menuView = (ViewGroup)getChildAt(0);

        final int menuSize = menuView.getChildCount();
        if(fontFace == null){
            FontUtils.Font theFont = FontUtils.getFontFromStyle("tabBarTitle",context);
            fontFace = Typeface.createFromAsset(context.getAssets(), "tipografias/"+theFont.getFontName());
        }

        // Turn off shifting mode so every item keeps its label
        try {
            // This reads a private field by reflection. If the field is absent or can't be
            // accessed, the stack trace is printed and the labels are still styled in the loop
            // below.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
        }
        catch (NoSuchFieldException e){
            e.printStackTrace();
        }
        catch (IllegalAccessException e){
            e.printStackTrace();
        }

        for(int i=0;i<menuSize;i++) {
            BottomNavigationItemView item = (BottomNavigationItemView)menuView.getChildAt(i);
            // Copies the checked state from the menu item data back onto its view on every layout.
            item.setChecked(item.getItemData().isChecked());
            // Child 1 of each item is cast to the label container, whose first child is the small
            // label and second the large one. Both get the bold face, so selected and unselected
            // labels look alike.
            BaselineLayout itemView = (BaselineLayout)item.getChildAt(1);
            TextView smallLabel = (TextView)itemView.getChildAt(0);
            TextView largeLabel = (TextView)itemView.getChildAt(1);
            smallLabel.setTypeface(fontFace, Typeface.BOLD);
            largeLabel.setTypeface(fontFace, Typeface.BOLD);
        }
    }
}
