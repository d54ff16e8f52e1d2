/*
 * Wraps an OkHttp body so that each read through source() adds to a running byte count and sends
 * whole percentages to a shared set of callbacks. Content type and length come straight from the
 * wrapped body.
 */
package tv.federal.di.services;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Passes a response body through unchanged and tells the callbacks the whole percentage read so
 * far, each time it grows. Without a known length there is no percentage to report.
 */
public class ResponseBodyWithDownloadProgress extends ResponseBody {

    private final ResponseBody responseBody;

    private final HashSet<IDownloadProgressCallback> downloadProgressCallbacks;

    /**
     * Created lazily and then reused, so every caller of source() shares one byte count and one
     * read position.
     */
    private BufferedSource bufferedSource;

    public ResponseBodyWithDownloadProgress(ResponseBody responseBody, HashSet<IDownloadProgressCallback> downloadProgressCallbacks) {
        this.responseBody = responseBody;
        this.downloadProgressCallbacks = downloadProgressCallbacks;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                private long totalBytesRead = 0L;
                // Starts below 0 so that the first read is reported even at 0%.
                private int lastPercent = -1;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // -1 marks the end of the stream and is not added to the total.
                    if (bytesRead != -1) {
                        totalBytesRead += bytesRead;
                    }
                    long contentLength = contentLength();
                    if (contentLength > 0) {
                        // Example: 512 of 2048 bytes read gives 512 * 100 / 2048 = 25.
                        int percent = (int) (totalBytesRead * 100 / contentLength);
                        // Only a rise is reported, so several reads within one percent send a
                        // single update; the end-of-stream read repeats the last percent and sends
                        // nothing.
                        if (percent > lastPercent) {
                            lastPercent = percent;
                            for (IDownloadProgressCallback callback : downloadProgressCallbacks) {
                                callback.downloadUpdate(percent);
                            }
                        }
                    }
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
