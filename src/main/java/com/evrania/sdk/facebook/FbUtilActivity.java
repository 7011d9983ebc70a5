/*
 * Launches a transparent helper Activity that runs one Facebook operation: login, link share,
 * photo share or game request. Each static launch method first stores the caller's callback in the
 * FbCallbackRegister singleton. It then packs an operation code (0 to 3) and a data Bundle into an
 * Intent and starts this Activity. onCreate checks the Intent, creates a CallbackManager and
 * dispatches on the code to an operation object's work(). The photo travels through a static field
 * rather than the Intent. Results from Facebook screens come back through onActivityResult and are
 * forwarded to the CallbackManager.
 */
package com.evrania.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbGameRequestContent;
import com.evrania.sdk.facebook.entity.FbGameRequestResult;
import com.evrania.sdk.facebook.entity.FbUserInfo;
import com.evrania.sdk.facebook.operation.FbLogin;
import com.evrania.sdk.facebook.operation.FbSendGameRequest;
import com.evrania.sdk.facebook.operation.FbShareLinkContent;
import com.evrania.sdk.facebook.operation.FbSharePhoto;
import com.evrania.sdk.facebook.util.FbCallbackRegister;
import com.evrania.sdk.facebook.util.FbLogger;

import java.util.ArrayList;

public class FbUtilActivity extends Activity {

	/**
	 * Extra key for the operation code. The numbers passed to buildIntent (0 login, 1 link, 2
	 * photo, 3 game request) must match the cases in parseIntent's switch.
	 */
	private static final String OPERATION_KEY = "op";
	private static final String DATA_KEY = "data";

	// Login related keys
	private static final String LOGIN_PERMISSIONS_KEY = "login_permissions";
	private static final String LOGIN_WITH_PUBLISH_KEY = "with_publish";

	// Share link related keys
	private static final String SHARE_LINK_CONTENT_URL_KEY = "link_content_url";
	/**
	 * Holds the Bitmap between launchForSharePhoto and doFbSharePhoto. It is static, so a later
	 * photo launch overwrites an earlier one that has not yet been read.
	 */
	private static Bitmap SHARE_PHOTO;

	// Game Request related keys
	private static final String GAME_REQUEST_CONTENT_KEY = "game_request_content";

	/**
	 * Created in onCreate only after the Intent passes validation, so it stays null for an
	 * Activity that finishes early.
	 */
	private CallbackManager mCallbackManager;

	private static void launchForLogin(Context context, ArrayList<String> permissions,
			boolean withPublishPermissions, FbICallback<FbUserInfo> callback)
	{
		// The callback is registered before the Activity starts, so it is already stored by the
		// time the operation completes.
		FbCallbackRegister.getInstance().registerLoginCallback(callback);

		Bundle dataBundle = new Bundle();
		dataBundle.putStringArrayList(LOGIN_PERMISSIONS_KEY, permissions);
		dataBundle.putBoolean(LOGIN_WITH_PUBLISH_KEY, withPublishPermissions);

		// operation 0: login
		Intent intent = buildIntent(context, 0, dataBundle);
		context.startActivity(intent);
	}

	public static void launchForLoginWithReadPermissions(Context context,
			ArrayList<String> permissions, FbICallback<FbUserInfo> callback)
	{
		launchForLogin(context, permissions, false, callback);
	}

	public static void launchForLoginWithPublishPermissions(Context context,
			ArrayList<String> permissions, FbICallback<FbUserInfo> callback)
	{
		launchForLogin(context, permissions, true, callback);
	}

	public static void launchForShareLinkContentUrl(Context context, String linkContentUrl,
			FbICallback<String> callback)
	{
		FbCallbackRegister.getInstance().registerShareCallback(callback);

		Bundle dataBundle = new Bundle();
		dataBundle.putString(SHARE_LINK_CONTENT_URL_KEY, linkContentUrl);

		// operation 1: share link content
		Intent intent = buildIntent(context, 1, dataBundle);
		context.startActivity(intent);
	}

	public static void launchForSharePhoto(Context context, Bitmap sharedPhoto,
			FbICallback<String> callback)
	{
		FbCallbackRegister.getInstance().registerShareCallback(callback);
		// The Bitmap is set before startActivity, so onCreate can read it. The Intent gets a null
		// data Bundle, but the data key is still put, which lets validIntent pass.
		SHARE_PHOTO = sharedPhoto;

		// operation 2: share photo
		Intent intent = buildIntent(context, 2, null);
		context.startActivity(intent);
	}

