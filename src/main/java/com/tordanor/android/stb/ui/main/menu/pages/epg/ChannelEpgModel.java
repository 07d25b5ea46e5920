/*
 * Pairs one TV channel with one of its programmes so that each EPG grid item carries both; the
 * setters are package-private, so only classes in this package fill it.
 */
package com.tordanor.android.stb.ui.main.menu.pages.epg;

import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;

public class ChannelEpgModel {
    private TVChannel tvChannel;
    private Programme programme;

    public TVChannel getTvChannel() {
        return tvChannel;
    }

    void setTvChannel(TVChannel tvChannel) {
        this.tvChannel = tvChannel;
    }

    public Programme getProgramme() {
        return programme;
    }

    void setProgramme(Programme programme) {
        this.programme = programme;
    }
}
