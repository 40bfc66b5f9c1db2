/*
 * Runs one step of a multi-screen registration, collecting answers to questions 9, 10 and 11 of
 * the form held by the hosting RegisterActivity. onAttach keeps the activity, and onCreateView
 * binds the three questions only when the form and all three questions exist. Each question button
 * opens the modal picker. onActivityResult writes the picker's answer identifiers onto the
 * matching question in the shared form and shows the response text. The Next button validates
 * those stored answers, copies them into the activity's response object and moves to the fifth
 * step, or else shows a blocking alert.
 */
package love.ouyuan.controller.home.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedEditText;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.customViews.ouyuanModalPicker.OuyuanModalPickerActivity;

public class RegisterFourFrament extends BaseFragment {

	/*
	 * Properties
	 */
    
    private RegisterActivity mActivity; 
    
    /**
     * Bound by loadQuestionary and read by onActivityResult, which shows the picker's response
     * text for question 9 here.
     */
    private FontedEditText mAsk1EditText;
    private FontedEditText mAsk2EditText;
    private FontedEditText mAsk3EditText;
	
	/**
	 * Runs after onAttach, so mActivity is already set when the form is read below.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		/*
		 * Inflate layout
		 */
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_register_four, container, false);
	
        /*
         * Loads questionary 
         */
		if ( mActivity.getRegisterForm() != null && 
		           ( mActivity.getRegisterForm().getQuestion_9() != null && 
		             mActivity.getRegisterForm().getQuestion_10() != null && 
		             mActivity.getRegisterForm().getQuestion_11() != null )) {
		  	loadQuestionary(root);
			
		}
		
		// Wired outside the guard above, so Next still answers with the incomplete-answers alert
		// when no question was bound.
		FontedButton nextButton = (FontedButton) root.findViewById (R.id.next_button);
		nextButton.setOnClickListener(nextOnClickListener);
		
		return root;
		
	}
	
	
	/**
	 * The title shows question 9's text, while questions 10 and 11 get their text views in
	 * loadQuestionary.
	 */
	public void onStart() {
		super.onStart();
		
		/*
		 * Set title and color
		 */
        if ( ( this.mActivity.getRegisterForm() != null ) &&
             ( this.mActivity.getRegisterForm().getQuestion_9() != null ) &&
             ( this.mActivity.getRegisterForm().getQuestion_9().getText() != null ) ) {
            this.mActivity.setTitleAndColor(this.mActivity.getRegisterForm().getQuestion_9().getText(), R.color.blue_green);
        }

	}	
	
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = (RegisterActivity) activity;
    }	
	
	/**
	 * Load questionary
	 */
	private void loadQuestionary(ViewGroup root) {

		/*
		 * Get ask1 edittext
		 */
		mAsk1EditText = (FontedEditText) root.findViewById(R.id.ask1_editText);		
		
		// Each button sends its question plus the integer parsed from its edit text's String tag.
		// The picker returns that tag as "editTextTag", and onActivityResult uses it to pick the
		// question to update.
		Button ask1Button = (Button) root.findViewById(R.id.ask1_button);
		ask1Button.setOnClickListener(new View.OnClickListener() {
			@Override				
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, OuyuanModalPickerActivity.class);

		    	Bundle b = new Bundle();
		    	b.putSerializable("question", mActivity.getRegisterForm().getQuestion_9());		  
		    	b.putInt("editTextTag", Integer.valueOf((String) mAsk1EditText.getTag()));
		  	   	b.putInt("backgroundColor", R.color.blue_green);  
		  	   	intent.putExtras(b);       	    	   				
		  	   	// All three buttons share one request code, so results are told apart by the
		  	   	// echoed tag, not by the request code.
		  	   	startActivityForResult(intent, OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY);
			}
		});
				
		
		/*
		 * Get ask2 edittext
		 */
		FontedTextView ask2TextView = (FontedTextView) root.findViewById(R.id.ask2_textView);		
		ask2TextView.setText(this.mActivity.getRegisterForm().getQuestion_10().getText());				
		
		mAsk2EditText = (FontedEditText) root.findViewById(R.id.ask2_editText);		
		
		Button ask2Button = (Button) root.findViewById(R.id.ask2_button);
		ask2Button.setOnClickListener(new View.OnClickListener() {
			@Override				
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, OuyuanModalPickerActivity.class);

		    	Bundle b = new Bundle();
		    	b.putSerializable("question", mActivity.getRegisterForm().getQuestion_10());		  
		    	b.putInt("editTextTag", Integer.valueOf((String) mAsk2EditText.getTag()));
		  	   	b.putInt("backgroundColor", R.color.blue_green);  
		  	   	intent.putExtras(b);       	    	   				
		  	   	startActivityForResult(intent, OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY);
			}
		});		
		
		
		/*
		 * Get ask3 edittext
		 */
		FontedTextView ask3TextView = (FontedTextView) root.findViewById(R.id.ask3_textView);		
		ask3TextView.setText(this.mActivity.getRegisterForm().getQuestion_11().getText());				
		
		mAsk3EditText = (FontedEditText) root.findViewById(R.id.ask3_editText);		
		
		Button ask3Button = (Button) root.findViewById(R.id.ask3_button);
		ask3Button.setOnClickListener(new View.OnClickListener() {
			@Override				
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, OuyuanModalPickerActivity.class);

		    	Bundle b = new Bundle();
		    	b.putSerializable("question", mActivity.getRegisterForm().getQuestion_11());		  
		    	b.putInt("editTextTag", Integer.valueOf((String) mAsk3EditText.getTag()));
		  	   	b.putInt("backgroundColor", R.color.blue_green);  
		  	   	intent.putExtras(b);       	    	   				
		  	   	startActivityForResult(intent, OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY);
			}
		});		
		
		
	}
	

	/**
	 * NextButton OnClickListener
	 */
	View.OnClickListener nextOnClickListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			
			// saveResponses runs before goToFragment, so the response object holds this step's
			// answers when the fifth step is shown.
			if(checkFields()) {
				saveResponses();
				mActivity.goToFragment(new RegisterFiveFrament());
						
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(R.string.string_text_19);
				builder.setMessage(R.string.string_text_36);
				
				// The positive button only closes the dialog, and because setCancelable(false) is
				// set below, it is the only way out; the user stays on this step to finish
				// answering.
				builder.setPositiveButton(getString(R.string.string_text_22), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				
				builder.setCancelable(false);
					
				AlertDialog alert = builder.create();
				alert.show();

			}
		}
	};
	
	
	/**
	 * Returns true only when each of the three questions has at least one selected answer. It
	 * reads the lists that onActivityResult stored on the form's question objects.
	 */
	private boolean checkFields() {
				
		// Without the whole form no question was bound, so nothing is answered yet.
		if (this.mAsk1EditText == null) {
			return false;
		}

		// An empty answer list counts as unanswered, for example when no picker result has arrived
		// for question 9.
		if (this.mActivity.getRegisterForm().getQuestion_9().getAnswers_done().size() == 0) {
			return false;
		}

		if (this.mActivity.getRegisterForm().getQuestion_10().getAnswers_done().size() == 0) {
			return false;
		}
		
		if (this.mActivity.getRegisterForm().getQuestion_11().getAnswers_done().size() == 0) {
			return false;
		}		
		
		return true;
	}				
					
	
	/**
	 * Passes the same list objects held on the form's questions to the response object. If the
	 * activity has no response object, nothing is recorded, yet the caller still moves on.
	 */
	private void saveResponses() {

		ArrayList<Integer> ask1responses = this.mActivity.getRegisterForm().getQuestion_9().getAnswers_done();
		ArrayList<Integer> ask2responses = this.mActivity.getRegisterForm().getQuestion_10().getAnswers_done();		
		ArrayList<Integer> ask3responses = this.mActivity.getRegisterForm().getQuestion_11().getAnswers_done();		

		if (this.mActivity.getRegisterFormResponses() != null) {
			this.mActivity.getRegisterFormResponses().setQuestion9(ask1responses);
			this.mActivity.getRegisterFormResponses().setQuestion10(ask2responses);
			this.mActivity.getRegisterFormResponses().setQuestion11(ask3responses);			
		}
			
	}		
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled pickers and other request codes are ignored, leaving earlier answers in place.
		if ((requestCode == OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY) && (resultCode == Activity.RESULT_OK)) {

		    // This cast is unchecked, so the picker has to put an ArrayList of Integer under
		    // "itemsSelected".
		    ArrayList<Integer> itemsSelected = (ArrayList<Integer>) data.getSerializableExtra("itemsSelected");
		    String responseText = data.getStringExtra("responseText");
		    // A missing tag defaults to 0, which matches no case below, so the result is dropped.
		    int editTextTag = data.getIntExtra("editTextTag", 0);

		    // The case values must equal the integer tags on the three edit texts, because those
		    // tags are what the buttons sent: 100 maps to question 9, 101 to question 10 and 102
		    // to question 11.
		    switch (editTextTag) {
			    case 100:
			    	this.mActivity.getRegisterForm().getQuestion_9().setAnswers_done(itemsSelected);
			    	mAsk1EditText.setText(responseText);
			    	break;
			    	
			    case 101:
			    	this.mActivity.getRegisterForm().getQuestion_10().setAnswers_done(itemsSelected);
			    	mAsk2EditText.setText(responseText);
			    	break;			    	
			    	
			    case 102:
			    	this.mActivity.getRegisterForm().getQuestion_11().setAnswers_done(itemsSelected);
			    	mAsk3EditText.setText(responseText);
			    	break;			    	
		    }		    
		}
	}	
	
}
