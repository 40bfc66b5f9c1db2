/*
 * Shows one conversation: the Conversation passed in the launching intent supplies the header, the
 * ChatKit message list and the socket key. onStart resets paging and posts pingRunnable, which
 * retries connect every five seconds until the socket is up. chatOnOpen then asks for the first
 * history page, and scrolling asks for further pages through getMoreItems, guarded by mRequesting
 * and the mPage and mTotalPage counters. Text goes straight over the socket, while photos and
 * videos are first uploaded through ConnectionManager_Chat and only their returned URL is sent.
 * Socket callbacks add live messages at the start, history pages at the end, and remove deleted
 * ones. onStop detaches the listener and disconnects.
 */
package love.ouyuan.controller.chat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import love.ouyuan.BuildConfig;
import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.controller.chat.holders.CustomIncomingImageMessageViewHolder;
import love.ouyuan.controller.chat.holders.CustomIncomingTextMessageViewHolder;
import love.ouyuan.controller.chat.holders.CustomIncomingVideoMessageViewHolder;
import love.ouyuan.controller.chat.holders.CustomIncomingVoiceMessageViewHolder;
import love.ouyuan.controller.chat.holders.CustomOutcomingImageMessageViewHolder;
import love.ouyuan.controller.chat.holders.CustomOutcomingTextMessageViewHolder;
import love.ouyuan.controller.chat.holders.CustomOutcomingVideoMessageViewHolder;
import love.ouyuan.controller.chat.holders.CustomOutcomingVoiceMessageViewHolder;
import love.ouyuan.controller.profile.publicProfile.PublicProfileActivity;
import love.ouyuan.controller.settings.blackList.reportUser.ReportUserActivity;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Conversation;
import love.ouyuan.model.Message;
import love.ouyuan.model.PhotoItem;
import love.ouyuan.model.User;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.ConnectionManager_Chat;
import love.ouyuan.service.ConnectionManager_Settings;
import love.ouyuan.service.ResponsesManager;
import love.ouyuan.util.PhotoUtils;

import org.json.JSONObject;

/**
 * Implements SocketService.ChatListener so the socket reports open, close, failure, live, historic
 * and deleted messages back here; the listener is set in onCreate and onStart and cleared in
 * onStop and onDestroy.
 */
public class ChatActivity extends BaseActivity implements SocketService.ChatListener {

    public static final String TAG = "ChatActivity";

    public static final int CHAT_ACTIVITY = 3333;
    /**
     * Passed to setResult when the server has deleted the conversation, just before finish.
     */
    public static final int DELETE_CONVERSATION = 8888;

    private static final int TOTAL_MESSAGES_BY_PAGE = 20;

    private MessagesListAdapter<Message> messagesAdapter;
    private MessageInput messageInput;
    /**
     * Created together with the activity, so its posts run on the looper of the thread that built
     * it; only pingRunnable is ever posted to it.
     */
    private Handler mReConnectHandler = new Handler();

    /**
     * The next history page to request, counted from 1. It goes up by one for each non-empty page
     * received, so a value of 1 also means nothing has loaded since the last reset, which
     * chatOnOpen relies on.
     */
    public int mPage = 1;
    /**
     * The last page number the server reported with the latest history page; getMoreItems stops
     * once mPage goes past it.
     */
    public int mTotalPage = 1;
    public boolean mRequesting;

    private Date lastLoadedDate;

    private Conversation mConversation;
    private SocketService mSocketService;

    /**
     * Replaced by a new instance each time an attachment is chosen; onActivityResult uses it to
     * decode the picked photo or get the picked video's path.
     */
    private PhotoUtils mPhotoUtils = new PhotoUtils();

    /*-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>*/
    /*-->>-->>-->>-->>-->> Contents Types -->>-->>-->>-->>-->>-->>-->>*/
    /*-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>*/

