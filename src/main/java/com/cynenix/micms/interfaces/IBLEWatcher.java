/*
 * Observer that receives each ECG sample with its heart rate, lead-off flags and segment event.
 */
package com.cynenix.micms.interfaces;

import com.cynenix.mirhythm.algthm.SegmentEvent;

public interface IBLEWatcher {

    void update(short rawECGData, short hr, boolean isLeadOff, boolean isExtractData, int leadOff, boolean isPeak, SegmentEvent segmentEvent);
}
