/*
 * Lets the user choose a date range and a report type for one account, then sends them as a JSON
 * filter and opens a details screen if the reply holds any history. onViewCreated fills the
 * account labels from public fields the caller sets, sets both dates to today, and connects the
 * date fields to a picker whose result comes back through onDateSet by dialog tag. The search
 * button checks that both dates are non-empty, copies them into startDate and endDate, and calls
 * populateAccountHistory. That method builds an AccountFilter, posts it on an IO thread and
 * handles the reply on the main thread. The chosen report type is the spinner position kept in
 * reportTypePosition, used as an index into reportTypes.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;
import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.AccountFilter;
import au.com.sybedor.directwireless.dwtechtool.models.AccountHistory;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.AccountHistoryDetailsActivity;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.dialogs.DatePickerDialogFragment;
import au.com.sybedor.directwireless.dwtechtool.ui.interfaces.IDateSetListener;
import au.com.sybedor.directwireless.dwtechtool.utils.CustomPopupWindow;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.mime.TypedByteArray;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HistoryFilterFragment extends BaseFragment implements IDateSetListener {

    public String accountCodeString;
    public String siteInfo;
    public String panelType;
    public String systemName;

    public int accountAllocationID;

    public String ip1;
    public String ip2;

    /**
     * Starts at 0, so the first entry of reportTypes is used until the spinner reports a
     * selection.
     */
    private int reportTypePosition;
    private String[] reportTypes;

    /**
     * These are copied from the text fields only when a search passes validation, so picking a
     * date changes only the visible text.
     */
    private String startDate;
    private String endDate;

    private CustomPopupWindow popupWindow;

    private TextView txt_date_range_start;
    private TextView txt_date_range_end;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        popupWindow = new CustomPopupWindow(getContext());

        Button btn_search = view.findViewById(R.id.btn_search);

        TextView txt_panel_type = view.findViewById(R.id.txt_panel_type);
        TextView txt_system_name = view.findViewById(R.id.txt_system_name);
        TextView txt_account_code = view.findViewById(R.id.txt_account_code);

        Spinner spinner_report_type = view.findViewById(R.id.spinner_report_type);

        txt_date_range_start = view.findViewById(R.id.txt_date_range_start);
        txt_date_range_end = view.findViewById(R.id.txt_date_range_end);

        // With TYPE_NULL no soft keyboard appears for these fields, so dates are set through the
        // picker opened on click.
        txt_date_range_start.setInputType(InputType.TYPE_NULL);
        txt_date_range_end.setInputType(InputType.TYPE_NULL);

        txt_panel_type.setText(panelType);
        txt_system_name.setText(systemName);
        txt_account_code.setText(accountCodeString);

        reportTypes = getResources().getStringArray(R.array.filter_types);

        // Today's date in day/month/four-digit-year form, using the default locale, is the
        // starting value for both ends of the range.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String currentDate = sdf.format(new Date());

        txt_date_range_start.setText(currentDate);
        txt_date_range_end.setText(currentDate);

        btn_search.setOnClickListener(v -> {
            // The start date is checked first, so when both fields are empty only the start field
            // gets the error and the focus.
            if (txt_date_range_start.getText().toString().isEmpty()) {
                txt_date_range_start.setError(getResources().getString(R.string.required_field));
                txt_date_range_start.requestFocus();
            } else if (txt_date_range_end.getText().toString().isEmpty()) {
                txt_date_range_end.setError(getResources().getString(R.string.required_field));
                txt_date_range_end.requestFocus();
            } else {
                startDate = txt_date_range_start.getText().toString();
                endDate = txt_date_range_end.getText().toString();

                populateAccountHistory();
            }
        });

        // The tags "startDate" and "endDate" match the cases in onDateSet, which uses the tag to
        // decide which field gets the picked date.
        txt_date_range_start.setOnClickListener(v -> DatePickerDialogFragment.newInstance(this).show(getActivity().getFragmentManager(), "startDate"));
        txt_date_range_end.setOnClickListener(v -> DatePickerDialogFragment.newInstance(this).show(getActivity().getFragmentManager(), "endDate"));

        // Shown items get 16-size text and drop-down rows are centred; both casts rely on the
        // spinner layout's root being a TextView.
        spinner_report_type.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner, reportTypes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                ((TextView) v).setTextSize(16);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                ((TextView) v).setGravity(Gravity.CENTER);

                return v;
            }
        });

        spinner_report_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reportTypePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void populateAccountHistory() {
        popupWindow.show(getView(), R.string.retrieving_history);

        // content is sent as an empty string, and the filter takes the report type text rather
        // than its index, so position 2 sends the third entry of filter_types.
        AccountFilter accountFilter = new AccountFilter();

        accountFilter.content = "";
        accountFilter.accountcode = accountCodeString;
        accountFilter.startdate = startDate;
        accountFilter.enddate = endDate;
        accountFilter.filter = reportTypes[reportTypePosition];

        accountFilter.ip1 = ip1;
        accountFilter.ip2 = ip2;

        // The same Gson instance also serialises the reply in onNext.
        Gson gson = new Gson();
        String accountFilterJSON = gson.toJson(accountFilter);

        // The JSON is encoded as UTF-8 bytes with the JSON content type from AppConfig, and that
        // same value is also passed to the call as the header argument.
        TypedByteArray body = new TypedByteArray(AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, accountFilterJSON.getBytes(StandardCharsets.UTF_8));

        RxAPI service = RestAdapterService.createService(RxAPI.class, PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", ""));
        service.GetAccountHistory(AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AccountHistory>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error, whatever its cause, shows the same no-results message.
                        popupWindow.dismiss();

                        showMessage(R.string.history, R.string.no_results_found);
                    }

                    @Override
                    public void onNext(AccountHistory accountHistory) {
                        popupWindow.dismiss();

                        // Non-empty content opens the details activity with the whole reply as
                        // JSON in the "history" extra; empty content shows the no-results message
                        // instead.
                        if (!accountHistory.content.isEmpty()) {
                            Intent i = new Intent(getActivity(), AccountHistoryDetailsActivity.class);
                            i.putExtra("history", gson.toJson(accountHistory));
                            startActivity(i);
                        } else {
                            showMessage(R.string.history, R.string.no_results_found);
                        }
                    }
                }
        );
    }

    @Override
    public void onDateSet(String tag, String date) {
        // Tags other than these two are ignored.
        switch (tag) {
            case "startDate":
                txt_date_range_start.setText(date);
                break;
            case "endDate":
                txt_date_range_end.setText(date);
                break;
        }
    }
}
