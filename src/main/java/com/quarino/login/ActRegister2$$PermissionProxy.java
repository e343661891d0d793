/*
 * Routes camera-permission outcomes back to ActRegister2 by request code: code 4 calls
 * requestCameraSuccess when granted and requestCameraFailed when denied, and every other code is
 * ignored.
 */
package com.quarino.login;

import com.zhy.m.permission.PermissionProxy;

public class ActRegister2$$PermissionProxy implements PermissionProxy<ActRegister2> {
  @Override
  public void grant(ActRegister2 source, int requestCode) {
    switch(requestCode) {
      case 4:
      source.requestCameraSuccess();
        break;
    default:
        break;
    }
  }

  @Override
  public void denied(ActRegister2 source, int requestCode) {
    switch(requestCode) {
      case 4:
      source.requestCameraFailed();
        break;
    default:
        break;
    }
  }

  @Override
  public void rationale(ActRegister2 source, int requestCode) {
    switch(requestCode) {
    default:
        break;
    }
  }

  /**
   * Both branches return false, so no rationale is asked for with any code, including 4.
   */
  @Override
  public boolean needShowRationale(int requestCode) {
    switch(requestCode) {
      case 4:
      return false;
    default:
      return false;
    }
  }
}
