/*
 * Holds the app's permission name as a constant.
 */
package com.valredex.venue;

// 自动生成的定值代码
public final class Manifest {
  public static final class permission {
    public static final String venue="getui.permission.GetuiService.com.getui.com.zjwh.venue";
  }
}
