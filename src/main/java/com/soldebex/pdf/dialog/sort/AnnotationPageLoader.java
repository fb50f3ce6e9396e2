/*
 * Turns a document's annotations into list items through a lazy `Observable` that does the work
 * when it is subscribed. It walks the pages with a page iterator and emits one list of
 * `ConsumerAdapter` items for each valid page. `buildItem` builds each item. Every access to the
 * document takes the view's read lock for one short step and releases it in a `finally` block, so
 * the lock is never held across the whole walk. Before each page and each annotation the walk
 * checks whether the subscriber has disposed and, if so, stops early. Exceptions that escape are
 * reported and passed to `onError`.
 */
package com.soldebex.pdf.dialog.sort;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.PageIterator;
import com.soldebex.pdf.Rect;
import com.soldebex.pdf.TextExtractor;
import com.soldebex.pdf.annots.Markup;
import com.soldebex.pdf.controls.annotlist.ConsumerAdapter;
import com.soldebex.pdf.utils.AnnotUtils;
import com.soldebex.pdf.utils.ErrorReporter;
import com.soldebex.pdf.utils.ThreadAsserts;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnnotationPageLoader {

    public static Observable<List<ConsumerAdapter>> loadAnnotations(PDFViewCtrl pdfViewCtrl) {
        return Observable.create(new ObservableOnSubscribe<List<ConsumerAdapter>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ConsumerAdapter>> emitter) throws Exception {
                try {
                    if (pdfViewCtrl == null) {
                        // the finally block completes the emitter
                        return;
                    }

                    // The `acquired` flag makes sure `docUnlockRead` runs only when `docLockRead`
                    // succeeded.
                    boolean acquired = false;
                    PageIterator pageItr = null;
                    try {
                        pdfViewCtrl.docLockRead();
                        acquired = true;
                        PDFDoc doc = pdfViewCtrl.getDoc();
                        if (doc != null) {
                            // Iteration starts at page 1. If the document is null or this step
                            // fails, `pageItr` stays null and the stream ends with no lists
                            // emitted.
                            pageItr = doc.getPageIterator(1);
                        }
                    } catch (Exception e) {
                        ErrorReporter.getInstance().sendException(e);
                    } finally {
                        if (acquired) {
                            pdfViewCtrl.docUnlockRead();
                        }
                    }

                    Page page;
                    if (pageItr != null) {
                        // This index is 1-based and goes up once per iteration, so the first pass
                        // asks the view for the annotations on page 1.
                        int pageIndex = 0;
                        TextExtractor textExtractor = new TextExtractor();
                        while (pageItr.hasNext() || pdfViewCtrl == null) {
                            // A disposed subscriber stops the walk between pages.
                            if (emitter.isDisposed()) {
                                emitter.onComplete();
                                return;
                            }
                            pageIndex++;

                            acquired = false;
                            try {
                                pdfViewCtrl.docLockRead();
                                acquired = true;
                                page = pageItr.next();
                            } catch (Exception e) {
                                ErrorReporter.getInstance().sendException(e);
                                // A failed advance leaves `page` null, so that pass emits nothing
                                // for the page.
                                page = null;
                            } finally {
                                if (acquired) {
                                    pdfViewCtrl.docUnlockRead();
                                }
                            }

                            // Each page gets a fresh list, so each emission holds only that page's
                            // items.
                            List<ConsumerAdapter> items = new ArrayList<>();

                            // Starts empty, so if the lookup below fails a valid page still emits
                            // an empty list.
                            ArrayList<Annot> annots = new ArrayList<>();
                            acquired = false;
                            // A null or invalid page emits nothing at all, not even an empty list.
                            if (page != null && page.isValid()) {
                                try {
                                    pdfViewCtrl.docLockRead();
                                    acquired = true;
                                    annots = pdfViewCtrl.getAnnotationsOnPage(pageIndex);
                                } catch (Exception e) {
                                    ErrorReporter.getInstance().sendException(e);
                                } finally {
                                    if (acquired) {
                                        pdfViewCtrl.docUnlockRead();
                                    }
                                }

                                for (Annot annot : annots) {
                                    // A disposed subscriber also stops the walk between
                                    // annotations, so a partial page is never emitted.
                                    if (emitter.isDisposed()) {
                                        emitter.onComplete();
                                        return;
                                    }
                                    if (pdfViewCtrl != null) {
                                        acquired = false;
                                        // The read lock is held for one annotation at a time while
                                        // its item is built.
                                        try {
                                            pdfViewCtrl.docLockRead();
                                            acquired = true;
                                            ConsumerAdapter item = buildItem(annot, page, textExtractor);
                                            if (item != null) {
                                                items.add(item);
                                            }
                                        } catch (PDFNetException e) {
                                            // ignore
                                        } finally {
                                            if (acquired) {
                                                pdfViewCtrl.docUnlockRead();
                                            }
                                        }
                                    } else {
                                        emitter.onComplete();
                                        return;
                                    }
                                }
                                // The page's items go out in the order the view returned the
                                // annotations. Sorting is left to the consumer.
                                emitter.onNext(items);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Reached by non-PDFNet exceptions from item building, among others, and by
                    // any other failure in the walk. The whole subscription then ends with an
                    // error.
                    ErrorReporter.getInstance().sendException(e);
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Builds one list item, or returns null when the annotation is null or invalid, when its type
     * maps to the excluded internal type, or when the PDF library throws. The loader calls this
     * while it holds the read lock.
     */
    public static ConsumerAdapter buildItem(Annot annot, Page page, TextExtractor textExtractor) {
        try {
            if (annot == null || !annot.isValid()) {
                return null;
            }
            // Annotation types other than the cases below keep empty text unless their popup has
            // contents.
            String text = "";
            int type = AnnotUtils.getAnnotType(annot);
            int internalType = AnnotUtils.toInternalType(type);

            // annotation types mapped to 16908292 are not listed
            if (internalType == 16908292) {
                return null;
            }

            Markup markup = new Markup(annot);
            switch (type) {
                case 2:
                    // free text
                    text = annot.getContents();
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                    // text markup: use the text under the annotation
                    textExtractor.begin(page);
                    text = textExtractor.getTextUnderAnnot(annot);
                    break;
                default:
                    break;
            }
            String contents;
            // Popup contents are used when present. Otherwise the item falls back to `text`. For
            // example, a highlight with no popup note shows the text it covers.
            if (markup.getPopup() == null || !markup.getPopup().isValid()
                    || ThreadAsserts.isNullOrEmpty(contents = markup.getPopup().getContents())) {
                contents = text;
            }

            Date date = AnnotUtils.getAnnotDate(annot);
            // Formatted in the default locale, with a medium date style and a short time style.
            String dateString = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
            Rect rect = markup.getRect();
            // Normalizing orders the corners so that `getY2` gives the rectangle's larger y, which
            // becomes the item's position.
            rect.normalize();
            return new ConsumerAdapter(type, page.getIndex(), contents, markup.getTitle(), dateString, annot,
                    rect.getY2());
        } catch (PDFNetException e) {
            return null;
        }
    }
}
