/*
 * Intent extra keys written by moveToLibraryPlayScreen and read back in
 * LibraryPlayActivity.onCreate, shared through LibraryPlayActivityKt.
 */
@file:JvmName("LibraryPlayActivityKt")

package com.tordanor.android.stb.ui.library.play

const val INTENT_PARAM_PAGE_NUM = "page_num"

const val INTENT_PARAM_NUMBER_ELEMENTS_ON_PAGE = "number_of_elements"

const val INTENT_PARAM_NAME_FILTER = "name_filter"

const val INTENT_PARAM_DATE_FILTER = "date_filter"

const val INTENT_PARAM_SEARCH_FILTER = "search_filter"
