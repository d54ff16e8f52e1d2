/*
 * Renders subscription cards in a RecyclerView. update replaces the backing list and redraws
 * everything, and onCreateViewHolder inflates one item layout per holder. bind fills in the name,
 * description and price, builds a three-column grid of channel icons, and shows either the
 * subscribe button or the success label. Clicks on the subscribe button go to the BaseAdapter
 * listener together with the adapter position, so the receiver can map the click back to its own
 * list.
 */
package tv.federal.ui.subscriptions.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import tv.federal.channels.R;
import tv.federal.ui.base.adapters.BaseAdapter;
import tv.federal.ui.subscriptions.models.SubscriptionViewModel;

public class SubscriptionsRVAdapter extends BaseAdapter<SubscriptionsRVAdapter.SubscriptionViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before the first update; update replaces it with a
     * new list.
     */
    private List<SubscriptionViewModel> subscriptionViewModels = new ArrayList<>();

    @Override
    public int getItemCount() {
        return subscriptionViewModels.size();
    }

    @Override
    public void onBindViewHolder(SubscriptionViewHolder holder, int position) {
        holder.bind(subscriptionViewModels.get(position));
    }

    @Override
    public SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing false for attachToRoot is required here, because RecyclerView attaches item
        // views itself.
        View view = inflater.inflate(R.layout.rv_subscription_item, parent, false);
        return new SubscriptionViewHolder(view);
    }

    public void update(List<SubscriptionViewModel> subscriptionViewModels) {
        // A copy is stored, so later changes to the caller's list are not seen until update is
        // called again. notifyDataSetChanged then rebinds every visible row.
        this.subscriptionViewModels = new ArrayList<>(subscriptionViewModels);
        notifyDataSetChanged();
    }

    /**
     * Inner (non-static) class, so onClick can read mOnItemClickListener from the enclosing
     * adapter.
     */
    class SubscriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvName;
        private TextView tvDesc;
        private TextView tvPrice;
        private TableLayout tlChannels;
        private Button btnSubscribe;
        private TextView tvSubscriptionSuccess;

        public SubscriptionViewHolder(View itemView) {
            super(itemView);

            // Name
            tvName = itemView.findViewById(R.id.tv_name);
            // Desc
            tvDesc = itemView.findViewById(R.id.tv_desc);
            // Price
            tvPrice = itemView.findViewById(R.id.tv_price);
            // Channels
            tlChannels = itemView.findViewById(R.id.table_channels);
            // Lets the icon columns shrink so that three icons fit the table width.
            tlChannels.setShrinkAllColumns(true);
            // Subscribe button
            btnSubscribe = itemView.findViewById(R.id.btn_subscribe);
            // Only the subscribe button gets this listener, so every click that reaches onClick
            // comes from that button.
            btnSubscribe.setOnClickListener(this);
            tvSubscriptionSuccess = itemView.findViewById(R.id.tv_subscription_success);
        }

        public void bind(SubscriptionViewModel subscriptionViewModel) {
            tvName.setText(subscriptionViewModel.getName());
            tvDesc.setText(subscriptionViewModel.getDesc());
            tvPrice.setText(subscriptionViewModel.getPrice());

            // Channels
            tlChannels.removeAllViews();
            // removeAllViews runs first because holders are recycled; without it, rows from an
            // earlier item would stay in the table. This loop then adds one row per full group of
            // three. With 7 channels it adds 7 / 3 = 2 rows, holding indices 0–5.
            for (int i = 0; i < subscriptionViewModel.getChannels().size() / 3; ++i) {
                TableRow tableRow = new TableRow(itemView.getContext());
                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tableRow.setLayoutParams(layoutParams);
                for (int j = 0; j < 3; ++j) {
                    // A fresh ImageView is created per icon. Glide loads the icon at its original
                    // size instead of scaling it to the view.
                    ImageView imageView = new ImageView(itemView.getContext());
                    // Load image
                    Glide.with(imageView).load(subscriptionViewModel.getChannels().get(i * 3 + j).getIcon()).override(Target.SIZE_ORIGINAL).into(imageView);
                    tableRow.addView(imageView);
                }
                tlChannels.addView(tableRow);
            }
            if (subscriptionViewModel.getChannels().size() % 3 > 0) {
                TableRow tableRow = new TableRow(itemView.getContext());
                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tableRow.setLayoutParams(layoutParams);
                // Remaining channels that don't fill a whole row
                int offset = subscriptionViewModel.getChannels().size() / 3 * 3;
                // Covers the channels left over after the full rows. With 7 channels, offset is 7
                // / 3 * 3 = 6 and 7 % 3 = 1, so this row holds index 6 alone.
                for (int j = 0; j < subscriptionViewModel.getChannels().size() % 3; ++j) {
                    ImageView imageView = new ImageView(itemView.getContext());
                    // Load image
                    Glide.with(imageView).load(subscriptionViewModel.getChannels().get(offset + j).getIcon()).override(Target.SIZE_ORIGINAL).into(imageView);
                    tableRow.addView(imageView);
                }
                tlChannels.addView(tableRow);
            }
            // Show channels if there is at least one channel
            if (tlChannels.getChildCount() > 0) {
                // The child count is 0 only when the channel list is empty, and in that case the
                // table is GONE, so it takes no space.
                tlChannels.setVisibility(View.VISIBLE);
            } else {
                tlChannels.setVisibility(View.GONE);
            }

            // Exactly one of the button and the success label is visible. Both branches set both
            // views, so a recycled holder never keeps the other item's state.
            if (subscriptionViewModel.isSubscribed()) {
                btnSubscribe.setVisibility(View.GONE);
                tvSubscriptionSuccess.setVisibility(View.VISIBLE);
            } else {
                btnSubscribe.setVisibility(View.VISIBLE);
                tvSubscriptionSuccess.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
                // updating, so the receiver must check the range.
                mOnItemClickListener.onClick(view, getAdapterPosition());
            }
        }
    }
}
