package com.pridalio.android.gamebase.authtoken;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

/** Told of each sign-in: the user's token, the provider signed in with and its profile (or null). */
public interface AuthTokenListener {
    void onAuthTokenUpdate(AuthToken authToken, String providerName, AuthProviderProfile profile);
}
