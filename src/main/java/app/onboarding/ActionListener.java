package app.onboarding;

/**
 * Receives either a submit carrying two strings, or a dismissal.
 */
public interface ActionListener
{
	void onSubmit(String posPress, String negPress);
	
	void onDismiss();
}
