/*
 * Renders each Answer as a list row showing its text and a selection mark, which is visible only
 * when the answer's identifier is in the selectedItems list. The adapter keeps the caller's list
 * object rather than a copy, so when the owner changes that list and calls notifyDataSetChanged,
 * the rows redraw with the new marks. Rows are recycled through a ViewHolder stored in each view's
 * tag.
 */
package love.ouyuan.customViews.ouyuanModalPicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Answer;

public class AnswerArrayAdapter extends ArrayAdapter<Answer> {

	private ArrayList<Integer> selectedItems;
	private Context mContext;
	
	

	public AnswerArrayAdapter(Context context, List<Answer> items, ArrayList<Integer> selectedItems) {
		// Passes 0 as the layout resource because getView inflates its own row layout and never
		// uses the default one.
		super(context, 0, items);
		this.mContext = context;
		this.selectedItems = selectedItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_modal_picker_answer, parent, false);
			// create viewHolder
			holder = new ViewHolder();
			holder.selected = (ImageView) convertView.findViewById(R.id.row_answer_selected);
			holder.title = (FontedTextView) convertView.findViewById(R.id.row_answer_title);
			// set viewHolder to the row
			convertView.setTag(holder);
		} else {
			// load viewHolder
			holder = (ViewHolder) convertView.getTag();
		}
		// init item
		Answer mAnswer = getItem(position);
		// init and update viewHolder
		holder.title.setText(mAnswer.getPotential_answer());
		// INVISIBLE rather than GONE keeps the mark's space, so row text stays aligned whether or
		// not the answer is selected.
		holder.selected.setVisibility(selectedItems.contains(mAnswer.getIdentifier()) ? View.VISIBLE : View.INVISIBLE);
		// return row
		return convertView;
	}
	
	// HOLDER
	
	static class ViewHolder {
	     FontedTextView title;
	     ImageView selected;
	}
}
