package com.synevo.haier.view.time;

/**
 * 轮滚动监听器接口
 */
public interface OnWheelScrollListener {
    /**
     * 当滚动开始
     * @param wheel 开始滚动的滚轮视图
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 当滚动结束
     * @param wheel 结束滚动的滚轮视图
     */
    void onScrollingFinished(WheelView wheel);
}
