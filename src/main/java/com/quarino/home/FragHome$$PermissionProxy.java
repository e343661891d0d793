/*
 * Routes FragHome's permission results by request code. A grant of code 3 calls
 * requestRecordSuccess and a grant of code 4 calls requestCameraRecordSuccess, while a denial
 * calls the matching Failed method. Other codes do nothing.
 */
package com.quarino.home;

import com.zhy.m.permission.PermissionProxy;

public class FragHome$$PermissionProxy implements PermissionProxy<FragHome> {
    @Override
    public void grant(FragHome source, int requestCode) {
        switch (requestCode) {
            case 3:
                source.requestRecordSuccess();
                break;
            case 4:
                source.requestCameraRecordSuccess();
                break;
        }
    }

    @Override
    public void denied(FragHome source, int requestCode) {
        switch (requestCode) {
            case 3:
                source.requestRecordFailed();
                break;
            case 4:
                source.requestCameraRecordFailed();
                break;
        }
    }

    @Override
    public void rationale(FragHome source, int requestCode) {
        switch (requestCode) {
        }
    }

    /**
     * Returns false for every code, so the empty rationale switch above is never needed.
     */
    @Override
    public boolean needShowRationale(int requestCode) {
        switch (requestCode) {
            default:
                return false;
        }
    }
}
