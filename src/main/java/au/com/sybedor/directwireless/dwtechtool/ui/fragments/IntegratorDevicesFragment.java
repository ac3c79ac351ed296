/*
 * Loads the integrator devices for the logged-in user each time the fragment becomes visible, and
 * shows them in a single-column list. onViewCreated sets up the popup, the views and an adapter
 * that shares simList. populateIOControls-style loading happens in populateIntegratorDevices,
 * which runs the request on an IO thread and handles the result on the main thread. Results are
 * written into that shared list in place, so the adapter sees them.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.IntegratorDevice;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.adapters.IntegratorDevicesAdapter;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseFragment;
import au.com.sybedor.directwireless.dwtechtool.utils.CustomPopupWindow;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IntegratorDevicesFragment extends BaseFragment {
    /**
     * The adapter holds the same simList instance, so the list must be changed in place and never
     * replaced.
     */
    private IntegratorDevicesAdapter integratorDevicesAdapter;
    private CustomPopupWindow popupWindow;
    private List<IntegratorDevice> simList;
    private RecyclerView rvSIMs;
    private TextView tvNoSimAllocations;

    /**
     * Reloads on every visibility change. It relies on onViewCreated having created popupWindow
     * and the views, because they are used without null checks.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        populateIntegratorDevices();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activitaion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        popupWindow = new CustomPopupWindow(getContext());

        rvSIMs = view.findViewById(R.id.rcv_sims);
        tvNoSimAllocations = view.findViewById(R.id.tvNoSimAllocations);

        simList = new ArrayList<>();
        integratorDevicesAdapter = new IntegratorDevicesAdapter(getActivity(), simList);
        // A grid with a span of 1 lays the items out as a single column.
        rvSIMs.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        rvSIMs.setAdapter(integratorDevicesAdapter);
    }

    private void populateIntegratorDevices() {
        // The progress popup stays up until onNext or onError dismisses it. onCompleted does not
        // dismiss it.
        popupWindow.show(getView(), R.string.retrieving_devices);

        String accessToken = PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "");
        // Both values fall back to an empty string when nothing is stored, and the request is
        // still sent with them.
        String userId = PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ID", "");

        final RxAPI restService = RestAdapterService.createService(RxAPI.class, accessToken);
        // The subscription is handed to setViewLoad from BaseFragment. The network call runs on
        // the IO scheduler, and the callbacks run on the Android main thread so they can change
        // the views.
        setViewLoad(restService.getIntegratorDevices(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<IntegratorDevice>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        popupWindow.dismiss();
                        handlePermissionError(e);
                    }

                    @Override
                    public void onNext(List<IntegratorDevice> integratorDeviceList) {
                        popupWindow.dismiss();

                        // An empty result shows the placeholder and hides the list. simList is not
                        // cleared here, so it keeps any earlier items, which stay hidden.
                        if (integratorDeviceList.isEmpty()) {
                            tvNoSimAllocations.setVisibility(View.VISIBLE);
                            rvSIMs.setVisibility(View.GONE);
                        } else {
                            tvNoSimAllocations.setVisibility(View.GONE);
                            rvSIMs.setVisibility(View.VISIBLE);
                            // Clearing before adding replaces the previous load rather than
                            // appending to it, and notifyDataSetChanged redraws all rows.
                            simList.clear();
                            simList.addAll(integratorDeviceList);
                            integratorDevicesAdapter.notifyDataSetChanged();
                        }
                    }
                }));

    }
}
