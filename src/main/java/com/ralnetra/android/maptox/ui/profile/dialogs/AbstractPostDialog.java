/*
 * Builds a posting dialog that shows the content's title and description, an image and a text box,
 * and hands the typed text to a subclass's post action when the post button is tapped. The
 * constructor builds the whole dialog at once: it inflates the layout, looks up the views, fills
 * them, then sets the content view. The abstract title, button image and post image hooks
 * therefore run during the superclass constructor, before any subclass constructor body has run.
 * Only executePostAction runs later, on a tap. After that action, the dialog is dismissed whether
 * or not it throws.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.ui.profile.dialogs.exceptions.ShareFailedException;
import com.ralnetra.android.maptox.util.DialogHelper;

public abstract class AbstractPostDialog<T extends Activity> {

    public static final int IMAGE_WIDTH = 100;
    public static final int IMAGE_HEIGHT = 100;
    protected T mContext;
    protected IContentShareable mDialogContent;
    protected View mRootView;
    protected Dialog mDialog;
    private ImageView mImagePostButton;
    private ImageView mImageClose;
    private TextView mTextPostTitle;
    private ImageView mImageView;
    private TextView mTextTitle;
    private TextView mTextDescription;
    private EditText mEditPostText;

    /**
     * The content must be non-null, because setupControls reads its title and description while
     * the object is still being constructed.
     */
    public AbstractPostDialog(T context, IContentShareable dialogContent){
        this.mContext = context;
        this.mDialogContent = dialogContent;
        // Subclass hooks called from here must not depend on fields that the subclass assigns in
        // its own constructor, since those are still unset at this point.
        setupDialog();
    }

    protected abstract int getDialogTitle();

    protected abstract int getPostButtonImage();

    protected abstract Drawable getPostImage();

    protected abstract void executePostAction(String postText) throws ShareFailedException;

    /**
     * The dialog is already built by the constructor, so this only makes it visible and can be
     * called again after it is dismissed.
     */
    public void show(){
        mDialog.show();
    }

    private void setupDialog(){
        mDialog = new Dialog(mContext, R.style.PopUpDialogsTheme);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The view is inflated with no parent, so the dialog's own window supplies the layout
        // parameters once setContentView is called.
        mRootView = inflater.inflate(R.layout.posting_dialog, null);
        // This must run before setupControls, which dereferences every view field that this call
        // assigns.
        getControls();
        setupControls();
        mDialog.setContentView(mRootView);
    }

    private void getControls(){
        mImagePostButton = (ImageView)mRootView.findViewById(R.id.imagePostButton);
        mImageClose = (ImageView)mRootView.findViewById(R.id.imageClose);
        mTextPostTitle = (TextView)mRootView.findViewById(R.id.textPostTitle);
        mImageView = (ImageView)mRootView.findViewById(R.id.imageView);
        mTextTitle = (TextView)mRootView.findViewById(R.id.textTitle);
        mTextDescription = (TextView)mRootView.findViewById(R.id.textDescription);
        mEditPostText = (EditText)mRootView.findViewById(R.id.editPostText);
    }

    private void setupControls(){
        mTextPostTitle.setText(getDialogTitle());
        // getPostButtonImage must return a drawable resource id; getDialogTitle above must return
        // a string resource id.
        mImagePostButton.setImageDrawable(mContext.getResources().getDrawable(getPostButtonImage()));
        mTextTitle.setText(mDialogContent.getPostTitle());
        mTextDescription.setText(mDialogContent.getPostDescription());
        mImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mImagePostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes after a successful post and after a failed one; a failure also
                // opens an alert built from the twitter and twitterNotFound strings.
                try{
                    // The typed text is passed unchanged and may be an empty string.
                    executePostAction(mEditPostText.getText().toString());
                    mDialog.dismiss();
                } catch (ShareFailedException sfe){
                    mDialog.dismiss();
                    DialogHelper.getAlert(mContext, mContext.getString(R.string.twitter), mContext.getString(R.string.twitterNotFound)).show();
                }
            }
        });
        mImageView.setImageDrawable(getPostImage());
    }

}
