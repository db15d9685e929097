/*
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout (com.scwang.smartrefresh.layout.api), which
 * no registry serves: the type of the layout the refresh listener is given.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
