/*
 * Adapter for the plan list: it inflates the VIP or regular row layout, caches each row's views in
 * a ViewHolder, and fills time and price from the Plan. One plan can be marked as selected, and
 * getView shows the mark only on the row equal to it.
 */
package love.ouyuan.controller.settings.improvePlan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Plan;

public class PlanArrayAdapter extends ArrayAdapter<Plan> {

    // ATTS

    private Context mContext;
    private Plan selectedItem;
    private boolean vip;

    public PlanArrayAdapter(Context context, List<Plan> users, boolean vip) {
        // Resource 0 because getView inflates its rows itself; the list passed in is the adapter's
        // data, so later changes by the caller show after notifyDataSetChanged.
        super(context, 0, users);

        mContext = context;
        this.vip = vip;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        Plan plan = getItem(position);

        ViewHolder viewHolder; // view lookup cache stored in tag

        // The vip flag is fixed per adapter, so a recycled row already uses this layout and
        // carries its ViewHolder in its tag.
        if (convertView == null) {
            if (vip) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_plan_vip_item, parent, false);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_plan_item, parent, false);
            }

            viewHolder = new ViewHolder();

            viewHolder.selected = (ImageView) convertView.findViewById(R.id.row_icon_selected);
            viewHolder.timeTextView = (FontedTextView) convertView.findViewById(R.id.row_plan_time);
            viewHolder.priceTextView = (FontedTextView) convertView.findViewById(R.id.row_plan_price);

            // The tag keeps the holder with the row, so reuse skips the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        viewHolder.timeTextView.setText(plan.getTime());
        viewHolder.priceTextView.setText(plan.getPrice());

        // Equality goes through Plan.equals; INVISIBLE keeps the icon's space, so rows do not
        // shift when the mark moves.
        if (plan.equals(selectedItem)) {
            viewHolder.selected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selected.setVisibility(View.INVISIBLE);
        }

        // Return the completed view to render on screen
        return convertView;

    }

    //////////////////////////////////////////////////////////////////////
    // GETTERS & SETTERS
    //////////////////////////////////////////////////////////////////////

    public Plan getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Plan selectedItem) {
        this.selectedItem = selectedItem;
    }

    //////////////////////////////////////////////////////////////////////
    // VIEW HOLDER (CACHE)
    //////////////////////////////////////////////////////////////////////

    static class ViewHolder {

        ImageView selected;
        FontedTextView timeTextView;
        FontedTextView priceTextView;
    }

}
