// Stand-in for the store's license checker; licensing is off in PickPhoto, which only names this type.
package com.google.android.vending.licensing;

public class LicenseChecker {
}
