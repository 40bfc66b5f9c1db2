/*
 * Shows three picker questions from the activity's register form, each paired with a rating bar,
 * and sends the answers before the account step. Each picker is opened as a separate activity and
 * returns the chosen answer indexes plus a display text. onActivityResult stores them on the
 * matching form question. Next runs checkFields, copies the picker answers and rating values into
 * the activity's responses object, sends it, and then moves either to the camera step or to
 * RegisterSevenFrament depending on the stored user's need_register flag. The picker questions are
 * only bound when the form holds all three.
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

import com.android.volley.Response;

import java.util.ArrayList;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.controller.home.register.registerCamera.RegisterCameraActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedEditText;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.customViews.ouyuanModalPicker.OuyuanModalPickerActivity;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.ConnectionManager_Login;

import org.json.JSONObject;

public class RegisterSixFrament extends BaseFragment {
    /*UI Reference*/
    private FontedEditText mAsk1EditText;
    private FontedEditText mAsk2EditText;
    private FontedEditText mAsk3EditText;
    /**
     * Each rating bar supplies the question that follows its picker question: bar 1 gives question
     * 19, bar 2 question 21, bar 3 question 23.
     */
    private RatingBar ask1RatingBar;
    private RatingBar ask2RatingBar;
    private RatingBar ask3RatingBar;

    /*Variables*/
    private RegisterActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_register_six, container, false);

        // Views are bound only when the form and all three questions exist; otherwise the edit
        // texts stay null, which checkFields treats as unanswered.
        if (mActivity.getRegisterForm() != null &&
                mActivity.getRegisterForm().getQuestion_18() != null &&
                mActivity.getRegisterForm().getQuestion_20() != null &&
                mActivity.getRegisterForm().getQuestion_22() != null){
            loadQuestionary(view);
        }

        FontedButton nextButton = (FontedButton) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(nextOnClickListener);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets this step's title and pink theme on the shared activity header each time the
        // fragment starts.
        mActivity.setTitleAndColor(mActivity.getString(R.string.string_text_39), R.color.darkish_pink);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a RegisterActivity; onAttach runs before onCreateView, which already
        // reads the register form from it.
        mActivity = (RegisterActivity) activity;
    }

    private void loadQuestionary(ViewGroup view){
        //Pregunta 1
        FontedTextView ask1TextView = (FontedTextView) view.findViewById(R.id.ask1_textView);
        ask1TextView.setText(mActivity.getRegisterForm().getQuestion_18().getText());

        mAsk1EditText = (FontedEditText) view.findViewById(R.id.ask1_editText);
        Button ask1Button = (Button) view.findViewById(R.id.ask1_button);
        ask1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, OuyuanModalPickerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("question", mActivity.getRegisterForm().getQuestion_18());
                // The edit text's tag must be a numeric string, or Integer.valueOf throws. It is
                // sent to the picker and comes back in onActivityResult, where 100, 101 and 102
                // pick the question.
                bundle.putInt("editTextTag",Integer.valueOf((String) mAsk1EditText.getTag()));
                // The picker is given this step's color so it matches the screen behind it.
                bundle.putInt("backgroundColor", R.color.darkish_pink);
                intent.putExtras(bundle);
                // All three pickers share one request code, so the returned tag, not the request
                // code, picks the question.
                startActivityForResult(intent, OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY);
            }
        });

        // Read only in saveResponses, which checkFields guards, since the bars are bound only when
        // the questionnaire is loaded.
        ask1RatingBar = (RatingBar) view.findViewById(R.id.ask1_ratingBar);

        //Pregunta 2
        FontedTextView ask2TextView = (FontedTextView) view.findViewById(R.id.ask2_textView);
        ask2TextView.setText(mActivity.getRegisterForm().getQuestion_20().getText());

        mAsk2EditText = (FontedEditText) view.findViewById(R.id.ask2_editText);
        Button ask2Button = (Button) view.findViewById(R.id.ask2_button);
        ask2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, OuyuanModalPickerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("question", mActivity.getRegisterForm().getQuestion_20());
                bundle.putInt("editTextTag",Integer.valueOf((String) mAsk2EditText.getTag()));
                bundle.putInt("backgroundColor", R.color.darkish_pink);
                intent.putExtras(bundle);
                startActivityForResult(intent, OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY);
            }
        });

        ask2RatingBar = (RatingBar) view.findViewById(R.id.ask2_ratingBar);

        //Pregunta 3
        FontedTextView ask3TextView = (FontedTextView) view.findViewById(R.id.ask3_textView);
        ask3TextView.setText(mActivity.getRegisterForm().getQuestion_22().getText());

        mAsk3EditText = (FontedEditText) view.findViewById(R.id.ask3_editText);
        Button ask3Button = (Button) view.findViewById(R.id.ask3_button);
        ask3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, OuyuanModalPickerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("question", mActivity.getRegisterForm().getQuestion_22());
                bundle.putInt("editTextTag",Integer.valueOf((String) mAsk3EditText.getTag()));
                bundle.putInt("backgroundColor", R.color.darkish_pink);
                intent.putExtras(bundle);
                startActivityForResult(intent, OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY);
            }
        });

        ask3RatingBar = (RatingBar) view.findViewById(R.id.ask3_ratingBar);
    }

    private boolean checkFields(){
        boolean validate = true;

        // Each picker question needs at least one chosen answer. The ratings are not checked, so a
        // bar left at zero passes. Without the whole form no question was bound, so nothing is
        // answered yet.
        if (mAsk1EditText == null ||
                mActivity.getRegisterForm().getQuestion_18().getAnswers_done().size() == 0 ||
                mActivity.getRegisterForm().getQuestion_20().getAnswers_done().size() == 0 ||
                mActivity.getRegisterForm().getQuestion_22().getAnswers_done().size() == 0){
            validate = false;
        }

        return validate;
    }

    private void saveResponses(){
        // Picker answers are the index lists that onActivityResult stored on each form question.
        ArrayList<Integer> answers_q18 = mActivity.getRegisterForm().getQuestion_18().getAnswers_done();
        // A rating becomes a one item list holding the bar's progress, e.g. three stars on a bar
        // whose progress step equals one star give [3].
        ArrayList<Integer> answers_q19 = new ArrayList<>();
        answers_q19.add(ask1RatingBar.getProgress());
        ArrayList<Integer> answers_q20 = mActivity.getRegisterForm().getQuestion_20().getAnswers_done();
        ArrayList<Integer> answers_q21 = new ArrayList<>();
        answers_q21.add(ask2RatingBar.getProgress());
        ArrayList<Integer> answers_q22 = mActivity.getRegisterForm().getQuestion_22().getAnswers_done();
        ArrayList<Integer> answers_q23 = new ArrayList<>();
        answers_q23.add(ask3RatingBar.getProgress());

        // The setters are skipped when the activity has no responses object; the send below still
        // passes whatever getRegisterFormResponses returns.
        if (mActivity.getRegisterFormResponses() != null){
            mActivity.getRegisterFormResponses().setQuestion18(answers_q18);
            mActivity.getRegisterFormResponses().setQuestion19(answers_q19);
            mActivity.getRegisterFormResponses().setQuestion20(answers_q20);
            mActivity.getRegisterFormResponses().setQuestion21(answers_q21);
            mActivity.getRegisterFormResponses().setQuestion22(answers_q22);
            mActivity.getRegisterFormResponses().setQuestion23(answers_q23);
        }
    }

    /**
     * Listeners
     */
    private View.OnClickListener nextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkFields()){
                // Progress is shown before sending; the success handler hides it, and failures go
                // to the inherited responseErrorListener.
                mActivity.showProgress(true);
                // Must run before the send, because sendRegisterData reads the responses object
                // these setters fill in.
                saveResponses();
                ConnectionManager_Login.getInstance().sendRegisterData(
                        mActivity.getRegisterFormResponses(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                mActivity.showProgress(false);
                                // A stored user that still needs registering skips the account
                                // step and goes straight to the camera step; with no stored user,
                                // or one not needing it, the account step follows.
                                if (AppConfig.getInstance().getUser() != null && AppConfig.getInstance().getUser().isNeed_register()){
                                    Intent intent = new Intent(mActivity, RegisterCameraActivity.class);
                                    mActivity.startActivity(intent);
                                    mActivity.finish();
                                }else{
                                    mActivity.goToFragment(new RegisterSevenFrament());
                                }
                            }
                        }, responseErrorListener);
            }else{
                // Shown when any picker question is unanswered or the questions were never loaded;
                // nothing is saved or sent.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three pickers share this request code, so a cancelled picker (result not OK) leaves
        // the earlier answer in place.
        if (requestCode == OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY && resultCode == Activity.RESULT_OK){
            // itemsSelected holds the chosen answer indexes and responseText the text shown in the
            // field; both are stored so checkFields and saveResponses see the new answer.
            ArrayList<Integer> answersIndex = (ArrayList<Integer>) data.getSerializableExtra("itemsSelected");
            String responseText = data.getStringExtra("responseText");

            // The tag returned by the picker picks the question. A missing tag falls back to 0
            // and, like any other unknown tag, matches no case and is ignored.
            switch (data.getIntExtra("editTextTag", 0)){
                case 100:
                    mActivity.getRegisterForm().getQuestion_18().setAnswers_done(answersIndex);
                    mAsk1EditText.setText(responseText);
                    break;
                case 101:
                    mActivity.getRegisterForm().getQuestion_20().setAnswers_done(answersIndex);
                    mAsk2EditText.setText(responseText);
                    break;
                case 102:
                    mActivity.getRegisterForm().getQuestion_22().setAnswers_done(answersIndex);
                    mAsk3EditText.setText(responseText);
                    break;
            }
        }
    }
}
