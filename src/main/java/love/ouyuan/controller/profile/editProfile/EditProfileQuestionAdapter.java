/*
 * Renders each Question of a block as a row with its text and a one-line summary of the answer.
 * The summary depends on getType(): 3 shows a star image, 4 a range from the first two
 * answers_done, 5 the free text value, 6 the first answers_done entry, and any other type the
 * potential_answer texts of the selected answers, joined with commas. Rows are recycled through a
 * ViewHolder stored in the view's tag.
 */
package love.ouyuan.controller.profile.editProfile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Answer;
import love.ouyuan.model.Question;

public class EditProfileQuestionAdapter extends ArrayAdapter<Question> {

    private Context mContext;

    public EditProfileQuestionAdapter(@NonNull Context context, @NonNull List<Question> objects) {
        // Resource id 0 is passed because getView below inflates its own layout, so the
        // ArrayAdapter never uses a default row layout.
        super(context, 0, objects);

        mContext = context;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View listItem = convertView;

        ViewHolder holder;

        if(listItem == null) {
            listItem = LayoutInflater.from(mContext).inflate(R.layout.row_answer_item, parent, false);

            holder = new ViewHolder();
            holder.startsImageView = (ImageView) listItem.findViewById(R.id.row_answer_starts);
            holder.questionTextView = (FontedTextView) listItem.findViewById(R.id.row_answer_question);
            holder.responseTextView = (FontedTextView) listItem.findViewById(R.id.row_answer_response);

            listItem.setTag(holder);

        } else {
            // A recycled row already has its holder in the tag, so no findViewById lookups are
            // repeated.
            holder = (ViewHolder)listItem.getTag();
        }

        Question currentItem = getItem(position);

        holder.questionTextView.setText(currentItem.getText());
        // The answer text and the star image are cleared on every bind. Otherwise a recycled row
        // could keep the answer of the question it showed before.
        holder.responseTextView.setText(null);

        holder.startsImageView.setImageDrawable(null);
        holder.startsImageView.setVisibility(View.GONE);

        switch (currentItem.getType()) {
            case 3: //estrellas

                // The drawable name is built from the star count. getIdentifier returns 0 when no
                // drawable with that name exists, and in that case the image stays cleared.
                String starsImageResourceName = "estrellas_gris_" + currentItem.getStars();
                Drawable drawableStar = mContext.getResources().getDrawable(R.drawable.star_empty_with_padding);
                int id = mContext.getResources().getIdentifier(starsImageResourceName, "drawable", mContext.getPackageName());
                if (id != 0) {
                    Drawable drawable = mContext.getResources().getDrawable(id);
                    if (drawable != null) {
                        holder.startsImageView.setImageDrawable(drawable);
                        holder.startsImageView.setVisibility(View.VISIBLE);
                    }
                }

                // This overrides the visibility set above. A positive star count shows the view
                // even if no drawable was found, and a count of zero or less hides it.
                holder.startsImageView.setVisibility(currentItem.getStars() > 0 ? View.VISIBLE : View.GONE);
                break;
            case 4: //rango
                // Needs at least two entries; for example, answers_done [18, 30] gives "18 - 30".
                // Cases 4 and 6 expect getAnswers_done() to be non-null, unlike the default case,
                // which checks for null.
                if(currentItem.getAnswers_done().size() > 1) {
                    String rangeText = String.valueOf(currentItem.getAnswers_done().get(0)) + " - " + String.valueOf(currentItem.getAnswers_done().get(1));
                    holder.responseTextView.setText(rangeText);
                }
                break;
            case 5: //texto
                holder.responseTextView.setText(currentItem.getValue());
                break;
            case 6:

                if(currentItem.getAnswers_done().size() > 0 && currentItem.getAnswers_done().get(0) != null) {
                    holder.responseTextView.setText(String.valueOf(currentItem.getAnswers_done().get(0)));
                }
                break;
            default: //answers_done;

                String responseText = "";
                if(currentItem.getAnswers_done() != null && currentItem.getAnswers_done().size() > 0) {

                    // Counts down the selected answers so the loop stops once all of them are
                    // found. For example, with answers_done [2, 5] and answers with ids 1 to 5
                    // whose texts are A to E, it collects "B, E, " and breaks at id 5.
                    int itemsSelected = currentItem.getAnswers_done().size();
                    Iterator<Answer> iterator = currentItem.getAnswers().iterator();
                    while(iterator.hasNext()) {
                        Answer nextItem = iterator.next();
                        if(currentItem.getAnswers_done().contains(nextItem.getIdentifier())) {
                            itemsSelected--;
                            if(nextItem.getPotential_answer() != null) {
                                responseText += nextItem.getPotential_answer() + ", ";
                            }

                            if (itemsSelected == 0) break;
                        }
                    }
                }
                // Strips the trailing ", ", so the example becomes "B, E". An empty result stays
                // empty and is set as the text.
                if (responseText.length() > 2) responseText = responseText.substring(0, responseText.length() - 2);

                holder.responseTextView.setText(responseText);
                break;
        }

        return  listItem;
    }

    static class ViewHolder {
        ImageView startsImageView;
        FontedTextView questionTextView;
        FontedTextView responseTextView;
    }
}
