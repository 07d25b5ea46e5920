package com.tordanor.android.mobile.ui.library.start.view

const val ITEMS_ON_PAGE = 15
