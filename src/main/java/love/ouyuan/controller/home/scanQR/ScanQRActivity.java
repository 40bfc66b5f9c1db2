/*
 * Runs the camera screen where a user scans a QR code from the person who recommended them before
 * going on to registration. onCreate wires the scanner's result handler, the reasons button and
 * the skip button, while onResume, onPause and the permission callbacks start and stop the camera.
 * A valid code goes to the back-end through ConnectionManager_Login, and success moves on to
 * RegisterActivity. The "ReasonsQuestionAnswered" flag in the package-named shared preferences is
 * read here on create and written once a reason is picked, so the reasons button stays hidden on
 * later visits.
 */
package love.ouyuan.controller.home.scanQR;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.Result;

import java.util.ArrayList;

import love.ouyuan.MainApplication;
import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.controller.home.HomeActivity;
import love.ouyuan.controller.home.register.RegisterActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Reason;
import love.ouyuan.service.ConnectionManager_Login;
import love.ouyuan.util.PhotoUtils;
import love.ouyuan.util.Utils;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

/**
 * Camera permission is asked for at most once per activity instance, tracked by
 * mPermissionRequested, so a refusal leaves the denied layout showing instead of prompting on
 * every resume.
 */
public class ScanQRActivity extends BaseActivity
{
	private ZXingScannerView mScannerView;
	private RelativeLayout mPermissionDeniedLayout;
	private FontedButton mReasonsQuestionButton;
	private boolean mPermissionRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scan_qr);

		Window window = getWindow();

		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		window.setStatusBarColor(getResources().getColor(R.color.blue_green));

		// set the toolbar
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(mToolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// set the title toolbar
		FontedTextView mTitleToolbarTextView = (FontedTextView) findViewById(R.id.title_toolbar);

		mTitleToolbarTextView.setText(R.string.string_text_25);

		// create the qr reader view
		mScannerView = (ZXingScannerView) findViewById(R.id.zxingScannerView);

		// set the result handler
		mScannerView.setResultHandler(new ZXingScannerView.ResultHandler()
		{
			@Override
			public void handleResult(Result rawResult)
			{
				// A null result or null text falls through to the resume call at the end, so
				// scanning simply goes on.
				if (rawResult != null && rawResult.getText() != null)
				{
					if (Utils.qrCodeIsValid(rawResult.getText()))
					{
						// The handler is captured here because inside the Volley listeners below
						// "this" would mean the listener, not the scanner's result handler.
						final ZXingScannerView.ResultHandler handler = this;

						// Send the qr code to the back-end. The preview stays paused until the
						// answer, so the same code is not sent again; a refusal resumes it.
						ConnectionManager_Login.getInstance().recommendedByUser(rawResult.getText(), new Response.Listener<JSONObject>()
						{
							@Override
							public void onResponse(JSONObject response)
							{
								// The camera is released before leaving so the next activity does
								// not start while this preview still holds it.
								mScannerView.stopCamera();

								// start the next activity
								Intent intent = new Intent(ScanQRActivity.this, RegisterActivity.class);

								startActivity(intent);

								finish();
							}
						}, new Response.ErrorListener()
						{
							@Override
							public void onErrorResponse(VolleyError error)
							{
								mScannerView.resumeCameraPreview(handler);

								// After the preview resumes, the error is passed to the listener
								// shared with BaseActivity.
								responseErrorListener.onErrorResponse(error);
							}
						});

						// Returning here skips the resume call at the end of handleResult, which
						// keeps the preview paused while the request is pending.
						return;
					}
					else
					{
						// if not valid, show a toast message
						Toast.makeText(ScanQRActivity.this, R.string.string_text_33, Toast.LENGTH_SHORT).show();
					}
				}

				// resume the preview !!
				mScannerView.resumeCameraPreview(this);
			}
		});

		mPermissionDeniedLayout = (RelativeLayout) findViewById(R.id.permissionDenied_layout);

		// set the question about reasons
		mReasonsQuestionButton = (FontedButton) findViewById(R.id.reasonsQuestion_button);

		mReasonsQuestionButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ConnectionManager_Login.getInstance().downloadReasonsData(new Response.Listener<ArrayList<Reason>>()
				{
					@Override
					public void onResponse(ArrayList<Reason> reasons)
					{
						showReasonList(reasons);
					}
				}, responseErrorListener);
			}
		});

		SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		// The key matches the one written in showReasonList, and the default of false shows the
		// button until a reason has been chosen.
		boolean reasonsQuestionAnswered = sharedPref.getBoolean("ReasonsQuestionAnswered", false);

		// if the reason is answered, then hidden the button
		mReasonsQuestionButton.setVisibility(reasonsQuestionAnswered ? View.INVISIBLE : View.VISIBLE);

		// set the next button
		FontedButton mNextButton = (FontedButton) findViewById(R.id.next_button);

		// Lets the user go on to registration without scanning any code.
		mNextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mScannerView.stopCamera();

				// start the next activity
				Intent intent = new Intent(ScanQRActivity.this, RegisterActivity.class);

				startActivity(intent);

				finish();
			}
		});
	}

	@Override
	public void backAction()
	{
		mScannerView.stopCamera();

		startActivity(new Intent(ScanQRActivity.this, HomeActivity.class));

		finish();
	}

	@Override
	protected void onResume()
	{
		// Permission is checked on every resume, so a camera stopped in onPause restarts here, and
		// a permission granted from system settings is picked up on return.
		super.onResume();

		// check the permissions
		if (checkPermissions())
		{
			mScannerView.startCamera();

			mPermissionDeniedLayout.setVisibility(View.INVISIBLE);
		}
		else
		{
			mPermissionDeniedLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Stopping in onPause pairs with starting in onResume, so the camera is never held while
		// the activity is hidden.
		mScannerView.stopCamera();
	}

	/**
	 * Returns true when camera permission is held. Otherwise it asks for permission, once, and
	 * returns false, and onRequestPermissionsResult starts the camera or shows the denied layout.
	 */
	private boolean checkPermissions()
	{
		if (ActivityCompat.checkSelfPermission(ScanQRActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			// After a refusal the denied layout stays, and the dialog is not shown again on resume.
			if (!mPermissionRequested)
			{
				mPermissionRequested = true;

				ActivityCompat.requestPermissions(ScanQRActivity.this, new String[]{android.Manifest.permission.CAMERA}, PhotoUtils.MY_PERMISSIONS_REQUEST_CAMERA);
			}

			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		if (requestCode == PhotoUtils.MY_PERMISSIONS_REQUEST_CAMERA)
		{
			// An empty grantResults array means the request was interrupted, and it is treated
			// like a refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				mScannerView.startCamera();

				mPermissionDeniedLayout.setVisibility(View.INVISIBLE);
			}
			else
			{
				mPermissionDeniedLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Adapter rows are added in the same order as the list, so the row index the dialog reports is
	 * also an index into reasons.
	 */
	private void showReasonList(final ArrayList<Reason> reasons)
	{
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ScanQRActivity.this, android.R.layout.select_dialog_singlechoice);

		for (Reason reason : reasons)
		{
			arrayAdapter.add(reason.getReason());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ScanQRActivity.this);

		builder.setTitle(getString(R.string.string_text_31));

		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, final int which)
			{
				final Reason reason = reasons.get(which);

				// The reply is ignored. The button is hidden and the flag stored right away,
				// without waiting for the server or checking its outcome.
				ConnectionManager_Login.getInstance().sendReasonId(reason.getIdentifier(), new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{

					}
				}, responseErrorListener);

				// hidden the reasons button
				mReasonsQuestionButton.setVisibility(View.INVISIBLE);

				// write in the shared preferences
				SharedPreferences sharedPref = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getPackageName(), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();

				editor.putBoolean("ReasonsQuestionAnswered", true);

				// commit writes synchronously, so the flag is on disk before the next visit reads
				// it in onCreate.
				editor.commit();
			}
		});

		builder.create().show();
	}
}
