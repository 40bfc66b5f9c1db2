/*
 * Runs the second registration step, covering questions 1 to 4 of the form held by
 * RegisterActivity. Questions 1 and 2 are answered with two pairs of image buttons whose click
 * listeners keep each pair mutually exclusive. Question 3 uses a seek bar offset by the question's
 * minimum, and question 4 uses the modal picker, whose result comes back through onActivityResult.
 * The Next button checks the choices, turns them into answer identifier lists on the activity's
 * response object and moves to the third step, otherwise it shows a blocking alert.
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
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.util.ArrayList;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedEditText;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.customViews.ouyuanModalPicker.OuyuanModalPickerActivity;

public class RegisterSecondFrament extends BaseFragment {
	
	/*
	 * Properties
	 */
    
    private RegisterActivity mActivity;

    /**
     * The selected state of this pair answers question 1: men saves the first answer's identifier,
     * otherwise the second is saved.
     */
    private ImageButton amMenButton;
    private ImageButton amWomenButton;        
    
    /**
     * The same scheme answers question 2, driven by the search pair.
     */
    private ImageButton searchMenButton;
    private ImageButton searchWomenButton;      
    
    /**
     * Progress counts from zero; the answer value is question 3's minimum plus the progress.
     */
    private SeekBar askSeekBar;
	private FontedTextView mAskValueTextView;    
	
	/**
	 * Only this field uses the picker, so only its tag is handled in onActivityResult.
	 */
	private FontedEditText mAsk4EditText;
        
	/**
	 * The same guard applies as in the other steps. Without all four questions, no views are
	 * wired, and checkFields refuses Next.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
		
		/*
		 * Inflate layout
		 */
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_register_second, container, false);
	
		
        /*
         * Loads questionary 
         */
		if ( mActivity.getRegisterForm() != null && 
		           ( mActivity.getRegisterForm().getQuestion_1() != null && 
		             mActivity.getRegisterForm().getQuestion_2() != null && 
		             mActivity.getRegisterForm().getQuestion_3() != null &&
		             mActivity.getRegisterForm().getQuestion_4() != null )) {
		  	loadQuestionary(root);
			
		}
		
		// Bound outside the guard, so the button always responds, if only with the alert.
		FontedButton nextButton = (FontedButton) root.findViewById (R.id.next_button);
		nextButton.setOnClickListener(nextOnClickListener);
		
		return root;
		
	}
	
	
	/**
	 * The title shows question 1's text, while the label above the first pair comes from a string
	 * resource.
	 */
	public void onStart() {
		super.onStart();
		
		/*
		 * Set title and color
		 */
        if ( ( this.mActivity.getRegisterForm() != null ) &&
             ( this.mActivity.getRegisterForm().getQuestion_1() != null ) &&
             ( this.mActivity.getRegisterForm().getQuestion_1().getText() != null ) ) {
            this.mActivity.setTitleAndColor(this.mActivity.getRegisterForm().getQuestion_1().getText(), R.color.blue_green);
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
		 * Get amTag textview
		 */
		FontedTextView amTagTextView = (FontedTextView) root.findViewById(R.id.amTag_textView);
		amTagTextView.setText(R.string.string_text_35);		

		
		/*
		 * Get amMen imagebutton
		 */
		this.amMenButton =  (ImageButton) root.findViewById(R.id.amMen_button);
		// Tapping either button always leaves exactly one of the pair selected: a selected button
		// hands the selection to its partner, and an unselected one takes it. If neither has been
		// tapped and neither starts selected, checkFields rejects the step.
		this.amMenButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick (View view) {
				if (amMenButton.isSelected()) {
					amMenButton.setSelected(false);
					amWomenButton.setSelected(true);
				} else {
					amMenButton.setSelected(true);
					amWomenButton.setSelected(false);					
				}
			}
		});			
		
		
		/*
		 * Get amWomen imagebutton
		 */
		this.amWomenButton =  (ImageButton) root.findViewById(R.id.amWomen_button);
		// Mirrors the listener above with the roles swapped, so the pair behaves the same
		// whichever button is tapped.
		this.amWomenButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick (View view) {
				if (amWomenButton.isSelected()) {
					amWomenButton.setSelected(false);
					amMenButton.setSelected(true);
				} else {
					amWomenButton.setSelected(true);
					amMenButton.setSelected(false);					
				}				
			}
		});			
		
		
		/*
		 * Get searchTag textview
		 */
		FontedTextView searchTagTextView = (FontedTextView) root.findViewById(R.id.searchTag_textView);
		searchTagTextView.setText(this.mActivity.getRegisterForm().getQuestion_2().getText());			
		
		
		/*
		 * Get searchMen imagebutton
		 */
		this.searchMenButton =  (ImageButton) root.findViewById(R.id.searchMen_button);
		// The search pair follows the same toggle rule, independently of the first pair.
		this.searchMenButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick (View view) {
				if (searchMenButton.isSelected()) {
					searchMenButton.setSelected(false);
					searchWomenButton.setSelected(true);
				} else {
					searchMenButton.setSelected(true);
					searchWomenButton.setSelected(false);					
				}				
			}
		});		
		
		
		/*
		 * Get searchWomen imagebutton
		 */
		this.searchWomenButton =  (ImageButton) root.findViewById(R.id.searchWomen_button);
		this.searchWomenButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick (View view) {
				if (searchWomenButton.isSelected()) {
					searchWomenButton.setSelected(false);
					searchMenButton.setSelected(true);
				} else {
					searchWomenButton.setSelected(true);
					searchMenButton.setSelected(false);					
				}
			}
		});			
		
		
		/*
		 * Get ask3 textview
		 */
		FontedTextView ask3TextView = (FontedTextView) root.findViewById(R.id.ask3_textView);
		ask3TextView.setText(this.mActivity.getRegisterForm().getQuestion_3().getText());	
		
		mAskValueTextView = (FontedTextView) root.findViewById(R.id.askValue_textView);
		askSeekBar = (SeekBar) root.findViewById(R.id.ask_seekBar);
		askSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		
		/* Sets max and min values */
		askSeekBar.setMax(this.mActivity.getRegisterForm().getQuestion_3().getMax());
	    // The bar range is moved to start at zero, mapping progress 0..max-min onto min..max.
	    // For example, min 18 and max 80 give setMax(62); progress 0 shows 18 and progress 62
	    // shows 80.
	    int total =  this.mActivity.getRegisterForm().getQuestion_3().getMax() - this.mActivity.getRegisterForm().getQuestion_3().getMin();
        this.askSeekBar.setMax(total);
        
        /* Presets the current value on textView */
        int current = this.mActivity.getRegisterForm().getQuestion_3().getMin() + this.askSeekBar.getProgress();
        // The label is filled once here because the listener fires only on progress changes; with
        // progress 0 and minimum 18 it shows 18.
        this.mAskValueTextView.setText(String.valueOf(current));
                               
		
		/*
		 * Get ask4 textview
		 */
		FontedTextView ask4TextView = (FontedTextView) root.findViewById(R.id.ask4_textView);		
		ask4TextView.setText(this.mActivity.getRegisterForm().getQuestion_4().getText());				
		
		mAsk4EditText = (FontedEditText) root.findViewById(R.id.ask4_editText);		
		
		Button ask4Button = (Button) root.findViewById(R.id.ask4_button);
		// Sends question 4 plus the integer parsed from the edit text's String tag; the picker
		// echoes that tag back as "editTextTag".
		ask4Button.setOnClickListener(new View.OnClickListener() {
			@Override				
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, OuyuanModalPickerActivity.class);

		    	Bundle b = new Bundle();
		    	b.putSerializable("question", mActivity.getRegisterForm().getQuestion_4());		  
		    	b.putInt("editTextTag", Integer.valueOf((String) mAsk4EditText.getTag()));
		  	   	b.putInt("backgroundColor", R.color.blue_green);  
		  	   	intent.putExtras(b);       	    	   				
		  	   	startActivityForResult(intent, OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY);
			}
		});		
		
	}
	
	 /**
      * SeekBar onChangeListener
      */
     private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                 // seekBar.getProgress() equals the progress argument here; for minimum 18 and
                 // progress 7 the label shows 25.
                 int current =  mActivity.getRegisterForm().getQuestion_3().getMin() + seekBar.getProgress();
                 mAskValueTextView.setText(String.valueOf(current));
         }
         
         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
                 // required implemented method
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
                 // required implemented method

         }
     };	
	
	
	/**
	 * NextButton OnClickListener
	 */
	View.OnClickListener nextOnClickListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			
			// saveResponses runs before the move to the third step, so the response object holds
			// this step's answers.
			if(checkFields()) {
				saveResponses();
				mActivity.goToFragment(new RegisterThirdFrament());
						
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(R.string.string_text_19);
				builder.setMessage(R.string.string_text_36);
				
				// The dialog can only be closed with this button, which does nothing else, so the
				// user stays here to complete the answers.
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
	 * Question 3 needs no check because the seek bar always holds a value. The others need one
	 * selected button per pair and a non-empty picker answer for question 4.
	 */
	private boolean checkFields() {
				
		// Without the whole form no question was bound, so nothing is answered yet.
		if (this.amMenButton == null) {
			return false;
		}

		// All four buttons are assigned together in loadQuestionary, so once amMenButton is set
		// the other three are as well.
		if (!this.amMenButton.isSelected() && !this.amWomenButton.isSelected()) {
			return false;
		} 
			
		if (!this.searchMenButton.isSelected() && !this.searchWomenButton.isSelected()) {
			return false;
		} 	
			
		if (this.mActivity.getRegisterForm().getQuestion_4().getAnswers_done().size() == 0) {
			return false;
		}
		
		return true;
	}				
					
	
	/**
	 * Builds a single-item list for each toggle question and for the seek bar, and reuses question
	 * 4's picker list. Nothing is stored when the activity has no response object.
	 */
	private void saveResponses() {

		ArrayList<Integer> ask1responses = new ArrayList<Integer>();
		// This relies on checkFields: when men is not selected, women is, so the else branch
		// stands for women. Question 1's answer list needs at least two entries for index 1.
		if (this.amMenButton.isSelected()) {
			ask1responses.add(this.mActivity.getRegisterForm().getQuestion_1().getAnswers().get(0).getIdentifier());
		} else {
			ask1responses.add(this.mActivity.getRegisterForm().getQuestion_1().getAnswers().get(1).getIdentifier());
		}
		

		ArrayList<Integer> ask2responses = new ArrayList<Integer>();
		if (this.searchMenButton.isSelected()) {
			ask2responses.add(this.mActivity.getRegisterForm().getQuestion_2().getAnswers().get(0).getIdentifier());
		} else {
			ask2responses.add(this.mActivity.getRegisterForm().getQuestion_2().getAnswers().get(1).getIdentifier());			
		}
		
		
		ArrayList<Integer> ask3responses = new ArrayList<Integer>();
		// Stores the chosen number itself, not an answer identifier: minimum 18 with progress 7
		// stores 25.
		ask3responses.add(this.mActivity.getRegisterForm().getQuestion_3().getMin() + this.askSeekBar.getProgress());
			
		ArrayList<Integer> ask4responses = this.mActivity.getRegisterForm().getQuestion_4().getAnswers_done();
		
		
		if (this.mActivity.getRegisterFormResponses() != null) {
			this.mActivity.getRegisterFormResponses().setQuestion1(ask1responses);
			this.mActivity.getRegisterFormResponses().setQuestion2(ask2responses);
			this.mActivity.getRegisterFormResponses().setQuestion3(ask3responses);
			this.mActivity.getRegisterFormResponses().setQuestion4(ask4responses);			
		}
			
	}		
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled pickers and other request codes leave the stored answer for question 4
		// untouched.
		if ((requestCode == OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY) && (resultCode == Activity.RESULT_OK)) {
			
		    ArrayList<Integer> itemsSelected = (ArrayList<Integer>) data.getSerializableExtra("itemsSelected");
		    String responseText = data.getStringExtra("responseText");
		    // A missing tag defaults to 0, which has no case below, so the result is ignored.
		    int editTextTag = data.getIntExtra("editTextTag", 0);
		    		    		    		    		    
		    // Only tag 100 is handled, and it must equal the integer tag of mAsk4EditText, since
		    // that tag is what the button sent.
		    switch (editTextTag) {		    	
			    case 100:
			    	this.mActivity.getRegisterForm().getQuestion_4().setAnswers_done(itemsSelected);
			    	mAsk4EditText.setText(responseText);
			    	break;
			    	
		    }		    
		}
	}	
	
}
