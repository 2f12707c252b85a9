// Stand-in for the Umeng share SDK (ShareAction): share() hands the subject, text and link to the platform's app
// (a plain ACTION_SEND to its package) and reports the share done; without that app it reports it missing.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Setters only record fields; share() reads callback and platform once, checks installation, then
 * posts onStart and either onError or a send intent plus onResult to the main looper.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String subject;
    private String text;
    private Object media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public void share() {
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        if (listener == null) {
            return;
        }
        final boolean installed = UMShareAPI.get(activity).isInstall(activity, target);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(target);
                if (!installed) {
                    listener.onError(target, UMShareAPI.notInstalled(target));
                    return;
                }
                String body = text;
                if (media instanceof UMWeb) {
                    UMWeb web = (UMWeb) media;
                    body = web.getTitle() + "\n" + web.getDescription() + "\n" + web.toUrl();
                }
                activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(UMShareAPI.appOf(target))
                        .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body));
                // Reported as soon as the intent launches, before anything is sent, whereas the
                // Umeng SDK reports the platform's own result.
                listener.onResult(target);
            }
        });
    }
}
