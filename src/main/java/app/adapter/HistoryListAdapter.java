/*
 * RecyclerView adapter for an account history list in which each entry is either a section header
 * or a regular row. A regular row shows a type label taken from iconList or the entry's title, an
 * optional description, a formatted date, an amount and an icon from iconMap. Only regular rows
 * get a click listener that reports their position.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.travel.util.DateTimeUtils;

import com.evdetor.sb.farego.models.response.AccountHistoryResponse;
import com.evdetor.sb.farego.models.response.History;
import com.evdetor.sb.farego.models.viewModels.HistoryIconListViewModel;
import com.evdetor.sb.farego.models.viewModels.HistoryIconViewModel;
import com.sb.evdetor.R;

import java.util.Map;

public class HistoryListAdapter extends RecyclerView.Adapter {

  public static class HistoryViewHolder extends RecyclerView.ViewHolder {
    public View frame;

    public TextView typeText;
    public ImageView iconImage;

    public TextView descriptionText;
    public TextView dateText;
    public TextView amountText;

    public LinearLayout sectionLayout;
    public TextView sectionText;

    public FrameLayout contentFrame;

    public HistoryViewHolder(View view) {
      super(view);

      this.frame = view.findViewById(R.id.adapter_history_frame_layout_view);

      this.typeText = (TextView) view.findViewById(R.id.adapter_history_text_type);
      this.iconImage = (ImageView) view.findViewById(R.id.adapter_history_image);
      this.descriptionText = (TextView) view.findViewById(R.id.adapter_history_text_description);
      this.amountText = (TextView) view.findViewById(R.id.adapter_history_text_amount);

      this.sectionLayout = (LinearLayout) view.findViewById(R.id.adapter_history_lineair_layout_section);
      this.contentFrame = (FrameLayout) view.findViewById(R.id.adapter_history_content);
      this.sectionText = (TextView) view.findViewById(R.id.adapter_history_section_text);

      this.dateText = (TextView) view.findViewById(R.id.adapter_history_text_date);
    }
  }

  /**
   * Its history array supplies the rows by position, with section headers stored in the same array
   * as regular entries.
   */
  public AccountHistoryResponse history;
  public Context context;
  /**
   * Maps a mode type to an icon resource id; the match is exact and case-sensitive.
   */
  public Map<String, Integer> iconMap;
  /**
   * Its HISTORY entries supply the type label for each mode type, matched without regard to case.
   */
  public HistoryIconListViewModel iconList;
  public ItemClickListener itemClickListener;

  public HistoryListAdapter(AccountHistoryResponse history, int itemLayout, Context context, Map<String, Integer> iconMap, HistoryIconListViewModel iconList) {
    this.history = history;
    this.context = context;
    this.iconMap = iconMap;
    this.iconList = iconList;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history, parent, false);
    return new HistoryViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holderview, int position) {
    HistoryViewHolder holder = ((HistoryViewHolder) holderview);

    History item = history.history[position];

    // Section entries hide the content frame and show only the header; regular entries do the
    // reverse.
    if (!item.isSection()) {
      holder.contentFrame.setVisibility(View.VISIBLE);
      holder.sectionLayout.setVisibility(View.GONE);
      holder.amountText.setVisibility(View.GONE);

      holder.typeText.setText(lookupDescription(item));

      // A null description hides the view so a recycled holder does not keep an older row's text.
      if (null != item.description) {
        holder.descriptionText.setText(item.description);
        holder.descriptionText.setVisibility(View.VISIBLE);
      } else {
        holder.descriptionText.setVisibility(View.GONE);
      }

      String dateString = DateTimeUtils.formatDate(context, item.getDateTime(), 1);
      holder.dateText.setText(dateString);

      holder.amountText.setVisibility(View.VISIBLE);
      holder.amountText.setText(item.getAmount(context));

      // The icon lookup is case-sensitive while lookupDescription is not. A mode type "bus" with a
      // map key "BUS" gets the default icon, yet still finds a label from an entry whose MODE_TYPE
      // is "BUS".
      if (iconMap.containsKey(item.getModeType())) {
        holder.iconImage.setImageResource(iconMap.get(item.getModeType()));
      } else {
        holder.iconImage.setImageResource(R.mipmap.travel27pix);
      }

      holder.frame.setOnClickListener(new HistoryItemClickListener(this, position));
    } else {
      holder.contentFrame.setVisibility(View.GONE);
      holder.sectionLayout.setVisibility(View.VISIBLE);

      // Header rows show only sectionTitle and get no new click listener.
      holder.sectionText.setText(item.sectionTitle);
    }
  }

  /**
   * Returns the description configured for the entry's mode type, or the entry's own title.
   */
  private String lookupDescription(History item) {
    // Entries are checked in order and the first match wins; with no match the entry's own title
    // is used.
    for (HistoryIconViewModel entry : this.iconList.HISTORY) {
      if (entry.MODE_TYPE.equalsIgnoreCase(item.getModeType())) {
        return entry.DESCRIPTION;
      }
    }

    return item.getTitle();
  }

  @Override
  public int getItemCount() {
    // A null response gives 0 rows; a non-null response must have a non-null history array.
    return history == null ? 0 : history.history.length;
  }
}
