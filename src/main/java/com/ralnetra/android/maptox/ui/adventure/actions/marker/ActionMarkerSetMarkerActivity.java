/*
 * Second step of placing an adventure marker. It shows the action instructions over a fixed map,
 * lets the user edit a comment and attach a photo, and then hands everything to
 * CreateAdventureMarkerActivity. onCreate reads the id, title, instructions and fallback
 * coordinates from the intent, and initActivityContent then builds the views, map, data and
 * listeners. A photo tap first sets mOutputFileUri, then opens a camera-and-gallery chooser, or
 * asks for storage permission and lets the reply choose between that chooser and a camera-only
 * one. onActivityResult works out which source answered, records the image path and shows the
 * preview, and the save button forwards that path.
 */
package com.ralnetra.android.maptox.ui.adventure.actions.marker;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.AdventureDatabaseProcessor;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.fragment.BaseMapFragment;
import com.ralnetra.android.maptox.util.DisplayUtil;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActionMarkerSetMarkerActivity extends BaseSlidingActivity {

    /**
     * A single request code covers both camera and gallery results, so onActivityResult relies on
     * isCameraUsed to tell them apart.
     */
    protected static final int REQUEST_IMAGE_CAPTURE = 1;

    private int mActionId;

    /**
     * Coordinates from the previous screen. Bundle.getDouble gives 0.0 when a key is missing, and
     * these values are used only when no fresh location is available.
     */
    private double mLatitude;
    private double mLongitude;

    private String mActionTitleText;
    private String mInstructions;

    private TextView mSetMarkerInstructionsTv;

    private TextView mSaveMarkerButton;

    private RelativeLayout mAddPhotoButton;
    private ImageView mPhoto;

    private RelativeLayout mPhotoTaken;
    private TextView mAddPhotoText;

    /**
     * File URI that camera apps are told to write to. It is replaced on each photo-button tap,
     * before any chooser opens.
     */
    private Uri mOutputFileUri;

    private EditText mCommentText;

    private TextView mCurrentLocationTextView;

    private static final int ZOOM_LEVEL = 14;

    /**
     * Path of the captured or picked image. It is set only in onActivityResult and sent as the
     * outputFileUri extra on save.
     */
    String mPhotoFilePath;

    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.adventure_action_item_set_marker;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.adventure_marker_actionbar_title_text;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // These keys match the ones ActionMarkerActivity puts on the intent that starts this
        // screen.
        mActionId = extras.getInt("actionId", 0); // 0 is the default id
        mActionTitleText = extras.getString("title");
        mInstructions = extras.getString("instructions");
        mLatitude = extras.getDouble("latitude");
        mLongitude = extras.getDouble("longitude");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initActivityContent() {
        // Views must be looked up first, because setData and the listeners use them.
        initViews();
        setUpMap();
        setData();
        setOnClickListeners();
    }

    private void initViews() {
        mSetMarkerInstructionsTv = (TextView) findViewById(R.id.set_marker_instructions_tv);
        mSaveMarkerButton = (TextView) findViewById(R.id.button_set_marker);
        mAddPhotoButton = (RelativeLayout) findViewById(R.id.photo_overall_layout);
        mPhoto = (ImageView) findViewById(R.id.photo_iv);
        mPhotoTaken = (RelativeLayout) findViewById(R.id.foto_taken_layout);
        mAddPhotoText = (TextView) findViewById(R.id.foto_upload_tv);
        mCommentText = (EditText) findViewById(R.id.comment_et);
        mCurrentLocationTextView = (TextView) findViewById(R.id.location_tv);
    }

    private void setData() {

        // set instructions
        mSetMarkerInstructionsTv.setText(mInstructions);

        // current location
        String currentResort = SessionManager.getCurrentState()
                .getCurrentFullBrandedInfo()
                .getName();
        // When the current branded info has no name, the location label keeps its layout text.
        if (currentResort != null) {
            mCurrentLocationTextView.setText(currentResort);
        }

        // set precomment
        AdventureDatabaseProcessor processor = new AdventureDatabaseProcessor();
        // The action's preset comment is appended with a trailing space, so the user's typing
        // continues after it.
        String preComment = processor.getActionDescription(mActionId)
                .getString("adventure_action_description_preset_comment");
        mCommentText.append(preComment + " ");

        initActionBar(mActionTitleText);

    }

    private void setUpMap() {
        // A fresh last location is used when available; otherwise the coordinates from the
        // previous screen are used.
        Location l = getLastLocationFromManager();

        double latitude;
        double longitude;

        if (l != null) {
            latitude = l.getLatitude();
            longitude = l.getLongitude();
        } else {
            latitude = mLatitude;
            longitude = mLongitude;
        }

        // The map is a fixed preview: no route, markers or buttons, no scrolling or zooming, and a
        // custom marker icon.
        BaseMapFragment mapFragment = new BaseMapFragment();

        mapFragment.setRouteVisible(false);
        mapFragment.setMarkersVisible(false);
        mapFragment.setMapButtonsVisible(false);
        mapFragment.disableScrollingAndZooming(true);
        mapFragment.setRouteButtonVisible(false);
        mapFragment.setPinButtonVisible(false);
        mapFragment.setAddPaddingToGoogleIcons(true);
        mapFragment.setCustomMarkerDesign(true, R.drawable.icn_marker);

        addMapFragment(mapFragment, R.id.map_placeholder, latitude, longitude, ZOOM_LEVEL, true);
    }

    private void setOnClickListeners() {
        mSaveMarkerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActionMarkerSetMarkerActivity.this,
                        CreateAdventureMarkerActivity.class);
                i.putExtra("title", mActionTitleText);
                // The comment is trimmed, so the space added after the preset text is not sent.
                i.putExtra("description", mCommentText.getText().toString().trim());
                // This key is action_id, not the actionId key used to start this screen.
                i.putExtra("action_id", mActionId);
                // The check uses mOutputFileUri, which is set on each photo-button tap, but the
                // value sent is mPhotoFilePath, which is set only when a result arrives. With no
                // tap at all, an empty string is sent.
                if (mOutputFileUri != null) {
                    i.putExtra("outputFileUri", mPhotoFilePath);
                } else {
                    i.putExtra("outputFileUri", "");
                }
                startActivity(i);
            }
        });

        mCommentText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the comment gives it focus and shows the cursor that a photo tap hides.
                mCommentText.requestFocus();
                mCommentText.setSelected(true);
                mCommentText.setCursorVisible(true);
            }
        });

        mAddPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCommentText.setSelected(false);
                mCommentText.setCursorVisible(false);
                openImageIntent();

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results and other request codes are ignored, so any earlier photo stays in
        // place.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {

                final boolean isCamera = isCameraUsed(data);

                // The preview area is shown before the path is checked, so after an error toast
                // the empty preview remains visible.
                mPhotoTaken.setVisibility(View.VISIBLE);
                mAddPhotoText.setText("");
                mAddPhotoText.setVisibility(View.GONE);

                if (isCamera) {
                    // A camera writes to the EXTRA_OUTPUT file and may return no data, so the path
                    // comes from mOutputFileUri rather than from the result intent.
                    Uri selectedImageUri = mOutputFileUri;
                    if (selectedImageUri != null) {
                        final String filePath = selectedImageUri.getPath();
                        DisplayUtil.setFullImageFromFilePath(filePath, mPhoto);
                        mPhotoFilePath = filePath;
                    } else {
                        Toast.makeText(this, R.string.adventure_marker_photo_error, Toast.LENGTH_LONG)
                                .show();
                    }
                } else {

                    // A gallery pick returns a content URI, which ImageUtils.getPath turns into a
                    // file path for the preview and for the save extra.
                    Uri selectedImageUri = (data == null ? null : data.getData());
                    if (selectedImageUri != null) {
                        String filePath = ImageUtils.getPath(this, selectedImageUri);
                        mPhotoFilePath = filePath;
                        DisplayUtil.setFullImageFromFilePath(filePath, mPhoto);
                        Log.i("test", "Image File path: " + selectedImageUri.getPath());
                    } else {
                        Toast.makeText(this, R.string.adventure_marker_photo_error, Toast.LENGTH_LONG)
                                .show();
                    }

                }
            }
        }
    }

    /**
     * From KitKat on, a result that carries a data URI counts as camera only when its action is
     * ACTION_IMAGE_CAPTURE, and a result with no intent or no URI counts as camera. Older versions
     * treat a null intent as camera and otherwise check the action. For example, a KitKat gallery
     * pick with a URI and no action gives false.
     */
    private boolean isCameraUsed(Intent data) {
        boolean isCamera = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (data != null && data.getData() != null) {
                String action = data.getAction();
                if (action != null) {
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
            } else {
                isCamera = true;
            }
        } else {
            if (data == null) {
                isCamera = true;
            } else {
                String action = data.getAction();
                if (action != null) {
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }
        }

        return isCamera;
    }

    private File createImageFile() throws IOException {

        SharedPreferencesManager spm = new SharedPreferencesManager();

        // The name takes the form lastUserId_yyyy-MM-dd_HH-mm-ss.jpg inside the app's external
        // files folder. Only a File object is built here; nothing is written to disk.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        String imageFileName = spm.getLastUserId() + "_" + timeStamp + ".jpg";
        File image = new File(getExternalFilesDir(null), imageFileName);

        return image;
    }

    private void openImageIntent() {
        File photo = null;
        try {
            photo = createImageFile();
            Log.i("test", "" + photo.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The URI is set before the permission check, so both choosers and the later result use
        // the same file.
        mOutputFileUri = Uri.fromFile(photo);

        // Without storage permission, the request is made and the chooser is opened from
        // onRequestPermissionsResult instead.
        if (!Helper.hasReadWriteExternalStoragePermission(this)) {
            Helper.getReadWriteExternalStoragePermission(this);
        } else {
            startCameraFilePickerIntent();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // read/write external storage permission request
            case 2:

                // If permission is granted, the camera-and-gallery chooser opens. If it is denied,
                // or the results array is empty, the camera-only chooser is still offered.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startCameraFilePickerIntent();
                } else {
                    startCameraIntent();
                }

                break;
            default:
                break;
        }
    }

    private void startCameraFilePickerIntent() {

        // Offer every camera app, each writing to mOutputFileUri.
        List<Intent> cameraIntents = new ArrayList<Intent>();
        // Each camera activity gets its own explicit intent, so the chooser lists each one
        // separately.
        Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
            cameraIntents.add(intent);
        }

        Intent galleryIntent = new Intent();

        galleryIntent.setType("image/*");
        // ACTION_OPEN_DOCUMENT is used from KitKat on and ACTION_PICK before that; either one
        // returns the chosen image as the result's data URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            galleryIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            galleryIntent.setAction(Intent.ACTION_PICK);
        }

        // The gallery intent is the chooser's target, and the camera intents appear as extra
        // entries through EXTRA_INITIAL_INTENTS.
        Intent chooserIntent = Intent.createChooser(galleryIntent,
                getResources().getString(R.string.adventure_marker_select_source_title_text));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        startActivityForResult(chooserIntent, REQUEST_IMAGE_CAPTURE);
    }

    /**
     * Builds the same camera list as startCameraFilePickerIntent but with no gallery source; it
     * runs when storage permission is refused.
     */
    private void startCameraIntent() {

        // Offer every camera app, each writing to mOutputFileUri.
        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
            cameraIntents.add(intent);
        }

        // The chooser's target is an empty Intent, so the camera entries passed as initial intents
        // are what the user picks from.
        Intent chooserIntent = Intent.createChooser(new Intent(),
                getResources().getString(R.string.adventure_marker_select_source_title_text));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        startActivityForResult(chooserIntent, REQUEST_IMAGE_CAPTURE);
    }

}
