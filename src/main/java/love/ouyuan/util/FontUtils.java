/*
 * Resolves named text styles to a font file and a size, using four font file names (body regular,
 * body bold, title regular, title bold) kept in the app's private shared preferences. setUserFont
 * writes those four names under fixed keys, and getFontFromStyle reads them back under the same
 * keys, falling back to built-in defaults for any key never written. A style lookup therefore
 * reflects whatever the last save stored. getFontFamiliesAvailable supplies a fixed list of
 * families whose entries can be passed straight to setUserFont. Font is used both as a four-file
 * family and as a single file-plus-size result.
 */
package love.ouyuan.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class FontUtils {

    /**
     * Rebuilds the family from preferences and a fresh style table on every call, so a change
     * saved by setUserFont shows up on the next lookup. Returns null for any key not in the table,
     * e.g. "h14"; matching is exact and case-sensitive because style is a HashMap key.
     */
    public static Font getFontFromStyle(String style, Context context) {
        // The package name is the preferences file name, the same one setUserFont writes; if the
        // two differ, every read here falls back to the defaults.
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // Each default applies per key, so a file holding only some of the keys yields a mix of
        // stored and default names.
        String fontNameRegular = preferences.getString("fontNameRegular", "HelveticaNeue-Regular.otf");
        String fontNameBold = preferences.getString("fontNameBold", "HelveticaNeue-Bold.otf");
        String titleFontNameRegular = preferences.getString("titleFontNameRegular", "BebasNeue-Regular.ttf");
        String titleFontNameBold = preferences.getString("titleFontNameBold", "BebasNeue-Bold.ttf");

        Font userFont = new Font(fontNameRegular, fontNameBold, titleFontNameRegular, titleFontNameBold);

        // The instance initializer fills the map during construction and captures userFont. Each
        // entry pairs one of the four family files with a size, and the resulting Font has only
        // fontName and fontSize set; its four family fields stay null.
        HashMap<String, Font> fontStyle = new HashMap<String, Font>() {
            {
                put("navBarTitle", new Font(userFont.getTitleFontNameBold(), 26));

                put("tabBarTitle", new Font(userFont.getTitleFontNameBold(), 14));

                put("nextButton", new Font(userFont.getTitleFontNameBold(), 27));

                put("improveTitle", new Font(userFont.getTitleFontNameBold(), 50));
                put("improveSubTitle", new Font(userFont.getTitleFontNameRegular(), 20));

                put("h1", new Font(userFont.getFontNameRegular(), 20));
                put("h2", new Font(userFont.getFontNameBold(), 20));
                put("h3", new Font(userFont.getFontNameRegular(), 13));
                put("h4", new Font(userFont.getFontNameBold(), 13));

                put("h5", new Font(userFont.getFontNameRegular(), 24));
                put("h6", new Font(userFont.getTitleFontNameRegular(), 24));
                put("h7", new Font(userFont.getFontNameBold(), 15));
                put("h8", new Font(userFont.getFontNameRegular(), 13));

                put("h9", new Font(userFont.getTitleFontNameBold(), 19));
                put("h10", new Font(userFont.getTitleFontNameRegular(), 17));
                put("h11", new Font(userFont.getFontNameRegular(), 17));
                put("h12", new Font(userFont.getTitleFontNameBold(), 12));
                put("h13", new Font(userFont.getTitleFontNameBold(), 20));
            }
        };

        // Only the requested entry is used; the rest of the table is discarded.
        return  fontStyle.get(style);
    }

    /**
     * Builds a new list on each call, so callers may change it freely. Each entry holds a display
     * name plus files in the order regular, bold, title regular, title bold. Some families reuse
     * one file for several slots; for example, the fourth entry names the same file four times, so
     * its bold styles look the same as its regular ones.
     */
    public static ArrayList<Font> getFontFamiliesAvailable() {
        ArrayList<Font> fonts = new ArrayList<>();
        fonts.add(new Font("Bebas Neue", "BebasNeue-Regular.ttf", "BebasNeue-Bold.ttf", "BebasNeue-Regular.ttf", "BebasNeue-Bold.ttf"));
        // Pairs the body files with the first family's title files, the same four names
        // getFontFromStyle uses as defaults.
        fonts.add(new Font("Helvetica Neue", "HelveticaNeue-Regular.otf", "HelveticaNeue-Bold.otf", "BebasNeue-Regular.ttf", "BebasNeue-Bold.ttf"));
        fonts.add(new Font("HanziPen SC", "HanzipenSC-Regular.otf", "HanzipenSC-Bold.otf", "HanzipenSC-Regular.otf", "HanzipenSC-Bold.otf"));
        fonts.add(new Font("Yuppy SC", "YuppySC-Regular.otf", "YuppySC-Regular.otf", "YuppySC-Regular.otf", "YuppySC-Regular.otf"));
        fonts.add(new Font("Weibei SC", "WeibeiSC-Bold.otf", "WeibeiSC-Bold.otf", "WeibeiSC-Bold.otf", "WeibeiSC-Bold.otf"));
        return fonts;
    }

    /**
     * Saves only the four file names; the display name and size are dropped. commit writes
     * synchronously, and its boolean result is ignored. Passing null to putString removes the key,
     * so a null field makes the next read use the default.
     */
    public static void setUserFont(Font font, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString("fontNameRegular", font.getFontNameRegular());
        editor.putString("fontNameBold", font.getFontNameBold());
        editor.putString("titleFontNameRegular", font.getTitleFontNameRegular());
        editor.putString("titleFontNameBold", font.getTitleFontNameBold());
        editor.commit();
    }

    /**
     * Holds either a family (four file names, with an optional display name) or a resolved style
     * (one file name and a size); the fields a constructor does not set stay null or 0.
     */
    public static class Font {
        private String fontName;
        private String fontNameRegular;
        private String fontNameBold;
        private String titleFontNameRegular;
        private String titleFontNameBold;
        private int fontSize ;


        /**
         * Family without a display name, built from stored preferences.
         */
        public Font(String fontNameRegular, String fontNameBold, String titleFontNameRegular, String titleFontNameBold) {
            this.fontNameRegular = fontNameRegular;
            this.fontNameBold = fontNameBold;
            this.titleFontNameRegular = titleFontNameRegular;
            this.titleFontNameBold = titleFontNameBold;
        }

        /**
         * Resolved style, as returned by getFontFromStyle.
         */
        public Font(String fontName, int fontSize) {
            this.fontName = fontName;
            this.fontSize = fontSize;
        }

        /**
         * Named family, as listed by getFontFamiliesAvailable.
         */
        public Font(String fontName, String fontNameRegular, String fontNameBold, String titleFontNameRegular, String titleFontNameBold) {
            this.fontName = fontName;
            this.fontNameRegular = fontNameRegular;
            this.fontNameBold = fontNameBold;
            this.titleFontNameRegular = titleFontNameRegular;
            this.titleFontNameBold = titleFontNameBold;
        }

        public String getFontName() {
            return fontName;
        }

        public void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public String getFontNameRegular() {
            return fontNameRegular;
        }

        public void setFontNameRegular(String fontNameRegular) {
            this.fontNameRegular = fontNameRegular;
        }

        public String getFontNameBold() {
            return fontNameBold;
        }

        public void setFontNameBold(String fontNameBold) {
            this.fontNameBold = fontNameBold;
        }

        public String getTitleFontNameRegular() {
            return titleFontNameRegular;
        }

        public void setTitleFontNameRegular(String titleFontNameRegular) {
            this.titleFontNameRegular = titleFontNameRegular;
        }

        public String getTitleFontNameBold() {
            return titleFontNameBold;
        }

        public void setTitleFontNameBold(String titleFontNameBold) {
            this.titleFontNameBold = titleFontNameBold;
        }
    }

}
