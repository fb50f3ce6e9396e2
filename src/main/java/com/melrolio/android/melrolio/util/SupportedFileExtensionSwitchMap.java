/*
 * Fills one table at class load, indexed by SupportedFileExtension ordinal, giving nine extensions
 * the case numbers 1 to 9 in alphabetical order, from AVI 1 to WMV 9. Extensions not listed keep
 * 0, so a switch over this table sends them to its default branch.
 */
package com.melrolio.android.melrolio.util;

import com.melrolio.android.melrolio.models.ccmp.document.SupportedFileExtension;

// Maps the audio and video SupportedFileExtension ordinals to switch case numbers.
public final class SupportedFileExtensionSwitchMap {
    /**
     * Sized from values().length, so adding an extension to the enum never makes an ordinal
     * overflow the array.
     */
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$SupportedFileExtension = new int[SupportedFileExtension.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$SupportedFileExtension[SupportedFileExtension.AVI.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$SupportedFileExtension[SupportedFileExtension.FLV.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$SupportedFileExtension[SupportedFileExtension.MOV.ordinal()] = 3;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$SupportedFileExtension[SupportedFileExtension.MP3.ordinal()] = 4;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$SupportedFileExtension[SupportedFileExtension.MP4.ordinal()] = 5;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$SupportedFileExtension[SupportedFileExtension.MPG.ordinal()] = 6;
        // MPG and MPEG are separate constants and get separate numbers, 6 and 7.
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$SupportedFileExtension[SupportedFileExtension.MPEG.ordinal()] = 7;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$SupportedFileExtension[SupportedFileExtension.SWF.ordinal()] = 8;
        $SwitchMap$com$melrolio$android$melrolio$models$ccmp$document$SupportedFileExtension[SupportedFileExtension.WMV.ordinal()] = 9;
    }
}
