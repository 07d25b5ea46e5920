package com.tordanor.android.stb.ui.main.menu.pages.library

const val LIBRARY_RECORDS_ON_MAIN_PAGE = 10
