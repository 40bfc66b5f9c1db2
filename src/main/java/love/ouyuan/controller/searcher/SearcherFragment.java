/*
 * Builds a profile search from a form: on first start it requests a SearchForm through
 * ConnectionManager_Searcher, then loadSearchForm fills two yes/no button pairs, two range
 * seekbars, a stepped distance SeekBar and a list of extra criteria from it. Tapping a criterion
 * opens OuyuanModalPickerActivity for a result, and onActivityResult swaps the edited Question
 * back into mSearchForm's list. The search button has doSearch read the current widget states into
 * a Filter and open SearchResultsActivity with it. mSearchForm is the shared state: the item click
 * and result handlers read it without a null check, so they rely on the form having loaded first.
 * loadSearchForm writes to the views found in onCreateView, so the layout must exist before the
 * response arrives.
 */
package love.ouyuan.controller.searcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.volley.Response;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import java.text.DecimalFormat;
import java.util.ArrayList;

import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.controller.profile.editProfile.EditProfileQuestionAdapter;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.customViews.ouyuanModalPicker.OuyuanModalPickerActivity;
import love.ouyuan.model.Answer;
import love.ouyuan.model.Filter;
import love.ouyuan.model.Question;
import love.ouyuan.model.SearchForm;
import love.ouyuan.service.ConnectionManager_Searcher;
import love.ouyuan.util.MyLog;
import love.ouyuan.util.Utils;

public class SearcherFragment extends BaseFragment {

	/**
	 * Starting index into arrayDistance, not a distance itself; index 3 selects 100.
	 */
	private final static int distanceDefault = 3;
	/**
	 * The distance SeekBar's progress is an index into this array, so its max is length - 1 = 7
	 * and the value shown or sent is arrayDistance[progress].
	 */
	private final static int[] arrayDistance = { 1, 10, 50, 100, 500, 1000, 2000, 10000 };

	private MainActivity mActivity;
	private FontedButton mAsk1YesButton, mAsk1NoButton, mAsk2YesButton, mAsk2NoButton;
	private FontedTextView mAsk3SeekBarMinTextView, mAsk3SeekBarMaxTextView, mAsk4SeekBarMinTextView, mAsk4SeekBarMaxTextView, mAsk6SeekBarTextView;
	private CrystalRangeSeekbar mAsk3RangeSeekbar, mAsk4RangeSeekbar;
	private ListView mAdditionalCriteriaListView;
	private EditProfileQuestionAdapter mAdapter;
	private SeekBar mAsk6Seekbar;

