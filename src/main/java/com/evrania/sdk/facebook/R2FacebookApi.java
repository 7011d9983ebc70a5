/*
 * Static entry point for the SDK's Facebook features, with most calls forwarded to the
 * R2FacebookDelegate singleton. The do* methods wrap lower-level calls in adapter callbacks that
 * convert results: user info becomes FbLoginResult, a post id becomes FbShareResult, and in-game
 * friends become FbFriend. Each adapter passes cancel and error through and skips a null caller
 * callback. bindFacebook instead goes through R2SDKAPI and logs out of Facebook when binding
 * fails. The doGameRequest overloads, doGameRequestInviableFriends and getInvitableFriends do no
 * work and report onCancel immediately.
 */
package com.evrania.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.share.internal.LikeContent;
import com.facebook.share.internal.LikeDialog;
import com.facebook.share.widget.LikeView;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.facebook.callbacks.FbBindCallback;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.evrania.sdk.facebook.entity.FbFriend;
import com.evrania.sdk.facebook.entity.FbFriendInGame;
import com.evrania.sdk.facebook.entity.FbGameRequestContent;
import com.evrania.sdk.facebook.entity.FbGameRequestInfo;
import com.evrania.sdk.facebook.entity.FbGameRequestResult;
import com.evrania.sdk.facebook.entity.FbInvitableFriend;
import com.evrania.sdk.facebook.entity.FbLoginResult;
import com.evrania.sdk.facebook.entity.FbShareResult;
import com.evrania.sdk.facebook.entity.FbUserInfo;
import com.evrania.sdk.facebook.util.FbLogger;
import com.evrania.sdk.facebook.util.ThreadUtil;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.r2api.callback.R2APICallback;

import java.util.ArrayList;
import java.util.List;

public class R2FacebookApi
{

	public static void doFbInit(Context context)
	{
		FbLogger.d("R2FacebookApi.doFbInit(...) called, TID = " + ThreadUtil.getId());
		R2FacebookDelegate.getInstance().init(context);

	}

	public static void login(Context context, FbICallback<FbUserInfo> callback)
	{
		FbLogger.d("R2FacebookApi.login(...) called, TID = " + ThreadUtil.getId());
		R2FacebookDelegate.getInstance().login(context, callback);
	}

	/**
	 * Obtain Facebook Read Permission
	 * 
	 * @param permissions
	 * @param callback
	 */
	public static void loginWithReadPermission(Context context, ArrayList<String> permissions,
			FbICallback<FbUserInfo> callback)
	{
		FbLogger.d("R2FacebookApi loginWithReadPermission() called, TID = " + ThreadUtil.getId());
		FbLogger.d("permissions : " + permissions);
		R2FacebookDelegate.getInstance().loginWithReadPermissions(context, permissions, callback);
	}

	/**
	 * Obtain Facebook Publish Permission
	 * 
	 * @param permissions
	 * @param callback
	 */
	public static void loginWithPublishPermission(Context context, ArrayList<String> permissions,
			FbICallback<FbUserInfo> callback)
	{
		FbLogger.d("R2FacebookApi loginWithPublishPermission() called, TID = "
				+ ThreadUtil.getId());
		FbLogger.d("permissions : " + permissions);
		R2FacebookDelegate.getInstance().loginWithPublishPermissions(context, permissions, callback);
	}

	public static void doFbLogin(Context context, final FbICallback<FbLoginResult> callback)
	{
		FbLogger.e("R2FacebookApi.doFbLogin(...) called,TID = " + ThreadUtil.getId());
		// Always asks for the same two read permissions, public_profile and user_friends, whatever
		// the caller needs.
		ArrayList<String> readPermissions = new ArrayList<String>();
		readPermissions.add("public_profile");
		readPermissions.add("user_friends");

		R2FacebookApi.loginWithReadPermission(context, readPermissions,
				new FbICallback<FbUserInfo>()
				{
					@Override
					public void onSuccess(FbUserInfo fbUserInfo)
					{
						// The access token is read at success time, so it reflects the session
						// that the login just established.
						FbLoginResult fbLoginResult = new FbLoginResult();
						fbLoginResult.setFB_UID(fbUserInfo.getUserId());
						fbLoginResult.setFB_Name(fbUserInfo.getName());
						fbLoginResult.setAccessToken(AccessToken.getCurrentAccessToken());

						if (callback != null)
						{
							callback.onSuccess(fbLoginResult);
						}
					}

					@Override
					public void onCancel()
					{
						if (callback != null)
						{
							callback.onCancel();
						}
					}

					@Override
					public void onError(FbError error)
					{
						if (callback != null)
						{
							callback.onError(error);
						}
					}
				});
	}

