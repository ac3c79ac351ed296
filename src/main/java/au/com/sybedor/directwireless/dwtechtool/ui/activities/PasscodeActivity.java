/*
 * Each keypad tap goes through onKeyPressed, which adds or removes a digit in the pin buffer and
 * redraws the dots with showPin. When the fourth digit lands, checkPassCode sends the stored user
 * id and the PIN with the stored access token. The isChecking flag locks the keypad until the
 * reply arrives on the main thread. A true reply starts MainActivity and finishes this screen; a
 * false or null reply, or an error, clears the buffer so the user can try again.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.PasscodeItemIOS;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

import com.nirigo.mobile.view.passcode.models.PasscodeItem;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The PIN screen every login path leads to. Once four digits are entered they are checked with the
 * portal; the right PIN opens the main tabs, a wrong one is refused and the entry cleared.
 */
public class PasscodeActivity extends BaseActivity {

    /**
     * Sets both how many dots showPin draws and how many digits start the check.
     */
    private static final int PIN_LENGTH = 4;
    private static final String MASK_ENTERED = "\u25CF";
    private static final String MASK_EMPTY = "\u25CB";

    private GridView gvKeypad;
    private TextView tvPin;
    private ProgressBar prb_loader;

    private List<PasscodeItemIOS> keypadItems;
    /**
     * Digits typed so far, never more than PIN_LENGTH. It is emptied in place by clearPin and read
     * by showPin and onKeyPressed.
     */
    private final StringBuilder pin = new StringBuilder();
    /**
     * True while a PIN is being checked, so keys pressed meanwhile are ignored.
     */
    private boolean isChecking = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);

        initUI();

        // Kept in a field because the click listener maps a grid position back to its key through
        // this same list, which the adapter also shows, so position n is the same key in both.
        keypadItems = getKeypadItems();
        gvKeypad.setAdapter(new KeypadAdapter(keypadItems));
        gvKeypad.setOnItemClickListener((parent, view, position, id) -> onKeyPressed(keypadItems.get(position)));

        // Draws four empty dots before any key is pressed.
        showPin();
    }

    private void initUI() {
        gvKeypad = findViewById(R.id.gvKeypad);
        tvPin = findViewById(R.id.tvPin);
        prb_loader = findViewById(R.id.prb_loader);
    }

    /**
     * A phone keypad: 1 to 9 with their letters, then a blank cell, 0 and the delete key.
     */
    private List<PasscodeItemIOS> getKeypadItems() {
        List<PasscodeItemIOS> items = new ArrayList<>();
        items.add(new PasscodeItemIOS("1", PasscodeItem.TYPE_NUMBER, ""));
        items.add(new PasscodeItemIOS("2", PasscodeItem.TYPE_NUMBER, "ABC"));
        items.add(new PasscodeItemIOS("3", PasscodeItem.TYPE_NUMBER, "DEF"));
        items.add(new PasscodeItemIOS("4", PasscodeItem.TYPE_NUMBER, "GHI"));
        items.add(new PasscodeItemIOS("5", PasscodeItem.TYPE_NUMBER, "JKL"));
        items.add(new PasscodeItemIOS("6", PasscodeItem.TYPE_NUMBER, "MNO"));
        items.add(new PasscodeItemIOS("7", PasscodeItem.TYPE_NUMBER, "PQRS"));
        items.add(new PasscodeItemIOS("8", PasscodeItem.TYPE_NUMBER, "TUV"));
        items.add(new PasscodeItemIOS("9", PasscodeItem.TYPE_NUMBER, "WXYZ"));
        // TYPE_EMPTY keys are disabled by the adapter and fall to the default branch of
        // onKeyPressed.
        items.add(new PasscodeItemIOS("", PasscodeItem.TYPE_EMPTY, ""));
        items.add(new PasscodeItemIOS("0", PasscodeItem.TYPE_NUMBER, ""));
        // The delete label comes from resources. It is never added to the PIN, because only
        // TYPE_NUMBER keys append their name.
        items.add(new PasscodeItemIOS(getResources().getString(R.string.passcode_delete), PasscodeItem.TYPE_DELETE, ""));
        return items;
    }

    private void onKeyPressed(PasscodeItemIOS item) {
        if (isChecking) {
            return;
        }

        switch (item.getInput()) {
            case PasscodeItem.TYPE_NUMBER:
                // A fifth digit is dropped. For example, after 1, 2, 3 and 4 the buffer holds
                // "1234" and the check has already started.
                if (pin.length() < PIN_LENGTH) {
                    pin.append(item.getName());
                    showPin();
                    // The check fires once, when the length reaches exactly four. Later taps are
                    // blocked by isChecking.
                    if (pin.length() == PIN_LENGTH) {
                        checkPassCode(pin.toString());
                    }
                }
                break;

            case PasscodeItem.TYPE_DELETE:
                // Delete on an empty buffer does nothing.
                if (pin.length() > 0) {
                    pin.deleteCharAt(pin.length() - 1);
                    showPin();
                }
                break;

            default:
                break;
        }
    }

    /**
     * One filled dot per digit entered, an empty one for each still missing.
     */
    private void showPin() {
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < PIN_LENGTH; i++) {
            // With two digits entered, this gives two filled dots then two empty ones.
            masked.append(i < pin.length() ? MASK_ENTERED : MASK_EMPTY);
        }
        tvPin.setText(masked.toString());
    }

    private void clearPin() {
        pin.setLength(0);
        showPin();
    }

    private void checkPassCode(String enteredPin) {
        // Set before the request goes out, so taps made while it is pending are ignored.
        isChecking = true;
        setLoader(prb_loader, true);

        // Both values come from preferences saved earlier. A missing one is sent as an empty
        // string.
        String accessToken = PrefUtils.getFromPrefs("PREFS_ACCESS_TOKEN", "");
        String userId = PrefUtils.getFromPrefs("PREFS_LOGGED_USER_ID", "");

        // The path segment is the user id, a slash, then the PIN; user 42 with PIN 1234 gives
        // "42/1234". The call runs on the io scheduler, and results come back on the main thread
        // so the views can be updated.
        RestAdapterService.createService(RxAPI.class, accessToken)
                .CheckPassCode(userId + "/" + enteredPin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        // The keypad is unlocked and the PIN cleared before the error goes to the
                        // base class's handlePermissionError.
                        isChecking = false;
                        setLoader(prb_loader, false);
                        clearPin();
                        handlePermissionError(e);
                    }

                    @Override
                    public void onNext(Boolean isValid) {
                        isChecking = false;
                        setLoader(prb_loader, false);
                        // A null reply is treated as a wrong PIN.
                        if (isValid != null && isValid) {
                            startActivity(new Intent(PasscodeActivity.this, MainActivity.class));
                            // Finishing takes the PIN screen off the back stack, so back from the
                            // main tabs does not return here.
                            finish();
                        } else {
                            Toast.makeText(PasscodeActivity.this, R.string.invalid_pin, Toast.LENGTH_SHORT).show();
                            clearPin();
                        }
                    }
                });
    }

    /**
     * Shows each key's name with its letters underneath; the blank cell can't be pressed.
     */
    private class KeypadAdapter extends BaseAdapter {

        private final List<PasscodeItemIOS> items;

        KeypadAdapter(List<PasscodeItemIOS> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PasscodeItemIOS getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the grid ask isEnabled for each position, which is what
            // disables the blank cell.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return items.get(position).getInput() != PasscodeItem.TYPE_EMPTY;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused. Every field is set below, so it never shows the previous
            // key.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_passcode_key, parent, false);

            PasscodeItemIOS item = items.get(position);
            ((TextView) view.findViewById(R.id.tvKeyName)).setText(item.getName());
            ((TextView) view.findViewById(R.id.tvKeyCharacters)).setText(item.getCharacters());
            ((TextView) view.findViewById(R.id.tvKeyName)).setTextSize(
                    item.getInput() == PasscodeItem.TYPE_DELETE ? 16 : 26);

            return view;
        }
    }
}