    private static final byte CONTENT_TYPE_VOICE = 1;
    /**
     * These bytes are the custom content-type keys registered in initAdapter, and
     * mMessageHoldersContentChecker switches on the same values to choose the voice or video
     * holders.
     */
    private static final byte CONTENT_TYPE_VIDEO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Everything below needs the conversation key for the socket and the interlocutor for the
        // header and sender matching, so a missing one ends setup early and leaves mSocketService
        // null.
        mConversation = (Conversation) getIntent().getSerializableExtra("conversation");
        if (mConversation == null || mConversation.getCkey() == null || mConversation.getInterlocutor() == null) {
            backAction();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The header is a custom layout inside the toolbar, so the action bar's home button, up
        // arrow and title are all turned off.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        loadHeader(mConversation.getInterlocutor());

        MessagesList messagesList = findViewById(R.id.messagesList);
        // Must run before setAdapter, because it is what creates messagesAdapter.
        initAdapter();
        messagesList.setAdapter(messagesAdapter);

        this.messageInput = findViewById(R.id.input);
        this.messageInput.setInputListener(mMessageInputListener);
        this.messageInput.setAttachmentsListener(mMessageAttachmentsListener);

        // The socket is built for this conversation's key but not connected here; the first
        // connect attempt comes from pingRunnable, which onStart posts.
        mSocketService = new SocketService(mConversation.getCkey());
        mSocketService.setmChatListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending reconnect attempts are dropped first, so pingRunnable cannot call connect on a
        // socket that is being torn down.
        mReConnectHandler.removeCallbacks(pingRunnable);
        // onCreate returns before the socket is made when the conversation is missing.
        if (mSocketService == null) return;
        mSocketService.setmChatListener(null);
        mSocketService.disconnect();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset before the ping is posted, so chatOnOpen sees mPage == 1 and loads the first page
        // into an empty list. A request whose answer never came (an empty page, or one dropped
        // while stopped) no longer counts as in flight.
        mPage = 1;
        mRequesting = false;
        this.messagesAdapter.clear();
        // Even with zero delay the runnable runs later from the handler's queue, not inline, so
        // the first connect attempt happens after onStart returns.
        mReConnectHandler.postDelayed(pingRunnable, 0);
        mSocketService.setmChatListener(this);

        // When the socket is still connected, chatOnOpen will not fire again, so the first page is
        // requested here. refresh resets the counters and clears the list once more before calling
        // getMoreItems.
        if (mSocketService.isConnect()) {
            refresh();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener is cleared before disconnecting; onStart sets it again and restarts the
        // reconnect loop.
        mReConnectHandler.removeCallbacks(pingRunnable);
        mSocketService.setmChatListener(null);
        if (mSocketService.isConnect()) {
            mSocketService.disconnect();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_actions_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch reads the interlocutor or the conversation id from mConversation, which
        // onCreate has already checked for null. The method reports every item as handled.
        switch (item.getItemId()) {
            case R.id.action_block:
                blockUser(mConversation.getInterlocutor().getIdentifier());
                break;
            case R.id.action_report:
                reportUser(mConversation.getInterlocutor().getIdentifier());
                break;
            case R.id.action_delete:
                deleteConversation(mConversation.getIdentifier());
                break;
        }
        return true;
    }

    /*-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>*/
    /*-->>-->>-->>-->>-->> Header Methods -->>-->>-->>-->>-->>-->>-->>*/
    /*-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>*/

    private void loadHeader(final User userInterlocutor) {

        ImageButton backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });

        CircleImageView avatarImageView = findViewById(R.id.avatar_imageView);
        FontedTextView nameTextView = findViewById(R.id.name_textView);
        FontedTextView subtitleTextView = findViewById(R.id.subtitle_textView);
        View onlineView = findViewById(R.id.online_view);

        // Clearing first means the view shows no picture when the interlocutor has no photo URL,
        // because Picasso loads into it only for a non-empty URL.
        avatarImageView.setImageBitmap(null);

        if (userInterlocutor.getUrl_foto_principal() != null && userInterlocutor.getUrl_foto_principal().length() > 0) {
            Picasso.get().load(userInterlocutor.getUrl_foto_principal()).into(avatarImageView);
        }
        nameTextView.setText(userInterlocutor.getName());

        // Online users get a fixed string. Offline users show their last-connected value as it is
        // returned, and the online dot beside the avatar follows the same flag.
        if (userInterlocutor.isOnline()) {
            subtitleTextView.setText(R.string.string_text_239);
        } else {
            subtitleTextView.setText(userInterlocutor.getLastConnectedDate());
        }

        onlineView.setVisibility(userInterlocutor.isOnline() ? View.VISIBLE : View.INVISIBLE);

        Button profileButton = findViewById(R.id.profile_button);
        profileButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads mConversation at click time rather than the loadHeader parameter, and does
                // nothing if the interlocutor is null.
                if (mConversation.getInterlocutor() != null) {
                    openPublicProfile(mConversation.getInterlocutor());
                }
            }
        });
    }

    /**
     * Passes only the numeric user identifier, under the "userId" key; a null user opens nothing.
     */
    private void openPublicProfile(final User userInterlocutor) {

        if (userInterlocutor != null) {
            Intent publicProfileIntent = new Intent(this, PublicProfileActivity.class);
            Bundle args = new Bundle();
            args.putInt("userId", userInterlocutor.getIdentifier());
            publicProfileIntent.putExtras(args);
            startActivity(publicProfileIntent);
        }
    }

    /*-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>*/
    /*-->>-->>-->>-->>-->> Messages Methods -->>-->>-->>-->>-->>-->>-->>*/
    /*-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>-->>*/

    private String senderId = String.valueOf(AppConfig.getInstance().getUser().getId());
    /**
     * Handed to the adapter so that ChatKit image holders and avatars are loaded by Picasso
     * straight from the URL the message supplies.
     */
    private ImageLoader imageLoader = new ImageLoader() {

        @Override
        public void loadImage(ImageView imageView, String url) {
            Picasso.get()
                    .load(url)
                    .into(imageView);
        }
    };

    /**
     * Text and image messages use ChatKit's built-in slots with custom holders and layouts. Voice
     * and video are registered as custom content types, which the adapter uses for a message only
     * when mMessageHoldersContentChecker returns true for it.
     */
    private void initAdapter() {

        MessageHolders holdersConfig = new MessageHolders();

        holdersConfig.setIncomingTextConfig(CustomIncomingTextMessageViewHolder.class, R.layout.item_custom_incoming_text_message);
        holdersConfig.setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, R.layout.item_custom_outcoming_text_message);

        holdersConfig.setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message);
        holdersConfig.setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, R.layout.item_custom_outcoming_image_message);

        holdersConfig.registerContentType(
                CONTENT_TYPE_VOICE,
                CustomIncomingVoiceMessageViewHolder.class,
                R.layout.item_custom_incoming_voice_message,
                CustomOutcomingVoiceMessageViewHolder.class,
                R.layout.item_custom_outcoming_voice_message,
                this.mMessageHoldersContentChecker
        );

        holdersConfig.registerContentType(
                CONTENT_TYPE_VIDEO,
                CustomIncomingVideoMessageViewHolder.class,
                R.layout.item_custom_incoming_video_message,
                CustomOutcomingVideoMessageViewHolder.class,
                R.layout.item_custom_outcoming_video_message,
                this.mMessageHoldersContentChecker
        );

        // senderId is the logged-in user's id as a string, read when the activity object is built.
        // ChatKit compares it with each message's user id to choose the outgoing or the incoming
        // holder.
        this.messagesAdapter = new MessagesListAdapter<>(senderId, holdersConfig, imageLoader);
        // With selection mode off, long presses go only to mOnMessageLongClickListener. The avatar
        // listener is bound by view id inside each holder.
        this.messagesAdapter.disableSelectionMode();
        this.messagesAdapter.setOnMessageLongClickListener(mOnMessageLongClickListener);
        this.messagesAdapter.setLoadMoreListener(mMessagesOnLoadMoreListener);
        this.messagesAdapter.setOnMessageClickListener(mOnMessageClickListener);
        this.messagesAdapter.registerViewClickListener(R.id.messageUserAvatar, this.mOnAvatarMessageClickListener);
    }

    /**
     * Reconnect loop. Each run checks the socket; while it is disconnected, the runnable calls
     * connect and schedules itself again after 5000 ms. Attempts therefore repeat every five
     * seconds until a check finds the socket connected, or until chatOnOpen, onStop or onDestroy
     * removes the runnable.
     */
    private Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {

            if (mSocketService.isConnect()) {
                mReConnectHandler.removeCallbacks(pingRunnable);
            } else {

                mSocketService.connect();
                mReConnectHandler.postDelayed(this, 5000);
            }
        }
    };

    /**
     * Starts the history again from page 1. The adapter is emptied before the request, so the
     * first page is appended to an empty list.
     */
    private void refresh() {

        mPage = 1;
        mTotalPage = 1;
        this.messagesAdapter.clear();
        this.messagesAdapter.notifyDataSetChanged();
        getMoreItems();
    }

    /**
     * Requests the next history page. Only one request may be in flight: mRequesting is set here
     * and cleared in chatOnHistoricMessages and in onStart.
     */
    private void getMoreItems() {

        if (mRequesting)
            return;

        // Example: after the first page the server reports totalPage 3, so pages 1, 2 and 3 are
        // requested. After the third, mPage is 4, which is greater than 3, so scrolling requests
        // nothing more until refresh or onStart resets the counters.
        if (mPage > mTotalPage)
            return;

        mRequesting = true;
        // The page arrives asynchronously through chatOnHistoricMessages, which advances mPage and
        // clears mRequesting.
        mSocketService.getMessages(mPage);
    }

    /**
     * Builds a one-line text for a message from the sender's name, the text and the creation time.
     * A message without text, such as a media one, shows the literal [attachment] instead.
     */
    private MessagesListAdapter.Formatter<Message> getMessageStringFormatter() {
        return new MessagesListAdapter.Formatter<Message>() {
            @Override
            public String format(Message message) {
                // The pattern gives the abbreviated month, the day number, the short weekday, the
                // literal word at, and a 12-hour time with its AM or PM marker, all in the
                // device's locale.
                String createdAt = new SimpleDateFormat("MMM d, EEE 'at' h:mm a", Locale.getDefault())
                        .format(message.getCreatedAt());

                String text = message.getText();
                if (text == null) {
                    text = "[attachment]";
                }

                return String.format(Locale.getDefault(), "%s: %s (%s)",
                        message.getUser().getName(), text, createdAt);
            }
        };
    }

    /**
     * Sends the message text and the current user's identifier to the translation service. A
     * non-empty reply replaces the text on this same Message object, and the adapter then redraws
     * that item.
     */
    private void translatedMessages(final Message message) {

        showProgress(true);

        ConnectionManager_Chat.getInstance().translateMessage(
                message.getText(),
                AppConfig.getInstance().getUser().getIdentifier(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        showProgress(false);

                        // A null or empty reply leaves the message as it was, although the
                        // progress indicator has already been hidden.
                        if (response != null && !response.equals("")) {
                            message.setText(response);

                            try {
                                // update locates the shown item by the message's id. If it throws,
                                // the exception is only printed, and the new text stays on the
                                // object.
                                messagesAdapter.update(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                responseErrorListener);
    }

    /**
     * Blocks the user on the server and shows a success message when the response arrives. The
     * chat stays open, and errors go to the shared responseErrorListener.
     */
    private void blockUser(int userId) {

        showProgress(true);
        ConnectionManager_Settings.getInstance().blockUser(userId, new ResponsesManager.SuccessResponse() {
            @Override
            public void onResponse(JSONObject response) {
                showProgress(false);
                showSuccessMessage(getString(R.string.string_text_234));
            }
        }, responseErrorListener);
    }

    /**
     * Passes the whole interlocutor object, serialized, under the "reportUser" key.
     */
    private void reportUser(int userId) {
        Intent reportUserIntent = new Intent(ChatActivity.this, ReportUserActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("reportUser", mConversation.getInterlocutor());
        reportUserIntent.putExtras(args);
        startActivity(reportUserIntent);
    }

    /**
     * On success the activity closes with result code DELETE_CONVERSATION, so the screen that
     * started it can tell the conversation is gone.
     */
    private void deleteConversation(int conversationId) {

        showProgress(true);
        ConnectionManager_Chat.getInstance().deleteConversation(conversationId, new Response.Listener<Conversation>() {
            @Override
            public void onResponse(Conversation response) {
                showProgress(false);
                setResult(DELETE_CONVERSATION);
                finish();
            }
        }, responseErrorListener);
    }

    /**
     * The bitmap is uploaded as Base64 together with the conversation key. Only the URL the server
     * returns is then sent over the socket as an image message.
     */
    private void imageSelected(Bitmap bitmap) {

        if (bitmap == null)
            return;

        showProgress(true);

        PhotoItem photoItem = new PhotoItem(bitmap);

        ConnectionManager_Chat.getInstance().postPhotoChat(
                photoItem.getBase64Photo(),
                mConversation.getCkey(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String urlPhoto) {
                        // Nothing is added to the list here; new items reach the adapter only
                        // through chatOnMessage.
                        mSocketService.sendImageMessage(urlPhoto);
                        showProgress(false);
                    }
                }, responseErrorListener);
    }

    private void videoSelected(String videoPath) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(ChatActivity.this, Uri.fromFile(new File(videoPath)));
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The cast applies before the division, so milliseconds become whole seconds rounded down.
        // A duration of 12500 gives 12.
        int videoDuration = (int) Long.parseLong(time) / 1000;
        try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }

        // The limit is compared in seconds, so a video exactly at the limit is still uploaded.
        if (videoDuration > BuildConfig.kVideoLenght) {
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.string_text_19);
            alertDialog.setMessage(R.string.string_text_247);
            alertDialog.setPositiveButton(R.string.string_text_22,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            // Because the dialog cannot be cancelled, only its button, whose handler does nothing,
            // closes it, and no upload takes place.
            alertDialog.setCancelable(false);
            alertDialog.create().show();
        } else {

            showProgress(true);

            // The file is uploaded from its local path first; the returned URL is then sent over
            // the socket as a video message.
            ConnectionManager_Chat.getInstance().postVideoChat(
                    videoPath,
                    mConversation.getCkey(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String urlVideo) {
                            mSocketService.sendVideoMessage(urlVideo);
                            showProgress(false);
                        }
                    }, responseErrorListener);
        }
    }

    /**
     * **********************************************************************************************
     * **********************************************************************************************
     * <p>
     * *************************
     * Input listeners Methods *
     * *************************
     */

    private MessageInput.InputListener mMessageInputListener = new MessageInput.InputListener() {

        @Override
        public boolean onSubmit(CharSequence input) {
            // Only non-empty text is sent, and only while the socket is connected. Returning true
            // lets ChatKit clear the field, while false keeps the text so it can be sent again.
            // The list itself is not changed here.
            if (input.toString().length() > 0 && mSocketService.isConnect()) {
                mSocketService.sendMessage(input.toString());
                return true;
            }
            return false;
        }
    };

    /**
     * Shows a two-item chooser: index 0 starts a photo pick and index 1 a video pick. The picked
     * result comes back in onActivityResult.
     */
    private MessageInput.AttachmentsListener mMessageAttachmentsListener = new MessageInput.AttachmentsListener() {

        @Override
        public void onAddAttachments() {

            String[] items = new String[]{getString(R.string.string_text_255), getString(R.string.string_text_256)};

            AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
            builder.setCancelable(true);

            builder.setNegativeButton(R.string.string_text_22, null);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            // Photo action
                            mPhotoUtils = new PhotoUtils();
                            mPhotoUtils.requestPhoto(ChatActivity.this, null);
                            break;
                        }
                        case 1: {

                            // Video action
                            mPhotoUtils = new PhotoUtils();
                            mPhotoUtils.requestVideo(ChatActivity.this, null);
                            break;
                        }
                    }
                }
            });

            Dialog dialogAlert = builder.create();
            dialogAlert.show();
        }
    };

    /**
     * Fires for clicks on the avatar view registered in initAdapter. Only the interlocutor's
     * avatars open the profile, so a click on one of the user's own avatars does nothing.
     */
    private MessagesListAdapter.OnMessageViewClickListener<Message> mOnAvatarMessageClickListener = new MessagesListAdapter.OnMessageViewClickListener<Message>() {

        @Override
        public void onMessageViewClick(View view, Message message) {

            if (mConversation.getInterlocutor() != null) {
                if (message.getSender() == mConversation.getInterlocutor().getIdentifier()) {
                    openPublicProfile(mConversation.getInterlocutor());
                }
            }
        }
    };

    private MessagesListAdapter.OnMessageLongClickListener<Message> mOnMessageLongClickListener = new MessagesListAdapter.OnMessageLongClickListener<Message>() {

        @Override
        public void onMessageLongClick(final Message message) {

            if (message == null)
                return;

            // The dialog depends on sender and type. Own messages of any type get copy and delete,
            // the interlocutor's text messages get copy and translate, and the interlocutor's
            // other messages get no dialog at all.
            AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.string_text_22, null);

            // Mensaje propio
            if (message.getSender() == AppConfig.getInstance().getUser().getIdentifier()) {

                String[] items = new String[]{getString(R.string.string_text_252),
                        getString(R.string.string_text_45)};

                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0: {
                                // Copy message on clipboard
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // The message text serves as both the clip's label and its
                                // content.
                                ClipData copiedText = ClipData.newPlainText(message.getText(), message.getText());
                                clipboard.setPrimaryClip(copiedText);
                                Toast.makeText(ChatActivity.this, R.string.string_text_254, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 1: {

                                // Deletion is requested from the server over the socket. The item
                                // leaves the list only when chatOnMessageDelete reports that id
                                // back, and a message without an id gets a toast instead.
                                if (message.getId() != null && !message.getId().equals("")) {
                                    mSocketService.deleteMessage(message.getId());
                                } else {
                                    Toast.makeText(ChatActivity.this, "Falta el id de mensaje...", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                        }
                    }
                });
                Dialog dialogAlert = builder.create();
                dialogAlert.show();
            } else if (message.getType() == Message.MessageType.MESSAGE_TYPE_TEXT && message.getSender() != AppConfig.getInstance().getUser().getIdentifier()) {

                // Mensaje de mi interlocutor

                String[] items = new String[]{getString(R.string.string_text_252),
                        getString(R.string.string_text_253)};

                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0: {
                                // Copy message on clipboard
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData copiedText = ClipData.newPlainText(message.getText(), message.getText());
                                clipboard.setPrimaryClip(copiedText);
                                Toast.makeText(ChatActivity.this, R.string.string_text_254, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 1: {
                                // Translation replaces the shown text in place rather than adding
                                // a new message.
                                translatedMessages(message);
                                break;
                            }
                        }
                    }
                });
                Dialog dialogAlert = builder.create();
                dialogAlert.show();
            }
        }
    };

    /**
     * ChatKit calls this as the user scrolls toward older messages. Its page and count arguments
     * are ignored, because getMoreItems keeps its own counters and guard.
     */
    private MessagesListAdapter.OnLoadMoreListener mMessagesOnLoadMoreListener = new MessagesListAdapter.OnLoadMoreListener() {

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            getMoreItems();
        }
    };

    private MessagesListAdapter.OnMessageClickListener<Message> mOnMessageClickListener = new MessagesListAdapter.OnMessageClickListener<Message>() {

        @Override
        public void onMessageClick(Message message) {

            // The order decides which URL is used when a message carries several: audio first,
            // then video, then image. A message with none of them ignores the click. Each case
            // opens an external viewer chosen by MIME type.
            if (message.getUrlAudio() != null) {
                // Audio
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse(message.getUrlAudio()), "audio/*");
                startActivity(intent);

            } else if (message.getUrlVideo() != null) {
                // Video
                Intent intentVideo = new Intent(Intent.ACTION_VIEW);
                intentVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentVideo.setDataAndType(Uri.parse(message.getUrlVideo()), "video/mp4");
                startActivity(intentVideo);
            } else if (message.getImageUrl() != null) {
                // Image
                Intent intentImage = new Intent(Intent.ACTION_VIEW);
                intentImage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentImage.setDataAndType(Uri.parse(message.getImageUrl()), "image/*");
                startActivity(intentImage);
            }
        }
    };

    /**
     * Tells ChatKit whether a message belongs to a custom type: voice for a non-empty audio URL
     * and video for a non-empty video URL. Any other type byte returns false, so text and image
     * messages fall back to the built-in holders.
     */
    private MessageHolders.ContentChecker<Message> mMessageHoldersContentChecker = new MessageHolders.ContentChecker<Message>() {

        @Override
        public boolean hasContentFor(Message message, byte type) {

            switch (type) {
                case CONTENT_TYPE_VOICE:
                    if (message.getUrlAudio() != null && message.getUrlAudio() != null && !message.getUrlAudio().isEmpty()) {
                        // Audio message
                        return true;
                    } else {
                        // No audio message
                        return false;
                    }
                case CONTENT_TYPE_VIDEO:
                    if (message.getUrlVideo() != null && message.getUrlVideo() != null && !message.getUrlVideo().isEmpty()) {
                        // Video message
                        return true;
                    } else {
                        // No video message
                        return false;
                    }
            }

            return false;
        }
    };

    /**
     * mPhotoUtils is assigned anew in the attachments dialog, which starts the picker that
     * produces these results; an activity made anew while the picker was open has a fresh one.
     * Any other request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        switch (requestCode) {
            // Photo picked
            case PhotoUtils.PHOTO_KEY: {
                if (resultCode == RESULT_OK) {
                    // imageSelected returns at once if the decoded bitmap is null.
                    bitmap = mPhotoUtils.decodeBitmap(data);
                    imageSelected(bitmap);
                }
                break;
            }
            // Video picked
            case PhotoUtils.VIDEO_KEY:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // A null path skips the video handling entirely.
                        String path = mPhotoUtils.getPath(this, data.getData());
                        if (path != null) videoSelected(path);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant results are not read; PhotoUtils.checkPermissions is simply
        // called with this activity.
        PhotoUtils.checkPermissions(this);
    }

    @Override
    public void chatOnOpen() {

        // The socket is up, so the retry loop is stopped and a Snackbar reports the connection.
        mReConnectHandler.removeCallbacks(pingRunnable);

        Snackbar.make(findViewById(R.id.chat_coordinator_layout),
                getResources().getString(R.string.string_text_259), Snackbar.LENGTH_SHORT).show();

        // An mPage of 1 means no page has arrived since the last reset, so the first page is
        // requested. A reconnect after pages have loaded therefore does not reload the history. If
        // onStart already sent a request, mRequesting makes this call return.
        if (mPage == 1) {
            getMoreItems();
        }
    }

    @Override
    public void chatOnMessage(Message message) {

        if (message == null)
            return;

        lastLoadedDate = message.getCreatedAt();

        // Each message is given the User object that matches its sender identifier: the logged-in
        // user, or the interlocutor for any other sender.
        if (message.getSender() == AppConfig.getInstance().getUser().getIdentifier()) {
            message.setUser(AppConfig.getInstance().getUser());
        } else {
            message.setUser(mConversation.getInterlocutor());
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // addToStart puts the message at the newest end of ChatKit's reversed list and,
                // with true, scrolls to it. Adapter changes here and below are posted to the UI
                // thread.
                messagesAdapter.addToStart(message, true);
            }
        });
    }

    @Override
    public void chatOnHistoricMessages(ArrayList<Message> messages, int totalPage) {

        // An empty or null page leaves mPage, mTotalPage and mRequesting unchanged (onStart clears
        // mRequesting).
        if (messages == null || messages.size() == 0) {
            return;
        }

        lastLoadedDate = messages.get(messages.size() - 1).getCreatedAt();

        for (Message message : messages) {

            // Each message in the page gets the same User assignment that chatOnMessage applies to
            // live messages.
            if (message.getSender() == AppConfig.getInstance().getUser().getIdentifier()) {
                message.setUser(AppConfig.getInstance().getUser());
            } else {
                message.setUser(mConversation.getInterlocutor());
            }
        }

        // The counters change before the adapter post, so a load-more that fires while the items
        // are being added already asks for the following page.
        mPage++;
        mTotalPage = totalPage;
        mRequesting = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // addToEnd appends the page after the items already shown, which in ChatKit's
                // reversed list means above them, as older history. Passing false keeps the page
                // in the order it was received.
                messagesAdapter.addToEnd(messages, false);
            }
        });
    }

    @Override
    public void chatOnMessageDelete(final String messageId) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes the item with this id if the adapter holds it. Deletions requested from
                // the long-click dialog reach the list only through this path.
                messagesAdapter.deleteById(messageId);
            }
        });
    }

    @Override
    public void chatOnClosed(String reason) {
        // The reason is not shown, and the Snackbar stays until it is dismissed. Nothing
        // reconnects from here; the reconnect loop starts again on the next onStart.
        Snackbar.make(findViewById(R.id.chat_coordinator_layout),
                getResources().getString(R.string.string_text_260), Snackbar.LENGTH_INDEFINITE).show();
    }

    @Override
    public void chatOnFailure(String error) {
        // Null or empty error texts show nothing; any other text is shown as it is, in a Snackbar
        // that stays until it is dismissed.
        if (error != null && error.length() > 0) {
            Snackbar.make(findViewById(R.id.chat_coordinator_layout), error, Snackbar.LENGTH_INDEFINITE).show();
        }
    }
}
