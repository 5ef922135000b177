/*
 * Cleans a stream of integer ECG samples by passing each through three stages in order: a
 * second-order IIR section, a moving-median baseline subtraction, then a 51-tap FIR whose
 * coefficients are symmetric. filter is the entry point; it holds the shared lock, as reset does
 * when it reallocates every buffer and restarts the warm-up count, so the two never interleave.
 * Each stage keeps history between calls, so samples must arrive in time order and one instance
 * serves one stream. The first 150 outputs after construction or reset are NaN while the histories
 * fill.
 */
package com.obvirex.cardioguardsdk.algorithm;

import java.util.ArrayList;
import java.util.List;

public class ECGFilter {
    /**
     * Default median window width, used by filter(int).
     */
    public static final int ECG_MEDIA_W = 125;
    public static final double KECG_FILTERDELAY_MARK = Double.NaN;
    /**
     * Count of initial outputs replaced by NaN; it is larger than the median's 62-sample delay
     * plus the symmetric FIR's 25-sample group delay.
     */
    private static final int FILTER_REALTIME_DELAY = 150;
    private final Object lock;
    private final double[] lowPassConstantA;
    private final double[] lowPassConstantB;
    private final int Low_Pass_Length_A;
    private final int Low_Pass_Length_B;
    private final double[] IIR_50Notch_B;
    private final double[] IIR_50Notch_A;
    private double[] lowPassX;
    private double[] lowPassY;
    /**
     * Number of filled FIR history slots beyond the newest, capped at 50.
     */
    private short lowPassIndexX;
    private short lowPassIndexY;
    private boolean enableLowPass;
    private boolean enableHighPass;
    private List<Double> tlist;
    private List<Double> tlistSorted;
    private double[] iir;
    private int filterDelayCount;

    /**
     * The flags are set to true before reset and to the arguments after it; reset does not read
     * them, so the arguments are what stays.
     */
    public ECGFilter(boolean enableLowPass, boolean enableHighPass) {
        this.filterDelayCount = 0;
        this.Low_Pass_Length_A = 1;
        this.Low_Pass_Length_B = 51;
        this.lowPassConstantA = new double[]{0.0d};
        this.lowPassConstantB = new double[]{-7.808824856799846E-5d, -9.788811184042686E-4d, -0.0011421116464786316d, -9.465252800580397E-5d, 0.001683022972414497d, 0.00248891175967078d, 6.588619552481289E-4d, -0.003163209093070808d, -0.005345815380629285d, -0.0022085520853904334d, 0.005279862960732924d, 0.010277047510354477d, 0.005596402852309048d, -0.007764527648837548d, -0.01814371542353947d, -0.012239205071604637d, 0.010262967372706652d, 0.030927942875126405d, 0.025382638005544137d, -0.012396636896556385d, -0.05559588689701631d, -0.05733906163309274d, 0.013830812245214322d, 0.14259329264063195d, 0.267748751540614d, 0.3196066229904606d, 0.2677487515406139d, 0.1425932926406319d, 0.013830812245214276d, -0.05733906163309272d, -0.055595886897016354d, -0.012396636896556398d, 0.025382638005544148d, 0.030927942875126395d, 0.010262967372706655d, -0.012239205071604633d, -0.018143715423539482d, -0.0077645276488375456d, 0.005596402852309044d, 0.01027704751035447d, 0.005279862960732917d, -0.002208552085390435d, -0.00534581538062927d, -0.0031632090930708043d, 6.588619552481269E-4d, 0.0024889117596707793d, 0.0016830229724145033d, -9.465252800580364E-5d, -0.0011421116464786318d, -9.788811184042697E-4d, -7.808824856800133E-5d};
        this.lowPassX = new double[this.Low_Pass_Length_B];
        this.lowPassY = new double[this.Low_Pass_Length_A];
        this.enableLowPass = true;
        this.enableHighPass = true;
        this.tlist = new ArrayList();
        this.tlistSorted = new ArrayList();
        this.IIR_50Notch_B = new double[]{0.9023977442d, -0.5577124773d, 0.9023977442d};
        this.IIR_50Notch_A = new double[]{1.0d, -0.5577124773d, 0.8047954884d};
        this.iir = new double[]{0.0d, 0.0d, 0.0d};
        this.lock = new Object();
        reset();
        this.enableLowPass = enableLowPass;
        this.enableHighPass = enableHighPass;
    }

    public void reset() {
        synchronized (this.lock) {
            this.lowPassX = new double[this.Low_Pass_Length_B];
            this.lowPassY = new double[this.Low_Pass_Length_A];
            this.lowPassIndexX = (short) 0;
            this.lowPassIndexY = (short) 0;
            this.tlist = new ArrayList();
            this.tlistSorted = new ArrayList();
            this.iir = new double[3];
            this.filterDelayCount = 0;
        }
    }

    public double filter(int value) {
        return filter(value, ECG_MEDIA_W);
    }

    /**
     * mw should stay constant between resets: the window lists are sized on the first call, and
     * the median index mw/2 assumes they hold exactly mw values.
     */
    public double filter(int value, int mw) {
        synchronized (this.lock) {
            double filterd = lowPassFilter(medianFilter(iirFilter(value), mw));
            if (this.filterDelayCount < FILTER_REALTIME_DELAY) {
                filterd = Double.NaN;
            }
            this.filterDelayCount++;
            return filterd;
        }
    }

