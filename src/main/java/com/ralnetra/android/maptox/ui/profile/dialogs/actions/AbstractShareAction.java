/*
 * Base for share actions. It holds the content to post, the IPostSubmit callback to report to, and
 * the activity used for resources and for launching. Subclasses implement shareFromUI, which takes
 * the user's text and may signal failure with ShareFailedException.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.actions;

import android.app.Activity;

import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;
import com.ralnetra.android.maptox.ui.profile.dialogs.exceptions.ShareFailedException;

public abstract class AbstractShareAction<T extends Activity> {

    protected T mContext;
    protected IContentShareable mShareable;
    protected IPostSubmit mCallback;

    public AbstractShareAction(IContentShareable shareable, IPostSubmit callback, T context){
        this.mShareable = shareable;
        this.mContext = context;
        this.mCallback = callback;
    }

    /**
     * The text is what the user typed in the post dialog and may be empty.
     */
    public abstract void shareFromUI(String postText) throws ShareFailedException;

}
