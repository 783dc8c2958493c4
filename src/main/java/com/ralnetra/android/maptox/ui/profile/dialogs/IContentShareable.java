/*
 * Supplies the title, description, image prefix, image URI and numeric id that the share dialogs
 * and actions post.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs;

import android.net.Uri;

public interface IContentShareable {

    String getPostTitle();

    String getPostDescription();

    String getPostImagePrefix();

    Uri getPostImageURi();

    long getPostId();

}
