/*
 * Builds one feedback record from four things: a category id in the launch intent, the text the
 * user types, an optional photo copied into the app's own files, and a place returned by the map
 * screen. Two request codes route the picker and map results through onActivityResult, which acts
 * only on OK results that carry an intent. mLocalImagePath is the only state kept across
 * recreation, through the saved-instance bundle, and it is read again when the map result arrives.
 * onCreate reads the category once from a short-lived greenDAO session that is closed right after.
 */
package com.jalmeria.instantfeedback.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmeria.instantfeedback.R;
import com.jalmeria.instantfeedback.manager.InstantFeedbackManager;
import com.jalmeria.instantfeedback.model.generatedDao.DaoMaster;
import com.jalmeria.instantfeedback.model.generatedDao.DaoSession;
import com.jalmeria.instantfeedback.model.generatedDao.MIFCategory;
import com.jalmeria.instantfeedback.model.generatedDao.MIFFeedback;
import com.jalmeria.instantfeedback.util.Constants;
import com.jalmeria.instantfeedback.util.DbUtils;
import com.jalmeria.instantfeedback.util.MapsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import timber.log.Timber;

/**
 * Second step of the flow: shows the chosen category and takes a description and an optional
 * photo. "Next" opens GoogleMapActivity for the place; its result stores the feedback through
 * InstantFeedbackManager.insertFeedbackToDb and opens FeedbackCreatedActivity.
 */
public class AddInformationActivity extends BaseActivity {

    /**
     * onActivityResult tells the two results apart by these codes, so they must stay distinct.
     */
    private static final int PICK_PHOTO_REQUEST_CODE = 1;
    private static final int GOOGLE_MAP_REQUEST_CODE = 2;
    /**
     * Bundle key under which the copied photo's path survives recreation, for example after a
     * rotation.
     */
    private static final String STATE_LOCAL_IMAGE_PATH_KEY = "local_image_path";

    /**
     * Key of the MIFCATEGORY row; the value is 0 when the launching intent has no such extra.
     */
    private long mCategoryId;
    /** Path of the photo copied into the app's files, or null while none is chosen. */
    private String mLocalImagePath;

