/*
 * Declares DBLibraryUtils as a class with no members or behavior.
 */
package com.tordanor.android.core.db.library

class DBLibraryUtils
