/*
 * Shows one ranking list, chosen by the type string in its arguments, as a paged, pull-to-refresh
 * ListView plus a fixed header row for the user returned with each page. refresh resets paging and
 * calls getMoreItems for page 1. The scroll listener calls getMoreItems again near the end of the
 * list while pages remain. Each accepted response appends its users to mItems, which the adapter
 * shares, and refills the header row. The paging counters, the in-flight flag and the refresh
 * counter are inherited from BaseFragment and shared by these methods.
 */
package love.ouyuan.controller.profile.ranking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.controller.profile.publicProfile.PublicProfileActivity;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.User;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.ConnectionManager_Profile;
import love.ouyuan.service.ResponsesManager;

public class RankingFragment extends BaseFragment {

    // Fragment arguments
    private static final String ARG_PARAM1 = "param1";

    // Type
    private String mType;

    // Activity
    private RankingActivity mActivity;

    // Items
    private ArrayList<User> mItems = new ArrayList<User>();

    // Adapter
    private RankingListAdapter mAdapter;

     // UI
     private FontedTextView positionTextView;
     private CircleImageView avatarImageView;
     private FontedTextView nameTextView;
     private FontedTextView subtitleTextView;
     private View onlineView;
     private FontedTextView pointsTextView;

    public static RankingFragment newInstance(String type) {
        RankingFragment fragment = new RankingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, type);
        fragment.setArguments(args);

        return fragment;
    }

    public RankingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_ranking, container, false);

        this.positionTextView = (FontedTextView)rootView.findViewById(R.id.position_textView);
        this.avatarImageView = (CircleImageView)rootView.findViewById(R.id.avatar_imageView);
        this.nameTextView = (FontedTextView)rootView.findViewById(R.id.name_textView);
        this.subtitleTextView = (FontedTextView)rootView.findViewById(R.id.subtitle_textView);
        this.onlineView = rootView.findViewById(R.id.online_view);
        this.pointsTextView = (FontedTextView)rootView.findViewById(R.id.points_textView);

        // ListView
        ListView listView = (ListView) rootView.findViewById(R.id.items_ListView);
        // mActivity is already set here, because onAttach runs before onCreateView.
        mAdapter = new RankingListAdapter(mActivity, mItems);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(mOnScrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position maps straight into mItems. No header views are added to the
                // ListView, so the indexes line up.
                User user = mItems.get(position);

                Intent intent = new Intent(mActivity, PublicProfileActivity.class);
                Bundle bundle = new Bundle();
                // Only the user's identifier is sent, under the "userId" key.
                bundle.putInt("userId", user.getIdentifier());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Swipe to refresh
        mySwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RankingFragment.this.refresh();
            }
        });

        // This runs on every view creation, so returning to this tab clears the old rows and
        // reloads from page 1.
        this.refresh();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host is not a RankingActivity.
        mActivity = (RankingActivity)activity;
    }

    private void loadMyCell(User user) {
        // getPosition is zero-based, so a value of 0 displays as "1".
        positionTextView.setText(String.valueOf(user.getPosition() + 1));

        // Clearing the avatar first means a user with no photo URL shows an empty avatar instead
        // of the previous image.
        avatarImageView.setImageBitmap(null);
        if(user.getUrl_foto_principal() != null && user.getUrl_foto_principal().length() > 0)
            Picasso.get().load(user.getUrl_foto_principal()).into(avatarImageView);

        nameTextView.setText(user.getName());

        String subtitle = user.getAge() + " " + mActivity.getString(R.string.string_text_113) + " - " + user.getCity();
        subtitleTextView.setText(subtitle);

        onlineView.setVisibility(AppConfig.getInstance().getUser().isOnline() ? View.VISIBLE : View.INVISIBLE);

        pointsTextView.setText(String.valueOf(user.getNpoints2()));

    }

    /**
     * With mTotalPage at 0, the scroll listener cannot fetch until the first response sets the
     * real page count. A request still in flight is dropped and page 1 requested at once.
     */
    private void refresh() {

        mPage = 1;
        mTotalPage = 0;
        mItems.clear();
        mAdapter.notifyDataSetChanged();
        dropPendingPages();

        // Example: page 1 is requested, and a response with total_pages 3 sets mTotalPage to 3 and
        // mPage to 2.
        this.getMoreItems();
    }

    private ListView.OnScrollListener mOnScrollListener = new ListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Fetches when the last visible row comes within two rows of the end. With 20 items,
            // first visible 12 and 6 visible, 18 >= 18 triggers a fetch. The mPage <= mTotalPage
            // test stops fetching once the last page is in; with 3 pages, mPage 4 fails it.
            if(!mRequesting && (firstVisibleItem + visibleItemCount) >= (mItems.size() - 2) && mPage <= mTotalPage) {
                RankingFragment.this.getMoreItems();
            }
        }
    };

    private void getMoreItems() {

        // Only one request runs at a time. The flag covers scrolling; refresh() clears it.
        if(mRequesting)
            return;

        mRequesting = true;
        // This snapshot lets the callback recognise a response to a request started before
        // mRefreshes changed, and ignore it.
        final int refresh = mRefreshes;

        mySwipeRefreshLayout.setRefreshing(true);

        ConnectionManager_Profile.getInstance().getRanking(mPage, mType, new ResponsesManager.RankingItemsListListener<User>() {
            @Override
            public void onSuccess(List<User> list, int total_pages, User myCell) {
                // A stale response is dropped without touching the list, mRequesting or the
                // spinner.
                if (refresh != mRefreshes)
                    return;
                // mPage advances only here, after a response for the current refresh has been
                // accepted.
                mPage++;
                mTotalPage = total_pages;
                mItems.addAll(list);
                mAdapter.notifyDataSetChanged();

                mySwipeRefreshLayout.setRefreshing(false);
                mRequesting = false;

                // The header row is refilled from every accepted page, so each response must carry
                // a non-null myCell.
                RankingFragment.this.loadMyCell(myCell);
            }},
          responseErrorListener);
    }

}
