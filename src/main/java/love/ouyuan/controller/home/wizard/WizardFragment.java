/*
 * Shows one wizard page's image in a view inflated from fragment_wizard. newInstance stores the
 * text and image resource ids in the argument bundle, onCreate reads them back, and onCreateView
 * draws the image.
 */
package love.ouyuan.controller.home.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import love.ouyuan.R;

public class WizardFragment extends Fragment
{
	public static final String ARG_PARAM1 = "param1";
	public static final String ARG_PARAM2 = "param2";

	private int textId;
	private int imageId;

	/**
	 * The ids go into the arguments rather than the constructor, so a fragment rebuilt by the
	 * system gets them back.
	 */
	public static WizardFragment newInstance(int text, int image)
	{
		WizardFragment fragment = new WizardFragment();
		Bundle args = new Bundle();

		args.putSerializable(ARG_PARAM1, text);
		args.putSerializable(ARG_PARAM2, image);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without arguments both ids stay at 0.
		if (getArguments() != null)
		{
			textId = getArguments().getInt(ARG_PARAM1);
			imageId = getArguments().getInt(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is not attached to the container here, because the pager adds it itself.
		ViewGroup imageWrapper = (ViewGroup) inflater.inflate(R.layout.fragment_wizard, container, false);

		ImageView imageView = (ImageView) imageWrapper.findViewById(R.id.image_imageView);

		imageView.setImageDrawable(getActivity().getDrawable(imageId));

		return imageWrapper;
	}
}
