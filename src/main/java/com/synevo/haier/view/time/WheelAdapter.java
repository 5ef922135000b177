package com.synevo.haier.view.time;

/**
 * 用于滚轮视图的轮适配器接口
 */
public interface WheelAdapter {
    /**
     * 得到滚轮中项目的数量
     * @return 项目数量
     */
    public int getItemsCount();
    
    /**
     * 根据任何有效的项目指数返回一个项目
     * @param index 项目指数 0 至 getItemsCount() - 1
     * @return 对应的项目
     */
    public String getItem(int index);
    
    /**
     * 返回项目的最大可能长度
     * @return the maximum length of items
     */
    public int getMaximumLength();
}
