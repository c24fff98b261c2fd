package com.ixtenix.ads.utils;

import java.util.Calendar;

/**
 * Age gate result, birth year and ad tracking consent; decides whether 13+ (IBA) ads may be
 * fetched.
 */
public class AgeGateInfo {

    static final int MIN_AGE = 13;

    private volatile AgeGateState mState = AgeGateState.UNKNOWN;
    private volatile int mBirthYear;
    /**
     * Tracking counts as allowed until setTrackingEnabled(false).
     */
    private volatile boolean mTrackingEnabled = true;

    public void setAgeGateState(AgeGateState state, int birthYear) {
        // A null state is stored as UNKNOWN, which never counts as passed.
        mState = state == null ? AgeGateState.UNKNOWN : state;
        mBirthYear = birthYear;
    }

    public void setTrackingEnabled(boolean enabled) {
        mTrackingEnabled = enabled;
    }

    /**
     * True only when tracking is allowed, the age gate was passed and a given birth year (0 = not
     * given) makes the user at least 13 this year.
     */
    public boolean canTrackAndShowAgeGatePassedAds() {
        if (!mTrackingEnabled || mState != AgeGateState.PASSED) {
            return false;
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Only the year is checked: a birth year 13 below the current one passes even before the
        // birthday. A negative year counts as not given.
        return mBirthYear <= 0 || year - mBirthYear >= MIN_AGE;
    }
}
