/*
 * Connects the game to the Facebook SDK for login, permission checks, sharing and app request
 * data. The static entry points Login and CheckPublishPermissions move to the UI thread, then call
 * the instance stored in BubblesActivity._activity.facebook. That instance registers a callback on
 * BubblesActivity.callbackManager and starts a login. Results are reported through the static
 * native methods. The other static methods read the current AccessToken or activity state
 * directly.
 */
package santa.pop;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.ilyon.crosspromotion.CrossPromotion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Facebook {
	/**
	 * Filled by _Login with each requested permission whose name contains "publish"; entries pile
	 * up across calls and are never removed.
	 */
	private List<String>			publishPermissions	= new ArrayList<String>();
	private FacebookSdk				         facebook;
	private  GameRequestDialog                requestDialog;
	
	public static native void publishPermissionSuccess();
	public static native void callBackFBLoginSuccess();
	public static native void callBackFBLoginFail();
	
	public static native void callBackFBRequestSuccess(String requestId , String[] recipientIds);
	public static native void callBackFBRequestFail();
	
	
	/**
	 * Takes all permissions in one string separated by ", " and runs the login on the UI thread,
	 * because the SDK login opens activity UI.
	 */
	public static void Login( final String permissions){
		BubblesActivity._activity.runOnUiThread( new Runnable() {
            public void run() {
           	 
       		BubblesActivity._activity.facebook._Login(permissions);
       	 
            }});
	}
	private void _Login(final String permissions  ) {
		// The split is on comma plus space exactly: "email, public_profile, publish_actions" gives
		// three entries, while "email,public_profile" stays one entry.
		List<String> requested = Arrays.asList(permissions.split(", "));
		List<String> readPermissions = new ArrayList<String>();
		for(String permission :requested){
			// This is a substring test, so "publish_actions" is held back and only read
			// permissions are requested below.
			if(permission.contains("publish")){
				this.publishPermissions.add(permission);
				continue;
			}
			readPermissions.add(permission);
		}
			
		// If a token already exists, nothing is requested and no native callback fires, so the
		// caller gets neither success nor failure.
		if(AccessToken.getCurrentAccessToken() == null){
			
			// A fresh callback replaces the previous one on each login attempt, so only the latest
			// outcome reaches the native side.
			LoginManager.getInstance().registerCallback(
					BubblesActivity.callbackManager,
					new FacebookCallback<LoginResult>() {
						public void onSuccess(LoginResult loginResult) {
							
									callBackFBLoginSuccess();
								
							 
						}

						// Errors and cancellation both report as a failed login.
						public void onError(FacebookException exception) {

							
							
									callBackFBLoginFail();
								 
							

						}

						public void onCancel() {

							

									callBackFBLoginFail();
								 
							 

						}
					});
			
			
			LoginManager.getInstance().logInWithReadPermissions(
					BubblesActivity._activity,
					readPermissions);
		}
		 
	}
	
	
	
	
	/**
	 * Returns true whether or not a token existed; false only if logOut throws.
	 */
	public static boolean Logout(){
		 try {
			 if(AccessToken.getCurrentAccessToken()!=null)
				 	LoginManager.getInstance().logOut();
	            return true;
	          }
	          catch(Exception e){
	            return false;
	          }
	 }
	 public static boolean IsLoggedIn(){
		 return AccessToken.getCurrentAccessToken() != null;
	 }
	 
	 /**
	  * Without a connection the call does nothing. Otherwise it builds a score object whose title
	  * is the link argument and shows the share dialog.
	  */
	 public static void ShareOnFacebook( String link){
		 
		 if(    !BubblesActivity.HasInternetConnection()){
				
				
			 }
			 else{
		 
		 
			 CrossPromotion.nativeOpened( );
		 
		 ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
		    .putString("og:type", "scores.score")
		    .putString("og:title", link)
		    .putString("og:image", "http://www.studio.example/santapop_600.png")
		    .putString("og:description", "Can you do better? Play Santa Pop Now!")
		    .build();
		 
		 
		// Create an action
		ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
		    .setActionType("santapop:share")
		    .putObject("score", object)
		    .build();
		 
		// Create the content
		ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
		    .setPreviewPropertyName("score")
		    .setAction(action)
		    .build();
		 
		// Show the dialog
		 ShareDialog.show(BubblesActivity._activity, content);
			 }
		
		 
	 }
	 
	 /**
	  * Returns an empty string instead of null when no one is logged in.
	  */
	 public static String GetAccessToken( ) {
		 if(IsLoggedIn() ){
			 return AccessToken.getCurrentAccessToken().getToken();
		 }
		return "";
	 }
	 
	 public static String GetAppId(){
		 return BubblesActivity._activity.getResources()
	                .getString(R.string.app_id); 
	 }
	 /**
	  * Returns "" when BubblesActivity.target is null; otherwise returns whatever the request_ids
	  * query parameter holds.
	  */
	 public static String GetOpenedRequestIds(){
		 String requestIds = "";
		 if(BubblesActivity.target != null){
			 Log.i("Activity",BubblesActivity.target.toString());
			 requestIds = BubblesActivity.target.getQueryParameter("request_ids");}
				  return requestIds;
	 }
	 
	 public static void CheckPublishPermissions(){
		 BubblesActivity._activity.runOnUiThread( new Runnable() {
	            public void run() {
	           	 
	       		BubblesActivity._activity.facebook._CheckPublishPermissions();
	       	 
	            }});
	 }
	 /**
	  * Does nothing offline or when no token exists. If publish_actions is already granted it
	  * reports success at once; otherwise it asks for that permission.
	  */
	 private void _CheckPublishPermissions() {
		 if (    AccessToken.getCurrentAccessToken() != null &&  BubblesActivity.HasInternetConnection() ) {
			 List<String> permissions = Arrays.asList("publish_actions" );
			 if (!AccessToken.getCurrentAccessToken().getPermissions().containsAll(permissions)) {
				 LoginManager.getInstance().registerCallback(
							BubblesActivity.callbackManager,
							new FacebookCallback<LoginResult>() {
								public void onSuccess(LoginResult loginResult) {
											publishPermissionSuccess(); 
								}

								// A refusal or error sends no native callback, so the native side
								// hears only about success.
								public void onError(FacebookException exception) {

								}

								public void onCancel() {

								}
							});
					LoginManager.getInstance()
							.logInWithPublishPermissions(
									BubblesActivity._activity,
									Arrays.asList("publish_actions"));
					}
			 else
				 	publishPermissionSuccess();
			 	
			 }
	 }

}
