/*
 * A named product whose value is boxed, so it may be null.
 */
package com.evdetor.sb.farego.models.response;

public class Product {
    public String name;
    public Integer value; // in cents
}
