// Stand-in for the KDF card-store SDK: the action of the broadcasts that the SDK sends.
package com.android.sdklibrary.admin;

public class KDFBuilder {

    public static final String action = "com.android.sdklibrary.KDF_ACTION";
}
