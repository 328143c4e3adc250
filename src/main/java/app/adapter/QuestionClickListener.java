/*
 * Forwards a tap on a question card to QuestionAdapter's listener, with the card's position and an
 * extra of 0.
 */
package app.adapter;

import android.view.View;

/**
 * Question click listener implementation for question adapter
 */
public class QuestionClickListener implements View.OnClickListener
{
    public final QuestionAdapter adapter;
    public final int position;

    /**
     * Constructor
     * @param adapter Adapter
     */
    public QuestionClickListener(final QuestionAdapter adapter, final int position)
    {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View view)
    {
        // Fetched when clicked rather than at construction, so the current listener is used; null
        // means no callback.
        ItemClickListener listener = adapter.listener;
        if (listener != null){
            listener.onItemClick(view, position, 0);
        }
    }
}
