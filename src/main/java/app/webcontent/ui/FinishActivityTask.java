/*
 * Closes the fragment's host activity on the UI thread. If the fragment is already detached when
 * the task runs, nothing happens.
 */
package app.webcontent.ui;

public class FinishActivityTask implements Runnable {

    public final WebContentFragment fragment;

    public FinishActivityTask(WebContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.getActivity().finish();
                }
            });
        }
    }
}
