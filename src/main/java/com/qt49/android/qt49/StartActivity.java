/*
 * Declares an empty class with no fields or methods.
 */
package com.qt49.android.qt49;

public class StartActivity {
}
