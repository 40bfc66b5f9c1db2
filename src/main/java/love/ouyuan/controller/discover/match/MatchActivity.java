/*
 * Shows the avatars of two users passed in as extras and offers to open a chat or leave. onCreate
 * needs both User extras, loads the avatars with Picasso and wires the two buttons. The chat
 * button asks ConnectionManager_Chat for a conversation, starts ChatActivity with it and then
 * calls backAction. The ignore button only calls backAction.
 */
package love.ouyuan.controller.discover.match;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.controller.chat.ChatActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.model.Conversation;
import love.ouyuan.model.User;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.ConnectionManager_Chat;

public class MatchActivity extends BaseActivity {



    private User mMatchUser;
    private User myUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);

        Intent intent = getIntent();
        mMatchUser = (User) intent.getSerializableExtra("matchUser");
        myUser = (User) intent.getSerializableExtra("myUser");

        // Without either extra the screen calls backAction and returns before any view is bound,
        // so the code below may treat both users as non-null.
        if(myUser == null || mMatchUser == null) {
            backAction();
            return;
        }

        CircleImageView myAvatar = (CircleImageView)findViewById(R.id.myAvatar_circleImageView);
        CircleImageView matchUserAvatar = (CircleImageView)findViewById(R.id.matchUserAvatar_circleImageView);

        // The own avatar comes from url_foto_principal; a null or empty URL skips the load.
        if(myUser.getUrl_foto_principal()!=null && myUser.getUrl_foto_principal().length()>0)
            Picasso.get().load(myUser.getUrl_foto_principal()).into(myAvatar);
        // The match avatar comes from the first entry of getPictures(). Each guard skips the load
        // on a null or empty URL, and the view then keeps its layout default.
        if(mMatchUser.getPictures()!=null && mMatchUser.getPictures().size()>0
                &&  mMatchUser.getPictures().get(0)!=null
                && mMatchUser.getPictures().get(0).getUrl()!=null && mMatchUser.getPictures().get(0).getUrl().length()>0)
            Picasso.get().load(mMatchUser.getPictures().get(0).getUrl()).into(matchUserAvatar);


        FontedButton openChatButton = (FontedButton)findViewById(R.id.openChat_button);
        FontedButton ignoreButton = (FontedButton)findViewById(R.id.ignore_button);

        openChatButton.setOnClickListener(openChatOnClickListener);
        ignoreButton.setOnClickListener(ignoreOnClickListenernew);
    }

    private View.OnClickListener openChatOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id is compared with the logged-in user from AppConfig rather than with myUser;
            // if the ids match, the tap does nothing.
            if(mMatchUser.getIdentifier() != AppConfig.getInstance().getUser().getIdentifier())
                createConversation(mMatchUser.getIdentifier());
        }
    };

    private View.OnClickListener ignoreOnClickListenernew = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backAction();
        }
    };

    private void createConversation(int userId){
        // The spinner is hidden only in the success callback here; a failure goes to the inherited
        // responseErrorListener.
        showProgress(true);
        ConnectionManager_Chat.getInstance().createConversation(userId, new Response.Listener<Conversation>() {
            @Override
            public void onResponse(Conversation conversation) {
                showProgress(false);
                Intent intent = new Intent(MatchActivity.this, ChatActivity.class);
                Bundle b = new Bundle();
                // ChatActivity gets the conversation as a Serializable extra under "conversation".
                // backAction is called after startActivity, so the chat is launched first.
                b.putSerializable("conversation", conversation);
                intent.putExtras(b);
                startActivity(intent);
                backAction();
            }
        }, responseErrorListener);
    }

}
