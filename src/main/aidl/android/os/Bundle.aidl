package android.os;

/** The framework's Bundle, declared for aidl (the SDK's framework.aidl is not installed). */
parcelable Bundle;
