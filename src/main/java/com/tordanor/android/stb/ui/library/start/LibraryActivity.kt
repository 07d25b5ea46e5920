package com.tordanor.android.stb.ui.library.start

const val ITEMS_ON_PAGE_COUNT = 15
