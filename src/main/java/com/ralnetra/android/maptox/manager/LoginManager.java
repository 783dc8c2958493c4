/*
 * Signs a user in or registers them against the server on a worker thread, mirrors the account
 * into the local profile database, and reports one of five result codes back to the calling
 * Activity on its UI thread. authenticateMapToSnow builds either an email/password request or a
 * Facebook request. handleLoginResponse then sorts the HTTP status into wrong credentials, network
 * problem or success. On success the token goes into SessionManager, the account is fetched, the
 * local user row is inserted or refreshed, and try-out data is moved to the user id. Results reach
 * the UI through authenticatePostExecuter, which closes the progress dialog and then either
 * navigates onward or shows an error dialog.
 */
package com.ralnetra.android.maptox.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.dalvezo.orm.exceptions.DatabaseNotFoundException;
import com.dalvezo.orm.exceptions.ModelNotFoundException;
import com.dalvezo.orm.exceptions.WhereClauseNotFoundException;
import com.lorvidor.android.corelibrary.servercommunication.model.RiderType;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.ProfileDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IRegisterLoginPostAction;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.pojos.UserToken;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.LoginFacebookRequestData;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetAccountUserRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.LoginFacebookUserRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.LoginMapCaseUserRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.AuthenticateResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetAccountUserResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.servercommunication.gson.models.SaveBoolean;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.widgets.ProgressDialog;

import org.json.JSONException;

public class LoginManager
{
	/**
	 * Only the success code is public, so callers can compare the value passed to onMessageClick
	 * against it; the private failure codes also reach onMessageClick once the error dialog's
	 * button is tapped.
	 */
	public static final int AUTHENTICATION_SUCCESSFULL = 3;
	private static final int NO_INTERNET_CONNECTION = 0;
	private static final int NETWORK_PROBLEM = 1;
	private static final int WRONG_CREDENTIALS = 2;
	private static final int INTERNAL_ERROR = 4;

	/**
	 * authenticatePostExecuter shows nothing and calls nothing back unless this is an Activity
	 * that is not finishing, although the login work itself still runs.
	 */
	private final Context mContext;
	private final ProfileDatabaseProcessor mProfileProcessor;
	private final SharedPreferencesManager mSharedPreferences;

	/**
	 * Set by showProgressDialog on the caller's thread and closed later from the login flow; it is
	 * null until a dialog is first shown.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            is tha calling context.
	 */
	public LoginManager(Context context)
	{
		mContext = context;
		mProfileProcessor = new ProfileDatabaseProcessor();
		mSharedPreferences = new SharedPreferencesManager();
	}

	/**
	 * Handle the authenticated user .
	 * 
	 * @param email
	 *            the user's email.
	 * @param password
	 *            the user's password.
	 * @param loginType
	 *            is the way the user registered (account or facebook).
	 * @param isFirstReg
	 *            is true if this is the user's first registration.
	 */
	public void authenticateMapToSnow(String email, String password, int loginType, boolean isFirstReg)
	{
		// This overload always shows the progress dialog.
		authenticateMapToSnow(email, password, loginType, isFirstReg, true);
	}

	public void authenticateMapToSnow(String email, String password, int loginType, boolean isFirstReg, boolean showProgressDialog)
	{
		// The dialog is shown before the worker thread starts and is closed when the result is
		// delivered.
		if (showProgressDialog)
		{
			showProgressDialog(mContext);
		}

		// Only email and password are set; the same User later gives processLoginResponseUserInDB
		// the password for a new account row.
		User user = new User();

		try
		{
			user.setValue("user_password", password);
			user.setValue("user_email", email);

			authenticateMapToSnow(user, loginType, isFirstReg);
		}
		catch (ColumnNotFoundException e)
		{
			// If a column cannot be set, the failure is only logged: no request is sent and no
			// result code is reported.
			MelonLog.w(e.getMessage());
		}
	}

