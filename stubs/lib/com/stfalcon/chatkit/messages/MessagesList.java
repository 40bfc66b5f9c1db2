// Stand-in for com.stfalcon:chatkit (not served): the chat list view, usable from XML
// (<com.stfalcon.chatkit.messages.MessagesList/>, no custom attributes).
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.stfalcon.chatkit.commons.models.IMessage;

/**
 * RecyclerView laid out bottom-up, so the adapter's position 0 (the newest message) sits at the
 * bottom. When the oldest message comes on screen the adapter's load-more listener is called.
 */
public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        this(context, null);
    }

    public MessagesList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkOldestVisible();
            }
        });
    }

    public <MESSAGE extends IMessage> void setAdapter(MessagesListAdapter<MESSAGE> adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Also called after each layout that changes the visible rows (RecyclerView reports those as
     * a scroll of 0, 0).
     */
    private void checkOldestVisible() {
        if (!(getAdapter() instanceof MessagesListAdapter) || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        MessagesListAdapter<?> adapter = (MessagesListAdapter<?>) getAdapter();
        int lastVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (lastVisible != NO_POSITION && lastVisible >= adapter.getItemCount() - 1) {
            adapter.onOldestMessageVisible();
        }
    }
}