    private double lowPassFilter(double value) {
        // Shifts history right by one so index 0 is newest; once full, the oldest drops off. Until
        // 51 samples have arrived only the first lowPassIndexX+1 taps are summed, so the first
        // call after reset returns B[0] times the input.
        System.arraycopy(this.lowPassX, 0, this.lowPassX, 1, this.lowPassIndexX);
        this.lowPassX[0] = value;
        double y = 0.0d;
        for (int i = 0; i <= this.lowPassIndexX; i++) {
            y += this.lowPassConstantB[i] * this.lowPassX[i];
        }
        this.lowPassIndexX = (short) (this.lowPassIndexX + 1);
        if (this.lowPassIndexX > this.Low_Pass_Length_B - 1) {
            this.lowPassIndexX = (short) (this.Low_Pass_Length_B - 1);
        }
        // With a single A coefficient lowPassIndexY is clamped back to 0, so this loop and the
        // later copy never run and the stage is purely FIR.
        for (int i = 1; i <= this.lowPassIndexY; i++) {
            y -= this.lowPassConstantA[i] * this.lowPassY[i];
        }
        this.lowPassY[0] = y;
        this.lowPassIndexY = (short) (this.lowPassIndexY + 1);
        if (this.lowPassIndexY > (short) 0) {
            this.lowPassIndexY = (short) 0;
        }
        System.arraycopy(this.lowPassY, 0, this.lowPassY, 1, this.lowPassIndexY);
        // When disabled, the input is returned but the history still advances.
        return this.enableLowPass ? y : value;
    }

    /**
     * tlist holds the window in arrival order and tlistSorted the same values in ascending order,
     * so the median is a direct index instead of a sort per sample.
     */
    private double medianFilter(double xi, int mw) {
        int high;
        int pos;
        int low;
        int mid;
        // Seeds mw zeros on the first call after reset, so early medians are pulled toward 0.
        if (this.tlist.isEmpty()) {
            for (int i = 0; i < mw; i++) {
                this.tlist.add(Double.valueOf(0.0d));
                this.tlistSorted.add(Double.valueOf(0.0d));
            }
        }
        // Drops the oldest value from the arrival list and then finds an equal value in the sorted
        // copy by binary search; equal values are interchangeable, so any match may be removed.
        if (this.tlist.size() > mw - 1) {
            double lasrDataValue = this.tlist.get(0).doubleValue();
            this.tlist.remove(0);
            high = this.tlistSorted.size() - 1;
            pos = this.tlistSorted.size() - 1;
            low = 0;
            while (low <= high) {
                mid = (low + high) / 2;
                if (lasrDataValue < this.tlistSorted.get(mid).doubleValue()) {
                    high = mid - 1;
                } else if (!(lasrDataValue > this.tlistSorted.get(mid).doubleValue())) {
                    pos = mid;
                    break;
                } else {
                    low = mid + 1;
                }
            }
            // pos starts at the last index, so a search that finds no match removes the largest
            // value.
            if (pos >= 0) {
                this.tlistSorted.remove(pos);
            }
        }
        this.tlist.add(Double.valueOf(xi));
        high = this.tlistSorted.size() - 1;
        pos = this.tlistSorted.size() - 1;
        low = 0;
        // Binary search for the insertion position; without an exact match it ends at the lower bound
        while (low <= high) {
            mid = (low + high) / 2;
            if (xi < this.tlistSorted.get(mid).doubleValue()) {
                high = mid - 1;
            } else if (!(xi > this.tlistSorted.get(mid).doubleValue())) {
                pos = mid;
                break;
            } else {
                low = mid + 1;
            }
            pos = low;
        }
        this.tlistSorted.add(pos, Double.valueOf(xi));
        // Returns the middle sample minus the window median, which removes baseline drift at a
        // delay of mw/2. With mw 125, that is the sample 62 steps back. With the high-pass
        // disabled the input passes through, as the low-pass does; the window still updates.
        return this.enableHighPass ? this.tlist.get(mw / 2).doubleValue() - this.tlistSorted.get(mw / 2).doubleValue() : xi;
    }

    /**
     * Direct form II: w[n] = x − a1·w[n−1] − a2·w[n−2], then y = b0·w[n] + b1·w[n−1] + b2·w[n−2].
     * First call after reset with 100: w = 100, result = 0.9023977442·100 ≈ 90.24.
     */
    private double iirFilter(int value) {
        this.iir[0] = (this.IIR_50Notch_A[0] * ((double) value)) - (this.IIR_50Notch_A[1] * this.iir[1]);
        this.iir[0] = this.iir[0] - (this.IIR_50Notch_A[2] * this.iir[2]);
        double result = this.IIR_50Notch_B[0] * this.iir[0];
        result += this.IIR_50Notch_B[1] * this.iir[1];
        result += this.IIR_50Notch_B[2] * this.iir[2];
        // The state shifts only after the output is formed, so the next call sees this call's w as
        // w[n−1].
        this.iir[2] = this.iir[1];
        this.iir[1] = this.iir[0];
        return result;
    }
}
