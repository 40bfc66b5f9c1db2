// Stand-in for com.stfalcon:chatkit (not served): the messages adapter. Position 0 is the newest
// message (shown at the bottom by MessagesList); holders come from MessageHolders.
package com.stfalcon.chatkit.messages;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the messages newest first. A message is outgoing when its user's id equals senderId.
 * Clicks and long clicks on a message (its row or its bubble) go to the listeners, clicks on a
 * registered view of a row go to that view's listener.
 */
public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder> {

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private final SparseArray<OnMessageViewClickListener<MESSAGE>> viewClickListeners = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;

    /**
     * Item count at the last load-more call (one call per count) and the number of calls since
     * the last clear.
     */
    private int loadMoreCount;
    private int loadMorePage;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position), senderId);
    }

    @Override
    public MessageHolders.BaseMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.createViewHolder(parent, viewType, imageLoader);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(MessageHolders.BaseMessageViewHolder holder, int position) {
        final MESSAGE message = items.get(position);
        holder.onBind(message);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMessageClickListener != null) {
                    onMessageClickListener.onMessageClick(message);
                }
            }
        };
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMessageLongClickListener == null) {
                    return false;
                }
                onMessageLongClickListener.onMessageLongClick(message);
                return true;
            }
        };
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
        View bubble = holder.getBubble();
        if (bubble != null) {
            bubble.setOnClickListener(clickListener);
            bubble.setOnLongClickListener(longClickListener);
        }

        for (int i = 0; i < viewClickListeners.size(); i++) {
            final OnMessageViewClickListener<MESSAGE> listener = viewClickListeners.valueAt(i);
            View view = holder.itemView.findViewById(viewClickListeners.keyAt(i));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMessageViewClick(v, message);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Adds the newest message (shown at the bottom), scrolling to it when scroll is true.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Adds older messages after the oldest one, in the list's order (reversed first when reverse
     * is true).
     */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(older);
        }
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    /**
     * Replaces the message with the same id and rebinds it. Returns false when there is none.
     */
    public boolean update(MESSAGE message) {
        int position = indexOf(message.getId());
        if (position < 0) {
            return false;
        }
        items.set(position, message);
        notifyItemChanged(position);
        return true;
    }

    /**
     * Removes the message with this id, if it is in the list.
     */
    public void deleteById(String id) {
        int position = indexOf(id);
        if (position >= 0) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes every message and starts load-more paging again.
     */
    public void clear() {
        items.clear();
        loadMoreCount = 0;
        loadMorePage = 0;
        notifyDataSetChanged();
    }

    /**
     * This stand-in has no selection mode: long clicks always go to the long-click listener.
     */
    public void disableSelectionMode() {
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> onMessageClickListener) {
        this.onMessageClickListener = onMessageClickListener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> onMessageLongClickListener) {
        this.onMessageLongClickListener = onMessageLongClickListener;
    }

    /**
     * Clicks on the view with this id inside any message row go to the listener.
     */
    public void registerViewClickListener(int viewId, OnMessageViewClickListener<MESSAGE> onMessageViewClickListener) {
        viewClickListeners.put(viewId, onMessageViewClickListener);
    }

    /**
     * Called by MessagesList when the oldest message is on screen. The listener is called once
     * per item count, after the current layout pass.
     */
    void onOldestMessageVisible() {
        final int total = items.size();
        if (loadMoreListener == null || total == 0 || total == loadMoreCount) {
            return;
        }
        loadMoreCount = total;
        loadMorePage++;
        final int page = loadMorePage;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore(page, total);
                }
            }
        });
    }

    private int indexOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            String itemId = items.get(i).getId();
            if (itemId != null && itemId.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {

        void onMessageClick(MESSAGE message);
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {

        void onMessageLongClick(MESSAGE message);
    }

    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {

        void onMessageViewClick(View view, MESSAGE message);
    }

    /**
     * Asks for older messages: page counts the calls since the last clear, totalItemsCount is the
     * number of messages in the list.
     */
    public interface OnLoadMoreListener {

        void onLoadMore(int page, int totalItemsCount);
    }

    /**
     * Turns a message into a line of text.
     */
    public interface Formatter<MESSAGE> {

        String format(MESSAGE message);
    }
}
