/*
 * Shows a question taken from the launching intent and lets the user answer it in a panel chosen
 * by question type: a multi-choice list by default, stars for 3, a min/max range for 4, free text
 * for 5 and a slider for 6. loadQuestion makes the matching panel visible and wires its listeners
 * to the activity's fields. The save button calls saveData, which writes those fields back into
 * the question. It then returns the question, the selection, the response text and the caller's
 * editTextTag as a RESULT_OK result. If the intent carries no question, the activity ends with
 * RESULT_CANCELED before anything loads.
 */
package love.ouyuan.customViews.ouyuanModalPicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;

import java.util.ArrayList;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedEditText;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.customViews.RepeatListener;
import love.ouyuan.model.Answer;
import love.ouyuan.model.Question;

public class OuyuanModalPickerActivity extends BaseActivity {

	/**
	 * The adapter holds this same list object to mark rows, and for the default type saveData
	 * hands it to the question as well.
	 */
	private ArrayList<Integer> selectedItems = new ArrayList<>();
	public static final int OUYUAN_MODAL_PICKER_ACTIVITY = 2000;

	private Question mQuestion;
	private int stars;
	private int min;
	private int max;
	private int value;
	private FontedEditText freeText;
	private AnswerArrayAdapter answerArrayAdapter;
	/**
	 * Comes from the launching intent (0 if absent) and is returned unchanged in the result
	 * intent.
	 */
	private int editTextTag;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inflate the layout
		setContentView(R.layout.activity_ouyuan_modal_picker);
		Intent i = this.getIntent();

		// The extra is a color resource id, defaulting to blue_green; it colors both the status
		// bar and the root view.
		int resourceId = i.getIntExtra("backgroundColor", R.color.blue_green);

		// set the status bar color
		Window window = getWindow();
		// setStatusBarColor only takes effect while the window draws system bar backgrounds.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(resourceId));