    private EditText mDescriptionEditText;
    private ImageView mPhotoImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_information);

        // With the extra absent the id is 0, and loadCategory then finds a row only if one has key
        // 0.
        mCategoryId = getIntent().getLongExtra(Constants.EXTRA_CATEGORY_ID_KEY, 0);
        initViews();
        // Only a recreated activity has a bundle; the photo is decoded again from the copied file,
        // because the bitmap itself is not saved.
        if (savedInstanceState != null) {
            mLocalImagePath = savedInstanceState.getString(STATE_LOCAL_IMAGE_PATH_KEY);
            if (mLocalImagePath != null) {
                // BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves
                // the view empty.
                mPhotoImageView.setImageBitmap(BitmapFactory.decodeFile(mLocalImagePath));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null path is stored as null and restored as null, so "no photo yet" survives
        // recreation too.
        outState.putString(STATE_LOCAL_IMAGE_PATH_KEY, mLocalImagePath);
    }

    private void initViews() {
        TextView titleTextView = (TextView) findViewById(R.id.add_information_category_title_tv);
        TextView descriptionTextView = (TextView) findViewById(R.id.add_information_category_description_tv);
        mDescriptionEditText = (EditText) findViewById(R.id.add_information_description_et);
        mPhotoImageView = (ImageView) findViewById(R.id.add_information_photo_iv);
        Button photoButton = (Button) findViewById(R.id.add_information_photo_btn);
        Button nextButton = (Button) findViewById(R.id.add_information_next_btn);

        // When no row matches, the title, texts and action bar keep their layout defaults; the
        // colours are still applied below.
        MIFCategory category = loadCategory();
        if (category != null) {
            String title = DbUtils.getLocalizedCategoryTitle(this, category);
            setActionBarTitle(title);
            titleTextView.setText(title);
            descriptionTextView.setText(DbUtils.getLocalizedCategoryDescription(this, category));
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // manager's colours must be in a form it accepts, such as "#RRGGBB".
        titleTextView.setTextColor(Color.parseColor(InstantFeedbackManager.getDarkenBasicColour()));
        descriptionTextView.setTextColor(Color.parseColor(InstantFeedbackManager.getLightenBasicColour()));

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_GET_CONTENT with an image MIME type lets any image provider answer; the
                // result comes back as a content Uri in the intent data.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen returns the chosen place as latitude, longitude and altitude
                // extras, which storeFeedback reads.
                startActivityForResult(new Intent(AddInformationActivity.this, GoogleMapActivity.class),
                        GOOGLE_MAP_REQUEST_CODE);
            }
        });
    }

    /**
     * Opens the database only for this lookup. The finally block closes the helper even if the
     * load throws, so afterwards only data already read into the entity can be used.
     */
    private MIFCategory loadCategory() {
        // DevOpenHelper drops and recreates every table when the schema version changes, per
        // DaoMaster.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, Constants.DATABASE_NAME, null);
        try {
            // On the first open of a new file this runs OpenHelper.onCreate, which creates all
            // tables; a new install therefore finds no category.
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoSession daoSession = new DaoMaster(db).newSession();
            // Loads by the CATEGORY_ID primary key and returns null when no row has it.
            MIFCategory category = daoSession.getMIFCategoryDao().load(mCategoryId);
            if (category != null) {
                // the localized texts load lazily, so they are read while the database is open
                category.getLocalizedCategories();
            }
            return category;
        } finally {
            helper.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or map screen is ignored, so pressing back from the map leaves this
        // screen and its inputs unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // A picker result without a Uri is dropped quietly; any earlier photo stays selected.
        if (requestCode == PICK_PHOTO_REQUEST_CODE && data.getData() != null) {
            copyPhoto(data.getData());
        } else if (requestCode == GOOGLE_MAP_REQUEST_CODE) {
            storeFeedback(data);
        }
    }

    /**
     * The chosen image is copied into the app's files, since the uploader reads it later, maybe
     * after a restart, as a plain file.
     */
    private void copyPhoto(Uri photoUri) {
        // The millisecond timestamp keeps each copy's name distinct, so picking again creates a
        // new file instead of overwriting the old one.
        File photoFile = new File(getFilesDir(), "feedback_" + System.currentTimeMillis() + ".png");
        // try-with-resources closes both streams, even when the copy fails part way.
        try (InputStream in = getContentResolver().openInputStream(photoUri);
             OutputStream out = new FileOutputStream(photoFile)) {
            // Copies in 8192-byte chunks; read returns -1 at end of stream and may fill less than
            // the buffer, so only the first read bytes are written.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The path is set only after the whole copy succeeds. On IOException the error is
            // logged and mLocalImagePath keeps its old value, so the preview and the saved
            // feedback keep the earlier photo or none.
            mLocalImagePath = photoFile.getAbsolutePath();
            mPhotoImageView.setImageBitmap(BitmapFactory.decodeFile(mLocalImagePath));
        } catch (IOException e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * Builds a new MIFFeedback with no id and hands it to the manager for insertion; the key is
     * left for the database to assign.
     */
    private void storeFeedback(Intent mapResult) {
        MIFFeedback feedback = new MIFFeedback();
        feedback.setCategoryID(mCategoryId);
        feedback.setComment(mDescriptionEditText.getText().toString());
        // Extras are read as double and narrowed to float, so a latitude of 40.4167754 is kept as
        // about 40.416775. A missing extra falls back to the MapsUtil default.
        feedback.setLatitude((float) mapResult.getDoubleExtra(GoogleMapActivity.COORDINATES_BUNDLE_KEY_LAT, MapsUtil.DEFAULT_LAT));
        feedback.setLongitude((float) mapResult.getDoubleExtra(GoogleMapActivity.COORDINATES_BUNDLE_KEY_LNG, MapsUtil.DEFAULT_LNG));
        feedback.setAltitude((float) mapResult.getDoubleExtra(GoogleMapActivity.COORDINATES_BUNDLE_KEY_ALT, MapsUtil.DEFAULT_ALT));
        // The mark time is the moment this method runs, after the map result arrives, and not when
        // the user first opened the screen.
        feedback.setMarkedAt(new Date());
        // Null when no photo was chosen; MIFFeedbackDao then leaves LOCAL_IMAGE_URL unbound, so
        // the column is NULL.
        feedback.setLocalImageURL(mLocalImagePath);
        // Not sent yet: the manager clears the flag when the server has it. The remote URL stays
        // empty until the photo is uploaded.
        feedback.setDirty(true);
        feedback.setRemoteImageURL("");
        InstantFeedbackManager.insertFeedbackToDb(feedback);

        // finish removes this screen, so going back from the confirmation screen does not return
        // to a form that was already saved.
        startActivity(new Intent(this, FeedbackCreatedActivity.class));
        finish();
    }

    /**
     * Neither first nor last, so BaseActivity sends back presses down the normal task stack
     * instead of to the start activity.
     */
    @Override
    protected boolean isFirstScreen() {
        return false;
    }

    @Override
    protected boolean isLastScreen() {
        return false;
    }

    /**
     * Shows the up arrow; BaseActivity turns it into onBackPressed.
     */
    @Override
    protected boolean showBackNavigation() {
        return true;
    }
}