	/**
	 * Adds grouping separators for the distance label, e.g. 10000 is shown as "10,000" where the
	 * locale groups with commas.
	 */
	private DecimalFormat mFormatter = new DecimalFormat("#,###,###");
	private SearchForm mSearchForm;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity is not a MainActivity; later code uses
		// mActivity for strings and for starting activities.
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_searcher, container, false);

		mAsk1YesButton = (FontedButton) rootView.findViewById(R.id.ask1_yes_button);
		// Yes and No behave as a radio pair: any click on either button flips both, so once one is
		// selected exactly one stays selected. mAsk1NoButton is only assigned below, but the
		// listener reads it only on click, after onCreateView has finished.
		mAsk1YesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mAsk1YesButton.isSelected()) {
					mAsk1YesButton.setSelected(false);
					mAsk1NoButton.setSelected(true);
				} else {
					mAsk1YesButton.setSelected(true);
					mAsk1NoButton.setSelected(false);
				}
			}
		});
		mAsk1NoButton = (FontedButton) rootView.findViewById(R.id.ask1_no_button);
		mAsk1NoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mAsk1NoButton.isSelected()) {
					mAsk1NoButton.setSelected(false);
					mAsk1YesButton.setSelected(true);
				} else {
					mAsk1NoButton.setSelected(true);
					mAsk1YesButton.setSelected(false);
				}
			}
		});

		// Same paired toggle as the first question, for the second yes/no pair.
		mAsk2YesButton = (FontedButton) rootView.findViewById(R.id.ask2_yes_button);
		mAsk2YesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mAsk2YesButton.isSelected()) {
					mAsk2YesButton.setSelected(false);
					mAsk2NoButton.setSelected(true);
				} else {
					mAsk2YesButton.setSelected(true);
					mAsk2NoButton.setSelected(false);
				}
			}
		});
		mAsk2NoButton = (FontedButton) rootView.findViewById(R.id.ask2_no_button);
		mAsk2NoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mAsk2NoButton.isSelected()) {
					mAsk2NoButton.setSelected(false);
					mAsk2YesButton.setSelected(true);
				} else {
					mAsk2NoButton.setSelected(true);
					mAsk2YesButton.setSelected(false);
				}
			}
		});

		mAsk3SeekBarMinTextView = (FontedTextView) rootView.findViewById(R.id.ask3_seekBar_min_textView);
		mAsk3SeekBarMaxTextView = (FontedTextView) rootView.findViewById(R.id.ask3_seekBar_max_textView);
		mAsk3RangeSeekbar = (CrystalRangeSeekbar) rootView.findViewById(R.id.ask3_seekBar);
		// The change listener keeps the labels in step while dragging; the final-value listener
		// only logs, and doSearch reads the selection straight from the bar.
		mAsk3RangeSeekbar.setOnRangeSeekbarChangeListener(mOnAsk3RangeSeekbarChangeListener);
		mAsk3RangeSeekbar.setOnRangeSeekbarFinalValueListener(mOnAsk3RangeSeekbarFinalValueListener);

		mAsk4SeekBarMinTextView = (FontedTextView) rootView.findViewById(R.id.ask4_seekBar_min_textView);
		mAsk4SeekBarMaxTextView = (FontedTextView) rootView.findViewById(R.id.ask4_seekBar_max_textView);
		mAsk4RangeSeekbar = (CrystalRangeSeekbar) rootView.findViewById(R.id.ask4_seekBar);
		mAsk4RangeSeekbar.setOnRangeSeekbarChangeListener(mOnAsk4RangeSeekbarChangeListener);
		mAsk4RangeSeekbar.setOnRangeSeekbarFinalValueListener(mOnAsk4RangeSeekbarFinalValueListener);

		mAsk6SeekBarTextView = (FontedTextView) rootView.findViewById(R.id.ask6_value_textView);
		mAsk6Seekbar = (SeekBar) rootView.findViewById(R.id.ask6_seekBar);
		// With 8 steps the max is 7, so every progress value is a valid index into arrayDistance.
		mAsk6Seekbar.setMax(arrayDistance.length - 1);
		mAsk6Seekbar.setOnSeekBarChangeListener(mOnAsk6SeekBarChangeListener);

		mAdditionalCriteriaListView = (ListView) rootView.findViewById(R.id.additionalCriteria_listView);
		mAdditionalCriteriaListView.setOnItemClickListener(mAdditionalCriteriaOnItemClickListener);

		FontedButton mSearchButton = (FontedButton) rootView.findViewById(R.id.search_button);
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doSearch();
			}
		});

		return rootView;
	}

	// ------------------------------------------------------------------------------------------
	// Life cycle
	// ------------------------------------------------------------------------------------------

	@Override
	public void onStart() {
		super.onStart();

		// The form is requested only while mSearchForm is still null, so a failed or empty
		// response is retried on the next onStart, and a loaded form is not fetched again.
		if (mSearchForm == null) {
			getSearchForm();
		}
	}

	// ------------------------------------------------------------------------------------------
	// Search form
	// ------------------------------------------------------------------------------------------

	private void getSearchForm() {
		Response.Listener<SearchForm> myResponseListener = new Response.Listener<SearchForm>() {
			@Override
			public void onResponse(SearchForm response) {
				// A null response is ignored, which leaves the form unloaded and the widgets at
				// their layout defaults.
				if (response != null) {
					loadSearchForm(response);
				}
			}
		};
		// Failures go to responseErrorListener from BaseFragment; the success listener is the only
		// path that sets mSearchForm.
		ConnectionManager_Searcher.getInstance().getSearchForm( myResponseListener, responseErrorListener );
	}

	private void loadSearchForm(SearchForm searchForm) {
		mSearchForm = searchForm;

		if ( mSearchForm.isWith_picture() ) {
			mAsk1YesButton.setSelected(true);
			mAsk1NoButton.setSelected(false);
		} else {
			mAsk1YesButton.setSelected(false);
			mAsk1NoButton.setSelected(true);
		}

		if ( mSearchForm.isOnline() ) {
			mAsk2YesButton.setSelected(true);
			mAsk2NoButton.setSelected(false);
		} else {
			mAsk2YesButton.setSelected(false);
			mAsk2NoButton.setSelected(true);
		}
		
		// The form's age min and max seed both the bar and its two labels, so the labels match
		// before any drag fires the change listener.
		mAsk3RangeSeekbar.setMinValue( mSearchForm.getAge().getMin() );
		mAsk3RangeSeekbar.setMaxValue( mSearchForm.getAge().getMax() );
		mAsk3SeekBarMinTextView.setText( String.valueOf( mSearchForm.getAge().getMin() ) );
		mAsk3SeekBarMaxTextView.setText( String.valueOf( mSearchForm.getAge().getMax() ) );

		// Same seeding for height, using the form's height bounds.
		mAsk4RangeSeekbar.setMinValue( mSearchForm.getHeight().getMin() );
		mAsk4RangeSeekbar.setMaxValue( mSearchForm.getHeight().getMax() );
		mAsk4SeekBarMinTextView.setText( String.valueOf( mSearchForm.getHeight().getMin() ) );
		mAsk4SeekBarMaxTextView.setText( String.valueOf( mSearchForm.getHeight().getMax() ) );
		
		mAsk6SeekBarTextView.setText(mFormatter.format(arrayDistance[0])+" "+mActivity.getString(R.string.string_text_226));
		// Selects index 3, i.e. 100. The label is then set explicitly because SeekBar's change
		// listener is not called when the progress value does not change.
		mAsk6Seekbar.setProgress(distanceDefault);
		mAsk6SeekBarTextView.setText(mFormatter.format(arrayDistance[distanceDefault])+" "+mActivity.getString(R.string.string_text_226));

		// The adapter is built from the form's criteria list; onItemClick indexes that same list
		// by row position, so rows and list entries must stay in the same order.
		mAdapter = new EditProfileQuestionAdapter(mActivity, mSearchForm.getAdditional_criteria());
		mAdditionalCriteriaListView.setAdapter(mAdapter);
		Utils.setListViewHeightBasedOnItems(mAdditionalCriteriaListView);
	}

	// ------------------------------------------------------------------------------------------
	// Activity results
	// ------------------------------------------------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code must match the one used when the picker is opened from the criteria list.
		if (requestCode == OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY && resultCode == Activity.RESULT_OK) {
			// Recuperar os extras enviados pela tela de perguntas, este Question jah foi atualizado
			ArrayList<Answer> answersSelected = (ArrayList<Answer>) data.getSerializableExtra("itemsSelected");
			Question question = (Question) data.getSerializableExtra("question");

			// Replaces the first criterion whose identifier matches the returned Question. If none
			// matches, the list is unchanged, but the adapter is still notified.
			for (int i = 0; i < mSearchForm.getAdditional_criteria().size(); ++i) {
				if (mSearchForm.getAdditional_criteria().get(i).getIdentifier() == question.getIdentifier()) {
					mSearchForm.getAdditional_criteria().set(i, question);
					break;
				}
			}
			
			// Redraws the rows so the edited criterion shows its new state.
			mAdapter.notifyDataSetChanged();
		}
	}

	// ------------------------------------------------------------------------------------------
	// Buttons actions
	// ------------------------------------------------------------------------------------------

	private void doSearch() {
		// Reads the live widget states rather than mSearchForm, so the user's changes since
		// loading are what get sent.
		Filter filter = new Filter();
		filter.setWith_picture( mAsk1YesButton.isSelected() );
		filter.setOnline( mAsk2YesButton.isSelected() );

		ArrayList<Integer> ageValues = new ArrayList<Integer>();
		// The range bar reports Number values; intValue truncates them to whole numbers for the
		// filter.
		ageValues.add(mAsk3RangeSeekbar.getSelectedMinValue().intValue());
		ageValues.add(mAsk3RangeSeekbar.getSelectedMaxValue().intValue());
		filter.setAge(ageValues);

		ArrayList<Integer> heightValues = new ArrayList<Integer>();
		heightValues.add(mAsk4RangeSeekbar.getSelectedMinValue().intValue());
		heightValues.add(mAsk4RangeSeekbar.getSelectedMaxValue().intValue());
		filter.setHeight(heightValues);

		// Progress is 0..7, so arrayDistance[progress] cannot go out of bounds; the distance is
		// sent as a one-element list.
		int progress = mAsk6Seekbar.getProgress();
		ArrayList<Integer> distanceValues = new ArrayList<Integer>();
		distanceValues.add(arrayDistance[progress]);
		filter.setDistance(distanceValues);

		// Only answered criteria are sent, each copied into a new Question holding identifier,
		// stars, answers_done, value and a summary text, rather than the full form question.
		ArrayList<Question> additional_criteria = new ArrayList<Question>();
		// If the form never loaded, the filter is sent with an empty criteria list.
		if ( mSearchForm != null ) {
			for ( Question questionAdded : mSearchForm.getAdditional_criteria() ) {
				if ( questionAdded.isAnswered() ) {
					Question questionClean = new Question();
					questionClean.setIdentifier( questionAdded.getIdentifier() );
					questionClean.setStars( questionAdded.getStars() );

					if ( questionAdded.getAnswers_done() != null ) {
						questionClean.setAnswers_done( questionAdded.getAnswers_done() );
						if ( questionAdded.getAnswers_done() != null &&
								questionAdded.getAnswers_done().size() > 0 &&
								questionAdded.getAnswers() != null &&
								questionAdded.getAnswers().size() > 0 ) {
							// Criar texto das respostas selecionadas
							String text = "";
							// Joins the potential_answer of each answer whose identifier is in
							// answers_done, in getAnswers order; e.g. answers A, B, C with B and C
							// done gives "B, C". Answers with a null potential_answer are skipped.
							for ( Answer answer : questionAdded.getAnswers() ) {
								if ( questionAdded.getAnswers_done().contains( answer.getIdentifier() ) ) {
									if ( answer.getPotential_answer() != null ) {
										text += answer.getPotential_answer() + ", ";
									}
								}
							}
							// Drops the trailing ", "; if nothing matched, text stays empty and an
							// empty summary is still set.
							if ( text.length() > 2 ) {
								text = text.substring( 0, text.length() - 2 );
							}

							questionClean.setTextAnswer( text );
						}
					}

					if ( questionAdded.getValue() != null ) {
						questionClean.setValue( questionAdded.getValue() );
					}

					additional_criteria.add(questionClean);
				}
			}
		}
		filter.setAdditional_criteria(additional_criteria);

		// The filter travels as the Serializable extra "filter", so SearchResultsActivity must
		// read it under that key.
		Intent intent = new Intent(mActivity, SearchResultsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("filter", filter);
		intent.putExtras(bundle);

		mActivity.startActivity(intent);
	}

	// ------------------------------------------------------------------------------------------
	// CrystalRangeSeekbar listeners
	// ------------------------------------------------------------------------------------------

	private OnRangeSeekbarChangeListener mOnAsk3RangeSeekbarChangeListener = new OnRangeSeekbarChangeListener() {
		@Override
		public void valueChanged(Number minValue, Number maxValue) {
			// String.valueOf shows the Number exactly as the bar reports it.
			mAsk3SeekBarMinTextView.setText(String.valueOf(minValue));
			mAsk3SeekBarMaxTextView.setText(String.valueOf(maxValue));
		}
	};

	private OnRangeSeekbarFinalValueListener mOnAsk3RangeSeekbarFinalValueListener = new OnRangeSeekbarFinalValueListener() {
		@Override
		public void finalValue(Number minValue, Number maxValue) {
			// Only logged; doSearch reads the selection straight from the bar.
			MyLog.d("CRS=>", minValue + " : " + maxValue);
		}
	};

	private OnRangeSeekbarChangeListener mOnAsk4RangeSeekbarChangeListener = new OnRangeSeekbarChangeListener() {
		@Override
		public void valueChanged(Number minValue, Number maxValue) {
			mAsk4SeekBarMinTextView.setText(String.valueOf(minValue));
			mAsk4SeekBarMaxTextView.setText(String.valueOf(maxValue));
		}
	};

	private OnRangeSeekbarFinalValueListener mOnAsk4RangeSeekbarFinalValueListener = new OnRangeSeekbarFinalValueListener() {
		@Override
		public void finalValue(Number minValue, Number maxValue) {
			// Logging only, as for the age bar.
			MyLog.d("CRS=>", minValue + " : " + maxValue);
		}
	};
	
	private SeekBar.OnSeekBarChangeListener mOnAsk6SeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar) {}

	    @Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

	    @Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Maps the step to its distance, e.g. progress 5 gives 1000, shown as "1,000" followed
			// by the unit string.
			mAsk6SeekBarTextView.setText(mFormatter.format(arrayDistance[progress])+" "+mActivity.getString(R.string.string_text_226));
		}
	};

	private AdapterView.OnItemClickListener mAdditionalCriteriaOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The row position indexes straight into the form's criteria list, so this assumes the
			// form has loaded and the adapter shows the list in the same order.
			Question question = mSearchForm.getAdditional_criteria().get(position);

			// Abrir tela de editar perguntas
			Intent intent = new Intent(mActivity, OuyuanModalPickerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("question", question);
			// The question's identifier is passed as "editTextTag", and the color is passed as a
			// resource id, not a resolved color value.
			bundle.putInt("editTextTag", question.getIdentifier());
			bundle.putInt("backgroundColor", R.color.blue_green);
			intent.putExtras(bundle);
			// The result comes back to onActivityResult with this request code.
			startActivityForResult(intent, OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY);
		}
	};

}
