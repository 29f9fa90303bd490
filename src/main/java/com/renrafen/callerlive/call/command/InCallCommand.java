/*
 * Parcelable wrapper around a single int command code, so that a command can be passed through the
 * AIDL interfaces. The parcel holds exactly one int, which is written in writeToParcel and read
 * back in the Parcel constructor.
 */
package com.renrafen.callerlive.call.command;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.M)
public class InCallCommand implements Parcelable {
    private int inCallCommand;

    public int getInCallCommand() {
        return inCallCommand;
    }

    public void setInCallCommand(int inCallCommand) {
        this.inCallCommand = inCallCommand;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout is a single int; writeToParcel and the Parcel constructor must stay in
        // step or unmarshalling reads the wrong value.
        dest.writeInt(this.inCallCommand);
    }

    public InCallCommand() {
    }

    public InCallCommand(int inCallCommand) {
        this.inCallCommand = inCallCommand;
    }

    protected InCallCommand(Parcel in) {
        this.inCallCommand = in.readInt();
    }

    /**
     * Parcelable requires a public static field named CREATOR to rebuild instances on the
     * receiving side.
     */
    public static final Creator<InCallCommand> CREATOR = new Creator<InCallCommand>() {
        @Override
        public InCallCommand createFromParcel(Parcel source) {
            return new InCallCommand(source);
        }

        @Override
        public InCallCommand[] newArray(int size) {
            return new InCallCommand[size];
        }
    };
}
