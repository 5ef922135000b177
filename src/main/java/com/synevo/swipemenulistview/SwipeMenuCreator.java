package com.synevo.swipemenulistview;

/**
 * SwipeMenu Creator. Different menu can be diffent by view type;
 * 
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
