/*
 * Routes SplashActivity's permission results. Code 1 calls requestSdcardPhoneSuccess on grant and
 * requestSdcardPhoneFailed on denial; other codes are ignored.
 */
package com.quarino.home;

import com.zhy.m.permission.PermissionProxy;

public class SplashActivity$$PermissionProxy implements PermissionProxy<SplashActivity> {
    @Override
    public void grant(SplashActivity source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.requestSdcardPhoneSuccess();
                break;
        }
    }

    @Override
    public void denied(SplashActivity source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.requestSdcardPhoneFailed();
                break;
        }
    }

    @Override
    public void rationale(SplashActivity source, int requestCode) {
        switch (requestCode) {
        }
    }

    /**
     * Returns false for every code, so the empty rationale switch is never needed.
     */
    @Override
    public boolean needShowRationale(int requestCode) {
        switch (requestCode) {
            default:
                return false;
        }
    }
}
