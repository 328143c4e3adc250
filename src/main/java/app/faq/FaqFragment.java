/*
 * Shows a searchable list of FAQ entries parsed with Gson from a bundled JSON raw resource,
 * together with call and email help buttons, a version label and a back button. onCreateView
 * builds the parsed list into faqList and hands it to the adapter, and it registers this fragment
 * both as the click listener for the two contact buttons and as the adapter's item click listener.
 * A tapped entry opens a help screen for that entry's resource, but only while the device reports
 * a network connection; otherwise the offline message is shown.
 */
package app.faq;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.adapter.FaqListAdapter;
import app.adapter.ItemClickListener;
import app.network.NetworkUtils;
import app.travel.util.AppConfig;
import app.travel.util.DialogUtils;
import app.ui.base.BaseFragment;

import com.evdetor.sb.farego.activities.HelpActivity;
import com.evdetor.sb.farego.models.viewModels.FaqListViewModel;
import com.evdetor.sb.farego.models.viewModels.FaqViewModel;
import com.google.gson.Gson;
import com.sb.evdetor.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FaqFragment extends BaseFragment implements View.OnClickListener, ItemClickListener
{
	public FaqListAdapter adapter;
	/**
	 * Parsed once per onCreateView; the adapter displays it and onItemClick reads entries back out
	 * of its FAQITEMS array.
	 */
	public FaqListViewModel faqList;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view= inflater.inflate(R.layout.fragment_faq, container, false);

		RecyclerView recyclerView= (RecyclerView) view.findViewById(R.id.faq_recycle_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// The JSON is read and parsed synchronously on the calling thread each time the view is
		// created.
		InputStream inp= getActivity().getResources().openRawResource(R.raw.faq_list);
		InputStreamReader reader= new InputStreamReader(inp);
		faqList = new Gson().fromJson(reader, FaqListViewModel.class);
		// Closing the reader also closes the wrapped raw resource stream.
		try { reader.close(); } catch (IOException e) { }
		adapter = new FaqListAdapter(faqList, R.layout.adapter_faq, getActivity());
		// Set before the adapter is attached, so item taps reach onItemClick from the first
		// layout.
		adapter.itemClickListener= this;
		recyclerView.setAdapter(adapter);
		// the list is filtered on the title as the user types
		((EditText) view.findViewById(R.id.faq_edit_search)).addTextChangedListener(new TextWatcher()
		{
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Each edit re-filters with the whole current text, not just the changed characters.
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { adapter.getFilter().filter(s.toString()); }
			@Override public void afterTextChanged(Editable s) {}
		});

		view.findViewById(R.id.faq_call_button).setOnClickListener(this);
		view.findViewById(R.id.faq_send_email_button).setOnClickListener(this);

		((TextView) view.findViewById(R.id.faq_version)).setText(getActivity().getString(R.string.faq_text_version) + " " + DialogUtils.getVersionName((Context) getActivity()));

		view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				getActivity().finish();
			}
		});

		return view;
	}

	@Override
	public void onClick(View view)
	{
		// The two checks are independent, but the button ids differ, so at most one branch runs
		// per click.
		if (view.getId() == R.id.faq_call_button)
		{
			// ACTION_DIAL only opens the dialer with the number filled in; it places no call
			// itself.
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", AppConfig.instance.helpPhoneNumber, null));
			startActivity(callIntent);
		}
		if (view.getId() == R.id.faq_send_email_button)
		{
			Intent emailIntent= new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			// EXTRA_EMAIL takes a String array of recipients, even for a single address.
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {AppConfig.instance.helpEmailAddress});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.faq_topic_email));
			emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.faq_text_email));
			// The chooser lets the user pick the mail app instead of going straight to a default.
			getActivity().startActivity(Intent.createChooser(emailIntent, getString(R.string.faq_choose_email)));
		}
	}

	@Override
	public void onItemClick(View view, int position, int viewType)
	{
		// Connectivity is checked at tap time, not when the list is built.
		if (NetworkUtils.isConnected(getActivity()))
		{
			// The adapter position is used directly as the index into the parsed array.
			FaqViewModel item= faqList.FAQITEMS[position];
			Intent intent= new Intent(getActivity(), HelpActivity.class);
			intent.putExtra("ARG_RESOURCE_HELP_FILE", item.FAQ_RESOURCE);
			getActivity().startActivity(intent);
		}
		else
		{
			showOfflineMessage();
		}
    }
}
