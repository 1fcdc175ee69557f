/*
 * Result callback for XXPermissions, which passes all as true and never as false.
 */
package com.ba.permission;

import java.util.List;

/**
 * 权限请求结果
 */
public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