		View view = findViewById(R.id.ouyuanModalPicker_view);
		view.setBackgroundColor(getResources().getColor(resourceId));
		// set the action bar customized
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Set upability action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);



		// get params
		mQuestion = (Question) i.getSerializableExtra("question");
		editTextTag = i.getIntExtra("editTextTag", 0);


		// The layout, colors and toolbar are already set up at this point, so they run even when
		// the activity closes at once here.
		if(mQuestion == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// load question
		loadQuestion(mQuestion);

		// actions
		FontedButton save_button = (FontedButton) findViewById(R.id.save_button);
		save_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// saveData must run first, because the question placed in the result carries the
				// values it writes.
				saveData();
				Intent data = new Intent();
				// send the data
				data.putExtra("itemsSelected", selectedItems);
				data.putExtra("responseText", mQuestion.getResponseText(selectedItems));
				data.putExtra("editTextTag", editTextTag);
				data.putExtra("question", mQuestion);
				setResult(RESULT_OK, data);
				finish();
			}
		});







	}


	private void loadQuestion(final Question question) {

		// load the title of the activity
		FontedTextView textQuestion = (FontedTextView) findViewById(R.id.title_toolbar);
		textQuestion.setText(question.getText());

		// The default label only matters for types other than 3, 4, 5 and 6; each of those types
		// goes to its own case regardless of order.
		switch (question.getType()) {
			default:
				findViewById(R.id.typeMultiTable).setVisibility(View.VISIBLE);

				// get already selected items
				if(question.getAnswers_done() != null) {
					// addAll fills the existing list instead of replacing it, so the adapter and
					// the click listener keep sharing one list object.
					selectedItems.addAll(question.getAnswers_done());
				}

				// prepare the answers
				ListView listView = (ListView) findViewById(R.id.listView);
				answerArrayAdapter = new AnswerArrayAdapter(this, question.getAnswers(), selectedItems);
				listView.setAdapter(answerArrayAdapter);

				// set action when click an option of the list
				listView.setOnItemClickListener(onItemClickListener);

				break;
			case 3:
				findViewById(R.id.typeStarsView).setVisibility(View.VISIBLE);
				RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
				ratingBar.setRating(question.getStars());
				// The rating is also kept in a field because saveData reads stars, not the bar.
				stars = question.getStars();

				ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
						// The cast drops any fraction, so a rating of 3.5 is saved as 3.
						stars = (int) rating;
					}
				});

				break;
			case 5:
				findViewById(R.id.typeFreeTextView).setVisibility(View.VISIBLE);

				// get text field
				freeText = (FontedEditText) findViewById(R.id.textFree_editText);

				// get count of characters
				final FontedTextView freeTextCount = (FontedTextView) findViewById(R.id.textFreeCount_textView);
				final int numMaxChracters = getResources().getInteger(R.integer.numMaxCharacters);

				freeText.setText(question.getValue());
				// load the initial value
				freeTextCount.setText(String.valueOf(numMaxChracters - freeText.getText().toString().length()));

				// update the character count when edit text
				freeText.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						int numMax = getResources().getInteger(R.integer.numMaxCharacters);
						// Each keystroke recomputes remaining = limit minus current length; no
						// input limit is enforced here, so the count can go negative.
						freeTextCount.setText(String.valueOf(numMax - s.toString().length()));
					}
				});

				break;
			case 4:
				findViewById(R.id.typeRangeView).setVisibility(View.VISIBLE);
				// load min value
				min = question.getMin();

				final FontedTextView minTextView = (FontedTextView) findViewById(R.id.min_textView);

				minTextView.setText(String.valueOf(min));
				// Decrease
				FontedButton minLess = (FontedButton) findViewById(R.id.minLess_button);
				minLess.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
					@Override public void onClick(View v) {
						if(min > question.getMin()) {
							min--;
							minTextView.setText(String.valueOf(min));
						}
					}
				}));
				// Increase
				FontedButton minMore = (FontedButton) findViewById(R.id.minMore_button);
				minMore.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
					@Override public void onClick(View v) {
						// max is still 0 when this listener is created, but it is assigned before
						// loadQuestion returns, so any touch sees the real value.
						if(min < max) {
							min++;
							minTextView.setText(String.valueOf(min));
						}
					}
				}));

				// load max value
				max = question.getMax();
				final FontedTextView maxTextView = (FontedTextView) findViewById(R.id.maxText_textView);
				maxTextView.setText(String.valueOf(max));
				// Decrease
				FontedButton maxLess = (FontedButton) findViewById(R.id.maxLess_button);
				maxLess.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
					@Override public void onClick(View v) {
						if(max > min) {
							max--;
							maxTextView.setText(String.valueOf(max));
						}
					}
				}));
				// Increase
				FontedButton maxMore = (FontedButton) findViewById(R.id.maxMore_button);
				maxMore.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
					@Override public void onClick(View v) {
						if (max < question.getMax()) {
							max++;
							maxTextView.setText(String.valueOf(max));
						}
					}
				}));
				break;
			case 6:
				findViewById(R.id.typeSliderView).setVisibility(View.VISIBLE);
				SeekBar seekBar = (SeekBar) findViewById(R.id.ask_seekBar);
				// The bar runs from 0 to max minus min, and progress is shifted by min; for
				// example, with min 18 and max 60 the bar spans 0 to 42, and progress 10 gives
				// value 28.
				int maxProgress = question.getMax() - question.getMin();
				seekBar.setMax(maxProgress);

				final FontedTextView askValueTextView = (FontedTextView) findViewById(R.id.askValue_textView);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						value = question.getMin() + seekBar.getProgress();
						askValueTextView.setText(String.valueOf(value));
					}

					public void onStartTrackingTouch(SeekBar seekBar) {}

					public void onStopTrackingTouch(SeekBar seekBar) {}
				});

				// value is computed once from the bar's current progress, because the change
				// listener only fires on later moves; it is capped at the question's maximum.
				if((question.getMin() + seekBar.getProgress()) > question.getMax())
					value = question.getMax();
				else
					value = question.getMin() + seekBar.getProgress();
				askValueTextView.setText(String.valueOf(value));


				break;

		}
	}

	private void saveData() {
		// Each case reads fields that only the matching loadQuestion case fills; for example,
		// freeText is assigned only for type 5.
		switch (mQuestion.getType()) {
			case 5:
				mQuestion.setValue(freeText.getText().toString());
				break;
			case 3:
				mQuestion.setStars(stars);
				break;
			case 6:
				ArrayList<Integer> listSl = new ArrayList<Integer>();
				// The slider answer is stored as a one-element list holding the chosen value.
				listSl.add(value);
				mQuestion.setAnswers_done(listSl);
				break;
			case 4:
				ArrayList<Integer> list = new ArrayList<Integer>();
				// The range answer is stored as a two-element list, with min first and max second.
				list.add(min);
				list.add(max);
				mQuestion.setAnswers_done(list);
				break;
			default:
				// The question receives the same list object that the adapter and the click
				// listener use, not a copy.
				mQuestion.setAnswers_done(selectedItems);
				break;
		}
	}

	/** Listener for the multi answer listView **/
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// load current answer
			Answer mAnswer = mQuestion.getAnswers().get(i);

			// toggle the answer; when the limit of choices is reached, replace the last selected one
			if(selectedItems.contains(mAnswer.getIdentifier())) {
				// Boxing the identifier makes this remove(Object), which removes by value; a plain
				// int would call remove(int) and remove by position instead.
				selectedItems.remove(new Integer(mAnswer.getIdentifier()));
			} else if (selectedItems.size() < mQuestion.getMaxNumChoice()) {
				selectedItems.add(mAnswer.getIdentifier());
			} else {
				/* remove last item and add the current one
				*(it will be always the last item) */
				selectedItems.remove(selectedItems.size()-1);
				selectedItems.add(mAnswer.getIdentifier());
			}
			// update adapter
			answerArrayAdapter.notifyDataSetChanged();
		}
	};
}
