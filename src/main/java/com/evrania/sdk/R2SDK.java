/*
 * Static entry points for the game. Each method hands its arguments unchanged and in the same
 * order to the R2SDKAPI singleton, fetched from getInstance() on every call. Nothing here checks
 * arguments, catches errors or keeps state, so nulls and failures reach R2SDKAPI as they are.
 * Results come back through the callback types in the signatures. The exceptions are
 * unlockAchievement, incrementAchievement, getFacebookName and getGoogleGamesName, which pass the
 * delegate's return value straight through.
 */
package com.evrania.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.evrania.sdk.acct.AcctCallback;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.callbacks.R2RequestPermissionCallback;
import com.evrania.sdk.entity.R2OrderInfo;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.entity.response.ResponseGameLoginData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.entity.response.ResponseRoleListData;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbFriendInGame;
import com.evrania.sdk.google.iab.callbacks.GoogleIabCallback;
import com.evrania.sdk.google.iab.entity.GoogleIabProduct;
import com.evrania.sdk.google.iab.entity.GoogleIabResult;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.r2api.ad.R2AdCallback;
import com.evrania.sdk.r2api.callback.R2APICallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class R2SDK {
	/**
	 * 初始化接口
	 */
	public static void initApp(Application app) {
		// The Application is forwarded to R2SDKAPI.initApp; this class does no setup of its own
		// before or after.
		R2SDKAPI.getInstance().initApp(app);
	}
	
	/**
	 * 登出游戏接口
	 */
	public static void logout(Activity act)	{
		R2SDKAPI.getInstance().logout(act);
	}
	
	/**
	 * 游戏角色登录接口
	 * @param r2Uid (r2Games账号用户的唯一标识)；
	 * @param roleId 当前登陆的游戏角色ID；
	 * @param roleName 游戏角色名
	 * @param level 游戏角色等级
	 * @param serverId 游戏角色所在游戏服务器ID
	 * @param ext 扩展参数
	 * @param isNewGameRole	是否是新创建的游戏角色，true表示新创建的；false表示旧角色；
	 * @param callback    角色登录接口的回调处理
	 */
	public static void gameRoleAccountLogin(Context context, String r2Uid,
			String roleId, String roleName,  String level, 
			String serverId, String ext, boolean isNewGameRole, 
			R2Callback<ResponseGameLoginData> callback){
		// All eight values, including isNewGameRole, are forwarded in their declared order
		// together with the callback.
		R2SDKAPI.getInstance().gameRoleAccountLogin(context, r2Uid, roleId, 
				roleName, level, serverId, ext, isNewGameRole, callback);
	}
	/**
	 * 获取游戏相关的角色信息，通过回调处理结果
	 * @param r2uid (r2Games账号用户的唯一标识)
	 * @param callback 获取游戏列表信息的接口处理
	 */
	public static void getGameRoleList(Context context,String r2uid, 
			R2Callback<ResponseRoleListData> callback){
		// The role list arrives only through the R2Callback typed with ResponseRoleListData.
		R2SDKAPI.getInstance().getGameRoleList(context, r2uid, callback);
	}
	
	/**
	 * 此接口在游戏一进入就调用一次,用来获取帮助中心及其他信息
	 * @param context (请确保传入进来的Context在方法处理过程中一直有效）
	 */
	public static void getGameInit(Context context) {
		// This delegates to gameInitInformate, whose name differs from this method's, and no
		// result or callback is returned here.
		R2SDKAPI.getInstance().gameInitInformate(context);
	}
	
	/**
	 * 弹出广告图片
	 * @param act (请确保传入进来的Activity需要全屏)
	 * @param callback 显示广告处理池
	 */
	public static void showAdImage(Activity act, R2AdCallback callback){
		// The Activity and callback are passed through, and any outcome reaches the caller only
		// through R2AdCallback.
		R2SDKAPI.getInstance().showAdImage(act, callback);
	}
	
	/**
	 * 调用登录UI
	 * @param act (需要全屏的activity)
	 * @param callback 登录处理池
	 */
	public static void loginWithUI(Activity act, R2APICallback<ResponseLoginData> callback){
		// The login result arrives through R2APICallback, which is a different callback interface
		// from the R2Callback used by the role and gift-code methods.
		R2SDKAPI.getInstance().loginWithUI(act, callback);
	}
	
	/**
	 * 账号管理UI入口
	 * @param act
	 * @param callback
	 */
	public static void launchAccountManagementUI(Activity act, AcctCallback callback){
		// The account management outcome is reported only through AcctCallback.
		R2SDKAPI.getInstance().launchAccountManagementUI(act, callback);
	}
	
	/**
	 * @param context
	 * @param sever_id
	 * @param rid
	 * @param gift_code
	 * @param callback
	 */
	public static void consumeGiftCode(Context context, 
			String sever_id, String rid, String gift_code,final 
			R2Callback<ResponseBaseData> callback){
		// Arguments are forwarded in the order server id, role id, gift code, then the callback.
		R2SDKAPI.getInstance().consumeGiftCode(context, sever_id, rid, gift_code, callback);  
	}
	
	/**
	 * 显示游戏的成就列表
	 * @param act
	 */
	public static void showAchievements(Activity act) {
		R2SDKAPI.getInstance().showAchievements(act);
	}
	
	
	/**
	 * 解锁成就
	 * @param act
	 * @param id
	 */
	public static boolean unlockAchievement(Activity act, String id) {
		// The delegate's boolean is returned unchanged; this method gives true or false no meaning
		// of its own.
		return R2SDKAPI.getInstance().unlockAchievement(act, id);
	}

	/**
	 * 增加成就进度
	 * @param act
	 * @param achievementId
	 * @param inc
	 */
	public static boolean incrementAchievement(Activity act,
			String achievementId, int inc) {
		// inc is passed through as is, so a zero or negative value reaches the delegate
		// unfiltered.
		return R2SDKAPI.getInstance().incrementAchievement(act, achievementId,inc);
	}
	
	
	public static void googlePay(Activity act, String itemSkuID,String
			serverId,String userId,String roleId,String MobileTrans,
			String gameCno,
			final GoogleIabCallback<GoogleIabResult> callback)
	{
		// The seven string values and the callback pass through in declared order; MobileTrans and
		// gameCno are forwarded untouched.
		R2SDKAPI.getInstance().googlePay(act,itemSkuID,
				serverId,userId,roleId,MobileTrans,gameCno,callback);
	}

	/**
	 * 谷歌预注册赠送接口
	 * @param context
	 * @param userId
	 * @param roleId
	 * @param serverId
	 * @param preRegProductId
	 * @param preRegExtra
	 */
	public static void googlePreRegistrationBonus(Context context,String userId,String roleId,String serverId,String preRegProductId,String preRegExtra) {
		// There is no callback here, so the caller learns nothing of the outcome from this method.
		R2SDKAPI.getInstance().googlePreRegistrationBonus(context,userId,roleId,serverId,preRegProductId,preRegExtra);
	} 
	
	public static void getGoogleIabProducts(Context context,
			ArrayList<String> itemSkuID,
			final GoogleIabCallback<HashMap<String, GoogleIabProduct>> callback){
		// The SKU list reference is handed over, and the products come back through the callback
		// as a map keyed by String.
		R2SDKAPI.getInstance().getGoogleIabProducts(context,itemSkuID,callback);
	}
	
	public static void shareLinkContent(Activity act, String url,final FbICallback<String> callback){
		// The share result arrives through FbICallback typed with String.
		R2SDKAPI.getInstance().shareLinkContent(act, url, callback);
	}
	
	public static void getAllFriendsInGame (Activity act, final FbICallback<List<FbFriendInGame>> callback){
		// The friend list arrives through FbICallback as a List of FbFriendInGame.
		R2SDKAPI.getInstance().getAllFriendsInGame(act, callback);
	}
	
	public static void sharePhoto(Context context,
			Bitmap sharePhoto,final FbICallback<String> callback){
		// The Bitmap reference is passed through together with the Context and callback.
		R2SDKAPI.getInstance().sharePhoto(context, sharePhoto, callback);
	}
	
	public static void reportPlayer(Context context,String serverId,
			String roleId,String roleName, 
			//举报信息
			String type,String reportRid,String reportRoleId, 
			String content, String recordType,final R2Callback<ResponseBaseData> callback){
		// The reporter's server id, role id and role name come first, then the report fields, all
		// in that order.
		R2SDKAPI.getInstance().reportPlayer(context, serverId, roleId, roleName, 
				type, reportRid, reportRoleId, content, recordType, callback);
	}
	
	/**
	 * 调转到谷歌商店给app五星好评
	 * @param act
	 * @param packageName
	 */
	public static void rateAppInGooglePlay(Activity act, String packageName){
		// The package to rate is supplied by the caller rather than read from act.
		R2SDKAPI.getInstance().rateAppInGooglePlay(act, packageName);
	}

	/**
	 * 启动tpp支付
	 * */
	public static void startTppPaySA(Context context, String userId,
									 String productId, String productDisplayName, String roleId, String serverId,
									 String extraData, String gameCno, String payRegion, String payChannel,
									 R2Callback<String> callback) {
		// Ten values and the callback are forwarded in declared order, and the result arrives as a
		// String.
		R2SDKAPI.getInstance().startTppPaySA(context,userId, productId, productDisplayName
				,roleId, serverId, extraData,gameCno, payRegion, payChannel, callback);
	}

	/**
	 * 拉起share框
	 * @param context
	 */
	public static void share(Context context,  String serverId,
			String roleId, String roleName, String icon, R2APICallback<Void> callback){
		// The callback is typed Void, so success carries no data.
		R2SDKAPI.getInstance().share(context,serverId, roleId, roleName, icon, callback);
	}

	public static void reportInvitation(Context context,String serverId,String roleId,String roleName){
		// There is no callback, so from this layer the call returns nothing about its outcome.
		R2SDKAPI.getInstance().reportInvitation(context,serverId,roleId,roleName);
	}

	/**
	 * vp支付
	 * @param act
	 * @param mUrl
	 */
	public static void vietnamPay(Activity act,String mUrl, R2OrderInfo r2OrderInfoData, 
			final R2Callback<String> callback) {
		// The URL, order info and callback are forwarded unchanged.
		R2SDKAPI.getInstance().vietnamPay(act,mUrl, r2OrderInfoData, callback);
	}
	
	/**
	 * @param currentActivity 上下文
	 * @param permissions 权限列表
	 * @param descrption 引导用户开启权限的描述
	 * @param callback 权限请求处理池
	 */
	public static void requestPermission(Activity currentActivity, final String[] permissions,
			final String descrption,
			R2RequestPermissionCallback callback){
		// The permissions, description and callback are forwarded unchanged; they match the
		// arguments that R2PermissionRequestActivity.launchActivity accepts.
		R2SDKAPI.getInstance().requestPermission(currentActivity, permissions, descrption, callback);
	}



	/**
	 * 返回绑定的Facebook帐号名
	 * @param context
	 * @param uid
	 */
	public static String getFacebookName(Context context, String uid){
		// The delegate's String is returned unchanged.
		return R2SDKAPI.getInstance().getFacebookName(context, uid);
	}

	public static String getGoogleGamesName(Context context, String uid){
		return R2SDKAPI.getInstance().getGoogleGamesName(context, uid);
	}
}
