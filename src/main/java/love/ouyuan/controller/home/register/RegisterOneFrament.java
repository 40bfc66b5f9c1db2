/*
 * Opens the registration: creating its view asks the activity to download the registration form,
 * and its Next button moves to the second step without any checks. Later steps read that form from
 * the activity and check it for null before binding their questions.
 */
package love.ouyuan.controller.home.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.customViews.FontedButton;

public class RegisterOneFrament extends BaseFragment {

	/*
	 * Properties
	 */
    
    private RegisterActivity mActivity;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		/*
		 * Inflate layout
		 */
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_register_one, container, false);
		
		
		/*
		 * Download RegisterForm
		 */
		this.mActivity.downloadRegisterForm();		
			
		
		/*
		 * Next button OnClickListener
		 */
		FontedButton nextButton = (FontedButton) root.findViewById (R.id.next_button);
		nextButton.setOnClickListener( new View.OnClickListener() {			
			@Override
			public void onClick (View v) {
				mActivity.goToFragment(new RegisterSecondFrament());				    
			}
		});

		
		return root;
		
	}
	
	
	/**
	 * An empty title is set because no form question belongs to this step.
	 */
	public void onStart() {
		super.onStart();
		
		/*
		 * Set title and color
		 */
		this.mActivity.setTitleAndColor("", R.color.blue_green);
	}	
	
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = (RegisterActivity) activity;
    }	
        	
		
}
