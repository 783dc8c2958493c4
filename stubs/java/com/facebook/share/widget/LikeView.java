// Stand-in for the Facebook SDK's LikeView: a plain View that keeps the object it is set to.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LikeView extends View {
    public enum ObjectType { PAGE }

    public enum AuxiliaryViewPosition { INLINE }

    public enum HorizontalAlignment { CENTER }

    private String mObjectId;
    private ObjectType mObjectType;
    private AuxiliaryViewPosition mAuxiliaryViewPosition;
    private HorizontalAlignment mHorizontalAlignment;

    public LikeView(Context context) {
        super(context);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the values; unlike the SDK's LikeView, nothing is drawn or loaded for the
     * object.
     */
    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        mObjectId = objectId;
        mObjectType = objectType;
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
        mAuxiliaryViewPosition = position;
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        mHorizontalAlignment = alignment;
    }
}
