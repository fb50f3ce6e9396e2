/*
 * Renders a PrintDocumentAdapter into a new PDF, either as a file inside a folder or as a document
 * created under a content Uri. Both public entry points create the output and open a read/write
 * descriptor for it, then hand off to writeDocument. writeDocument runs the adapter's layout step,
 * and only when layout finishes does it start the write step into that descriptor. The result
 * reaches the shared listener as onSuccess with the output path, or as onError. Call setListener
 * before printing, because every callback reads the field when it fires and results are dropped
 * while it is null.
 */
package app.print;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.soldebex.pdf.model.ExternalFile;
import com.soldebex.pdf.utils.ErrorReporter;
import com.soldebex.pdf.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * One instance holds one set of attributes and one listener, so jobs started on the same instance
 * all report to whichever listener is set when their callbacks fire.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class PdfPrinter {
    /**
     * Passed to the adapter as the new layout attributes; no previous attributes are ever
     * supplied.
     */
    private final PrintAttributes attributes;
    private PrintCallback listener;

    public PdfPrinter(PrintAttributes attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns null in two cases: when the file already exists, because createNewFile then returns
     * false, or when creating or opening it throws, in which case the exception is reported. A
     * null result is not an error here; it surfaces later, when onLayoutFinished sends
     * onError(null).
     */
    private ParcelFileDescriptor createFileDescriptor(File printFile) {
        ParcelFileDescriptor descriptor = null;

        try {
            if (printFile.createNewFile()) {
                descriptor = ParcelFileDescriptor.open(printFile, ParcelFileDescriptor.MODE_READ_WRITE);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().sendException(e);
        }
        return descriptor;
    }

    /**
     * Opens the Uri in "rw" mode so the adapter can write into it. Returns null when no
     * ContentResolver is available or the Uri cannot be opened.
     */
    private ParcelFileDescriptor openUriDescriptor(Context context, Uri uri) {
        ParcelFileDescriptor descriptor = null;

        try {
            ContentResolver resolver = Utils.getContentResolver(context);
            if (resolver == null) {
                return null;
            }

            descriptor = resolver.openFileDescriptor(uri, "rw");
        } catch (FileNotFoundException e) {
            ErrorReporter.getInstance().sendException(e);
        }

        return descriptor;
    }

    private void writeDocument(final PrintDocumentAdapter adapter, File file, ExternalFile document, ParcelFileDescriptor descriptor) {
        // The file takes precedence over the document. printToFile yields an absolute path such as
        // /dir/report.pdf, and printUri yields the Uri's string form. When both are null the
        // method returns without telling the listener anything.
        final String path = (file != null) ? file.getAbsolutePath() : ((document != null) ? document.getUri().toString() : null);
        if (path == null) {
            return;
        }

        final PrintDocumentAdapter.WriteResultCallback callback = new PrintDocumentAdapter.WriteResultCallback() {

            // Exactly one branch applies: the path check above guarantees that document is
            // non-null whenever file is null.
            private void deleteOutput() {
                if (file != null) {
                    file.delete();
                } else {
                    document.delete();
                }
            }

            // Closing first means the adapter's writes are finished and the handle is released
            // before the output is deleted or its path is handed to the listener.
            private void closeDescriptor() {
                if (descriptor != null) {
                    try {
                        descriptor.close();
                    } catch (IOException e) {
                        ErrorReporter.getInstance().sendException(e);
                    }
                }
            }

            @Override
            public void onWriteCancelled() {
                closeDescriptor();
                deleteOutput();
                super.onWriteCancelled();
                if (listener != null) {
                    // A cancelled write reports a null message, the same value used for a missing
                    // descriptor, so a listener cannot tell these two cases apart.
                    listener.onError(null);
                }
            }

            @Override
            public void onWriteFailed(CharSequence error) {
                closeDescriptor();
                deleteOutput();
                super.onWriteFailed(error);
                if (listener != null) {
                    listener.onError(error != null ? error.toString() : null);
                }
            }

            @Override
            public void onWriteFinished(PageRange[] pages) {
                // On success the output is kept, and only the descriptor is closed.
                closeDescriptor();
                super.onWriteFinished(pages);
                if (listener != null) {
                    listener.onSuccess(path);
                }
            }

        };

        // Failures and cancellation at layout time go straight to the listener; writing is never
        // attempted.
        final PrintDocumentAdapter.LayoutResultCallback layoutCallback = new PrintDocumentAdapter.LayoutResultCallback() {

            @Override
            public void onLayoutCancelled() {
                super.onLayoutCancelled();
                if (listener != null) {
                    listener.onError(null);
                }
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                super.onLayoutFailed(error);
                if (listener != null) {
                    listener.onError(error != null ? error.toString() : null);
                }
            }

            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                // A null descriptor means the output could not be created or opened, so the job
                // ends with onError(null) instead of a write.
                if (descriptor == null) {
                    if (listener != null) {
                        listener.onError(null);
                    }
                    return;
                }

                // Requests every page, and uses a fresh CancellationSignal that this class never
                // cancels.
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES},
                        descriptor, new CancellationSignal(), callback);
            }
        };

        // Starts the chain. Old attributes, the cancellation signal and extras are all passed as
        // null. Everything after this point happens inside the adapter's callbacks.
        adapter.onLayout(null, attributes, null, layoutCallback, null);
    }

    public void printUri(Context context, PrintDocumentAdapter adapter, Uri inputUri, String password) {
        final ExternalFile document = new ExternalFile(context, null, inputUri);
        // If createFile returns null, nothing is written and the listener gets onError(null).
        ExternalFile outputFile = document.createFile("application/pdf", Utils.getFileNameNotInUse(document, password));
        if (outputFile == null) {
            if (listener != null) {
                listener.onError(null);
            }
            return;
        }

        // The descriptor may be null here. writeDocument still runs and reports the failure once
        // layout finishes.
        ParcelFileDescriptor descriptor = openUriDescriptor(context, outputFile.getUri());
        writeDocument(adapter, null, outputFile, descriptor);
    }

    public void printToFile(PrintDocumentAdapter adapter, File inputFolder, String fileName) {
        boolean folderExists = true;

        // make sure input folder exists
        if (!inputFolder.exists()) {
            folderExists = inputFolder.mkdirs();
        }

        // The extension is swapped for .pdf with removeExtension, which strips only the last
        // extension: "report.docx" becomes "report.pdf" and "a.b.txt" becomes "a.b.pdf". The full
        // path is then passed through Utils.getFileNameNotInUse.
        String outputPath = Utils.getFileNameNotInUse(new File(inputFolder, org.apache.commons.io.FilenameUtils.removeExtension(fileName) + ".pdf").getAbsolutePath());
        File outputFile = new File(outputPath);
        ParcelFileDescriptor descriptor = null;
        // If mkdirs failed, no file is created and the descriptor stays null, so the job ends with
        // onError(null) after layout.
        if (folderExists) {
            descriptor = createFileDescriptor(outputFile);
        }

        writeDocument(adapter, outputFile, null, descriptor);
    }

    public void setListener(PrintCallback listener) {
        this.listener = listener;
    }

    /**
     * onSuccess receives an absolute file path or a Uri string, depending on the entry point.
     * onError receives the adapter's message, or null for cancellation and for an output that
     * could not be opened.
     */
    public interface PrintCallback {
        void onSuccess(String outputFile);

        void onError(String errorMessage);
    }
}
