/*
 * Subclass of ChangePasswordFragment that adds nothing, so it behaves exactly like the fragment.
 */
package app.changepassword;

public class ChangePasswordScreen extends ChangePasswordFragment
{
}
