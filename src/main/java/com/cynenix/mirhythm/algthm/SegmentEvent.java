package com.cynenix.mirhythm.algthm;

/**
 * 一段心电的诊断事件
 */
public class SegmentEvent {
}
