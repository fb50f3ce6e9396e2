/*
 * Holds two ordinal-indexed tables. One gives MediaPlaybackEventType's failure, resume, pause and
 * end constants the numbers 1 to 4, and the other gives seven DocumentLoadStep constants the
 * numbers 1 to 7. Both are filled once when the class is initialized, and constants without an
 * entry read 0.
 */
package com.melrolio.android.melrolio.document.presenter;

import com.melrolio.android.melrolio.browse.action.MediaPlaybackEventType;
import com.melrolio.android.melrolio.documentviewer2.DocumentLoadStep;

public final class MediaEventSwitchMap {
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep;
    /**
     * This array is created in its field initializer, so it exists before the static block fills
     * it; the DocumentLoadStep table is instead created inside the block before its first write.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$browse$action$MediaPlaybackEventType = new int[MediaPlaybackEventType.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$browse$action$MediaPlaybackEventType[MediaPlaybackEventType.MediaPlaybackFailure.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$browse$action$MediaPlaybackEventType[MediaPlaybackEventType.MediaPlaybackResume.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$browse$action$MediaPlaybackEventType[MediaPlaybackEventType.MediaPlaybackPause.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$browse$action$MediaPlaybackEventType[MediaPlaybackEventType.MediaPlaybackEnd.ordinal()] = 4;
        // These DocumentLoadStep numbers differ from the table in DocumentEventSwitchMap: here
        // DownloadProgress is 3 and RevisionChange is 7, while there they are 6 and 5. A number
        // read from one table therefore means nothing in the other.
        $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep = new int[DocumentLoadStep.values().length];
        $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep[DocumentLoadStep.Init.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep[DocumentLoadStep.DocumentLoaded.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep[DocumentLoadStep.DownloadProgress.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep[DocumentLoadStep.DocumentError.ordinal()] = 4;
        $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep[DocumentLoadStep.Media.ordinal()] = 5;
        $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep[DocumentLoadStep.Document.ordinal()] = 6;
        $SwitchMap$com$melrolio$android$melrolio$presenter$documentviewer$state$DocumentLoadStep[DocumentLoadStep.RevisionChange.ordinal()] = 7;
    }
}
