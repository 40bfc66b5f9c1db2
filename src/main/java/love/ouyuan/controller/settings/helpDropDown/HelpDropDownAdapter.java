/*
 * Backs an ExpandableListView with a list of Faq. Each Faq is a group whose row shows the question
 * and whose single child row shows the answer. The list is kept by reference, so changes made by
 * its owner appear after notifyDataSetChanged.
 */
package love.ouyuan.controller.settings.helpDropDown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Faq;

/**
 * One group per Faq: the question is the group row and its answer the only child row.
 */
public class HelpDropDownAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<Faq> mItems;

    public HelpDropDownAdapter(Context context, List<Faq> items) {
        this.mContext = context;
        // The list is kept, not copied, so the adapter reads the caller's list on every call.
        this.mItems = items;
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, so every question expands to exactly one answer row, even when the
        // answer is empty.
        return 1;
    }

    @Override
    public Faq getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return mItems.get(groupPosition).getAnswer();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The ids are plain positions, which change when the list is refilled, so hasStableIds
        // returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_help_question, parent, false);
        }
        FontedTextView questionTextView = (FontedTextView) convertView.findViewById(R.id.question_textView);
        questionTextView.setText(getGroup(groupPosition).getQuestion());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The same recycling as the group row, using the answer layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_help_answer, parent, false);
        }
        FontedTextView answerTextView = (FontedTextView) convertView.findViewById(R.id.answer_textView);
        answerTextView.setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows ignore taps, and only the question rows expand or collapse.
        return false;
    }
}
