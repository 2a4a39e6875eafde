/*
 * Parses a logging server reply, and the constructor reads it in full. The header fields
 * isSuccessful, resultCode and resultMessage are mandatory. The per-record results under
 * body.data.resultList are read only when isSuccessful is true. Any missing key or wrong type ends
 * construction with a JSONException. The parsed tree is kept only for toString.
 */
package com.cynovio.android.logger.api;

import com.cynovio.android.util.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggingResponse {

    private static final String IS_SUCCESSFUL_KEY = "isSuccessful";
    private static final String RESULT_CODE_KEY = "resultCode";
    private static final String RESULT_MESSAGE_KEY = "resultMessage";

    private static final String HEADER_KEY = "header";
    private static final String BODY_KEY = "body";
    private static final String DATA_KEY = "data";
    private static final String RESULT_LIST_KEY = "resultList";

    private final JSONObject json;

    private final boolean successful;
    private final int resultCode;
    private final String resultMessage;
    /**
     * Not final because it is set only on success; getResultList returns null when the header
     * reports failure.
     */
    private List<LoggingResult> resultList;

    LoggingResponse(String body) throws JSONException {
        this.json = new JSONObject(body);

        JSONObject headerObject = json.getJSONObject(HEADER_KEY);

        successful = headerObject.getBoolean(IS_SUCCESSFUL_KEY);
        resultCode = headerObject.getInt(RESULT_CODE_KEY);
        resultMessage = headerObject.getString(RESULT_MESSAGE_KEY);

        // Example:
        // {"header":{"isSuccessful":true,"resultCode":0,"resultMessage":"ok"},"body":{"data":{"resultList":[{"resultCode":0,"resultMessage":"ok"}]}}}
        // gives one LoggingResult whose isSuccess() is true. When isSuccessful is false, the body
        // is not read at all.
        if (successful) {
            resultList = parseResultList(json);
        }
    }

    private static List<LoggingResult> parseResultList(JSONObject json) throws JSONException {
        JSONArray resultListArray = json.getJSONObject(BODY_KEY)
                .getJSONObject(DATA_KEY)
                .getJSONArray(RESULT_LIST_KEY);

        List<LoggingResult> resultList = new ArrayList<>();

        for (int i = 0; i < resultListArray.length(); i++) {
            JSONObject resultListObject = resultListArray.getJSONObject(i);

            int resultCode = resultListObject.getInt(RESULT_CODE_KEY);
            String resultMessage = resultListObject.getString(RESULT_MESSAGE_KEY);
            // Extras are built from the whole entry object, so any further server fields travel
            // with the result and can be read through getStringExtra.
            Map<String, Object> extras = new Json(resultListObject).toMap();

            resultList.add(new LoggingResult(resultCode, resultMessage, extras));
        }

        return resultList;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public List<LoggingResult> getResultList() {
        return resultList;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public String toString() {
        try {
            return json.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}
