package com.pridalio.android.gamebase.base.auth;

import java.util.Map;

/** What an identity provider tells of the signed-in user (id, name, e-mail, ...). */
public interface AuthProviderProfile {
    Map<String, Object> getInformation();
}
