// Stand-in for the support library's @NonNull annotation (not served): a marker only.
package android.support.annotation;

public @interface NonNull {
}
