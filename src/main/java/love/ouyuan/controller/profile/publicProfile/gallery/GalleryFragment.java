/*
 * Shows one gallery picture in an ImageView, fetched by URL with Picasso. newInstance packs the
 * PhotoItem and scale type into the argument Bundle, onCreate unpacks them, and onCreateView
 * applies them. Going through arguments lets the fragment be rebuilt with the same picture when
 * the system recreates it.
 */
package love.ouyuan.controller.profile.publicProfile.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import love.ouyuan.R;
import love.ouyuan.model.PhotoItem;

public class GalleryFragment extends Fragment {

    // Fragment arguments
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    // Arguments
    private PhotoItem photoItem;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public static GalleryFragment newInstance(PhotoItem photoItem, ImageView.ScaleType scaleType) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        // Both values must be Serializable to go into the Bundle. ScaleType is an enum, so it
        // qualifies.
        args.putSerializable(ARG_PARAM1, photoItem);
        args.putSerializable(ARG_PARAM2, scaleType);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, photoItem stays null and scaleType keeps CENTER_CROP, so the page
        // shows an empty image.
        if (getArguments() != null) {
            photoItem = (PhotoItem) getArguments().getSerializable(ARG_PARAM1);
            scaleType = (ImageView.ScaleType) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gallery, container, false);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.image_imageView);
        imageView.setScaleType(scaleType);

        // The view starts empty. If the URL check below fails, nothing is ever loaded into it.
        imageView.setImageDrawable(null);

        // A null item, a null URL or an empty string skips the Picasso load entirely.
        if(photoItem != null && photoItem.getUrl() != null && photoItem.getUrl().length() > 0)
            Picasso.get().load(photoItem.getUrl()).into(imageView);

        return rootView;
    }
}
