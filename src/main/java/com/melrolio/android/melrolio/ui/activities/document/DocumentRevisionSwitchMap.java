/*
 * Builds eight int tables in one static block, run when the class is first initialized, that turn
 * enum constants into small case numbers by their ordinal. Two tables cover
 * DocumentRevisionActivity.ScreenState, five cover ObjectStatus and one covers RevisionStatus.
 * Each table is as long as its enum's values() array, so every constant has a slot, and slots not
 * set hold 0, which matches no numbered case. Constants are read into locals once and reused, so
 * later tables index the same slots as the first. Tables over one enum may number it differently,
 * so each must stay paired with the switch that reads it.
 */
package com.melrolio.android.melrolio.ui.activities.document;

import com.melrolio.android.melrolio.models.ccmp.ObjectStatus;
import com.melrolio.android.melrolio.models.ccmp.document.revision.RevisionStatus;

// Ordinal lookup tables used by switch statements in the document revision screen.
public final class DocumentRevisionSwitchMap
{
    /**
     * Numbers fourteen ScreenState constants 1 to 14, starting with TESTS and ALERT_FAILED_SAVE
     * and ending with ALERT_FAILED_INIT. It is the only table here allocated at its declaration.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState = new int[DocumentRevisionActivity.ScreenState.values().length];
    /**
     * This and the fields below are blank finals, so the static block must assign each exactly
     * once. Java rejects indexing one before its array is created there, which fixes the order of
     * the block's steps.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$;
    /**
     * The five ObjectStatus tables (this one and the ones with one to four trailing dollar signs)
     * all number DRAFT 1, PUBLICATION 2 and ARCHIVED 3.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$$;
    /**
     * RevisionStatus gets its own table with only two numbered constants, in reverse ObjectStatus
     * order: PUBLICATION before DRAFT.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$revision$RevisionStatus;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$$$;
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$$$$;

    static {
        // Each ScreenState constant is fetched once into a local, so the second table can index
        // the same ordinals without looking the constants up again.
        DocumentRevisionActivity.ScreenState tests = DocumentRevisionActivity.ScreenState.TESTS;
        // For example, a switch on TESTS reads this table at TESTS.ordinal(), gets 1 and runs its
        // first case. ALERT_FAILED_INIT gets 14.
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState[tests.ordinal()] = 1;
        DocumentRevisionActivity.ScreenState alertFailedSave = DocumentRevisionActivity.ScreenState.ALERT_FAILED_SAVE;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState[alertFailedSave.ordinal()] = 2;
        DocumentRevisionActivity.ScreenState progress = DocumentRevisionActivity.ScreenState.PROGRESS;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState[progress.ordinal()] = 3;
        DocumentRevisionActivity.ScreenState edit = DocumentRevisionActivity.ScreenState.EDIT;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState[edit.ordinal()] = 4;
        DocumentRevisionActivity.ScreenState init = DocumentRevisionActivity.ScreenState.INIT;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState[init.ordinal()] = 5;
        DocumentRevisionActivity.ScreenState alertConfirmCancel = DocumentRevisionActivity.ScreenState.ALERT_CONFIRM_CANCEL;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState[alertConfirmCancel.ordinal()] = 6;
        DocumentRevisionActivity.ScreenState alertDateInPast = DocumentRevisionActivity.ScreenState.ALERT_DATE_IN_PAST;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState[alertDateInPast.ordinal()] = 7;
        DocumentRevisionActivity.ScreenState alertDateBeforePublish = DocumentRevisionActivity.ScreenState.ALERT_DATE_BEFORE_PUBLISH;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState[alertDateBeforePublish.ordinal()] = 8;
        DocumentRevisionActivity.ScreenState alertConfirmPublishNow = DocumentRevisionActivity.ScreenState.ALERT_CONFIRM_PUBLISH_NOW;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState[alertConfirmPublishNow.ordinal()] = 9;
        DocumentRevisionActivity.ScreenState alertConfirmPublishOn = DocumentRevisionActivity.ScreenState.ALERT_CONFIRM_PUBLISH_ON;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState[alertConfirmPublishOn.ordinal()] = 10;
        DocumentRevisionActivity.ScreenState alertConfirmArchiveNow = DocumentRevisionActivity.ScreenState.ALERT_CONFIRM_ARCHIVE_NOW;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState[alertConfirmArchiveNow.ordinal()] = 11;
        DocumentRevisionActivity.ScreenState alertConfirmArchiveOn = DocumentRevisionActivity.ScreenState.ALERT_CONFIRM_ARCHIVE_ON;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState[alertConfirmArchiveOn.ordinal()] = 12;
        DocumentRevisionActivity.ScreenState alertCannotAttachAutoGradeTest = DocumentRevisionActivity.ScreenState.ALERT_CANNOT_ATTACH_AUTO_GRADE_TEST;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState[alertCannotAttachAutoGradeTest.ordinal()] = 13;
        DocumentRevisionActivity.ScreenState alertFailedInit = DocumentRevisionActivity.ScreenState.ALERT_FAILED_INIT;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState[alertFailedInit.ordinal()] = 14;
        // The second ScreenState table reuses the fourteen locals but numbers them in another
        // order: INIT 1 and EDIT 2, then the alerts, with TESTS 13 and PROGRESS 14 last.
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$ = new int[DocumentRevisionActivity.ScreenState.values().length];
        // For example, EDIT is 4 in the first table and 2 here, so a switch using this table
        // reaches its second case for EDIT, while one using the first reaches its fourth.
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$[init.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$[edit.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$[alertFailedInit.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$[alertFailedSave.ordinal()] = 4;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$[alertConfirmCancel.ordinal()] = 5;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$[alertDateInPast.ordinal()] = 6;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$[alertDateBeforePublish.ordinal()] = 7;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$[alertConfirmPublishNow.ordinal()] = 8;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$[alertConfirmPublishOn.ordinal()] = 9;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$[alertConfirmArchiveNow.ordinal()] = 10;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$[alertConfirmArchiveOn.ordinal()] = 11;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$[alertCannotAttachAutoGradeTest.ordinal()] = 12;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$[tests.ordinal()] = 13;
        $SwitchMap$com$melrolio$android$melrolio$ui$activities$document$DocumentRevisionActivity$ScreenState$[progress.ordinal()] = 14;
        // The ObjectStatus constants are read into locals here and reused by every later
        // ObjectStatus table, including the ones built after the RevisionStatus table.
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus = new int[ObjectStatus.values().length];
        ObjectStatus draft = ObjectStatus.DRAFT;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus[draft.ordinal()] = 1;
        ObjectStatus publication = ObjectStatus.PUBLICATION;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus[publication.ordinal()] = 2;
        ObjectStatus archived = ObjectStatus.ARCHIVED;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus[archived.ordinal()] = 3;
        // This table has the same content as the one above, but it is a separate array, so writing
        // to one does not change the other.
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$ = new int[ObjectStatus.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$[draft.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$[publication.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$[archived.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$$ = new int[ObjectStatus.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$$[draft.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$$[publication.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$$[archived.ordinal()] = 3;
        // Sized by RevisionStatus.values().length. Any RevisionStatus constant other than
        // PUBLICATION and DRAFT keeps 0.
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$revision$RevisionStatus = new int[RevisionStatus.values().length];
        // PUBLICATION is 1 here but 2 in the ObjectStatus tables, so numbers from the two enums
        // must not be compared with each other.
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$revision$RevisionStatus[RevisionStatus.PUBLICATION.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$revision$RevisionStatus[RevisionStatus.DRAFT.ordinal()] = 2;
        // A fourth copy of the DRAFT, PUBLICATION, ARCHIVED numbering, placed after the
        // RevisionStatus table and built from the same locals as the first ObjectStatus table.
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$$$ = new int[ObjectStatus.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$$$[draft.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$$$[publication.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$$$[archived.ordinal()] = 3;
        // The last table repeats the numbering again: DRAFT 1, PUBLICATION 2, ARCHIVED 3. If
        // ObjectStatus gains a constant, its slot here and in the other four ObjectStatus tables
        // stays 0 until a line is added to each.
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$$$$ = new int[ObjectStatus.values().length];
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$$$$[draft.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$$$$[publication.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$ObjectStatus$$$$[archived.ordinal()] = 3;
    }
}
