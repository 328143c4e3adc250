/*
 * Base of every reply model. hasIssues decides from code and validations whether a reply reports a
 * problem.
 */
package com.evdetor.sb.farego.models.response;

import com.evdetor.sb.farego.models.response.meta.FieldValidation;

/**
 * Common part of every reply. Error replies carry code, message and validations; the session
 * token of a successful reply is copied into loginToken from the Authorization header.
 */
public class BaseResponse {
    public String code;
    public String message;
    public String loginToken;
    public FieldValidation[] validations;

    public BaseResponse() {
    }

    public BaseResponse(String code) {
        this.code = code;
    }

    /**
     * True when the reply carries an error code or field validations.
     */
    public boolean hasIssues() {
        // For example, code "0016" gives true, and so does one validation. A null or empty code
        // together with null or empty validations gives false.
        return (code != null && code.length() > 0) || (validations != null && validations.length > 0);
    }
}
