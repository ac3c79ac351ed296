/*
 * Shows and edits the signed-in user's profile in two pages of a view flipper: the text details
 * and a photo. On start it fetches the user by the stored id and access token, then fills the
 * fields and loads the logo into the round image view. Camera or gallery results are scaled to fit
 * 500 px, shown, and kept as a Base64 JPEG string in a field that the next save sends as the logo.
 * Saving builds one UserProfile from the fields plus that string and posts it as JSON. A
 * successful save shows a dialog whose OK button closes the screen.
 */
package au.com.sybedor.directwireless.dwtechtool.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;
import au.com.sybedor.directwireless.dwtechtool.R;
import au.com.sybedor.directwireless.dwtechtool.models.UserProfile;
import au.com.sybedor.directwireless.dwtechtool.services.API;
import au.com.sybedor.directwireless.dwtechtool.services.RestAdapterService;
import au.com.sybedor.directwireless.dwtechtool.services.RxAPI;
import au.com.sybedor.directwireless.dwtechtool.ui.bases.BaseActivity;
import au.com.sybedor.directwireless.dwtechtool.utils.AlertDialogHelper;
import au.com.sybedor.directwireless.dwtechtool.utils.ImageTransformation;
import au.com.sybedor.directwireless.dwtechtool.utils.PrefUtils;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserProfileActivity extends BaseActivity {

    /**
     * The three request codes must stay distinct, because onActivityResult and
     * onRequestPermissionsResult tell their callers apart only by these values.
     */
    private static final int REQUEST_CAMERA_REQUEST_CODE = 1;
    private static final int SELECT_FILE_REQUEST_CODE    = 2;
    private static final int REQUEST_READ_PERMISSION      = 3;

    private Button btn_save;
    private Button btn_save_photos;

    private TextView txt_first_name;
    private TextView txt_last_name;
    private TextView txt_password;
    private TextView txt_confirm_password;
    private TextView txt_pin;
    private TextView txt_confirm_pin;
    private TextView txt_office_telephone;
    private TextView txt_mobile;
    private TextView tvFullName;

    private RadioButton    rbUserDetails;
    private RadioButton    rbPhoto;
    private ViewFlipper    vpProfile;
    private CircleImageView ivUser;

    private ImageButton  btCamera;
    private ImageButton  btGallery;
    private ProgressBar  prb_loader;

    /**
     * Base64 JPEG of the last picked or captured photo; null until a photo has loaded, and sent as
     * the logo on every save, including saves from the details page.
     */
    private String userImageString;
    /**
     * Absolute path of the file handed to the camera, set before the camera starts and read again
     * in galleryAddPic when the result comes back.
     */
    private String currentPhotoPath;
    /**
     * Picasso holds a Target only weakly, so the camera photo's target is kept here until it loads.
     */
    private Target cameraTarget;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_user_profile );

        /*
         * SET THE TOOLBAR/APPBAR CONFIG
         * */
        Toolbar toolbar = findViewById( R.id.toolbar );
        // The toolbar must be installed as the action bar before getSupportActionBar returns it
        // for the title, subtitle and up arrow below.
        setSupportActionBar( toolbar );
        getSupportActionBar().setTitle( R.string.user_profile );
        getSupportActionBar().setSubtitle( PrefUtils.getFromPrefs( "PREFS_USERNAME", "" ) );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        // Views are looked up before listeners are attached, since initListeners dereferences
        // every field that initUI sets.
        initUI();

        initListeners();

        // Clicking runs the listener attached just above, so the details page (child 0) is the one
        // shown first.
        rbUserDetails.performClick();

        // The network load comes last, after the views it fills exist.
        populateUser();
    }

    /**
     * Returns false if any rule fails, but checks every rule so that all errors are marked at
     * once. Password and PIN are optional: their minimum length (6 and 4) applies only when they
     * are not blank, and blank fields match blank confirmations.
     */
    private boolean validateInputs() {
        boolean isValid = true;

        List< TextView > inputs = new ArrayList<>();
        inputs.add( txt_first_name );
        inputs.add( txt_last_name );

        for( TextView input : inputs ) {

            input.clearFocus();
            // Switches to the details page so that the errors set below are visible even if the
            // photo page was showing.
            rbUserDetails.performClick();

            // check if edit text is empty
            if( input.getText().toString().trim().isEmpty() ) {// show error
                input.setError( getResources().getString( R.string.required_field ) );
                isValid = false;
            }
        }

        if( ! txt_password.getText().toString().trim().isEmpty() && txt_password.getText().toString().trim().length() < 6 ) {
            txt_password.setError( getResources().getString( R.string.password_min_char_message ) );
            // Each failing check requests focus in turn, so the last failing one keeps it; a PIN
            // mismatch wins over a short password.
            txt_password.requestFocus();
            isValid = false;
        }

        if( ! txt_pin.getText().toString().trim().isEmpty() && txt_pin.getText().toString().trim().length() < 4 ) {
            txt_pin.setError( getResources().getString( R.string.pin_min_char_message ) );
            txt_pin.requestFocus();
            isValid = false;
        }

        // Compares trimmed text, so "abc123" and " abc123 " count as a match, and the trimmed
        // value is also what getUserInput sends.
        if( ! txt_password.getText().toString().trim().equals( txt_confirm_password.getText().toString().trim() ) ) {
            txt_confirm_password.setError( getResources().getString( R.string.passwords_not_match_message ) );
            txt_confirm_password.requestFocus();
            isValid = false;
        }

        if( ! txt_pin.getText().toString().trim().equals( txt_confirm_pin.getText().toString().trim() ) ) {
            txt_confirm_pin.setError( getResources().getString( R.string.pin_not_match_message ) );
            txt_confirm_pin.requestFocus();
            isValid = false;
        }

        return isValid;
    }

    private UserProfile getUserInput() {
        UserProfile userProfile              = new UserProfile();
        // Expects the stored user id to be a decimal integer; an empty or non-numeric value makes
        // parseInt throw NumberFormatException.
        userProfile.id                       = Integer.parseInt( PrefUtils.getFromPrefs( "PREFS_LOGGED_USER_ID", "" ) );
        userProfile.firstName                = txt_first_name.getText().toString().trim();
        userProfile.lastName                 = txt_last_name.getText().toString().trim();
        // A blank password or PIN is sent as an empty string, not left out.
        userProfile.password                 = txt_password.getText().toString().trim();
        userProfile.pin                      = txt_pin.getText().toString().trim();
        userProfile.officeTelephoneNumber    = txt_office_telephone.getText().toString().trim();
        userProfile.mobileTelephoneNumber    = txt_mobile.getText().toString().trim();
        userProfile.logo = userImageString;

        return userProfile;
    }

    private void setUserInputs( UserProfile userProfile ) {
        // Fills the header and the editable fields from the fetched profile. The password and PIN
        // fields are left empty.
        tvFullName.setText( String.format( "%s %s", userProfile.firstName, userProfile.lastName ) );
        txt_first_name.setText( userProfile.firstName );
        txt_last_name.setText( userProfile.lastName );
        txt_office_telephone.setText( userProfile.officeTelephoneNumber );
        txt_mobile.setText( userProfile.mobileTelephoneNumber );

        // Any exception thrown while building the image request is printed rather than raised, so
        // the text fields stay filled even when the logo cannot be loaded.
        try {
            Picasso.get()
                    .load( userProfile.logo )
                    // Apply ImageTransformation with 1000 x 1000 before resizing
                    .transform( new ImageTransformation( 1000, 1000 ) )
                    .resize( ivUser.getWidth(), ivUser.getHeight() )
                    .centerInside()
                    .into( ivUser );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * The loader is shown here and hidden in both callbacks, so it stays visible until the request
     * either succeeds or fails.
     */
    private void saveUserProfile() {
        setLoader( prb_loader, true );

        UserProfile userProfile = getUserInput();

        // Serialises the whole profile, including the Base64 logo, and encodes it as UTF-8 so that
        // non-ASCII names survive the byte conversion.
        String userProfileString = new Gson().toJson(userProfile);
        TypedByteArray body = new TypedByteArray(AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, userProfileString.getBytes(StandardCharsets.UTF_8));

        String     accessToken = PrefUtils.getFromPrefs( "PREFS_ACCESS_TOKEN", "" );
        API apiService = RestAdapterService.createService( API.class, accessToken );
        apiService.SaveUserProfile(AppConfig.HTTP_HEADER_CONTENT_TYPE_JSON, body, new Callback< Response >() {
            @Override
            public void success( Response response, Response response2 ) {
                setLoader( prb_loader, false );
                // On success the dialog's OK button finishes the activity, so the user returns to
                // the previous screen only after confirming.
                showSuccess();
            }

            @Override
            public void failure( RetrofitError error ) {
                setLoader( prb_loader, false );
                // Errors go to the BaseActivity handler rather than a local toast.
                handlePermissionError( error );
            }
        } );
    }

    private void populateUser() {
        setLoader( prb_loader, true );

        String accessToken = PrefUtils.getFromPrefs( "PREFS_ACCESS_TOKEN", "" );
        String userID = PrefUtils.getFromPrefs( "PREFS_LOGGED_USER_ID", "" );
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // which the view updates in onNext require.
        rx.Observable<UserProfile> userObservable =
                RestAdapterService.createService( RxAPI.class, accessToken )
                        .GetUser( userID )
                        .subscribeOn( Schedulers.io() )
                        .observeOn( AndroidSchedulers.mainThread() );

        // The subscription is handed to setScreenLoad, which keeps it in BaseActivity.
        setScreenLoad( userObservable.subscribe( new Subscriber< UserProfile >() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError( Throwable e ) {
                setLoader( prb_loader, false );
                handlePermissionError( e );
            }

            @Override
            public void onNext( UserProfile userProfile ) {
                setLoader( prb_loader, false );
                setUserInputs( userProfile );
            }
        } ) );
    }

    private void initUI() {

        btn_save             = findViewById( R.id.btn_save );
        btn_save_photos      = findViewById( R.id.btn_save_photos );
        tvFullName           = findViewById( R.id.tvFullName );
        txt_first_name       = findViewById( R.id.txt_first_name );
        txt_last_name        = findViewById( R.id.txt_last_name );
        txt_password         = findViewById( R.id.txt_password );
        txt_confirm_password = findViewById( R.id.txt_confirm_password );
        txt_pin              = findViewById( R.id.txt_pin );
        txt_confirm_pin      = findViewById( R.id.txt_confirm_pin );
        txt_office_telephone = findViewById( R.id.txt_office_telephone );
        txt_mobile           = findViewById( R.id.txt_mobile );

        rbUserDetails = findViewById( R.id.rbUserDetails );
        rbPhoto       = findViewById( R.id.rbPhoto );
        vpProfile     = findViewById( R.id.vpProfile );
        ivUser        = findViewById( R.id.ivUser );

        btCamera    = findViewById( R.id.btCamera );
        btGallery   = findViewById( R.id.btGallery );
        prb_loader = findViewById( R.id.prb_loader );
    }

    private void initListeners() {
        // set on click listener
        rbUserDetails.setOnClickListener( v -> vpProfile.setDisplayedChild( 0 ) );

        rbPhoto.setOnClickListener( v -> vpProfile.setDisplayedChild( 1 ) );

        btGallery.setOnClickListener( v -> checkPermissionAndOpenGallery() );

        // The camera is started only when some app can handle the capture intent and a target file
        // was created; otherwise nothing happens beyond a log line for a file error.
        btCamera.setOnClickListener( v ->{Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e(TAG, "ERROR SAVING FILE");
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority string must match the FileProvider declared for the app, or
                    // getUriForFile throws. The content Uri lets the camera app write into this
                    // app's private picture folder.
                    Uri photoURI = FileProvider.getUriForFile(this,"au.com.sybedor.directwireless.dwtechtool.fileprovidersecurity",
                            photoFile);
                    // With EXTRA_OUTPUT the camera writes the full photo to the file, which is why
                    // the result handler reads the file path instead of the returned intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_CAMERA_REQUEST_CODE);
                }
            }

        } );

        // Saves only once a photo has been encoded. This path skips validateInputs, so the text
        // fields go out as they stand.
        btn_save_photos.setOnClickListener( v -> {
            if( userImageString == null || userImageString.isEmpty() )
                return;
            saveUserProfile();
        } );

        btn_save.setOnClickListener( v -> {
            if( validateInputs() ) {
                saveUserProfile();
            }
        } );
    }

    private void showSuccess() {
        AlertDialogHelper.newInstance( this,
                R.string.success,
                R.string.profile_updated_message,
                false,
                R.string.ok,
                ( dialog, which ) -> finish()
        ).show();
    }

    private void showToastError() {
        Toast.makeText( this, R.string.error_message, Toast.LENGTH_SHORT ).show();
    }

    private void showToastAccess() {
        Toast.makeText( this, R.string.storage_access_message, Toast.LENGTH_SHORT ).show();
    }

    /**
     * Compresses at JPEG quality 80 and Base64-encodes the bytes, which grows them by 4/3: a
     * 30,000-byte JPEG becomes 40,000 characters. Base64.DEFAULT also inserts a line break after
     * every 76 output characters, adding about 526 more.
     */
    private String getUserImageString( Bitmap bitmap ) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress( Bitmap.CompressFormat.JPEG, 80, stream );
        byte[] byteArray = stream.toByteArray();
        return Base64.encodeToString( byteArray, Base64.DEFAULT );
    }

    /**
     * File.createTempFile adds random characters between the timestamp prefix and the .jpg suffix,
     * so two captures in the same second still get different names. The folder returned by
     * getExternalFilesDir belongs to the app.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir      /* directory */
        );

        // Remember the path for the media scan after capture
        currentPhotoPath = image.getAbsolutePath();

        return image;
    }

    private Uri galleryAddPic() {
        Intent    mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
        File      f               = new File( currentPhotoPath );
        Uri contentUri        = Uri.fromFile( f );
        mediaScanIntent.setData( contentUri );

        this.sendBroadcast( mediaScanIntent );

        return contentUri;
    }

    private void checkPermissionAndOpenGallery() {
        // Asks for read access only when it is missing. On grant, onRequestPermissionsResult opens
        // the picker, so both branches end in selectFromGallery.
        if( ActivityCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions( permissions, REQUEST_READ_PERMISSION );
        } else {
            selectFromGallery();
        }
    }

    private void selectFromGallery() {
        Intent intent = new Intent( Intent.ACTION_PICK );
        intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*" );
        // The chooser lets the user pick which gallery app handles the pick; the chosen image's
        // Uri returns in onActivityResult under SELECT_FILE_REQUEST_CODE.
        startActivityForResult( Intent.createChooser( intent, getResources().getString( R.string.select_photo ) ), SELECT_FILE_REQUEST_CODE );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Cancelled or failed results are ignored without a message, and the previously chosen
        // photo, if any, is kept.
        if( resultCode == RESULT_OK ) {
            switch( requestCode ) {
                // The returned intent may be null here, since the photo is read from
                // currentPhotoPath instead.
                case REQUEST_CAMERA_REQUEST_CODE:
                    try {
                        Uri contentUri = galleryAddPic();

                        Picasso.get()
                                .load( contentUri )
                                .resize( 500, 500 )
                                .centerInside()
                                .into( cameraTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded( Bitmap bitmap, Picasso.LoadedFrom from ) {
                                        // Encodes the scaled bitmap, not the full-size photo, and
                                        // then shows it.
                                        userImageString = getUserImageString( bitmap );
                                        ivUser.setImageBitmap( bitmap );
                                    }

                                    @Override
                                    public void onBitmapFailed( Exception e, Drawable errorDrawable ) {
                                        // A failed load leaves userImageString as it was, so the
                                        // photo save button sends the earlier image or does
                                        // nothing.
                                        showToastError();
                                    }

                                    @Override
                                    public void onPrepareLoad( Drawable placeHolderDrawable ) {

                                    }
                                } );
                    } catch( Exception e ) {
                        showToastError();
                    }

                    break;

                case SELECT_FILE_REQUEST_CODE:
                    try {
                        // The picked item's Uri arrives in the intent's data.
                        Uri      contentUri     = data.getData();
                        // The 500 px preview is what gets encoded, as for the camera, so the
                        // picked image is never decoded at full size.

                        Picasso.get()
                                .load( contentUri )
                                .resize( 500, 500 )
                                .centerInside()
                                .into( ivUser, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // Reads the bitmap back from the view. The cast assumes
                                        // the drawable Picasso placed is a BitmapDrawable; any
                                        // failure here is not caught by the surrounding try, which
                                        // only covers building the request.
                                        userImageString = getUserImageString( ( (BitmapDrawable) ivUser.getDrawable() ).getBitmap() );
                                    }

                                    @Override
                                    public void onError( Exception e ) {
                                        showToastError();
                                    }
                                } );

                    } catch( Exception e ) {
                        showToastError();
                    }

                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String permissions[], @NonNull int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        switch( requestCode ) {
            case REQUEST_READ_PERMISSION:

                // Only one permission is requested, so index 0 holds its result. A cancelled
                // request delivers no results and counts as refused.
                if( grantResults.length == 0 || grantResults[ 0 ] != PackageManager.PERMISSION_GRANTED ) {
                    showToastAccess();
                } else {
                    selectFromGallery();
                }

                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch( item.getItemId() ) {
            // Handles the up arrow enabled in onCreate by behaving like the back button.
            case android.R.id.home:
                // app icon in action bar clicked; go back.
                onBackPressed();

                return true;
        }

        // Items other than the up arrow go to the base class.
        return super.onOptionsItemSelected( item );
    }
}
