/*
 * Adapts a list of Question objects to picker answer rows, showing each question's text and its
 * check image only when the question is answered; rows are recycled through a ViewHolder kept in
 * the view's tag.
 */
package love.ouyuan.controller.profile.editProfile.editDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Question;

public class QuestionArrayAdapter extends ArrayAdapter<Question> {



    private Context mContext;

    public QuestionArrayAdapter(Context context, List<Question> objects) {
        super(context, 0, objects);
        mContext = context;
    }


    /**
     * Caches a row's child views so a recycled row skips findViewById.
     */
    static class ViewHolder {

        FontedTextView title;
        ImageView selected;

    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_modal_picker_answer, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.selected = (ImageView) convertView.findViewById(R.id.row_answer_selected);
            viewHolder.title = (FontedTextView) convertView.findViewById(R.id.row_answer_title);


            convertView.setTag(viewHolder);
        }
        else{

            viewHolder = (ViewHolder) convertView.getTag();
        }



        Question row = getItem(position);
        viewHolder.title.setText(row.getText());
        // INVISIBLE rather than GONE keeps the image's space, so row text stays aligned whether or
        // not the question is answered.
        viewHolder.selected.setVisibility( (row.isAnswered())? View.VISIBLE:View.INVISIBLE);


        return convertView;

    }



}
