/*
 * Declares no methods; ChangePasswordFragment keeps one and casts it to LogonFragment.
 */
package app.changepassword;

public interface ChangePasswordCallback
{
}
