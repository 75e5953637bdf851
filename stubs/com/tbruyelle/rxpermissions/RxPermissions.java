// Stands in for com.tbruyelle.rxpermissions.RxPermissions 0.7 (RxJava 1): asks Android for runtime permissions
// through ShadowActivity and emits, once, whether all of them were granted.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {
    private static RxPermissions sSingleton;
    private final Context mCtx;
    private final Map<Integer, PublishSubject<Boolean>> mPending = new HashMap<Integer, PublishSubject<Boolean>>();
    private int mNextId;

    public static RxPermissions getInstance(Context ctx) {
        if (sSingleton == null) {
            sSingleton = new RxPermissions(ctx.getApplicationContext());
        }
        return sSingleton;
    }

    RxPermissions(Context ctx) {
        mCtx = ctx;
    }

    /** Emits true when every permission is granted; asks the user for those that are not yet. */
    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= mCtx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return Observable.just(true);
        }
        PublishSubject<Boolean> subject = PublishSubject.create();
        int id = mNextId++;
        mPending.put(id, subject);
        Intent intent = new Intent(mCtx, ShadowActivity.class);
        intent.putExtra("permissions", permissions);
        intent.putExtra("requestId", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mCtx.startActivity(intent);
        return subject;
    }

    /** Called by ShadowActivity with the user's answer. */
    void onRequestPermissionsResult(int requestId, int[] grantResults) {
        PublishSubject<Boolean> subject = mPending.remove(requestId);
        if (subject == null) {
            return;
        }
        boolean granted = true;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        subject.onNext(granted && grantResults.length > 0);
        subject.onCompleted();
    }
}
