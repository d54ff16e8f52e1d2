/*
 * Screen fragment that shows subscriptions through the Moxy MVP pattern. Moxy injects the
 * presenter, which pushes lists through the view state into onShowSubscriptions, and the adapter
 * then redraws. Subscribe-button clicks come back from the adapter as a position and are passed to
 * the presenter along with the host activity.
 */
package tv.federal.ui.subscriptions.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import moxy.presenter.InjectPresenter;

import tv.federal.channels.R;
import tv.federal.ui.base.adapters.BaseAdapter;
import tv.federal.ui.base.fragments.BaseFragment;
import tv.federal.ui.subscriptions.adapters.SubscriptionsRVAdapter;
import tv.federal.ui.subscriptions.models.SubscriptionViewModel;
import tv.federal.ui.subscriptions.presenters.SubscriptionsPresenter;
import tv.federal.ui.subscriptions.views.SubscriptionsView;

public class SubscriptionsFragment extends BaseFragment implements SubscriptionsView, BaseAdapter.OnItemClickListener {

    /**
     * Created and bound to this view by Moxy, so it can outlive the fragment's view across
     * recreation.
     */
    @InjectPresenter
    SubscriptionsPresenter presenter;

    private SubscriptionsRVAdapter adapter;

    @Override
    public void onClick(View view, int position) {
        if (view.getId() == R.id.btn_subscribe) {
            presenter.provideSubscribeClick(getActivity(), position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built in onCreate, not onCreateView, so the same instance and its list
        // survive view destruction and are reattached to each new RecyclerView.
        adapter = new SubscriptionsRVAdapter();
        adapter.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscriptions, container, false);
        RecyclerView rvSubscriptions = view.findViewById(R.id.rv_subscriptions);
        rvSubscriptions.setLayoutManager(new LinearLayoutManager(getContext()));
        // Attaches the adapter kept since onCreate; any list already set is shown right away.
        rvSubscriptions.setAdapter(adapter);

        return view;
    }

    @Override
    public void onShowSubscriptions(List<SubscriptionViewModel> subscriptionViewModels) {
        adapter.update(subscriptionViewModels);
    }
}
