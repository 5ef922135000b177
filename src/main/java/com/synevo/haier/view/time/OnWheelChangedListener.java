package com.synevo.haier.view.time;

/**
 * 滚轮变化的监听器的接口
 */
public interface OnWheelChangedListener {
    /**
     * 当当前项已被更改
     * @param wheel 当前项改变的滚轮视图
     * @param oldValue 旧的当前项
     * @param newValue 新的当前项
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
