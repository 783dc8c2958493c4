package com.ralnetra.android.maptox;

import static org.junit.Assert.assertTrue;

import com.ralnetra.android.maptox.manager.GetServerUrlManager;
import com.ralnetra.android.maptox.manager.LoginManager;
import com.ralnetra.android.maptox.manager.NewUserManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.manager.UnifiedSynchronizationManager;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.LoginMapCaseUserRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.RegisterMapCaseUserRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.AuthenticateResponse;

import com.ralnetra.android.maptox.util.CryptHelper;

import stubserver.StubServer;

/** For tests: a rider registered and signed in on the server stand-in through the app's requests and LoginManager. */
public final class Riders {

    private Riders() {
    }

    /** Starts the stand-in, reads its config, registers and signs in the rider, then runs a full sync. */
    public static int signInAndSync(String email) throws Exception {
        StubServer.start();
        GetServerUrlManager urlManager = new GetServerUrlManager(MapsToSnowApplication.getAppContext());
        urlManager.start();
        urlManager.join();
        NewUserManager newUser = new NewUserManager();
        newUser.setEmail(email);
        newUser.setName("Ria");
        newUser.setSurname("Rider");
        newUser.setMd5Pasword(CryptHelper.md5("secret"));
        newUser.setRiderType("1");
        ServerCommunicator.getInstance().sendRequest(new RegisterMapCaseUserRequest(newUser));
        LoginMapCaseUserRequest login = new LoginMapCaseUserRequest(email, "secret");
        ServerCommunicator.getInstance().sendRequest(login);
        AuthenticateResponse response = login.getServerResponse();
        User user = new User();
        user.setValue("user_email", email);
        user.setValue("user_password", "secret");
        assertTrue(new LoginManager(MapsToSnowApplication.getAppContext()).handleLoginResponse(response, login.getHttpStatusCode(), 0, user));
        new UnifiedSynchronizationManager().fullSync(false, null);
        join("fullSyncThread");
        join("DownloadQuestsManager");
        int userId = new SharedPreferencesManager().getLastUserId();
        assertTrue(userId > 0);
        return userId;
    }

    public static void join(String threadName) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (threadName.equals(thread.getName())) thread.join(30000);
        }
    }
}
