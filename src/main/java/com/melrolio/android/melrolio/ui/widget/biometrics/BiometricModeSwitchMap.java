package com.melrolio.android.melrolio.ui.widget.biometrics;

/**
 * Three biometric modes map to cases 1 to 3; an unlisted mode reads 0 and matches no case.
 */
public final class BiometricModeSwitchMap {
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$widget$biometrics$BiometricMode = new int[BiometricMode.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$biometrics$BiometricMode[BiometricMode.Auth.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$biometrics$BiometricMode[BiometricMode.AuthAndSign.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$biometrics$BiometricMode[BiometricMode.Sign.ordinal()] = 3;
    }
}
