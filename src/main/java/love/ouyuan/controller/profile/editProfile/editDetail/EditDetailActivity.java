/*
 * Lets the user edit one block of profile questions: the caller passes the block, its name and a
 * title through the intent, and the list marks each question that is answered. Tapping a row opens
 * OuyuanModalPickerActivity for that question, and the picker's result replaces the matching
 * question in mQuestionBlock before the list is refreshed. The save button sends only the answered
 * questions through ConnectionManager_Profile. Once the server replies, it returns the block name
 * and the sent answers to the caller with RESULT_OK. The adapter, click listener, result handler
 * and saveData all work on the same mQuestionBlock list object.
 */
package love.ouyuan.controller.profile.editProfile.editDetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;

import java.util.ArrayList;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.customViews.ouyuanModalPicker.OuyuanModalPickerActivity;
import love.ouyuan.model.Profile;
import love.ouyuan.model.Question;
import love.ouyuan.service.ConnectionManager_Profile;

public class EditDetailActivity extends BaseActivity {

    // Params
    private ArrayList<Question> mQuestionBlock = new ArrayList<Question>();
    /**
     * Block name sent to the server on save and echoed back in the result, so the caller knows
     * which block changed.
     */
    private String mQuestionBlockName;

    // Binding

    private QuestionArrayAdapter questionArrayAdapter;

    /**
     * position indexes mQuestionBlock directly because the adapter wraps that same list.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Question question = mQuestionBlock.get(position);

            Intent ouyuanModalPickerIntent = new Intent(EditDetailActivity.this, OuyuanModalPickerActivity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("question", question);
            // editTextTag carries the question identifier, and backgroundColor carries a color
            // resource id rather than a resolved color value.
            bundle.putInt("editTextTag", question.getIdentifier());
            bundle.putInt("backgroundColor",R.color.blue_green);
            ouyuanModalPickerIntent.putExtras(bundle);

            // The request code must match the check in onActivityResult, or the picked answer is
            // ignored.
            startActivityForResult(ouyuanModalPickerIntent,OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_detail);

        Window window = getWindow();

        // let the window draw the system bar backgrounds:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(getResources().getColor(R.color.blue_green));


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();
        // The cast assumes the caller stored an ArrayList<Question>; a missing extra gives null,
        // which is handled below.
        mQuestionBlock = (ArrayList<Question>) intent.getSerializableExtra("questionBlock");
        mQuestionBlockName = intent.getStringExtra("questionBlockName");
        String title = intent.getStringExtra("title");

        // With no block there is nothing to show or save, so the activity ends cancelled; the
        // return keeps the rest of onCreate from binding views to a null list.
        if (mQuestionBlock == null){
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        ListView listView = (ListView) findViewById(R.id.listView);
        // ArrayAdapter keeps the list it is given, so replacements made in onActivityResult appear
        // after notifyDataSetChanged without building a new adapter.
        questionArrayAdapter = new QuestionArrayAdapter(this, mQuestionBlock);
        listView.setAdapter(questionArrayAdapter);
        listView.setOnItemClickListener(onItemClickListener);

        FontedTextView titleTextView = (FontedTextView) findViewById(R.id.title_toolbar);
        titleTextView.setText(title);

        FontedButton saveButton = (FontedButton) findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });


    }

    /**
     * Builds a trimmed copy of each answered question with only identifier, stars, answers_done
     * and value, so unanswered questions are left out of the request; with nothing answered, an
     * empty list is still sent.
     */
    private void saveData() {

        final ArrayList<Question> answersBlock = new ArrayList<Question>();


        for (Question question : mQuestionBlock){

            if (question.isAnswered()){

                Question answer = new Question();
                answer.setIdentifier(question.getIdentifier());
                answer.setStars(question.getStars());
                answer.setAnswers_done(question.getAnswers_done());
                answer.setValue(question.getValue());
                answersBlock.add(answer);

            }
        }

        // The indicator is cleared in the success callback; the failure path goes to the inherited
        // responseErrorListener.
        showProgress(true);

        ConnectionManager_Profile.getInstance().updateQuestionsBlock(mQuestionBlockName, answersBlock, new Response.Listener<Profile>() {
            @Override
            public void onResponse(Profile profile) {

                showProgress(false);
                Intent data = new Intent();
                data.putExtra("questionBlockName",mQuestionBlockName);
                // The caller gets the trimmed answers, not the full questions, under answersBlock.
                data.putExtra("answersBlock",answersBlock);
                setResult(RESULT_OK, data);
                finish();
            }
        }, responseErrorListener );

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        // Only picker results with code OUYUAN_MODAL_PICKER_ACTIVITY and RESULT_OK are handled. A
        // cancelled picker leaves the block unchanged.
        if (requestCode == OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY) {

            if (resultCode == RESULT_OK) {

                ArrayList<Integer> itemsSelected = (ArrayList<Integer>) intent.getSerializableExtra("itemsSelected");
                Question questionSelected = (Question) intent.getSerializableExtra("question");

                // Update in mQuestionBlock

                for (int i = 0; i < mQuestionBlock.size() ; i++){

                    // Matches by identifier rather than position, and the break stops at the first
                    // match; if no identifier matches, the list stays as it was but is still
                    // refreshed.
                    if (mQuestionBlock.get(i).getIdentifier() == questionSelected.getIdentifier()){

                        mQuestionBlock.set(i, questionSelected);
                        break;

                    }


                }

                questionArrayAdapter.notifyDataSetChanged();

            }
        }


    }
}
