/*
 * Callback for connection messages, per-segment diagnosis results and elapsed recording time.
 */
package com.cynenix.micms.interfaces;

import com.cynenix.mirhythm.algthm.SegmentEvent;

public interface ConnectCallBack {

    void connectResult(String msg);

    void diagnoseResult(SegmentEvent segmentEvent);

    void recordTime(long timer);

}
