/*
 * Binds each Gift into a recycled row showing the other person, the service name, an optional
 * quantity, the gift's date and time and, for received gifts only, a status button. The
 * myGiftsReceived flag picks whose details appear: the payer's for received gifts, the owner's for
 * sent ones. Rows are inflated once with their child views cached in a ViewHolder tag, and the
 * avatar and text fields are cleared before each bind so reused rows do not show the previous
 * gift's data.
 */
package love.ouyuan.controller.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Gift;

public class GiftsAdapter extends ArrayAdapter<Gift> {

    public Context mContext;

    public List<Gift> mItems;

    public View.OnClickListener onActiveOnClickListener;

    // For know if is my received gifts or my sent gifts
    public boolean myGiftsReceived = false;


    public GiftsAdapter(Context context, List<Gift> items) {
        super(context, 0, items);

        mContext = context;
        mItems = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_gift_item, parent, false);

            holder = new ViewHolder();

            holder.avatarImageView = (CircleImageView) convertView.findViewById(R.id.avatar_circleImageView);
            holder.userNameText = (FontedTextView) convertView.findViewById(R.id.name_textView);
            holder.onLineView = convertView.findViewById(R.id.online_view);
            holder.serviceText = (FontedTextView) convertView.findViewById(R.id.service_textView);
            holder.timeText = (FontedTextView) convertView.findViewById(R.id.time_textView);
            holder.quantityText = (FontedTextView) convertView.findViewById(R.id.quantity_textView);
            holder.statusButton = (FontedButton) convertView.findViewById(R.id.status_button);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        final Gift item = mItems.get(position);

        // Ponemos todos los campos a nulo para que salgan sin datos
        holder.avatarImageView.setImageBitmap(null);
        holder.userNameText.setText(null);
        holder.serviceText.setText(null);
        holder.quantityText.setText(null);

        //Add avatar
        if (myGiftsReceived && item.getPayer()!=null) {
            if (item.getPayer().getUrl_foto_principal()!= null && item.getPayer().getUrl_foto_principal().length() > 0) {
                Picasso.get()
                        .load(item.getPayer().getUrl_foto_principal())
                        .into(holder.avatarImageView);
            }

            holder.userNameText.setText(item.getPayer().getName());
            holder.onLineView.setVisibility(item.getPayer().isOnline() ? View.VISIBLE : View.INVISIBLE);
        }
        if (!myGiftsReceived && item.getOwner()!=null) {
            if (item.getOwner().getUrl_foto_principal()!= null && item.getOwner().getUrl_foto_principal().length() > 0) {
                Picasso.get()
                        .load(item.getOwner().getUrl_foto_principal())
                        .into(holder.avatarImageView);
            }

            holder.userNameText.setText(item.getOwner().getName());
            holder.onLineView.setVisibility(item.getOwner().isOnline() ? View.VISIBLE : View.INVISIBLE);
        }

        // Add service name
        if (item.getService()!=null && item.getService().getLang()!=null && item.getService().getLang().getName() != null) {
            holder.serviceText.setText(item.getService().getLang().getName());
        }

        // E.g. a quantity of 3 shows the string_text_284 label followed by 3; zero or below
        // removes the view from the layout with GONE.
        if (item.getQuantity() > 0) {
            holder.quantityText.setText(mContext.getString(R.string.string_text_284) + item.getQuantity());
            holder.quantityText.setVisibility(View.VISIBLE);
        } else {
            holder.quantityText.setVisibility(View.GONE);
        }

        // Add date
        Date date = new Date(item.getTime() * 1000L); // *1000 is to convert seconds to milliseconds
        // Full date and time in the device's default time zone; e.g. 86400 seconds becomes
        // 86,400,000 ms, which is 02-01-1970 00:00 in UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        holder.timeText.setText(sdf.format(date));

        if (holder.statusButton != null && myGiftsReceived) {
            holder.statusButton.setVisibility(View.VISIBLE);
            holder.statusButton.setOnClickListener(onActiveOnClickListener);
            // Stores the row position as the button's tag so the shared click listener can tell
            // which gift was tapped; it is set on every bind because a reused button moves between
            // items.
            holder.statusButton.setTag(position);

            // Active values 1 and 2 each have their own label; any other value, including 0, falls
            // to the default label.
            switch (item.getActive()) {
                case 1:
                    holder.statusButton.setText(R.string.string_text_282);
                    break;
                case 2:
                    holder.statusButton.setText(R.string.string_text_283);
                    break;
                default:
                    holder.statusButton.setText(R.string.string_text_159);
                    break;
            }
        } else {
            holder.statusButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Only buttons bound after this call get the new listener; rows already on screen keep the old
     * one until they are bound again.
     */
    public void setOnActiveOnClickListener(View.OnClickListener onActiveOnClickListener) {
        this.onActiveOnClickListener = onActiveOnClickListener;
    }

    /**
     * Changes whose details each row shows; rows already on screen change only after they are
     * rebound, e.g. after notifyDataSetChanged.
     */
    public void setMyGiftsReceived(boolean myGiftsReceived) {
        this.myGiftsReceived = myGiftsReceived;
    }

    static class ViewHolder {
        CircleImageView avatarImageView;
        FontedTextView userNameText;
        View onLineView;
        FontedTextView serviceText;
        FontedTextView timeText;
        FontedTextView quantityText;
        FontedButton statusButton;
    }
}
