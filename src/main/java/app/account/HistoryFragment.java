/*
 * Shows the user's account history in a pull-to-refresh list. onCreateView sets up the
 * RecyclerView and its adapter, builds a map from history mode type to icon resource, and requests
 * the history. onRefresh and requestHistory request it again. onSuccess stores the response,
 * inserts a section row before each change of week, and installs a new adapter whose click handler
 * builds a detail dialog for the tapped entry. formatCurrency turns cent amounts into locale
 * currency strings for that dialog.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.network.NetworkUtils;
import app.activity.fragments.AuthenticationActivity;
import app.adapter.HistoryListAdapter;
import app.adapter.ItemClickListener;
import app.network.ApiCallback;
import app.ui.base.BaseFragment;
import app.travel.util.AppConfig;
import app.travel.util.DateTimeUtils;

import com.evdetor.sb.farego.models.request.AccountHistoryRequest;
import com.evdetor.sb.farego.models.response.AccountHistoryResponse;
import com.evdetor.sb.farego.models.response.BaseResponse;
import com.evdetor.sb.farego.models.response.History;
import com.evdetor.sb.farego.models.response.Product;
import com.evdetor.sb.farego.models.response.meta.ServerExceptionInfo;
import com.evdetor.sb.farego.models.viewModels.HistoryIconListViewModel;
import com.evdetor.sb.farego.models.viewModels.HistoryIconViewModel;
import com.sb.evdetor.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Account history fragment screen
 * 
 */
public class HistoryFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ApiCallback {
	
	public SwipeRefreshLayout refreshLayout;
	public RecyclerView historyList;
	public HistoryListAdapter historyAdapter;

	// history support
	public AccountHistoryResponse historyResponse = new AccountHistoryResponse();
	/**
	 * Cleared when a response arrives. HistoryScrollListener reads it.
	 */
	public boolean loading = false;
	/**
	 * Kept as a field so HistoryScrollListener can ask for the last completely visible position.
	 */
	public LinearLayoutManager layoutManager;
	
	// precalculated icons
	public Map<String, Integer> modeIcons;
	
