/*
 * Shows one registration step built from form questions 12, 14 and 16. The first two each have a
 * min/max range with a rating bar, and the third is a multi-select made in the modal picker, with
 * its own rating bar. Each range starts 10 below and 10 above the first value stored in response 3
 * or 6, limited to the question's bounds. The plus and minus buttons then move it while keeping
 * min no greater than max. On next, checkFields requires the questions to be loaded and a
 * selection to exist; saveResponses then writes responses 12 to 17 into the activity and moves to
 * RegisterSixFrament, and otherwise an alert is shown.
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
import android.widget.RatingBar;

import java.util.ArrayList;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedEditText;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.customViews.RepeatListener;
import love.ouyuan.customViews.ouyuanModalPicker.OuyuanModalPickerActivity;

public class RegisterFiveFrament extends BaseFragment
{
    /**
     * Set in onAttach, which the framework calls before onCreateView, so the activity's form and
     * responses can be read while the views are built.
     */
    private RegisterActivity mActivity;
    private RatingBar ask1RatingBar;
    /**
     * The range bounds are fields because the button listeners change them at click time and
     * saveResponses reads their final values.
     */
    private int ask1Min;
    private int ask1Max;
    private RatingBar ask2RatingBar;
    private int ask2Min;
    private int ask2Max;
    private RatingBar ask3RatingBar;
    private FontedEditText mAsk3EditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_register_five, container, false);
        // All three questions must be present; if any is missing, loadQuestionary is skipped, the
        // rating bars stay null and checkFields always fails.
        if(mActivity.getRegisterForm() != null && mActivity.getRegisterForm().getQuestion_12() != null
                && mActivity.getRegisterForm().getQuestion_14() != null && mActivity.getRegisterForm().getQuestion_16() != null)
        {
            loadQuestionary(rootView);
        }
        FontedButton nextButton = (FontedButton) rootView.findViewById(R.id.next_button);
        nextButton.setOnClickListener(nextOnClickListener);
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Done in onStart so that the title and color are set again when this step returns from
        // the back stack.
        mActivity.setTitleAndColor(mActivity.getString(R.string.string_text_39), R.color.darkish_pink);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = (RegisterActivity) activity;
    }

    private View.OnClickListener nextOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(checkFields())
            {
                saveResponses();
                mActivity.goToFragment(new RegisterSixFrament());
            }
            else
            {
                AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.string_text_19);
                builder.setMessage(R.string.string_text_36);
                // The button only closes the dialog; the user stays on this step to finish the
                // answers.
                builder.setPositiveButton(getString(R.string.string_text_22), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    };

    private void loadQuestionary(ViewGroup rootView)
    {
        FontedTextView ask1 = (FontedTextView) rootView.findViewById(R.id.ask1_textView);
        ask1.setText(mActivity.getRegisterForm().getQuestion_12().getText());
        // Example: if response 3 starts with 25 and question 12 allows 18 to 99, min becomes 15,
        // which is raised to 18, and max becomes 35.
        ask1Min = mActivity.getRegisterFormResponses().getQuestion3().get(0) - 10;
        if(ask1Min < mActivity.getRegisterForm().getQuestion_12().getMin())
        {
            ask1Min = mActivity.getRegisterForm().getQuestion_12().getMin();
        }
        final FontedTextView ask1MinTextTextView = (FontedTextView) rootView.findViewById(R.id.ask1MinText_textView);
        ask1MinTextTextView.setText(String.valueOf(ask1Min));
        FontedButton ask1MinLess = (FontedButton) rootView.findViewById(R.id.ask1MinLess_Button);
        ask1MinLess.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Decrementing stops at the question's minimum.
                if(ask1Min > mActivity.getRegisterForm().getQuestion_12().getMin())
                {
                    ask1Min--;
                    ask1MinTextTextView.setText(String.valueOf(ask1Min));
                }
            }
        }));
        FontedButton ask1MinMore = (FontedButton) rootView.findViewById(R.id.ask1MinMore_Button);
        ask1MinMore.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Min may rise only while it is below max, which keeps min no greater than max.
                // ask1Max is set a few lines further down, before any click can run.
                if(ask1Min < ask1Max)
                {
                    ask1Min++;
                    ask1MinTextTextView.setText(String.valueOf(ask1Min));
                }
            }
        }));

        ask1Max = mActivity.getRegisterFormResponses().getQuestion3().get(0) + 10;
        if(ask1Max > mActivity.getRegisterForm().getQuestion_12().getMax())
        {
            ask1Max = mActivity.getRegisterForm().getQuestion_12().getMax();
        }
        final FontedTextView ask1MaxTextTextView = (FontedTextView) rootView.findViewById(R.id.ask1MaxText_textView);
        ask1MaxTextTextView.setText(String.valueOf(ask1Max));
        FontedButton ask1MaxLess = (FontedButton) rootView.findViewById(R.id.ask1MaxLess_Button);
        ask1MaxLess.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Max may fall only while it is above min, so the two values can meet but never
                // cross.
                if(ask1Max > ask1Min)
                {
                    ask1Max--;
                    ask1MaxTextTextView.setText(String.valueOf(ask1Max));
                }
            }
        }));
        FontedButton ask1MaxMore = (FontedButton) rootView.findViewById(R.id.ask1MaxMore_Button);
        ask1MaxMore.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Incrementing stops at the question's maximum.
                if(ask1Max < mActivity.getRegisterForm().getQuestion_12().getMax())
                {
                    ask1Max++;
                    ask1MaxTextTextView.setText(String.valueOf(ask1Max));
                }
            }
        }));
        // Read only through getProgress in saveResponses.
        ask1RatingBar = (RatingBar) rootView.findViewById(R.id.ask1_ratingBar);

        FontedTextView ask2 = (FontedTextView) rootView.findViewById(R.id.ask2_textView);
        ask2.setText(mActivity.getRegisterForm().getQuestion_14().getText());
        // Same scheme as question 12, centred on the first value of response 6 and limited to
        // question 14's bounds.
        ask2Min = mActivity.getRegisterFormResponses().getQuestion6().get(0) - 10;
        if(ask2Min < mActivity.getRegisterForm().getQuestion_14().getMin())
        {
            ask2Min = mActivity.getRegisterForm().getQuestion_14().getMin();
        }
        final FontedTextView ask2MinTextTextView = (FontedTextView) rootView.findViewById(R.id.ask2MinText_textView);
        ask2MinTextTextView.setText(String.valueOf(ask2Min));
        FontedButton ask2MinLess = (FontedButton) rootView.findViewById(R.id.ask2MinLess_Button);
        ask2MinLess.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(ask2Min > mActivity.getRegisterForm().getQuestion_14().getMin())
                {
                    ask2Min--;
                    ask2MinTextTextView.setText(String.valueOf(ask2Min));
                }
            }
        }));
        FontedButton ask2MinMore = (FontedButton) rootView.findViewById(R.id.ask2MinMore_Button);
        ask2MinMore.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(ask2Min < ask2Max)
                {
                    ask2Min++;
                    ask2MinTextTextView.setText(String.valueOf(ask2Min));
                }
            }
        }));
        ask2Max = mActivity.getRegisterFormResponses().getQuestion6().get(0) + 10;
        if(ask2Max > mActivity.getRegisterForm().getQuestion_14().getMax())
        {
            ask2Max = mActivity.getRegisterForm().getQuestion_14().getMax();
        }
        final FontedTextView ask2MaxTextTextView = (FontedTextView) rootView.findViewById(R.id.ask2MaxText_textView);
        ask2MaxTextTextView.setText(String.valueOf(ask2Max));
        FontedButton ask2MaxLess = (FontedButton) rootView.findViewById(R.id.ask2MaxLess_Button);
        ask2MaxLess.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(ask2Max > ask2Min)
                {
                    ask2Max--;
                    ask2MaxTextTextView.setText(String.valueOf(ask2Max));
                }
            }
        }));
        FontedButton ask2MaxMore = (FontedButton) rootView.findViewById(R.id.ask2MaxMore_Button);
        ask2MaxMore.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(ask2Max < mActivity.getRegisterForm().getQuestion_14().getMax())
                {
                    ask2Max++;
                    ask2MaxTextTextView.setText(String.valueOf(ask2Max));
                }
            }
        }));
        ask2RatingBar = (RatingBar) rootView.findViewById(R.id.ask2_ratingBar);

        FontedTextView ask3 = (FontedTextView) rootView.findViewById(R.id.ask3_textView);
        ask3.setText(mActivity.getRegisterForm().getQuestion_16().getText());
        mAsk3EditText = (FontedEditText) rootView.findViewById(R.id.ask3_editText);
        Button ask3MultiSelect = (Button) rootView.findViewById(R.id.ask3_button);
        ask3MultiSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(mActivity, OuyuanModalPickerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("question", mActivity.getRegisterForm().getQuestion_16());
                // The edit text's tag is parsed as an integer and sent to the picker, which
                // returns it as editTextTag; onActivityResult acts only on tag 102.
                bundle.putInt("editTextTag", Integer.valueOf((String)mAsk3EditText.getTag()));
                bundle.putInt("backgroundColor", R.color.darkish_pink);
                intent.putExtras(bundle);
                // The request code is matched in onActivityResult.
                startActivityForResult(intent, OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY);
            }
        });
        ask3RatingBar = (RatingBar) rootView.findViewById(R.id.ask3_ratingBar);
    }

    /**
     * Needs the rating bar, so the questions must have been loaded, and at least one item selected
     * for question 16.
     */
    private boolean checkFields()
    {
        // The selection is kept on the form's question 16 object. It is copied into the responses
        // only in saveResponses. Without the whole form no question was bound, so nothing is
        // answered yet.
        return ask1RatingBar != null && mActivity.getRegisterForm().getQuestion_16().getAnswers_done().size() != 0;
    }

    /**
     * Each range is stored as a two-item list [min, max], each rating as a one-item list of the
     * bar's progress, and the selection as the list held by form question 16.
     */
    private void saveResponses()
    {
        ArrayList<Integer> ask1Range = new ArrayList<Integer>();
        ask1Range.add(ask1Min);
        ask1Range.add(ask1Max);
        ArrayList<Integer> ask1Rating = new ArrayList<Integer>();
        ask1Rating.add(ask1RatingBar.getProgress());
        ArrayList<Integer> ask2Range = new ArrayList<Integer>();
        ask2Range.add(ask2Min);
        ask2Range.add(ask2Max);
        ArrayList<Integer> ask2Rating = new ArrayList<Integer>();
        ask2Rating.add(ask2RatingBar.getProgress());
        ArrayList<Integer> questionMultiSelect = mActivity.getRegisterForm().getQuestion_16().getAnswers_done();
        ArrayList<Integer> ask3Rating = new ArrayList<Integer>();
        ask3Rating.add(ask3RatingBar.getProgress());

        if(mActivity.getRegisterFormResponses() != null)
        {
            mActivity.getRegisterFormResponses().setQuestion12(ask1Range);
            mActivity.getRegisterFormResponses().setQuestion13(ask1Rating);
            mActivity.getRegisterFormResponses().setQuestion14(ask2Range);
            mActivity.getRegisterFormResponses().setQuestion15(ask2Rating);
            mActivity.getRegisterFormResponses().setQuestion16(questionMultiSelect);
            mActivity.getRegisterFormResponses().setQuestion17(ask3Rating);
        }
    }

    @Override
    public void onActivityResult(final int requestedCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestedCode, resultCode, data);
        switch(requestedCode)
        {
            case OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY:
                if(resultCode == Activity.RESULT_OK)
                {
                    // The selected items go onto form question 16, where checkFields and
                    // saveResponses read them, and the response text is shown in the edit text.
                    ArrayList<Integer> itemsSelected = (ArrayList<Integer>) data.getSerializableExtra("itemsSelected");
                    String responseText = data.getStringExtra("responseText");
                    int editTextTag = data.getIntExtra("editTextTag", 0);
                    // Only the tag 102 is handled; results carrying any other tag are ignored.
                    if(editTextTag == 102)
                    {
                        mActivity.getRegisterForm().getQuestion_16().setAnswers_done(itemsSelected);
                        mAsk3EditText.setText(responseText);
                    }
                }
                break;
        }
    }
}
