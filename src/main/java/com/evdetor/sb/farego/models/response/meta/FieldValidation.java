/*
 * Holds only the message text of one field problem.
 */
package com.evdetor.sb.farego.models.response.meta;

/**
 * One field problem reported in an error reply.
 */
public class FieldValidation {
    public String message;
}
