/*
 * A Parcelable wrapper around an IResultReceiver binder. It lets a result callback travel inside a
 * Parcel. When it is written, it sends its binder, first creating a ReceiverStub if none was read
 * in. When it is read back, the binder is wrapped by asInterface. Results that reach the stub
 * arrive at onReceiveResult, which does nothing unless a subclass overrides it.
 */
package app.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    public static final Creator<ResultReceiver> CREATOR =
            new Creator<ResultReceiver>() {
                public ResultReceiver createFromParcel(Parcel in) {
                    return new ResultReceiver(in);
                }

                public ResultReceiver[] newArray(int size) {
                    return new ResultReceiver[size];
                }
            };
    /**
     * Fixed at null, so ReceiverStub.send always calls onReceiveResult directly, on whichever
     * thread delivers send. For calls from another process, that is a binder thread.
     */
    final Handler handler = null;
    IResultReceiver receiver;

    ResultReceiver(Parcel in) {
        // If the parcel holds a null binder, asInterface returns null, and writeToParcel later
        // creates a fresh stub.
        this.receiver = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The lock ensures concurrent writes create at most one stub, so every parcel written from
        // this object carries the same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ReceiverStub();
            }

            dest.writeStrongBinder(this.receiver.asBinder());
        }
    }

    class ReceiverStub extends IResultReceiver.Stub {
        public void send(int resultCode, Bundle resultData) {
            if (ResultReceiver.this.handler != null) {
                ResultReceiver.this.handler.post(ResultReceiver.this.new ResultRunnable(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }

        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }
}
