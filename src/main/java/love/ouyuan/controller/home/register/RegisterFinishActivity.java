/*
 * Loads the newly registered user's full profile, then asks up to two questions in the modal
 * picker: the first presentation phrase, and, for userType 1, also the first general-data
 * question. Each picker result replaces the question with the same identifier in the profile, and
 * the whole block is then sent back through updateQuestionsBlock. The next button leaves for
 * MainActivity at any time, whether or not the questions were answered.
 */
package love.ouyuan.controller.home.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Response;

import java.util.ArrayList;

import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.ouyuanModalPicker.OuyuanModalPickerActivity;
import love.ouyuan.model.Profile;
import love.ouyuan.model.Question;
import love.ouyuan.service.ConnectionManager_Profile;

public class RegisterFinishActivity extends BaseActivity
{
    private Profile mProfile;

    /**
     * Request codes that tell onActivityResult which of the two pickers has returned.
     */
    public static final int OUYUAN_EDIT_DETAIL_ACTIVITY_QUESTION1 = 1059;
    public static final int OUYUAN_EDIT_DETAIL_ACTIVITY_QUESTION2 = 1060;

    /**
     * Read from the "userType" intent extra, which defaults to 0; only the value 1 adds the second
     * question.
     */
    private int userType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_register);
        userType = getIntent().getIntExtra("userType", 0);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.blue_green));
        FontedButton nextButton = (FontedButton) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(RegisterFinishActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        downloadUserProfile();
    }

    private void downloadUserProfile()
    {
        showProgress(true);
        ConnectionManager_Profile.getInstance().getFullProfile(new Response.Listener<Profile>()
        {
            @Override
            public void onResponse(Profile profile)
            {
                mProfile = profile;
                // Each level of the profile is checked because any of them may be missing; if one
                // is, no picker opens and only the next button is left.
                if (profile != null && profile.getPresentation_phrase() != null && profile.getPresentation_phrase().size() > 0
                        && profile.getPresentation_phrase().get(0) != null)
                {
                    Question question = profile.getPresentation_phrase().get(0);
                    askPresentationPhrase(question, OUYUAN_EDIT_DETAIL_ACTIVITY_QUESTION1);
                }
                showProgress(false);
            }
        }, responseErrorListener);
    }

    /**
     * requestedCode selects the branch of onActivityResult that handles the answer, and
     * editTextTag passes the question's identifier. backgroundColor is passed as a resource id.
     */
    public void askPresentationPhrase(Question question, int requestedCode)
    {
        Intent intent = new Intent(this, OuyuanModalPickerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        bundle.putInt("editTextTag", question.getIdentifier());
        bundle.putInt("backgroundColor", R.color.blue_green);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestedCode);
    }

    @Override
    public void onActivityResult(final int requestedCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestedCode, resultCode, data);
        switch(requestedCode)
        {
            case OUYUAN_EDIT_DETAIL_ACTIVITY_QUESTION1:
                if(resultCode == RESULT_OK)
                {
                    Question question = (Question) data.getSerializableExtra("question");
                    // The returned question replaces the first entry with the same identifier; if
                    // none matches, the list stays as it was but is still saved.
                    for(int i = 0; i < mProfile.getPresentation_phrase().size(); i++)
                    {
                        if(mProfile.getPresentation_phrase().get(i).getIdentifier() == question.getIdentifier())
                        {
                            mProfile.getPresentation_phrase().set(i, question);
                            break;
                        }
                    }
                    saveData(mProfile.getPresentation_phrase(), "presentation_phrase");
                }
                // This check sits outside the RESULT_OK branch, so the second question still opens
                // after the first picker is cancelled. For example, with userType 1, cancelling
                // the phrase picker still opens the general-data picker.
                if(userType == 1 && mProfile != null && mProfile.getData_general() != null && mProfile.getData_general().size() > 0
                        && mProfile.getData_general().get(0) != null)
                {
                    Question question = mProfile.getData_general().get(0);
                    askPresentationPhrase(question, OUYUAN_EDIT_DETAIL_ACTIVITY_QUESTION2);
                }
                break;

            case OUYUAN_EDIT_DETAIL_ACTIVITY_QUESTION2:
                if(resultCode == RESULT_OK)
                {
                    Question question = (Question) data.getSerializableExtra("question");
                    for(int i = 0; i < mProfile.getData_general().size(); i++)
                    {
                        if(mProfile.getData_general().get(i).getIdentifier() == question.getIdentifier())
                        {
                            mProfile.getData_general().set(i, question);
                            break;
                        }
                    }
                    saveData(mProfile.getData_general(), "data_general");
                }
                break;
        }
    }

    /**
     * Sends only answered questions, each rebuilt with just its identifier, stars, answers_done
     * and value. For example, a block of three questions with one answered sends a list of one. If
     * none are answered, an empty list is still sent for the field.
     */
    private void saveData(ArrayList<Question> questions, String field)
    {
        ArrayList<Question> buffer = new ArrayList<Question>();
        for(Question question : questions)
        {
            if(question.isAnswered())
            {
                Question questionCopy = new Question();
                questionCopy.setIdentifier(question.getIdentifier());
                questionCopy.setStars(question.getStars());
                questionCopy.setAnswers_done(question.getAnswers_done());
                questionCopy.setValue(question.getValue());
                buffer.add(questionCopy);
            }
        }

        showProgress(true);
        ConnectionManager_Profile.getInstance().updateQuestionsBlock(field, buffer, new Response.Listener<Profile>() {
            @Override
            public void onResponse(Profile profile) {
                showProgress(false);
            }
        }, responseErrorListener);
    }

}
