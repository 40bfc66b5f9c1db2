/*
 * Lets the member pick a font family. onCreateView builds one list row per family from FontUtils
 * and checks the row whose regular font matches the current body font. A tap stores the family
 * with FontUtils.setUserFont. The host SettingsActivity, captured in onAttach, supplies the
 * context, the title and the success message.
 */
package love.ouyuan.controller.settings.changeFont;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.controller.settings.SettingsActivity;
import love.ouyuan.util.FontUtils;

/**
 * Lists the font families of FontUtils and stores the one picked. Screens built afterwards use
 * it.
 */
public class ChangeFontFragment extends BaseFragment {

    /**
     * Set in onAttach, which runs before onCreateView, so the adapter and the font lookup can use
     * it.
     */
    private SettingsActivity mActivity;
    private ArrayList<FontUtils.Font> mFonts;

    public ChangeFontFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_change_font, container, false);

        mFonts = FontUtils.getFontFamiliesAvailable();

        // The names keep the order of mFonts, so a row position is also the index of its Font.
        ArrayList<String> names = new ArrayList<String>();
        for (FontUtils.Font font : mFonts) {
            names.add(font.getFontName());
        }

        ListView fontsListView = (ListView) root.findViewById(R.id.fonts_listView);
        fontsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        fontsListView.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_single_choice, names));
        fontsListView.setOnItemClickListener(mFontOnItemClickListener);

        // The body text style "h1" uses the regular body file, which tells the families apart.
        FontUtils.Font currentFont = FontUtils.getFontFromStyle("h1", mActivity);
        // Every row is compared. If no family matches, or no current font is found, no row is
        // checked.
        for (int i = 0; i < mFonts.size(); i++) {
            if (currentFont != null && mFonts.get(i).getFontNameRegular().equals(currentFont.getFontName())) {
                fontsListView.setItemChecked(i, true);
            }
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart so the title comes back whenever the fragment shows again, for example
        // after back from a later fragment.
        mActivity.setTitleText(mActivity.getString(R.string.change_font_title));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires the host to be a SettingsActivity.
        mActivity = (SettingsActivity) activity;
    }

    private AdapterView.OnItemClickListener mFontOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The choice is stored at once, with no confirm step, and the list stays open.
            FontUtils.setUserFont(mFonts.get(position), mActivity);
            mActivity.showSuccessMessage(mActivity.getString(R.string.string_text_234));
        }
    };
}
