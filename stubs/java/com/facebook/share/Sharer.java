// Stand-in for the Facebook SDK's Sharer (result type of the stand-in ShareDialog).
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        public String getPostId() {
            return mPostId;
        }

        @Override
        public String toString() {
            return "Sharer.Result{postId=" + mPostId + "}";
        }
    }
}
