/*
 * Maps three RegistrationType constants, by ordinal(), to case numbers: Auth to 1, AuthAndSign to
 * 2 and Sign to 3. Any unlisted constant reads 0 from the values().length-sized table.
 */
package com.melrolio.android.melrolio.ui.widget.biometrics;

public final class BiometricModeSwitchMap {
    public static final int[] $SwitchMap$com$melrolio$android$melrolio$ui$widget$biometrics$BiometricMode = new int[RegistrationType.values().length];

    static {
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$biometrics$BiometricMode[RegistrationType.Auth.ordinal()] = 1;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$biometrics$BiometricMode[RegistrationType.AuthAndSign.ordinal()] = 2;
        $SwitchMap$com$melrolio$android$melrolio$ui$widget$biometrics$BiometricMode[RegistrationType.Sign.ordinal()] = 3;
    }
}
