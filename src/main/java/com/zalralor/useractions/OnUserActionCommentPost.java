package com.zalralor.useractions;

/**
 * Called after a comment is posted, with the comment text.
 */
public interface OnUserActionCommentPost extends MoroActionCallback {

	void onCommentPostedSuccessfully( String comment );

}
