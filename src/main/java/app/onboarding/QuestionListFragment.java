/*
 * Shows the secret questions, loaded with NetworkUtils.getSecretQuestions in onCreate, as a list
 * and reports a pick to listener. onCreateView wraps each question's ID and TITLE in an Entry for
 * QuestionAdapter, with this fragment as the adapter's listener. On a pick, the fragment pops the
 * back stack and forwards the row index, passing listId in place of the adapter's item index so
 * the caller can tell which list answered.
 */
package app.onboarding;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ItemClickListener;
import app.adapter.QuestionAdapter;
import app.network.NetworkUtils;
import app.ui.base.BaseFragment;

import com.evdetor.sb.farego.models.viewModels.Entry;
import com.evdetor.sb.farego.models.viewModels.EntryList;
import com.evdetor.sb.farego.models.viewModels.SecretQuestionListViewModel;
import com.evdetor.sb.farego.models.viewModels.SecretQuestionViewModel;
import com.sb.evdetor.R;

public class QuestionListFragment extends BaseFragment  implements View.OnClickListener, ItemClickListener
{
    public SecretQuestionListViewModel questions;
    public QuestionAdapter questionAdapter;

    /**
     * Set by whoever opens the list. When it is null, a pick only closes the list.
     */
    public ItemClickListener listener;
    /**
     * Passed back as the third argument of the forwarded onItemClick; RegisterFragment sets it to
     * 0.
     */
    public int listId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_questions, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.questions_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        EntryList list = new EntryList();
        // Entries keep the order of the QUESTIONS array.
        for(SecretQuestionViewModel q : this.questions.QUESTIONS){
            Entry entry = new Entry(q.ID, q.TITLE);
            list.getEntries().add (entry);
        }

        questionAdapter = new QuestionAdapter(list, R.layout.adapter_questions , getActivity());
        questionAdapter.listener = this;
        recyclerView.setAdapter(questionAdapter);

        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getFragmentManager().popBackStack();
            }
        });

        return view;
    }


    @Override
    public void onItemClick(View view, int index, int itemIndex) {

        // The list closes on every pick. The adapter's itemIndex is dropped and listId is sent in
        // its place.
        getFragmentManager().popBackStack();
        if(listener != null){
            listener.onItemClick(view, index,this.listId);

        }
    }

    @Override
    public void onClick(View view) {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.questions = NetworkUtils.getSecretQuestions(getActivity());
    }
}