	/**
	 * Return the value whether the user has logged in Facebook
	 * 
	 * @return
	 */
	public static boolean isLogin()
	{
		FbLogger.d("R2FacebookApi.hasLoggedIn() called, TID = " + ThreadUtil.getId());
		boolean hasLoggedInFacebook = R2FacebookDelegate.getInstance().isLogin();
		FbLogger.d("R2FacebookApi hasLoggedIn() result : " + hasLoggedInFacebook);
		return hasLoggedInFacebook;
	}

	/**
	 * Return the value whether the user has logged in Facebook
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isFbLoggedIn(Context context)
	{
		FbLogger.e("R2FacebookApi.isFbLoggedIn(...) called");
		return isLogin();
	}

	public static String getName(Context context, final String fbUserId)
	{
		FbLogger.e("R2FacebookApi.getName(...) called, TID = " + ThreadUtil.getId());
		// The name comes from a locally stored id-to-name mapping, not from Facebook, so it is
		// only available for ids that were stored earlier.
		String fbName = SharedPreferenceUtil.getFacebookIdNameMapping(context, fbUserId);
		FbLogger.d("fbName = " + fbName);
		return fbName;
	}

	public static void logout()
	{
		FbLogger.d("R2FacebookApi.logout() called, TID = " + ThreadUtil.getId());
		R2FacebookDelegate.getInstance().logout();
	}

	public static void doFacebookLogout(Context context)
	{
		FbLogger.e("R2FacebookApi.doFacebookLogout(...) called");
		R2FacebookApi.logout();
	}

	/**
	 * Share a link
	 * 
	 * @param linkContentUrl
	 * @param callback
	 */
	public static void shareLinkContent(Context context, String linkContentUrl,
			FbICallback<String> callback)
	{
		FbLogger.d("R2FacebookApi shareLinkContent() called, TID = " + ThreadUtil.getId());
		FbLogger.d("linkContentUrl = " + linkContentUrl);
		R2FacebookDelegate.getInstance().shareLinkContent(context, linkContentUrl, callback);
	}

	public static void doFbShareLinkContent(Context context, String contentTitle,
			String contentDescription, String contentImageUrl, final String contentLinkUrl,
			final FbICallback<FbShareResult> callback)
	{
		FbLogger.e("R2FacebookApi.doFbShareLinkContent(...) called, TID = " + ThreadUtil.getId());
		// Only the link URL reaches the share. contentTitle, contentDescription and
		// contentImageUrl are not passed on.
		shareLinkContent(context, contentLinkUrl, new FbICallback<String>()
		{
			@Override
			public void onSuccess(String postId)
			{
				// The post id string from the share callback is wrapped as-is into the result
				// object.
				FbShareResult fbShareResult = new FbShareResult(postId);
				if (callback != null)
				{
					callback.onSuccess(fbShareResult);
				}
			}

			@Override
			public void onCancel()
			{
				if (callback != null)
				{
					callback.onCancel();
				}
			}

			@Override
			public void onError(FbError error)
			{
				if (callback != null)
				{
					callback.onError(error);
				}
			}
		});
	}

	public static void sharePhoto(Context context, Bitmap sharedPhoto,
			FbICallback<String> callback)
	{
		FbLogger.d("R2FacebookApi sharePhoto() called, TID = " + ThreadUtil.getId());
		R2FacebookDelegate.getInstance().sharePhoto(context, sharedPhoto, callback);
	}

	/**
	 * Users can share a photo.
	 * 
	 * @param context
	 * @param photo
	 * @param callback
	 */
	public static void doFbSharePhoto(Context context, final Bitmap photo,
			final FbICallback<FbShareResult> callback)
	{
		FbLogger.e("R2FacebookApi.doFbSharePhoto(...) called, TID = " + ThreadUtil.getId());
		// Same adapter pattern as doFbShareLinkContent: the String post id is wrapped in an
		// FbShareResult, and cancel and error pass through unchanged.
		sharePhoto(context, photo, new FbICallback<String>()
		{
			@Override
			public void onSuccess(String postId)
			{
				FbShareResult fbShareResult = new FbShareResult(postId);
				if (callback != null)
				{
					callback.onSuccess(fbShareResult);
				}
			}

			@Override
			public void onCancel()
			{
				if (callback != null)
				{
					callback.onCancel();
				}
			}

			@Override
			public void onError(FbError error)
			{
				if (callback != null)
				{
					callback.onError(error);
				}
			}
		});
	}

