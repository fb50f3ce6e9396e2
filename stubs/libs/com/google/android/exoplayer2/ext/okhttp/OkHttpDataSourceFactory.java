/*
 * Builds data sources that fetch media through the given OkHttp call factory. Each request sends
 * the user agent and, for a partial read, a Range header, and when the server answers 200 with the
 * whole file the source skips ahead to the position. A failed response raises a plain IOException,
 * unlike ExoPlayer's OkHttpDataSource, which raises an InvalidResponseCodeException.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for ExoPlayer's OkHttp extension (extension-okhttp, not served): a data source factory whose
 * sources fetch the media with the given OkHttp client (so the app's interceptors, e.g. its authentication,
 * apply), sending the user agent and, for a part of the file, a Range header. Only what the app calls: the
 * (client, userAgent) constructor.
 */
public final class OkHttpDataSourceFactory implements DataSource.Factory {
    private final Call.Factory callFactory;
    @Nullable private final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, @Nullable String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new Source();
    }

    private final class Source extends BaseDataSource {
        @Nullable private Uri uri;
        @Nullable private Response response;
        @Nullable private InputStream body;
        private long remaining;
        private boolean started;

        Source() {
            super(/* isNetwork= */ true);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            transferInitializing(dataSpec);
            uri = dataSpec.uri;
            Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
            if (userAgent != null) request.header("User-Agent", userAgent);
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                request.header("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            response = callFactory.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                close();
                throw new IOException("HTTP " + code + " for " + dataSpec.uri);
            }
            body = response.body().byteStream();
            // A server that ignores the Range header sends the whole file: skip to the position.
            if (response.code() == 200 && dataSpec.position > 0) {
                long skip = dataSpec.position;
                while (skip > 0) {
                    long skipped = body.skip(skip);
                    if (skipped <= 0) throw new IOException("end of " + dataSpec.uri + " before " + dataSpec.position);
                    skip -= skipped;
                }
            }
            long contentLength = response.body().contentLength();
            remaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
                    : contentLength == -1 ? C.LENGTH_UNSET
                    : response.code() == 200 ? contentLength - dataSpec.position : contentLength;
            started = true;
            transferStarted(dataSpec);
            return remaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) return 0;
            if (remaining == 0) return C.RESULT_END_OF_INPUT;
            int toRead = remaining == C.LENGTH_UNSET ? length : (int) Math.min(length, remaining);
            int read = body.read(buffer, offset, toRead);
            if (read == -1) return C.RESULT_END_OF_INPUT;
            if (remaining != C.LENGTH_UNSET) remaining -= read;
            bytesTransferred(read);
            return read;
        }

        @Nullable
        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() {
            if (response != null) {
                response.close();
                response = null;
                body = null;
            }
            if (started) {
                started = false;
                transferEnded();
            }
        }
    }
}
