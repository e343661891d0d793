// Replacement for MPermissions (com.zhy.m.permission), which no registry serves: marks the method run when the
// permissions of a request code are granted. The committed <Class>$$PermissionProxy classes do the calling.
package com.zhy.m.permission;

public @interface PermissionGrant {
    int value();
}
