/*
 * Base for the app's fragments. It reports when a fragment in a pager becomes active or stops
 * being active, because the user-visible hint and the started state change separately. Active
 * means both flags are true. onStart, onStop and setUserVisibleHint each update one flag, then
 * call onVisible or onInvisible, which subclasses override. A load Subscription is held through
 * setViewLoad and dropped with the view. Errors are handled as in BaseActivity, except that the
 * dialogs do nothing when their button is pressed.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.bases;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.ui.activities.LandingActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.AlertDialogHelper;

import java.util.Objects;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Subscription;

public abstract class BaseFragment extends Fragment {

    public static final String TAG = "DW_LOGS";
    /**
     * Set only by setUserVisibleHint.
     */
    private boolean isVisible = false;
    /**
     * True between onStart and onStop.
     */
    private boolean isStarted = false;
    /**
     * The running load whose answer fills this fragment's view.
     */
    private Subscription viewLoad;

    protected boolean isActive() {
        return isVisible && isStarted;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "FragmentLC: onStart");
        isStarted = true;
        // Example: the app returns to the foreground while this page is the visible one. The hint
        // is already true, so onStart alone makes the fragment active and onVisible runs.
        if (isActive()) {
            onVisible();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "FragmentLC: onStop");
        isStarted = false;
        //This is just in case if setUservisibleHint is called after FragmentLC life cycle is over
        if (!isActive()) {
            onInvisible();

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e(TAG, "FragmentVisibility: " + isVisibleToUser);
        isVisible = isVisibleToUser;

        // An exception thrown by a subclass's onVisible or onInvisible is logged here instead of
        // escaping from the pager's call. onInvisible can run more than once in a row, for example
        // when the hint turns false and the fragment later stops, so overrides must tolerate
        // repeats.
        try {
            if (isActive()) {
                onVisible();
            } else {
                onInvisible();
            }
        } catch (Exception e) {
            Log.e(TAG, "BASE FRAGMENT: " + e.getLocalizedMessage());
        }
    }

    /**
     * Keeps a load that fills the view. A load still running is dropped, so only the newest answer
     * fills the view; the last one is dropped with the view, since a new view loads again once
     * visible.
     */
    protected void setViewLoad(Subscription load) {
        if (viewLoad != null) {
            viewLoad.unsubscribe();
        }
        viewLoad = load;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null unsubscribes the current load and clears the field.
        setViewLoad(null);
    }

    public void onVisible() {
        Log.e(TAG, "FragmentOnVisible");

    }

    public void onInvisible() {
        Log.e(TAG, "FragmentOnInvisible");
    }

    public ActionBar getActionBar() {
        // The host must be an attached BaseActivity. requireNonNull throws if the fragment has no
        // activity, and the cast fails for any other host.
        return (( BaseActivity) Objects.requireNonNull(this.getActivity())).getSupportActionBar();
    }

    public void showMessage( int title, int message) {
        // Passing null for the OK listener gives a dialog with a single button that has no extra
        // action.
        AlertDialogHelper.newInstance(getContext(), title, message, false, R.string.ok, null).show();
    }

    public void handlePermissionError(Throwable error) {
        RetrofitError retrofitError = (RetrofitError) error;
        Response errorResponse = retrofitError.getResponse();
        Log.e(TAG, "RETROFIT ERROR: " + retrofitError.getLocalizedMessage());

        // As in BaseActivity, a 401 redirects with no dialog.
        if (errorResponse != null && errorResponse.getStatus() == 401) {
            redirectToLanding();
            return;
        }

        // HTTP errors and every other kind fall to the generic dialog.
        switch (retrofitError.getKind()) {
            case NETWORK:
                showNetworkError();
                break;

            default:
                showError();
                break;
        }
    }

    private void showNetworkError() {
        // Unlike in BaseActivity, Exit here has no listener, so the host activity stays open.
        AlertDialogHelper.newInstance(getContext(), R.string.network_error, R.string.connection_error_message, false, R.string.exit, null).show();
    }

    private void showError() {
        AlertDialogHelper.newInstance(getContext(), R.string.error, R.string.error_message, false, R.string.ok, null).show();
    }

    private void redirectToLanding() {
        startActivity(new Intent(getActivity(), LandingActivity.class));
        // The host activity is finished after LandingActivity starts, so Back does not return to
        // it.
        getActivity().finish();
    }

}
