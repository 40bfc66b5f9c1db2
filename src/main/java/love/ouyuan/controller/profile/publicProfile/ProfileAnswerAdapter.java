/*
 * Adapts Answer objects to rows showing the question text, the response text and, for entries
 * without a response, a star image chosen by star count; rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package love.ouyuan.controller.profile.publicProfile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Answer;

public class ProfileAnswerAdapter extends ArrayAdapter<Answer> {

    private Context mContext;

    public ProfileAnswerAdapter(Context context, List<Answer> objects) {
        super(context, 0, objects);
        mContext = context;

    }

    /**
     * Holds the row's three child views so a recycled row skips repeated lookups.
     */
    static class ViewHolder {

        FontedTextView questionTextView;
        FontedTextView responseTextView;
        ImageView startsImageView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_answer_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.startsImageView = (ImageView) convertView.findViewById(R.id.row_answer_starts);
            viewHolder.questionTextView = (FontedTextView) convertView.findViewById(R.id.row_answer_question);
            viewHolder.responseTextView = (FontedTextView) convertView.findViewById(R.id.row_answer_response);

            convertView.setTag(viewHolder);
        }
        else{

            viewHolder = (ViewHolder) convertView.getTag();
        }

        Answer row = getItem(position);
        viewHolder.questionTextView.setText(row.getText());
        viewHolder.responseTextView.setText(row.getAnswer());
        // Reset on every bind, since a recycled row may still show a previous item's stars.
        viewHolder.startsImageView.setVisibility(View.INVISIBLE);


        // A null answer is taken as a question entry, which is the only case that can show stars.
        if (row.getAnswer() == null ){ // is question not an answer

            // The drawable name is the fixed prefix plus getStars(), so 3 stars looks up
            // estrellas_gris_3 among this package's drawables.
            String identifier = "estrellas_gris_"+row.getStars();
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.star_empty_with_padding);
            // getIdentifier returns 0 when no drawable has that name, and then the image stays
            // hidden.
            int ressourceId = mContext.getResources().getIdentifier(identifier, "drawable", mContext.getPackageName());

            if (ressourceId != 0) {

                Drawable ressourceDrawable = mContext.getResources().getDrawable(ressourceId);
                if (ressourceDrawable != null) {
                    drawable = ressourceDrawable;
                    viewHolder.startsImageView.setImageDrawable(drawable);
                    viewHolder.startsImageView.setVisibility(View.VISIBLE);
                }
            }

        }

        return convertView;

    }
}
