// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (1.x is not served).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