	public static void doFbLike(Activity act, String objectId, String objectType)
	{
		// Returns silently, with no dialog and no callback, when the Activity is null or either id
		// string is null or empty.
		if (act == null || TextUtils.isEmpty(objectId) || TextUtils.isEmpty(objectType))
		{
			return;
		}
		// The SDK is initialized with the application context before the Like dialog is built, so
		// this method works without doFbInit having been called.
		FacebookSdk.sdkInitialize(act.getApplicationContext());
		LikeContent likeContent = new LikeContent.Builder().setObjectId(objectId)
				.setObjectType(objectType).build();
		LikeDialog likeDialog = new LikeDialog(act);
		likeDialog.show(likeContent);
	}

	public static void doFbLikePage(Activity act, String objectId)
	{
		FbLogger.e("R2FacebookApi.doFbLikePage(...) called, TID = " + ThreadUtil.getId());
		// Passes the PAGE object type's string form as objectType to doFbLike.
		R2FacebookApi.doFbLike(act, objectId, LikeView.ObjectType.PAGE.toString());
	}

	/**
	 * Bind Facebook
	 * 
	 * @param activity
	 * @param r2Uid
	 * @param readPermissions
	 * @param callback
	 */
	public static void bindFacebook(final Activity activity, final String r2Uid,
			final String[] readPermissions,
			final FbBindCallback<FbLoginResult, ResponseBindThirdPartyUidData> callback)
	{
		FbLogger.e("R2FacebookApi.bindFacebook(...) called in the thread = "
				+ Thread.currentThread().getId());
		// Invalid arguments end the call without notifying the callback, so callers get no success
		// or error.
		if (activity == null || TextUtils.isEmpty(r2Uid))
		{
			FbLogger.e("called with invalid arguments");
			return;
		}

		R2SDKAPI.getInstance().bindFacebook(activity, r2Uid,
				new R2APICallback<ResponseBindThirdPartyUidData>()
				{
					@Override
					public void onCompleted(int responseCode, String responseMessage,
							ResponseBindThirdPartyUidData responseBindThirdPartyUidData)
					{

						// Success needs both RESPONSE_OK and a non-null payload. Any other code,
						// or OK with null data, takes the failure branch.
						if (responseCode == R2SDKAPI.RESPONSE_OK
								&& responseBindThirdPartyUidData != null)
						{
							String fbUid = responseBindThirdPartyUidData.getInputTPUid();
							// The name is looked up from the stored mapping using the Facebook uid
							// the server echoed back, so it may be absent if that uid was never
							// stored.
							String fbName = SharedPreferenceUtil.getFacebookIdNameMapping(
									activity.getApplicationContext(), fbUid);

							FbLoginResult fbUser = new FbLoginResult();
							fbUser.setFB_UID(fbUid);
							fbUser.setFB_Name(fbName);
							fbUser.setAccessToken(AccessToken.getCurrentAccessToken());

							FbLogger.e("R2FacebookApi.bindFacebook, fb user = " + fbUser.toString());

							if (callback != null)
							{
								callback.onSuccess(fbUser, responseBindThirdPartyUidData);
							}
						}
						else
						{
							// On failure the Facebook session is cleared before the error is
							// reported. For example, a non-OK code 500 with message "x" yields
							// logout and then onError(FbError(500, "x")).
							R2FacebookApi.logout();

							if (callback != null)
							{
								FbError error = new FbError(responseCode, responseMessage);
								callback.onError(error);
							}
						}
					}
				});
	}

	/**
	 * Every doGameRequest overload and the private variant below do no work: they only log and
	 * call onCancel, so callers always see a cancel.
	 */
	public static void doGameRequest(Context context, String message, String to, String objectId,
			int actionType, String title, String extraData, ArrayList<String> suggestionIDs,
			int filters, final FbICallback<FbGameRequestResult> callback)
	{
		FbLogger.e("R2FacebookApi.doGameRequest(...) called, to be implemented");

		if (callback != null)
		{
			callback.onCancel();
		}
	}

	public static void doGameRequest(Context context, String message, String to, String objectId,
			int actionType, FbICallback<FbGameRequestResult> callback)
	{
		FbLogger.e("R2FacebookApi.doGameRequest(...) called, to be implemented");

		if (callback != null)
		{
			callback.onCancel();
		}
	}

	public static void doGameRequest(Context context, String message, ArrayList<String> recipients,
			String objectId, int actionType, String title, String extraData,
			ArrayList<String> suggestionIDs, int filters,
			FbICallback<FbGameRequestResult> callback)
	{
		FbLogger.e("R2FacebookApi.doGameRequest(...) called, to be implemented");

		if (callback != null)
		{
			callback.onCancel();
		}
	}

	public static void doGameRequest(Context context, String message, ArrayList<String> recipients,
			FbICallback<FbGameRequestResult> callback)
	{
		FbLogger.e("R2FacebookApi.doGameRequest(...) called, to be implemented");

		if (callback != null)
		{
			callback.onCancel();
		}
	}

