/*
 * Shared boxed Boolean constants; DEFAULT_FLAG holds the same value as DISABLED.
 */
package app.config;

public class Flags {
    public static final Boolean DISABLED = false;
    public static final Boolean ENABLED = true;
    public static final Boolean DEFAULT_FLAG = DISABLED;
}