	/**
	 * Handle the authentication of the user.
	 * 
	 * @param user
	 *            contains the user's data.
	 * @param loginType
	 *            is the way the user registered (account or facebook).
	 * @param isFirstReg
	 *            is true if this is the user's first registration.
	 */
	public void authenticateMapToSnow(final User user, final int loginType, final boolean isFirstReg)
	{
		MelonLog.i("register", "doRegister " + "authenticateMapToSnow ");
		// Everything inside run happens off the UI thread: the connectivity check, the login
		// request, the account request and the database work; only authenticatePostExecuter
		// switches back to the UI thread.
		Runnable authenticateRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// When the connectivity check fails, NO_INTERNET_CONNECTION is reported and no
				// request is built.
				if (!ConnectionHelper.isInternetConnectionAvailablePing())
					authenticatePostExecuter(LoginManager.NO_INTERNET_CONNECTION, isFirstReg, loginType);
				else
				{
					ServerRequest loginRequest = getLoginServerRequest(user, loginType);
					// getLoginResponse returns null when sending fails; that null is passed on and
					// the status code decides the outcome.
					ServerResponse response = getLoginResponse(loginRequest);
					AuthenticateResponse loginResponse = (AuthenticateResponse) response;

					// The status code is read from the request object, not the response, and the
					// private overload keeps the caller's isFirstReg instead of deriving it from
					// status 201.
					handleLoginResponse(loginResponse, loginRequest.getHttpStatusCode(), loginType, isFirstReg, user);

				}
			}
		};

		Thread authenticateThread = new Thread(authenticateRunnable);
		authenticateThread.setName("authenticateThread");
		// The method returns at once; the outcome is delivered later through
		// authenticatePostExecuter.
		authenticateThread.start();
	}

	private ServerRequest getLoginServerRequest(User user, int loginType)
	{
		// Login type 1 selects the Facebook request; every other value sends email and password.
		if (loginType == 1)
			return getFacebookLoginServerRequest(user);
		else
			return new LoginMapCaseUserRequest(user.getString("user_email"), user.getString("user_password"));
	}

	private ServerRequest getFacebookLoginServerRequest(User user)
	{
		return new LoginFacebookUserRequest(getFacebookRequestData(user));
	}

	/**
	 * Copies the Facebook profile fields gathered before login into the request body, using the
	 * same column names that addNewUserToDBFacebook later reads from the same User.
	 */
	private LoginFacebookRequestData getFacebookRequestData(User user)
	{
		LoginFacebookRequestData loginFacebookRequestData = new LoginFacebookRequestData();
		loginFacebookRequestData.setFirstName(user.getString("user_first_name"));
		loginFacebookRequestData.setFbAccessToken(user.getString("user_facebook"));
		loginFacebookRequestData.setFacebookId(user.getString("user_facebook_user_id"));
		loginFacebookRequestData.setEmail(user.getString("user_email"));
		loginFacebookRequestData.setSurname(user.getString("user_surname"));
		loginFacebookRequestData.setGender(user.getString("user_gender"));
		loginFacebookRequestData.setCountry(user.getString("user_home_country"));

		return loginFacebookRequestData;
	}

	/**
	 * Sends synchronously on the current thread. A CommunicationException is printed and
	 * swallowed, so a null return means the send failed or produced no response.
	 */
	public ServerResponse getLoginResponse(ServerRequest serverRequest)
	{
		ServerCommunicator sc = ServerCommunicator.getInstance();
		ServerResponse response = null;

		MelonLog.i("loginTest", "Has server communicator");

		try
		{
			MelonLog.i("loginTest", "Going to send request");

			sc.sendRequest(serverRequest);
			response = serverRequest.getServerResponse();
		}
		catch (CommunicationException e)
		{
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Handle the login response.
	 * 
	 * @param loginResponse
	 *            is the server response.
	 * @param requestCode
	 *            is the server response request code.
	 * @param loginType
	 *            is the way the user registered (account or facebook).
	 */
	public boolean handleLoginResponse(AuthenticateResponse loginResponse, int requestCode, int loginType, User userInitialData)
	{
		// This may be 201 (means that user has just registered)
		boolean isFirstReg = false;
		if (requestCode == 201)
			isFirstReg = true;

		// Every other status code, including 200, is handled as a returning login.
		return handleLoginResponse(loginResponse, requestCode, loginType, isFirstReg, userInitialData);
	}

	/**
	 * Handle the login response.
	 * 
	 * @param loginResponse
	 *            is the server response.
	 * @param requestCode
	 *            is the server response request code.
	 * @param loginType
	 *            is the way the user registered (account or facebook).
	 * @param isFirstReg
	 *            is true if this is the user's first registration.
	 */

	private boolean handleLoginResponse(AuthenticateResponse loginResponse, int requestCode, int loginType, boolean isFirstReg, User userInitialData)
	{
		// Stays false on every failure branch; true comes back only through getUserData when
		// proccessUser succeeds.
		boolean result = false;
		try
		{
			// 403 is tested first, so a forbidden status wins even when a token was parsed.
			if (requestCode == 403)
			{
				authenticatePostExecuter(LoginManager.WRONG_CREDENTIALS, isFirstReg, loginType);
				return result;
			}
			else if (requestCode == 200 || requestCode == 201 || (loginResponse != null && loginResponse.getAccessToken() != null))
			{
				// Reaching this line needs status 200 or 201, or any non-null access token; for
				// example a 500 that carries a token still proceeds. The token is stored before
				// getUserData because processLoginResponseUserInDB reads it back from
				// SessionManager to attach the user id.
				setUserToken(loginResponse);
				return getUserData(loginResponse, requestCode, loginType, isFirstReg, userInitialData);
			}
			else
			{
				authenticatePostExecuter(LoginManager.NETWORK_PROBLEM, isFirstReg, loginType);
				return result;
			}
		}
		catch (JSONException e)
		{
			// JSON errors count as a network problem rather than an internal error.
			e.printStackTrace();
			authenticatePostExecuter(LoginManager.NETWORK_PROBLEM, isFirstReg, loginType);
			return result;
		}
		catch (Exception e)
		{
			// Any other exception is reported as INTERNAL_ERROR, including a
			// CommunicationException from the account request or a database exception from
			// processLoginResponseUserInDB.
			e.printStackTrace();
			authenticatePostExecuter(LoginManager.INTERNAL_ERROR, isFirstReg, loginType);
			return result;
		}
	}

	/**
	 * Requests the user's profile from the server.
	 * 
	 * @param loginResponse
	 *            contains the user id.
	 * @param requestCode
	 *            is the server request code.
	 * @param loginType
	 *            describes the way user registered.
	 * @param isFirstReg
	 *            true if this is the first time the user registered.
	 */
	private boolean getUserData(AuthenticateResponse loginResponse, int requestCode, int loginType, boolean isFirstReg, User userInitialData)
			throws Exception
	{
		// The account request takes no arguments and is sent synchronously after the token has
		// been placed in SessionManager.
		GetAccountUserRequest req = new GetAccountUserRequest();

		GetAccountUserResponse response = getAccountResponse(req);

		boolean showRegistrationTexts = true;
		// For a plain login, the account counts as a first registration when the server reports no
		// rider type. Registration texts are suppressed and the progress dialog is closed early.
		if (isFirstReg == false)
		{
			isFirstReg = isFirstLoginNewXScope(response);
			showRegistrationTexts = false;
			dismissProgressDialog();
		}

		// Status 200 or 201 of the account request, read from req, is the only path to a
		// successful login; any other status is a network problem.
		if (req.getHttpStatusCode() == 200 || req.getHttpStatusCode() == 201)
		{
			// A 200 or 201 without a parsed body is treated as an internal error, not a network
			// problem.
			if (response == null)
			{
				authenticatePostExecuter(LoginManager.INTERNAL_ERROR, isFirstReg, loginType);
				return false;
			}

			User user = processLoginResponseUserInDB(loginResponse, response, requestCode, loginType, isFirstReg, userInitialData);

			// For a non-positive id, processLoginResponseUserInDB reports INTERNAL_ERROR itself
			// before returning null, so no second result is sent here.
			if (user == null)
			{
				return false;
			}

			MixPanelManager.setUserIdentifier(response);

			// Check if the register process is finished
			String originCountry = user.getString("user_home_country");

			// "unknown" is what setRiderOrigin stores when the server sends no country. For
			// example, an account whose server country is null is treated as a first registration
			// without the success toast. Unless the activity handles the result itself, it then
			// opens the rider-type chooser.
			if (TextUtils.isEmpty(originCountry) || originCountry.equals("unknown"))
			{
				isFirstReg = true;
				showRegistrationTexts = false;
			}

			return proccessUser(user, isFirstReg, showRegistrationTexts, loginType);
		}

		authenticatePostExecuter(LoginManager.NETWORK_PROBLEM, isFirstReg, loginType);
		return false;
	}

	/**
	 * Returns true after reporting success; it returns false only for a null user outside a first
	 * registration.
	 */
	private boolean proccessUser(User user, boolean isFirstReg, boolean showRegistrationTexts, int loginType)
	{
		if (isFirstReg)
		{
			// The NewUserManager is stored in SessionManager before the success result is
			// delivered.
			updateLogin(user, loginType);
			MixPanelManager.trackSuccessfulRegistrationEvent(loginType);
			authenticatePostExecuter(LoginManager.AUTHENTICATION_SUCCESSFULL, isFirstReg, showRegistrationTexts, loginType);
		}
		else
		{
			if (user != null)
			{
				MixPanelManager.trackSuccessfulLoginEvent(loginType);
				// The overload passes showRegistrationTexts as true, but it has no effect here
				// because the toast also needs isFirstReg.
				authenticatePostExecuter(LoginManager.AUTHENTICATION_SUCCESSFULL, isFirstReg, loginType);
			}
			else
			{
				authenticatePostExecuter(LoginManager.INTERNAL_ERROR, isFirstReg, loginType);
				return false;
			}
		}
		return true;
	}

	/**
	 * Synchronous; a CommunicationException reaches the generic catch in handleLoginResponse as
	 * INTERNAL_ERROR. The response may be null even when the status is fine, which getUserData
	 * checks.
	 */
	private GetAccountUserResponse getAccountResponse(GetAccountUserRequest req) throws CommunicationException
	{
		ServerCommunicator sc = ServerCommunicator.getInstance();
		sc.sendRequest(req);

		GetAccountUserResponse response = req.getServerResponse();

		return response;
	}

	/**
	 * Surname, country and rider type are copied only for Facebook logins (type 1); other logins
	 * carry only login type, email and first name.
	 */
	private void updateLogin(User user, int loginType)
	{
		NewUserManager newUserManager = new NewUserManager();
		newUserManager.setLoginType(loginType);
		newUserManager.setEmail(user.getString("user_email"));
		newUserManager.setName(user.getString("user_first_name"));

		if (loginType == 1)
		{
			newUserManager.setSurname(user.getString("user_surname"));
			newUserManager.setCountry(user.getString("user_home_country"));
			newUserManager.setRiderType(user.getString("user_rider_type"));
		}
		SessionManager.setNewRegisteredUser(newUserManager);
	}

	/**
	 * Creates a fresh token holding only the access token; the user id is added later in
	 * processLoginResponseUserInDB.
	 */
	private void setUserToken(AuthenticateResponse loginResponse)
	{
		UserToken userToken = new UserToken();
		userToken.setToken(loginResponse.getAccessToken());
		SessionManager.setUserToken(userToken);
	}

	/**
	 * Mirrors the server account into the local profile table and switches the stored session to
	 * this user. setUserToken must have run first, since the token is read back and changed here.
	 */
	private User processLoginResponseUserInDB(AuthenticateResponse loginResponse, GetAccountUserResponse response, int requestCode, int loginType,
			boolean isFirstReg, User userInitialData) throws ColumnNotFoundException, JSONException, ModelNotFoundException,
			DatabaseNotFoundException, WhereClauseNotFoundException
	{
		User user = null;
		UserToken userToken = SessionManager.getUserToken();
		userToken.setId(response.getId());
		SessionManager.setUserToken(userToken);

		int userId = response.getId();
		if (mProfileProcessor.isUserExists(userId) == false)
		{
			// Type 0 inserts a row with the password the user typed; any other type inserts a
			// Facebook row.
			if (loginType == 0)
				addNewUserToDB(response, userInitialData.getString("user_password"));
			else
				addNewUserToDBFacebook(userInitialData, response);

			// The row is reloaded after insert, so the returned User comes from the database.
			user = mProfileProcessor.getUserById(userId);
		}
		else
		{
			// An existing row with a non-positive id is refused as INTERNAL_ERROR and null is
			// returned, which skips the preference and migration steps below.
			if (userId > 0)
			{
				user = mProfileProcessor.getUserById(userId);
				// Rider type and country are refreshed from the server on every login, with the
				// same defaults as for a new row.
				setRiderOrigin(user, response);

				// Update the facebook info
				if (loginType == 1)
				{
					// Facebook token and id are overwritten from the current sign-in; the expiry
					// and gender columns are written only when the row is created.
					user.setValue("user_facebook", userInitialData.getString("user_facebook"));
					user.setValue("user_facebook_user_id", userInitialData.getString("user_facebook_user_id"));
				}

				mProfileProcessor.update(user);
			}
			else
			{
				authenticatePostExecuter(LoginManager.INTERNAL_ERROR, isFirstReg, loginType);
				return user;
			}
		}

		// These steps run for both new and existing users: the last user id, login type and token
		// are saved, and tracker values and local contests are cleared from the session.
		mSharedPreferences.setLastUserId(userId, loginType);
		mSharedPreferences.setLastUserToken(userToken.getToken());
		SessionManager.resetTrackerValues();
		SessionManager.setLocalContests(null);

		// Try-out records are moved to this user id first, and duplicate awardings and completed
		// tasks are deleted afterwards, so the duplicate check also sees the rows just moved.
		migrateOldSessionsToNewUser(userId);
		removeDuplicateAwardingTasks();

		return user;
	}

	/**
	 * Save the user's data into the database.
	 * 
	 * @param loginResponse
	 *            is the server's account response.
	 * @param password
	 *            is the user's password.
	 */
	private void addNewUserToDB(GetAccountUserResponse loginResponse, String password) throws ColumnNotFoundException, JSONException,
			ModelNotFoundException, DatabaseNotFoundException
	{
		// The password column is set here because setUserData fills only fields that come from the
		// server.
		User user = new User();
		// fulfill the data fields
		user.setValue("user_password", password);
		setUserData(user, loginResponse);

		// save the user
		mProfileProcessor.insert(user);
	}

	/**
	 * Save the the Facebook user's data into the database.
	 * 
	 * @param userInitialData
	 *            is the Facebook user's data that we received from Facebook SDK's response.
	 * @param response
	 *            is the server response.
	 */
	private void addNewUserToDBFacebook(User userInitialData, GetAccountUserResponse response) throws ColumnNotFoundException, JSONException,
			ModelNotFoundException, DatabaseNotFoundException
	{
		// Only the Facebook token, id, expiry and gender come from the sign-in data; name, email,
		// surname, rider type and country come from the server response.
		User user = new User();
		user.setValue("user_facebook", userInitialData.getString("user_facebook"));
		user.setValue("user_facebook_user_id", userInitialData.getString("user_facebook_user_id"));
		user.setValue("user_facebook_expires", userInitialData.getString("user_facebook_expires"));
		user.setValue("user_gender", userInitialData.getString("user_gender"));
		setUserData(user, response);

		// save the user
		mProfileProcessor.insert(user);
	}

	/**
	 * Sets the user's data in the database.
	 * 
	 * @param user
	 *            contains the user's data.
	 * @param response
	 *            contains the user's data from the server (user_id).
	 */
	private void setUserData(User user, GetAccountUserResponse response) throws ColumnNotFoundException
	{
		user.setValue("user_id", response.getId());
		user.setValue("user_email", response.getEmail());
		user.setValue("user_first_name", response.getName());
		user.setValue("user_surname", response.getSurname());
		setRiderOrigin(user, response);
		// These two calls write to shared preferences, keyed by the server id, and do not touch
		// the User.
		setNewsletterChoice(response);
		setDisclaimerChoice(response);
	}

	/**
	 * Sets the rider type and home country from the server response, or defaults when missing.
	 * 
	 * @param user
	 *            keeps the user's object.
	 */
	private void setRiderOrigin(User user, GetAccountUserResponse response) throws ColumnNotFoundException
	{
		// Only null triggers a default; an empty string from the server is stored as is, and
		// getUserData treats an empty country like "unknown".
		if (response.getRiderType() != null)
		{
			user.setValue("user_rider_type", response.getRiderType());
		}
		else
		{
			user.setValue("user_rider_type", RiderType.getDefaultRiderType());
		}

		if (response.getCountry() != null)
		{
			user.setValue("user_home_country", response.getCountry());
		}
		else
		{
			// getUserData tests for this value to keep the user in the registration flow.
			user.setValue("user_home_country", "unknown");
		}
	}

	private void setNewsletterChoice(GetAccountUserResponse response)
	{
		// Only an explicit true writes the value 3 under the user id; false or a missing flag
		// writes nothing, so an earlier stored choice is left unchanged.
		SaveBoolean isAccepted = response.getReceiveNewsletter();
		if (isAccepted != null && isAccepted.getBooleanValue())
		{
			SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();
			sharedPrefs.setAllowNewsletter(response.getId(), 3);
		}
	}

	private void setDisclaimerChoice(GetAccountUserResponse response)
	{
		// Same rule as the newsletter flag, applied to the disclaimer choice.
		SaveBoolean isAccepted = response.getAcceptDisclaimer();
		if (isAccepted != null && isAccepted.getBooleanValue())
		{
			SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();
			sharedPrefs.setAcceptDisclaimer(response.getId(), 3);
		}
	}

	/**
	 * Each call moves one kind of try-out record (tracker sessions, awardings, coupons, completed
	 * tasks) to userId.
	 */
	private void migrateOldSessionsToNewUser(int userId)
	{
		mProfileProcessor.updateTryOutTrackerSession(userId);
		mProfileProcessor.updateTryOutAwardings(userId);
		mProfileProcessor.updateTryOutCoupons(userId);
		mProfileProcessor.updateTryOutCompletedTasks(userId);
	}

	private void removeDuplicateAwardingTasks()
	{
		PinDatabaseProcessor pinDatabaseProcessor = new PinDatabaseProcessor();
		pinDatabaseProcessor.deleteDuplicateAwardings();
		pinDatabaseProcessor.deleteDuplicateCompletedTasks();
	}

	/**
	 * Handle the post authentication process.
	 * 
	 * @param result
	 *            is the authentication result code.
	 * @param isFirstReg
	 *            true if the process of registration is not finished yet.
	 * @param loginType
	 *            describes the way user registered.
	 */
	private void authenticatePostExecuter(int result, boolean isFirstReg, int loginType)
	{
		authenticatePostExecuter(result, isFirstReg, true, loginType);
	}

	private void authenticatePostExecuter(final int result, final boolean isFirstReg, final boolean showRegistrationTexts, final int loginType)
	{
		// On failure, and only for an Activity context, the current user's stored data is cleared
		// through BaseSlidingActivity. This runs on the calling thread, before the UI work is
		// posted.
		if (result != AUTHENTICATION_SUCCESSFULL && mContext instanceof Activity)
		{
			BaseSlidingActivity.removeCurrentUserData(mSharedPreferences);
		}

		// A finishing activity gets no dialog, toast or callback, so the result is dropped.
		if (mContext instanceof Activity && !((Activity) mContext).isFinishing())
		{
			((Activity) mContext).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Remove the progress dialog
					dismissProgressDialog();

					if (result == AUTHENTICATION_SUCCESSFULL)
					{
						onAuthenticateSuccessPostExecuter(result, isFirstReg, showRegistrationTexts);
					}
					else
					{
						// Each failure code maps to its own error text; INTERNAL_ERROR and any
						// unknown code share the generic message. The code is passed on so the
						// dialog's button can forward it.
						switch (result)
						{
						case LoginManager.NO_INTERNET_CONNECTION:
							showMessageDialog(mContext.getString(R.string.error), mContext.getResources().getString(R.string.noInternetConnection),
									result);
						break;
						case LoginManager.NETWORK_PROBLEM:
							showMessageDialog(mContext.getString(R.string.error),
									mContext.getResources().getString(R.string.serverNotResponding), result);
						break;
						case LoginManager.WRONG_CREDENTIALS:
							showMessageDialog(mContext.getString(R.string.error), mContext.getResources().getString(R.string.wrongCredentials), result);
						break;
						case LoginManager.INTERNAL_ERROR:
							showMessageDialog(mContext.getString(R.string.error), mContext.getResources().getString(R.string.errorOccured), result);
						break;
						default:
							showMessageDialog(mContext.getString(R.string.error), mContext.getResources().getString(R.string.errorOccured), result);
						break;
						}
					}
				}
			});
		}
	}

	/**
	 * notifyActivity runs first. An activity that implements IRegisterLoginPostAction takes over
	 * navigation; otherwise this method finishes it with RESULT_OK and starts the next screen.
	 */
	private void onAuthenticateSuccessPostExecuter(int result, boolean isFirstReg, boolean showRegistrationTexts)
	{
		boolean isActivityNotified = notifyActivity(result);

		// On the first registration, toast a message
		if (isFirstReg && showRegistrationTexts)
			Toast.makeText(mContext, mContext.getString(R.string.registrationSuccessful), Toast.LENGTH_SHORT).show();

		if (!isActivityNotified)
		{
			((Activity) mContext).setResult(Activity.RESULT_OK);
			((Activity) mContext).finish();
			// First registrations open the rider-type chooser named by an intent action string,
			// and other logins open TrackerSlidingActivity; either is started after finish() has
			// been called.
			if (isFirstReg)
			{
				Intent intent = new Intent("com.lorvidor.android.maptobike.ui.authentication.ChooseRiderTypeActivity");
				mContext.startActivity(intent);
			}
			else mContext.startActivity(new Intent(mContext, TrackerSlidingActivity.class));
		}
	}

	/**
	 * The button listener forwards the failure code to the activity; without
	 * IRegisterLoginPostAction it does nothing.
	 */
	private void showMessageDialog(final String title, final String message, final int result)
	{

		DialogHelper.getAlert(mContext, title, message, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				notifyActivity(result);
			}
		}).show();
	}

	/**
	 * Returns whether the context received the code, which tells the success path whether it still
	 * has to navigate by itself.
	 */
	private boolean notifyActivity(int result)
	{
		if (mContext instanceof IRegisterLoginPostAction)
		{
			((IRegisterLoginPostAction) mContext).onMessageClick(result);
			return true;
		}
		else return false;
	}

	/**
	 * Display the progress dialog.
	 * 
	 * @param context
	 *            the callee context.
	 */
	public void showProgressDialog(Context context)
	{
		// Each call replaces the stored reference, so dismissProgressDialog only reaches the most
		// recent dialog.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(context.getResources().getString(R.string.loginDialogMessage));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();
	}

	/**
	 * Remove the progress dialog.
	 */
	public void dismissProgressDialog()
	{
		// Does nothing when no dialog was shown or it is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/**
	 * Checks if the logged in user has no rider type set yet.
	 * 
	 * @param response
	 *            is the server response.
	 * @return true if the account has no rider type.
	 */
	private boolean isFirstLoginNewXScope(GetAccountUserResponse response)
	{
		return (response.getRiderType() == null);
	}
}
