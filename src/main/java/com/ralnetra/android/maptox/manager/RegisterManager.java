/*
 * Registers a new user: validates the form data, posts it to the server and reports an integer
 * result code, from the constants declared here, to the listener given at construction. doRegister
 * runs doRegisterSync on a new thread named registerThread. doRegisterSync can also be called
 * directly, in which case it blocks the caller. On success the server-assigned user id is saved to
 * shared preferences before the success code is reported.
 */
package com.ralnetra.android.maptox.manager;

import com.ralnetra.android.maptox.interfaces.IRegisterOnPostExecutor;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.RegisterMapCaseUserRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.MapCaseUserResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.util.AuthenticatinHelper;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.CryptHelper;
import com.ralnetra.android.maptox.util.MelonLog;

public class RegisterManager {

    /**
     * Result codes passed to onRegistartionExecutor. Each path through doRegisterSync reports one
     * of them, followed by INTERNAL_ERROR if the listener throws on the first call.
     */
    public final static int NO_INTERNET_CONNECTION = 0;
    public final static int NETWORK_PROBLEM = 1;
    public final static int REGISTRATION_SUCCESSFULL = 2;
    public final static int INVALID_FIRST_NAME = 3;
    public final static int INVALID_LAST_NAME = 4;
    public final static int INVALID_EMAIL = 5;
    public final static int INVALID_PASSWORD = 6;
    public final static int NO_PASSWORD_MATCH = 7;
    public final static int ERROR_TOKEN = 8;
    public final static int REGISTER_EMAIL_EXISTS = 9;
    public final static int INTERNAL_ERROR =10;

    private IRegisterOnPostExecutor mRegisterOnPostExecutor;

    public RegisterManager(IRegisterOnPostExecutor registerOnPostExecutor) {
        this.mRegisterOnPostExecutor = registerOnPostExecutor;
    }

    public void doRegister(final NewUserManager user) {

        // A null user starts no thread and reports nothing.
        if (user != null) {

            final Runnable registerRunnable = new Runnable() {
                @Override
                public void run() {

                    doRegisterSync(user);
                }
            };
            MelonLog.i("Register", "start registerThread");
            final Thread registerThread = new Thread(registerRunnable);
            registerThread.setName("registerThread");
            registerThread.start();
        }
    }

    public void doRegisterSync(NewUserManager user) {
        // The password is hashed and stored on the user before any validation, so the hash is set
        // even when a check below fails. The checks themselves use the plain password.
        String md5Password = CryptHelper.md5(user.getPassword());
        user.setMd5Pasword(md5Password);

        //NOTE: this is not the official check of network, it is just pre-check before the request is even sent
        if (!ConnectionHelper.isInternetConnectionAvailable())
            onDoRegisterExecutor(NO_INTERNET_CONNECTION);
        else if(!AuthenticatinHelper.isNameValid(user.getName()))
            onDoRegisterExecutor(INVALID_FIRST_NAME);
        else if(!AuthenticatinHelper.isNameValid(user.getSurname()))
            onDoRegisterExecutor(INVALID_LAST_NAME);
        else if (!AuthenticatinHelper.isEmailValid(user.getEmail()))
            onDoRegisterExecutor(INVALID_EMAIL);
        else if (!AuthenticatinHelper.isPasswordValid(user.getPassword()))
            onDoRegisterExecutor(INVALID_PASSWORD);
        else if (!isPasswordMatch(user.getPassword(), user.getConfirmPassword()))
            onDoRegisterExecutor(NO_PASSWORD_MATCH);
        else {



            // Reached only when every check above passed. The checks run in order and the first
            // failure is the only code reported, so an invalid email together with mismatched
            // passwords yields INVALID_EMAIL.
            SharedPreferencesManager preferences = new SharedPreferencesManager();
           
            ServerCommunicator sc = ServerCommunicator.getInstance();
            RegisterMapCaseUserRequest registerRequest = new RegisterMapCaseUserRequest(user);

            try {
                sc.sendRequest(registerRequest);
                MelonLog.i("register", "doRegister "+ registerRequest.getHttpStatusCode());
                MapCaseUserResponse response = (MapCaseUserResponse) registerRequest.getServerResponse();

                // A null response yields ERROR_TOKEN before the status is examined, so a 422
                // without a parsed body is not reported as REGISTER_EMAIL_EXISTS. For example, 201
                // with id 17 saves 17 and reports success, while 201 with id 0 or a 500 reports
                // ERROR_TOKEN.
                if (response != null) {

                    if (registerRequest.getHttpStatusCode() != 201){
                        if(registerRequest.getHttpStatusCode() == 422){
                            onDoRegisterExecutor(REGISTER_EMAIL_EXISTS);
                        } else {
                            onDoRegisterExecutor(ERROR_TOKEN);
                        }
                    } else {
                        MapCaseUserResponse registerResponse = (MapCaseUserResponse)response;
                        
                        if(registerResponse.getId()>0){
                        	preferences.setLastUserId(registerResponse.getId(),0);
                        	onDoRegisterExecutor(REGISTRATION_SUCCESSFULL);
                        }else{
                        	onDoRegisterExecutor(ERROR_TOKEN);
                        	
                        }
                       
                    }
                }
                else onDoRegisterExecutor(ERROR_TOKEN);
            } catch (CommunicationException e) {
                e.printStackTrace();
                // Any CommunicationException while sending or reading maps to NETWORK_PROBLEM,
                // which is distinct from the NO_INTERNET_CONNECTION pre-check.
                onDoRegisterExecutor(NETWORK_PROBLEM);
            }
        }
    }

    private void onDoRegisterExecutor(int result) {
        // If the listener throws, it is called again with INTERNAL_ERROR. An exception from that
        // second call propagates to the caller and ends the thread when run through doRegister.
        try {
            this.mRegisterOnPostExecutor.onRegistartionExecutor(result);
        }catch (Exception e){
            e.printStackTrace();
            mRegisterOnPostExecutor.onRegistartionExecutor(INTERNAL_ERROR);
        }
    }
    /**
     * Uses a case-sensitive String.equals. A null first password throws NullPointerException,
     * while a null second one returns false.
     */
    public static boolean isPasswordMatch(String pass1, String pass2) {
        return pass1.equals(pass2);
    }
}
