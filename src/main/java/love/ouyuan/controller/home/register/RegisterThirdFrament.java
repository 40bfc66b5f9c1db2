/*
 * Runs the registration step that shows four questions from the host activity's register form:
 * questions 5, 7 and 8 are answered through a modal picker activity, and question 6 through a seek
 * bar. onAttach must run first, because every other method reads the form through the stored
 * RegisterActivity. Picker answers come back in onActivityResult, where the returned edit-text tag
 * picks the question whose answers_done list is replaced and the field that shows the chosen text.
 * The next button checks those lists, copies them and the seek bar value into the activity's form
 * responses, and moves on to RegisterFourFrament.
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
import android.widget.SeekBar;

import java.util.ArrayList;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedEditText;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.customViews.ouyuanModalPicker.OuyuanModalPickerActivity;

public class RegisterThirdFrament extends BaseFragment {

    /**
     * Set in onAttach; onCreateView, the listeners and onActivityResult all dereference it, so
     * none of them can work before attachment.
     */
    private RegisterActivity mActivity;

    // controls
    private FontedEditText mAsk1EditText;
    /**
     * These view fields stay null when loadQuestionary is skipped; checkFields treats a null
     * mAsk1EditText as "nothing answered".
     */
    private SeekBar askSeekBar;
    private FontedEditText mAsk3EditText;
    private FontedEditText mAsk4EditText;
    private FontedTextView mAskValueTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated as a ViewGroup because loadQuestionary takes a ViewGroup to look up the
        // question controls.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_register_third, container, false);
        // If the form or any one of the four questions is missing, no question control is bound,
        // but the next button is still wired, so pressing it fails checkFields and shows the
        // alert.
        if (mActivity.getRegisterForm() != null &&
                mActivity.getRegisterForm().getQuestion_5() != null && mActivity.getRegisterForm().getQuestion_6() != null
                && mActivity.getRegisterForm().getQuestion_7() != null && mActivity.getRegisterForm().getQuestion_8() != null) {
            // there is a register form with its questions
            loadQuestionary(v);
        }
        FontedButton mNextButton = v.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(nextOnClickListener);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set from question 5 text on every start; if the form, question or text is
        // null the call is skipped and the activity keeps whatever title it had.
        if (mActivity.getRegisterForm()!= null &&  mActivity.getRegisterForm().getQuestion_5() != null
                && mActivity.getRegisterForm().getQuestion_5().getText() != null)
        mActivity.setTitleAndColor(mActivity.getRegisterForm().getQuestion_5().getText(), R.color.blue_green);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a RegisterActivity.
        mActivity = (RegisterActivity) activity;
    }

    /*******************************************
     *   Utils
     *******************************************/

    // pass the question layout
    private void loadQuestionary(ViewGroup questionaryView){
        // Question 1
        mAsk1EditText = questionaryView.findViewById(R.id.ask1_editText);
        Button mAsk1Button = questionaryView.findViewById(R.id.ask1_button);
        mAsk1Button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // make intent to pick up
                        Intent intent = new Intent(mActivity,OuyuanModalPickerActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("question", mActivity.getRegisterForm().getQuestion_5());
                        // The layout tag is a String parsed to an int; a non-numeric or missing
                        // tag makes this throw. The number comes back unchanged from the picker
                        // and is what onActivityResult switches on.
                        mBundle.putInt("editTextTag", Integer.valueOf((String)mAsk1EditText.getTag()));
                        mBundle.putInt("backgroundColor", R.color.blue_green);
                        intent.putExtras(mBundle);
                        // All three pickers share one request code. The returned editTextTag, not
                        // the code, tells them apart.
                        startActivityForResult(intent, OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY);
                    }
                }
        );
        // Question 2
        FontedTextView mAsk2TextView = questionaryView.findViewById(R.id.ask2_textView);
        mAsk2TextView.setText(mActivity.getRegisterForm().getQuestion_6().getText());
        mAskValueTextView = questionaryView.findViewById(R.id.askValue_textView);
        askSeekBar = questionaryView.findViewById(R.id.ask_seekBar);
        askSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // The seek bar runs from 0 to max minus min and its progress is offset by min, e.g. min 18
        // and max 60 give setMax(42), and progress 0 shows 18.
        int max = mActivity.getRegisterForm().getQuestion_6().getMax() - mActivity.getRegisterForm().getQuestion_6().getMin();
        // With step 1 both divisions leave the value unchanged; the seek bar listener keeps its
        // own step field, which must match this one.
        int step = 1;
        max = max / step;
        askSeekBar.setMax(max);
        // Sets the label before any touch, since the change listener only fires when the progress
        // changes.
        int value_ = mActivity.getRegisterForm().getQuestion_6().getMin() + (askSeekBar.getProgress()/step);
        mAskValueTextView.setText(String.valueOf(value_));
        // Question 3
        FontedTextView mAsk3TextView = questionaryView.findViewById(R.id.ask3_textView);
        mAsk3TextView.setText(mActivity.getRegisterForm().getQuestion_7().getText());
        mAsk3EditText = questionaryView.findViewById(R.id.ask3_editText);
        Button mAsk3Button = questionaryView.findViewById(R.id.ask3_button);
        mAsk3Button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // make intent to pick up
                        Intent intent = new Intent(mActivity,OuyuanModalPickerActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("question", mActivity.getRegisterForm().getQuestion_7());
                        mBundle.putInt("editTextTag", Integer.valueOf((String)mAsk3EditText.getTag()));
                        mBundle.putInt("backgroundColor", R.color.blue_green);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY);
                    }
                }
        );
        // Question 4
        FontedTextView mAsk4TextView = questionaryView.findViewById(R.id.ask4_textView);
        mAsk4TextView.setText(mActivity.getRegisterForm().getQuestion_8().getText());
        mAsk4EditText = questionaryView.findViewById(R.id.ask4_editText);
        Button mAsk4Button = questionaryView.findViewById(R.id.ask4_button);
        mAsk4Button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // make intent to pick up
                        Intent intent = new Intent(mActivity,OuyuanModalPickerActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("question", mActivity.getRegisterForm().getQuestion_8());
                        mBundle.putInt("editTextTag", Integer.valueOf((String)mAsk4EditText.getTag()));
                        mBundle.putInt("backgroundColor", R.color.blue_green);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY);
                    }
                }
        );
    }

    /**
     * Question 6 is not checked because the seek bar always yields a value; each picker question
     * must have at least one answer. The else-if chain stops at the first empty list.
     */
    private boolean checkFields(){
        boolean response = true;
        // Without the whole form no question was bound, so nothing is answered yet.
        if (mAsk1EditText == null)
            response = false;
        else if (mActivity.getRegisterForm().getQuestion_5().getAnswers_done().size() == 0)
            response = false;
        else if (mActivity.getRegisterForm().getQuestion_7().getAnswers_done().size() == 0)
            response = false;
        else if (mActivity.getRegisterForm().getQuestion_8().getAnswers_done().size() == 0)
            response = false;
        return response;
    }

    private void saveResponses(){
        // get all questions
        ArrayList<Integer> answers_ask_1 = mActivity.getRegisterForm().getQuestion_5().getAnswers_done();
        // seekbar
        int value_ = mActivity.getRegisterForm().getQuestion_6().getMin() + askSeekBar.getProgress();
        ArrayList<Integer> answers_ask_2 = new ArrayList<>();
        if (value_ > mActivity.getRegisterForm().getQuestion_6().getMax())
            answers_ask_2.add(mActivity.getRegisterForm().getQuestion_6().getMax());
        else
            answers_ask_2.add(mActivity.getRegisterForm().getQuestion_6().getMin() + askSeekBar.getProgress());
        ArrayList<Integer> answers_ask_3 = mActivity.getRegisterForm().getQuestion_7().getAnswers_done();
        // The lists are handed over as the getters return them, so later picker results that call
        // setAnswers_done do not alter what was saved here.
        ArrayList<Integer> answers_ask_4 = mActivity.getRegisterForm().getQuestion_8().getAnswers_done();
        // save responses
        if (mActivity.getRegisterFormResponses() != null) {
            mActivity.getRegisterFormResponses().setQuestion5(answers_ask_1);
            mActivity.getRegisterFormResponses().setQuestion6(answers_ask_2);
            mActivity.getRegisterFormResponses().setQuestion7(answers_ask_3);
            mActivity.getRegisterFormResponses().setQuestion8(answers_ask_4);
        }
    }

    /*******************************************
     *   OnClickListeners
     *******************************************/

    private View.OnClickListener nextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // save responses and go to next fragment
            if (checkFields()) {
                // store last responses
                saveResponses();
                mActivity.goToFragment(new RegisterFourFrament());
            }else{
                // alert msg
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.string_text_19);
                builder.setMessage(R.string.string_text_36);
                builder.setPositiveButton(getString(R.string.string_text_22), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Must equal the step used in loadQuestionary, or the live label and the initial label
        // would disagree.
        int step = 1;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Reads the progress from the seek bar rather than the parameter; both give the same
            // value here.
            int value_ = mActivity.getRegisterForm().getQuestion_6().getMin() + (seekBar.getProgress()/step);
            mAskValueTextView.setText(String.valueOf(value_));
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /*******************************************
     *   Catch response activity
     *******************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent response) {
        super.onActivityResult(requestCode, resultCode, response);
        // A cancelled picker returns another result code, so the question's earlier answers stay
        // in place.
        if (requestCode == OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // on ask back reponse
            ArrayList<Integer> response_ = (ArrayList<Integer>) response.getSerializableExtra("itemsSelected");
            String textSelected = response.getStringExtra("responseText");
            // Tags 100, 102 and 103 belong to questions 5, 7 and 8; there is no 101 because
            // question 6 uses the seek bar. A missing tag defaults to 0 and matches no case, so
            // the result is ignored.
            switch (response.getIntExtra("editTextTag", 0)) {
                case 100:
                    mActivity.getRegisterForm().getQuestion_5().setAnswers_done(response_);
                    mAsk1EditText.setText(textSelected);
                    break;
                case 102:
                    mActivity.getRegisterForm().getQuestion_7().setAnswers_done(response_);
                    mAsk3EditText.setText(textSelected);
                    break;
                case 103:
                    mActivity.getRegisterForm().getQuestion_8().setAnswers_done(response_);
                    mAsk4EditText.setText(textSelected);
                    break;
            }
        }
    }

}
