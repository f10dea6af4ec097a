/* Stand-in for the Facebook SDK's ShareDialog: starts the share screen for result; the host hands back the user's answer. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final int REQUEST_CODE = 64207;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // Always true, unlike the SDK, which returns false when nothing installed can show that
        // content type, as with photos when the Facebook app is absent.
        return true;
    }

    /** RESULT_OK answers may carry a "post_id" extra. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultReader<Sharer.Result>() {
            @Override
            public Sharer.Result read(Intent data) {
                return new Sharer.Result(data == null ? null : data.getStringExtra("post_id"));
            }
        });
    }

    /** The screen gets a link as "content_url", pictures as the Bitmap list "photos". */
    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra("content_url", link.getContentUrl() == null ? null : link.getContentUrl().toString());
        } else if (content instanceof SharePhotoContent) {
            ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos())
                bitmaps.add(photo.getBitmap());
            intent.putParcelableArrayListExtra("photos", bitmaps);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
