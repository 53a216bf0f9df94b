/*
 * Maps the result codes a server returns, both numeric and prefixed strings, to named enum
 * constants. When the class loads, the companion builds one lookup table keyed by code.
 * fromResultCode resolves a raw code string through that table. Any code without a constant is
 * logged as an error and becomes UNDEFINED, so callers always get a non-null value.
 */
package com.lansabex.brity.drive.network.model

import app.upload.progress.AppLogger
import java.util.HashMap

/**
 * codeValue is the exact string that is matched, so "200" and "0200" are different codes.
 */
enum class NetworkResult(val codeValue: String) {

    NETWORK_ERROR("00000"),
    UNDEFINED("00001"),
    APP_UPDATE_AVAILABLE("00002"),
    INVALID_LOGIN_INFO("00003"),
    FORCE_RE_LOGIN("00004"),
    SUCCESS("200"),
    HOST_NOT_RESOLVED("202"),
    AUTH_USER_NONMATCH_PW("10005"),
    AUTH_USER_INVALID_ID("10001"),
    AUTH_USER_INVALID_PW("10002"),
    NON_EXIST_ID("10003"),
    ACCOUNT_LOCKED("10004"),
    AUTH_LONG_TERM_NOT_USE_USER("10007"),
    AUTH_USER_LOGIN_ATTEMPT_EXCESS("10008"),
    UNAUTHORIZED_DISABLE_STATUS("10009"),
    AUTH_USER_EXPIRED_DATE("10016"),
    AUTH_USER_DATE_EXTEND_PROCESSING("10017"),
    AUTH_SSO_TOKEN_EXPIRED("10020"),
    AUTH_SSO_SERVER_ERROR("10021"),
    AUTH_MOBILE_LOGIN_BLOCK("10027"),
    ESB_AUTH_SYSTEM_NOT_EXIST_USER("10035"),
    EXTERNAL_ENVIRONMENT_ACCESS_DENIED("10054"),
    REQUIRE_SET_NEW_PASSWORD("10440"),
    EXCEED_ALLOWED_DEVICE_COUNT("10442"),
    REQUIRE_NEW_TERMS_OF_AGREE("10445"),
    AUTH_INVALID_TOKEN("40001"),
    AUTH_TOKEN_EXPIRED("40002"),
    AUTH_NO_AUTHORITY("40006"),
    EP_MISSING("EM0014"),
    AUTH_EXCEEDED("EM606"),
    NO_VALID_MOBILE_EMAIL("MB637"),
    NO_USER_EXIST("MB660"),
    AUTH_NUM_NOT_EXIST("MB666"),
    AUTH_NUM_VALIDITY_PASSED("MB638"),
    WRONG_AUTH_NUM("MB667"),
    INVALID_AUTH_NUM("MB639"),
    IOFFICE_INVALID_PARAMETER("400"),
    INTERNAL_SERVER_ERROR("500"),
    /**
     * Shares "403" with FORBIDDEN; the lookup table keeps only FORBIDDEN for that code.
     */
    DENY_UPLOAD("403"),
    OTP_NOT_MATCH("10042"),
    USER_DUPLICATED_USER_LOGIN_ID("10501"),
    USER_NOT_EXIST("10512"),
    OTP_EXPIRE("10043"),
    EVENT_COMMON_PROCESS_EXCEED_MAX_PATH_LENGTH ("20110"),
    FILE_BEING_USED_BY_OTHER_USERS("20031"),
    PATH_EXCEED_MAX_DEPTH("20911"),
    PATH_CIRCLE_IMPOSSIBLE("20912"),
    NAME_DUPLICATE("20905"),
    WRONG_CONTENT_LENGTH("20101"),
    FORBIDDEN("403"),
    NOT_FOUND_DELETE_TARGET_EXCEPTION("20611");

    companion object {
        private val TAG = NetworkResult::class.java.simpleName
        /**
         * Key is codeValue; when two constants share a code, the one declared later wins.
         */
        private val map: MutableMap<String, NetworkResult> = HashMap()

        init {
            // values() runs in declaration order, so a later duplicate overwrites an earlier
            // entry: "403" is stored as DENY_UPLOAD, then replaced by FORBIDDEN.
            for (result in values()) {
                map[result.codeValue] = result
            }
        }

        /**
         * Example: "10003" returns NON_EXIST_ID, while an unlisted "99999" logs an error and
         * returns UNDEFINED.
         */
        fun fromResultCode(codeValue: String): NetworkResult {
            var networkResult = map[codeValue]

            if (networkResult == null) {
                AppLogger.error(TAG, "$codeValue is not defined in NetworkResult.class")
                networkResult = UNDEFINED
            }

            return networkResult
        }
    }
}
