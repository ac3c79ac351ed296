/*
 * Shows the event codes for one account in a list, loaded from a REST service each time the
 * fragment becomes visible and again whenever the refresh menu item is tapped. onViewCreated
 * creates the backing list and adapter once, and populateEvents later refills that same list in
 * place. A progress popup covers the request, and the main-thread callbacks hide it again. The
 * caller must set the public accountCode, ip1 and ip2 fields before the fragment becomes visible,
 * because populateEvents joins them into the request path.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.KeyValuePair;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.AccountEventAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseFragment;
import au.com.sybedor.directwireless.dwtechtool.utils.CustomPopupWindow;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EventsFragment extends BaseFragment {

    private RecyclerView rcvEvents;

    /**
     * This is the same list instance handed to the adapter, so it must be refilled in place rather
     * than reassigned, or the adapter would keep showing the old list.
     */
    private List<KeyValuePair> eventsList;
    private AccountEventAdapter eventAdapter;

    private CustomPopupWindow popupWindow;
    private TextView lbl_no_events_found;

    /**
     * Joined as ip1/ip2/accountCode to form the request path, so "a", "b" and "123" give
     * "a/b/123".
     */
    public String accountCode;

    public String ip1;
    public String ip2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);

        popupWindow = new CustomPopupWindow(getContext());

        rcvEvents = view.findViewById(R.id.rcv_events);
        lbl_no_events_found = view.findViewById(R.id.lbl_no_events_found);

        eventsList = new ArrayList<>();

        eventAdapter = new AccountEventAdapter(eventsList);
        rcvEvents.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcvEvents.setAdapter(eventAdapter);
    }

    @Override
    public void onVisible() {
        super.onVisible();

        populateEvents();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();

        // Dismisses the progress popup so it does not stay on screen after the fragment is hidden
        // while a request is still pending.
        popupWindow.dismiss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_refresh, menu);

        // Refresh runs the same load that runs on becoming visible.
        menu.findItem(R.id.action_refresh).setOnMenuItemClickListener(item -> {
            populateEvents();

            return true;
        });
    }

    private void populateEvents() {
        popupWindow.show(getView(), R.string.retrieving_events);

        RxAPI service = RestAdapterService.createService(RxAPI.class, PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", ""));
        // The request runs on the IO scheduler, and the callbacks run on the main thread because
        // they change views; the subscription is handed to setViewLoad.
        setViewLoad(service.GetIntegratorEvents(ip1 + "/" + ip2 + "/" + accountCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        popupWindow.dismiss();

                        // On failure the no-events label replaces the list before the error is
                        // passed to handlePermissionError.
                        lbl_no_events_found.setVisibility(View.VISIBLE);
                        rcvEvents.setVisibility(View.INVISIBLE);

                        handlePermissionError(e);
                    }

                    @Override
                    public void onNext(List<String> eventCodes) {
                        popupWindow.dismiss();

                        // An empty list shows the no-events label in place of the list.
                        lbl_no_events_found.setVisibility(eventCodes.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                        rcvEvents.setVisibility(eventCodes.isEmpty() ? View.INVISIBLE : View.VISIBLE);

                        // An empty reply leaves the old items in the list; they are only hidden.
                        if (!eventCodes.isEmpty()) {
                            List<KeyValuePair> eventItems = new ArrayList<>();

                            for (String eventCode : eventCodes) {
                                // Each code becomes a KeyValuePair that starts with false as its
                                // second value.
                                eventItems.add(new KeyValuePair(eventCode, false));
                            }

                            // Clearing and then adding keeps the list instance the adapter holds;
                            // notifyDataSetChanged then redraws every row.
                            eventsList.clear();
                            eventsList.addAll(eventItems);

                            eventAdapter.notifyDataSetChanged();
                        }
                    }
                }
        ));
    }
}
