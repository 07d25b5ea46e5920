package com.tordanor.android.stb16.ui.announcement;

import com.tordanor.android.stb.ui.announcement.STBAnnounceActivity;

/**
 * The announcements of the provider on an old (API 16) box: shown as on the other TV boxes, one after another.
 */
public class STB16AnnounceActivity extends STBAnnounceActivity {
}
