package org.pribenia.android.view;

/**
 * ListView刷新监听器
 */
public interface RefreshListener {
    /**
     * 当达到刷新临界点时触发刷新事件
     */
    public void onRefresh();
}