	public static void launchForSendGameRequest(Context context,
			FbGameRequestContent fbGameRequestContent, FbICallback<FbGameRequestResult> callback)
	{
		FbCallbackRegister.getInstance().registerSendGameRequestCallback(callback);

		Bundle dataBundle = new Bundle();
		dataBundle.putParcelable(GAME_REQUEST_CONTENT_KEY, fbGameRequestContent);

		// operation 3: send game request
		Intent intent = buildIntent(context, 3, dataBundle);
		context.startActivity(intent);
	}

	private static Intent buildIntent(Context context, int operation, Bundle data)
	{
		Intent intent = new Intent(context, FbUtilActivity.class);
		intent.putExtra(OPERATION_KEY, operation);
		intent.putExtra(DATA_KEY, data);
		// NEW_TASK lets startActivity succeed when the given Context is not an Activity, such as
		// an application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FbLogger.d("FbUtilActivity onCreate() called");
		Intent intent = getIntent();

		// A missing op or data key ends the Activity at once, and no registered callback is
		// invoked here.
		if (!validIntent(intent))
		{
			finish();
			return;
		}
		// The manager is created before parseIntent, so it exists when an operation's work() runs
		// and can be fetched through getCallbackManager.
		initCallbackManager();
		parseIntent(intent);
	}

	private boolean validIntent(Intent intent)
	{
		return intent != null && intent.hasExtra(OPERATION_KEY) && intent.hasExtra(DATA_KEY);
	}

	private void initCallbackManager()
	{
		mCallbackManager = CallbackManager.Factory.create();
	}

	public CallbackManager getCallbackManager()
	{
		return mCallbackManager;
	}

	private void parseIntent(Intent intent)
	{
		// A missing code reads as -1 and reaches the default branch, which does nothing and leaves
		// the Activity open.
		int operation = intent.getIntExtra(OPERATION_KEY, -1);

		Bundle data = intent.getBundleExtra(DATA_KEY);

		switch (operation)
		{
		case 0:
			doFbLogin(data);
			break;
		case 1:
			doFbShareLinkContent(data);
			break;
		case 2:
			doFbSharePhoto();
			break;
		case 3:
			doFbSendGameRequest(data);
			break;
		default:
			break;
		}
	}

	private void doFbLogin(Bundle data)
	{
		FbLogger.d("FbUtilActivity doFbLogin() called");
		// An absent key yields a null list here, and an absent flag reads as false, which means
		// read permissions.
		ArrayList<String> permissions = data.getStringArrayList(LOGIN_PERMISSIONS_KEY);
		boolean withPublish = data.getBoolean(LOGIN_WITH_PUBLISH_KEY);
		FbLogin fbLogin = new FbLogin(this, permissions, withPublish);
		fbLogin.work();
	}

	private void doFbShareLinkContent(Bundle data)
	{
		FbLogger.d("FbUtilActivity doFbShareLinkContent() called");
		String linkContentUrl = data.getString(SHARE_LINK_CONTENT_URL_KEY);
		FbShareLinkContent fbShareLinkContent = new FbShareLinkContent(this, linkContentUrl);
		fbShareLinkContent.work();
	}

	private void doFbSharePhoto()
	{
		FbLogger.d("FbUtilActivity doFbSharePhoto() called");
		FbSharePhoto fbSharePhoto = new FbSharePhoto(this, SHARE_PHOTO);
		fbSharePhoto.work();
	}

	private void doFbSendGameRequest(Bundle data)
	{
		FbLogger.d("FbUtilActivity doFbSendGameRequest() called");
		FbGameRequestContent fbGameRequestContent = data.getParcelable(GAME_REQUEST_CONTENT_KEY);
		FbSendGameRequest fbSendGameRequest = new FbSendGameRequest(this, fbGameRequestContent);
		fbSendGameRequest.work();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FbLogger.d("FbUtilActivity onStop() called");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		FbLogger.d("FbUtilActivity onDestroy() called");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		FbLogger.d("FbUtilActivity onActivityResult() called, resultCode : " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// The null check covers results that arrive when onCreate returned before creating the
		// manager.
		if (mCallbackManager != null)
		{
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
}
