package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.credential.CredentialParams;

/**
 * An identity provider other than guest: it signs the user in with its own service and hands the
 * credential over, which the platform server then turns into a user. Each is made by the
 * {@code AuthProviderFactory.create()} of its package and initialized once before use.
 */
public interface AuthProvider {

    interface LoginCallback {
        void onSuccess(CredentialParams credential, AuthProviderProfile profile);

        void onError(GamebaseException error);

        void onCancel(GamebaseException error);
    }

    interface LogoutCallback {
        void onSuccess();
    }

    interface ActivityLogoutCallback {
        void onLogout();
    }

    void initialize(Context applicationContext, AuthProviderConfiguration configuration);

    /** The error initialize met, or null. */
    GamebaseException getInitError();

    void logIn(Activity activity, AuthProviderConfiguration configuration, LoginCallback callback);

    void logOut(Activity activity, LogoutCallback callback);

    void logOut2(Activity activity, ActivityLogoutCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isAvailable();

    String getProviderName();

    String getAdapterVersion();

    /** The user's id at the provider, or null when not signed in there. */
    String getUserId();

    /** The provider's access token, or null when not signed in there. */
    String getAccessToken();

    AuthProviderProfile getProfile();
}
