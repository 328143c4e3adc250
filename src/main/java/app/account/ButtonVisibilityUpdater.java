package app.account;

import com.sb.evdetor.R;

/*
 * Used by MyAccountFragment to update visibility for the settings button on the UI thread.
 */
public class ButtonVisibilityUpdater implements Runnable
{
   public final int			visibility;
   public final MyAccountFragment	fragment;
   
   public ButtonVisibilityUpdater(MyAccountFragment fragment, int buttonVisibility)
   {
      this.fragment = fragment;
      this.visibility = buttonVisibility;
   }
   
   @Override
   public void run()
   {
      // The fragment's view must still exist when this runnable executes on the UI thread.
      fragment.getView().findViewById(R.id.my_account_button_settings).setVisibility(visibility);
   }
}
