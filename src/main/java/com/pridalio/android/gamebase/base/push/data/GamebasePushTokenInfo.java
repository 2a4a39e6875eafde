package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.push.PushConfiguration;

/** The device's push token as the push server keeps it for the user, with the user's settings. */
public class GamebasePushTokenInfo extends ValueObject {
    public String pushType;
    public String token;
    public String userId;
    public String deviceCountryCode;
    /** When the server registered the token, in milliseconds since the epoch. */
    public long registeredDateTime;
    public PushConfiguration agreement;
}