	public static void doGameRequest(Context context, String message, String to, String objectId,
			int actionType, String title, String extraData, ArrayList<String> suggestionIDs,
			int filters, boolean requestInvitableFriends,
			FbICallback<FbGameRequestResult> callback)
	{
		FbLogger.e("R2FacebookApi.doGameRequest(...) called, to be implemented");

		if (callback != null)
		{
			callback.onCancel();
		}
	}

	private static void doGameRequestInviableFriends(Context context, String message, String to,
			String objectId, int actionType, String title, String extraData,
			ArrayList<String> suggestionIDs, int filters,
			final FbICallback<FbGameRequestResult> callback)
	{
		FbLogger.e("R2FacebookApi.doGameRequest(...) called, to be implemented");

		if (callback != null)
		{
			callback.onCancel();
		}
	}

	/**
	 * Reports onCancel immediately. No friend list is ever delivered through this method.
	 */
	public static void getInvitableFriends(Context context,
			FbICallback<ArrayList<FbInvitableFriend>> callback)
	{
		FbLogger.e("R2FacebookApi.getInvitableFriends(...) called, to be implemented");
		if (callback != null)
		{
			callback.onCancel();
		}
	}

	public static void getAllFriendsInGame(final FbICallback<List<FbFriendInGame>> callback)
	{
		FbLogger.d("R2FacebookApi.getAllFriendsInGame(...) called, TID = " + ThreadUtil.getId());
		// The callback is handed straight to the delegate without adaptation.
		R2FacebookDelegate.getInstance().getAllFriendsInGame(callback);
	}

	public static void getMyFbPlayFriends(final Context context,
			final FbICallback<ArrayList<FbFriend>> callback)
	{
		FbLogger.e("R2FacebookApi.getMyFbPlayFriends(...) called, TID = " + ThreadUtil.getId());

		getAllFriendsInGame(new FbICallback<List<FbFriendInGame>>()
		{
			@Override
			public void onSuccess(List<FbFriendInGame> friendsInGame)
			{

				// The result list is always non-null. A null input or an empty list yields an
				// empty list, and null entries are dropped. For example, [a, null, b] becomes two
				// FbFriend objects.
				ArrayList<FbFriend> fbFriends = new ArrayList<FbFriend>();
				if (friendsInGame != null)
				{
					if (friendsInGame.size() > 0)
					{
						for (FbFriendInGame friend : friendsInGame)
						{
							if (friend != null)
							{
								// Copies only the id, name and image of each in-game friend into
								// the simpler FbFriend type.
								FbFriend fbFriend = new FbFriend(friend.getUserId(),
										friend.getName(), friend.getImage());
								fbFriends.add(fbFriend);
							}
						}
					}
				}

				if (null != callback)
				{
					callback.onSuccess(fbFriends);
				}
			}

			@Override
			public void onCancel()
			{
				if (callback != null)
				{
					callback.onCancel();
				}
			}

			@Override
			public void onError(FbError error)
			{
				if (callback != null)
				{
					callback.onError(error);
				}
			}

		});

	}

	/**
	 * Send game request
	 * 
	 * @param context
	 * @param fbGameRequestContent
	 * @param callback
	 */
	public static void sendGameRequest(Context context,
			FbGameRequestContent fbGameRequestContent, FbICallback<FbGameRequestResult> callback)
	{
		FbLogger.d("R2FacebookApi sendGameRequest() called, TID = " + ThreadUtil.getId());
		FbLogger.d("FbGameRequestContent : " + fbGameRequestContent);

		// The content object and callback go straight to the delegate. Null content is not checked
		// here.
		R2FacebookDelegate.getInstance().sendGameRequest(context, fbGameRequestContent, callback);
	}

	/**
	 * Get a list of game request
	 * 
	 * @param callback
	 */
	public static void getAllReceivedGameRequests(
			final FbICallback<List<FbGameRequestInfo>> callback)
	{
		FbLogger.d("R2FacebookApi getAllReceivedGameRequests() called, TID = " + ThreadUtil.getId());
		// The list of received requests is delivered unconverted to the caller's callback.
		R2FacebookDelegate.getInstance().getAllReceivedGameRequests(callback);
	}

	/**
	 * Delete a pending request
	 * 
	 * @param uniqueRequestId
	 * @param callback
	 */
	public static void deleteGameRequest(final String uniqueRequestId,
			final FbICallback<Void> callback)
	{
		FbLogger.d("R2FacebookApi deleteGameRequest() called, TID = " + ThreadUtil.getId());
		// The request id is passed through unchecked. Success is reported with a Void value.
		R2FacebookDelegate.getInstance().deleteGameRequest(uniqueRequestId, callback);
	}

}
