/*
 * Carries the outcome of an NFC tap, a success flag and a message, through a Parcel so it can
 * travel as an Intent extra. writeToParcel and CREATOR must write and read the same fields in the
 * same order, the flag first and then the message, or the values come back shifted.
 */
package com.evdetor.sb.farego.models.viewModels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of an NFC tap, sent as the "NFC_TAP_RESULT_OBJECT" extra of a broadcast.
 */
public class NfcTapFeedFeedBackModel implements Parcelable {
    public boolean success;
    public String feedbackMessage;

    public NfcTapFeedFeedBackModel(boolean success, String feedbackMessage) {
        this.success = success;
        this.feedbackMessage = feedbackMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as the int 1 or 0, and createFromParcel reads any nonzero int back
        // as true.
        dest.writeInt(success ? 1 : 0);
        dest.writeString(feedbackMessage);
    }

    public static final Parcelable.Creator<NfcTapFeedFeedBackModel> CREATOR = new Parcelable.Creator<NfcTapFeedFeedBackModel>() {
        @Override
        public NfcTapFeedFeedBackModel createFromParcel(Parcel in) {
            return new NfcTapFeedFeedBackModel(in.readInt() != 0, in.readString());
        }

        @Override
        public NfcTapFeedFeedBackModel[] newArray(int size) {
            return new NfcTapFeedFeedBackModel[size];
        }
    };
}