	/**
	 * Formats amount
	 */
	public final String formatCurrency(Context context, Integer amountInCents) {
		// A null amount gives an empty string. The sign is dropped, so -250 and 250 format alike:
		// with currencyCentsPerCurrency of 100, both become 2.50 in the resource locale's
		// currency.
		if (amountInCents == null) {
			return "";
		}
		double amount = Math.abs(amountInCents.intValue());
		// get user locale
		String language = context.getResources().getString(R.string.locale_language);
		String country = context.getResources().getString(R.string.locale_country);
		Locale locale = new Locale(language, country);		
		// This also changes the JVM default locale for the rest of the app process.
		Locale.setDefault(locale);		
		NumberFormat myFormat = NumberFormat.getCurrencyInstance(locale);
		return myFormat.format(amount / AppConfig.instance.currencyCentsPerCurrency);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {		
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Sets up the list, the back button and the icon map, then starts the first fetch.
		View view = inflater.inflate(R.layout.fragment_history, container, false);

		this.refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.history_swipe_refresh);
		this.historyList = (RecyclerView)view.findViewById(R.id.history_recycler_view);
		
		this.layoutManager = new LinearLayoutManager(getActivity());
        this.historyList.setLayoutManager(layoutManager);
        this.historyList.setItemAnimator(new DefaultItemAnimator());
        this.historyList.addOnScrollListener(new HistoryScrollListener(this));

		// The adapter made here wraps the initial empty response. onSuccess replaces it with one
		// built on the fetched data.
		if (this.getActivity() != null) {
			HistoryIconListViewModel icons = NetworkUtils.getHistoryIcons(this.getActivity());
			this.historyAdapter = new HistoryListAdapter(this.historyResponse, R.layout.adapter_history, this.getActivity(), this.modeIcons, icons);
			this.historyList.setAdapter(this.historyAdapter);
		}

		this.refreshLayout.setOnRefreshListener(this);
		
		// support back button
		view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				((AuthenticationActivity)HistoryFragment.this.getActivity()).onBackPressed();
			}
		});
	
		// precalculate icons
		HistoryIconListViewModel icons = NetworkUtils.getHistoryIcons(this.getActivity());
		// Maps each icon's MODE_TYPE to a mipmap resource resolved from its ICON name, falling
		// back to info27pix. A repeated mode type keeps the last icon.
		Map<String, Integer> modeIcons = new HashMap<String, Integer>();
		for (HistoryIconViewModel icon : icons.HISTORY) {
			int iconResource = DateTimeUtils.getMipmapResId(this.getActivity(), icon.ICON, R.mipmap.info27pix);
			modeIcons.put(icon.MODE_TYPE, iconResource);
		}
		this.modeIcons = modeIcons;
		
		// make first call
		this.fetchHistory();
		
		return view;
	}
	
	/**
	 * Reloads the history when the list is pulled down.
	 */
	@Override
	public void onRefresh() {
		// fetchHistory shows progress again, and onSuccess and onError stop the refresh spinner.
		fetchHistory();
	}	
	
	/**
	 * Callback for success
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends BaseResponse> void onSuccess(T result) {
		// A response that arrives after the fragment is detached is dropped before any view is
		// touched.
		if (this.getActivity() == null) {
			return;
		}
		this.refreshLayout.setRefreshing(false);
		loading = false;
		this.hideProgress();
	    if (result instanceof AccountHistoryResponse) {
	    	this.historyResponse = (AccountHistoryResponse)result;
	    	
	    	// insert sections
	    	AccountHistoryResponse history = this.historyResponse;
	    	History[] points = history.history;
	    	// lastWeekId starts at 0, so the first entry gets a section unless its week number is
	    	// 0. A section is added whenever the week differs from the previous entry's: weeks 12,
	    	// 12, 11 give [Week 12, a, b, Week 11, c]. A week that comes back later gets a second
	    	// header.
	    	long lastWeekId = 0;
	    	ArrayList<History> pointsWithSections = new ArrayList<History>();
	    	for (int i = 0; i < points.length; i++) {
	    		int currentWeekId = DateTimeUtils.getWeekOfYear(points[i].getDateTime());
	    		if (lastWeekId != currentWeekId) {
	    			// insert section
	    			History sectionPoint = new History();
	    			sectionPoint.sectionTitle = this.getString(R.string.account_history_week) + " " + currentWeekId;
	    			pointsWithSections.add(sectionPoint);
	    		}
	    		// add original element
	    		pointsWithSections.add(points[i]);
	    		lastWeekId = DateTimeUtils.getWeekOfYear(points[i].getDateTime());
	    	}
			// The sectioned array replaces history on the stored response, so list positions,
			// including the click handler's index, count section rows too.
			history.history = pointsWithSections.toArray(new History[pointsWithSections.size()]);  		
			
	    	if (this.getActivity() != null) {
		    	HistoryIconListViewModel icons = NetworkUtils.getHistoryIcons(this.getActivity());	    	
				this.historyAdapter = new HistoryListAdapter(this.historyResponse, R.layout.adapter_history, this.getActivity(), this.modeIcons, icons);
				this.historyAdapter.itemClickListener = new ItemClickListener() {
					@Override
					public void onItemClick(View view, int position, int id) {
						// click opens alert with history detailed info
						History history = HistoryFragment.this.historyResponse.history[position];
						String title, message;
						// Validation entries are titled from mode and type. Others use the
						// description. When that is null, the type is used with underscores as
						// spaces and only the first letter capitalised, so TOP_UP becomes "Top
						// up". A one-character type is used as is, and a null type gives an empty
						// title.
						if ("Validation".equalsIgnoreCase(history.type)) {
							title = history.mode + " " + history.type;
						} else {
							title = history.description;									
							if(title == null) {
								 if(history.type == null)
								 {
									 title = "";
								 }
								 else if (history.type.length() <= 1) {
									 title = history.type;
								 } else {
									 String temp = history.type.replace('_', ' ') ;
									 temp = temp.toLowerCase();
									 title = temp.substring(0, 1).toUpperCase() + temp.substring(1);
								 }
							}
						}
						
						message = "";
						// Dates are parsed as UTC in the fixed ISO form. If parsing fails, the
						// message starts without a date and the stack trace is printed.
						SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
						dtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
						try {
							Date date = dtFormat.parse(history.dateTime);			
							message = DateTimeUtils.formatDate(HistoryFragment.this.getActivity(), date, 1) + "\n";
						} catch (ParseException e) {				
							e.printStackTrace();
						}
						
						// Device
						if (history.deviceId != null) {
							message = message + "Device ID: " + history.deviceId + "\n";
						}
						// Location
						if (history.location != null) {
							message = message + "Location: " + history.location + "\n";
						}
						// Route
						if (history.routeId != null) {
							message = message + "Route: " + history.routeId + "\n";
						}
						// Start Zone
						if (history.extra != null && history.extra.legZoneStart != null) {
							message = message + "Start Zone: " + history.extra.legZoneStart + "\n";
						}
						// End Zone
						if (history.extra != null && history.extra.legZoneEnd != null) {
							message = message + "End Zone: " + history.extra.legZoneEnd + "\n";
						}
						// Amount
						if (history.amount != null) {
							// Amounts go through formatCurrency, so negative amounts show without
							// a sign.
							message = message + "Amount: " + HistoryFragment.this.formatCurrency(HistoryFragment.this.getActivity(), history.amount) + "\n";
						}
						// Products
						if (history.extra != null && history.extra.products != null) {
							String products = "";
							for (Product product : history.extra.products) {
								products = products + product.name
										+ " (" + HistoryFragment.this.formatCurrency(HistoryFragment.this.getActivity(), product.value) + ")\n";
							}
							message = message + "Products: \n" + products;
						}
						// Travel ID
						if (history.journeyId != null) {
							message = message + "\nTravel ID: " + history.journeyId + "\n";
						}
						// Transaction reference
						if(history.transactionReference!=null)
						{
							message = message + "Transaction ID \n " + history.transactionReference;
						}
						// show modal
						AlertDialog.Builder builderAlert = new AlertDialog.Builder(HistoryFragment.this.getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
				    	// The dialog is not cancelable, so only the OK button, which has no
				    	// listener, closes it.
				    	builderAlert.setTitle(title);
				    	builderAlert.setMessage(message);
				    	builderAlert.setCancelable(false);
				    	builderAlert.setPositiveButton("OK", null);
				    	builderAlert.create().show();
					}
				};
				// update view elements
				this.historyList.setAdapter(this.historyAdapter);
			}
    	}
	}

	/**
	 * Callback for failure
	 */
	@Override
	public void onError(ServerExceptionInfo errorResponse) {
		// A login-required error is not shown, and nothing here retries the fetch.
		this.refreshLayout.setRefreshing(false);
		this.hideProgress();
	    if (!errorResponse.needsToLogin()) {
	    	this.showServerError(errorResponse);
	    }
	}
	/*
	 * Calls API and fetches user history.
	 */
	public final void fetchHistory() {
		// The request is sent empty. The result comes back through onSuccess or onError, with this
		// fragment as the callback.
		AccountHistoryRequest getHistoryRequest = new AccountHistoryRequest();
		this.showProgress(this.getActivity(), this.getString(R.string.account_history_progress));
		this.getRemoteService().accountHistory(this, getHistoryRequest);
	}
	
	/**
	 * Static entry point used by HistoryReloadTask to start a fetch.
	 */
	public static void requestHistory(HistoryFragment historyFragment) {
		historyFragment.fetchHistory();
	}
}
