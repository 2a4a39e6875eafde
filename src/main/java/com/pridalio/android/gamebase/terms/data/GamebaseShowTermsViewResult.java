/*
 * Reads the JSON string carried by showTermsView's container. isTermsUIOpened comes from its own
 * key, and the push agreement is read by handing the same container to PushConfiguration.from.
 */
package com.pridalio.android.gamebase.terms.data;

import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What showTermsView answers, read back from its container: whether the terms page was opened,
 * and the push agreement made on it (null when none was made).
 */
public class GamebaseShowTermsViewResult {
    public boolean isTermsUIOpened;
    public PushConfiguration pushConfiguration;

    public static GamebaseShowTermsViewResult from(GamebaseDataContainer container) {
        // A missing container or missing data gives null, not a result with default values.
        if (container == null || container.getData() == null) {
            return null;
        }
        GamebaseShowTermsViewResult result = new GamebaseShowTermsViewResult();
        try {
            // optBoolean gives false when the key is absent, so only JSON that cannot be parsed
            // fails, and that failure is logged and answered as null.
            result.isTermsUIOpened = new JSONObject(container.getData()).optBoolean("isTermsUIOpened");
        } catch (JSONException e) {
            Logger.w("GamebaseShowTermsViewResult", "from(" + container.getData() + ") : " + e.getMessage());
            return null;
        }
        result.pushConfiguration = PushConfiguration.from(container);
        return result;
    }

    @Override
    public String toString() {
        // pushConfiguration prints as its JSON string, or as null when there is none.
        return "{isTermsUIOpened=" + isTermsUIOpened
                + ", pushConfiguration=" + (pushConfiguration == null ? null : pushConfiguration.toJsonString()) + "}";
    }
}
