/*
 * Callback contract for submitting an email and password, or for dismissing.
 */
package app.onboarding;

public interface ActionListener
{
	void onSubmit(String email, String password);
	
	void onDismiss();
}
