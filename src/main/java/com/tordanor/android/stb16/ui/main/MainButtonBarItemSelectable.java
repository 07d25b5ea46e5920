package com.tordanor.android.stb16.ui.main;

/**
 * The main button bar's items: what choosing each one does (the settings drop-down calls back through it).
 */
public interface MainButtonBarItemSelectable {

    void selectTV();

    void selectRadio();

    void selectVod();

    void selectCatchUp();

    void selectSettings();

    void selectEpg();

    void selectSpeedTest();

    void selectAccountInfo();

    void selectDeviceInfo();
}
