/*
 * Carries a failed call's parsed reply, the reply type that was expected, and the raw text. Each
 * predicate compares response.code with one fixed code through hasCode. A response code of "-1" or
 * "-2", as used by ErrorMessages, makes every predicate false. Because each predicate tests one
 * exact code, at most one of them can be true for a given reply.
 */
package com.evdetor.sb.farego.models.response.meta;

import com.evdetor.sb.farego.models.response.BaseResponse;

/**
 * What ApiClient.deliverResult hands to ApiCallback.onError. The predicates read response.code;
 * the codes below are the ones the fare server sends for each case.
 */
public class ServerExceptionInfo {
    /** HTTP 401, mapped by ApiResponseCallback: the session has expired. */
    public static final String CODE_NEEDS_TO_LOGIN = "0400";
    public static final String CODE_ACCOUNT_BLOCKED = "0015";
    public static final String CODE_MUST_CHANGE_PASSWORD = "0016";
    public static final String CODE_UNKNOWN_ACCOUNT = "0017";
    public static final String CODE_TRAVEL_ENTITY_NOT_ADULT = "0018";
    public static final String CODE_UNABLE_TO_TRAVEL = "0019";
    public static final String CODE_DEVICE_TIME_INCORRECT = "0023";

    public BaseResponse expectedResponse;
    public BaseResponse response;
    public String raw;

    public ServerExceptionInfo() {
    }

    /**
     * The constant is the receiver of equals, so a null response.code simply gives false. A null
     * response also gives false, so with no parsed reply every predicate is false. For example,
     * code "0015" makes isBlocked true.
     */
    private boolean hasCode(String code) {
        return response != null && code.equals(response.code);
    }

    public boolean needsToLogin() { return hasCode(CODE_NEEDS_TO_LOGIN); }

    public boolean isBlocked() { return hasCode(CODE_ACCOUNT_BLOCKED); }

    public boolean mustChangePassword() { return hasCode(CODE_MUST_CHANGE_PASSWORD); }

    public boolean unknownAccount() { return hasCode(CODE_UNKNOWN_ACCOUNT); }

    public boolean travelEntityNotAdult() { return hasCode(CODE_TRAVEL_ENTITY_NOT_ADULT); }

    public boolean isUnableToTravel() { return hasCode(CODE_UNABLE_TO_TRAVEL); }

    public boolean deviceTimeIsIncorrect() { return hasCode(CODE_DEVICE_TIME_INCORRECT); }
}
