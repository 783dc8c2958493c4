// Stand-in for the Facebook SDK's ShareContent: common type of what the stand-in ShareDialog shows.
package com.facebook.share.model;

public abstract class ShareContent {
}
