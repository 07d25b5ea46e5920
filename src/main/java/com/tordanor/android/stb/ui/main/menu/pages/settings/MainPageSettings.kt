/*
 * Builds the settings page of the set-top-box main menu as a LinearLayout that inflates its own
 * layout and wires up the Wi-Fi entry, the subtitle, audio and player buttons, the player choice
 * rows, a hint text and a logout button. Every constructor funnels into initComponent, which looks
 * up the views and attaches listeners. refreshData gives each language list a fresh adapter and
 * starts background loading for it. The selected flag of the three main buttons is shared state:
 * configureAfterMoveToContent sets it, and moveToContent and the exit checks read it to decide
 * focus and whether leaving is allowed.
 */
package com.tordanor.android.stb.ui.main.menu.pages.settings

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.TrackType
import com.tordanor.android.core.db.locale.DBLocale
import com.tordanor.android.core.mvp.settings.SettingsPresenter
import com.tordanor.android.core.mvp.settings.SettingsPresenterImpl
import com.tordanor.android.core.utils.LogoutUtil
import com.tordanor.android.core.utils.UtilsCore
import com.tordanor.android.stb.R
import com.tordanor.android.stb.ui.InitStbActivity
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as a menu page via MainPageInterface and as a LogoutUtil.InitStarterable, so logout can
 * restart initialisation through startInit.
 */
class MainPageSettings : LinearLayout, MainPagesLayout.MainPageInterface, LogoutUtil.InitStarterable {

    private var logoutView: View? = null
    private var network: TextView? = null
    internal var subtitleList: RecyclerView? = null

    private val endSubstringPosition = 2

    internal var audioList: RecyclerView? = null

    internal var playerGroup: View? = null

    internal var playerDefault: TextView? = null
    internal var playerApp: TextView? = null

    internal var hintView: TextView? = null

    internal var subtitleBtn: View? = null

    internal var audioBtn: View? = null

    internal var playerBtn: View? = null

    internal var settingsPresenter: SettingsPresenter? = null

    constructor(context: Context) : super(context) {
        initComponent(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initComponent(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initComponent(context)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initComponent(context)
    }

    /**
     * Kotlin runs property initialisers after the super call and before a secondary constructor
     * body, so these listeners and the ones declared further down already exist when initComponent
     * attaches them.
     */
    internal var wifiFocusListener: OnFocusChangeListener = MainPageSettingsWifiFocusListenerClosure(this)
    internal var onWiFiClickListener: OnClickListener = MainPageSettingsOnWiFiClickListenerClosure(this)

    fun setWifiSettingsVisible() {
        network!!.visibility = View.VISIBLE
    }

    private fun initComponent(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_settings, this)
        network = findViewById<View>(R.id.stb_settings_wifi_settings) as TextView
        network!!.setOnClickListener(onWiFiClickListener)
        network!!.onFocusChangeListener = wifiFocusListener

        settingsPresenter = SettingsPresenterImpl((this.context.applicationContext as AppTordanor))
        subtitleList = findViewById(R.id.stb_settings_subtitle_languages_list)
        val manager = LinearLayoutManager(context)
        subtitleList!!.layoutManager = manager
        audioList = findViewById(R.id.stb_settings_audio_languages_list)
        val audioManager = LinearLayoutManager(context)
        audioList!!.layoutManager = audioManager
        subtitleBtn = findViewById(R.id.stb_settings_subtitle_btn)
        subtitleBtn!!.setOnKeyListener(mainButtonsKeyListener)
        subtitleBtn!!.onFocusChangeListener = subFocusListener
        audioBtn = findViewById(R.id.stb_settings_audio_btn)
        audioBtn!!.setOnKeyListener(mainButtonsKeyListener)
        audioBtn!!.onFocusChangeListener = audioFocusListener
        playerBtn = findViewById(R.id.stb_settings_player_btn)
        playerBtn!!.onFocusChangeListener = playerFocusListener
        playerBtn!!.setOnKeyListener(mainButtonsKeyListener)
        playerGroup = findViewById(R.id.stb_settings_players_group)
        playerDefault = findViewById(R.id.stb_settings_player_default)
        playerDefault!!.setOnClickListener(choosePlayerClickListener)
        playerApp = findViewById(R.id.stb_settings_player_app)
        playerApp!!.setOnClickListener(choosePlayerClickListener)

        // A true player option means playerDefault gets the check mark, matching what
        // choosePlayerClickListener saves.
        if (UtilsCore.getPlayerOpt(this.context)) {
            setChooseIndicator(playerDefault)
        } else {
            setChooseIndicator(playerApp)
        }

        hintView = findViewById(R.id.stb_settings_hints)
        logoutView = findViewById(R.id.stb_settings_logout_btn)
        logoutView!!.onFocusChangeListener = logoutFocusListener

        // Hands the logout button to LogoutUtil together with this page and a dialog theme.
        if (this.logoutView != null) LogoutUtil(this.logoutView, this, R.style.MyDialogTheme)
    }

    override fun refreshData() {
        val subAdapter = LanguageAdapter(context, TrackType.TEXT)
        // A null language is passed when the user prefs mark subtitles as off; otherwise the saved
        // default subtitle language is passed.
        val languageId: String? = if (!UtilsCore.isPrefsUserDefaultSubtitleOff(context)) UtilsCore.getPrefsUserDefaultSubtitleLanguage(context) else null

        // Starts as an empty list and is handed to the IO closure, which can fill it from the
        // background thread.
        val tracksList = AtomicReference<List<DBLocale>?>(emptyList())

        CoroutineScope(Dispatchers.IO).launch(block = MainPageSettingsRefreshSubtitlesClosure(this, tracksList, subAdapter, languageId))
        // The adapter is attached at once on the calling thread while its data is still loading on
        // Dispatchers.IO.
        subtitleList!!.adapter = subAdapter

        val audioAdapter = LanguageAdapter(context, TrackType.AUDIO)
        val audioLang = UtilsCore.getDefaultAudioLanguage(context)

        val audioTracksList = AtomicReference<List<DBLocale>?>(emptyList())

        CoroutineScope(Dispatchers.IO).launch(block = MainPageSettingsRefreshAudioClosure(this, audioTracksList, audioAdapter, audioLang))
        this.audioList!!.adapter = audioAdapter
    }

    override fun onUpdatedDataFromDB(whatExactlyWasUpdated: String, additionalData: Bundle?) {

    }

    /**
     * Maps the interface's Boolean onto View visibility: true gives VISIBLE and false gives GONE,
     * which hides the page and frees its layout space.
     */
    override fun setVisibility(visibility: Boolean) {
        setVisibility(if (visibility) View.VISIBLE else View.GONE)
    }

    override fun getMenuItem(): MainMenuItem {
        return MainMenuItem.SETTINGS
    }

    override fun startInit() {
        InitStbActivity.startInit(context)
    }

    /**
     * Clears focus first, then requests it for each selected button in the order player, audio,
     * subtitle. If both player and subtitle are selected, the subtitle button's later request
     * wins.
     */
    fun moveToContent() {
        clearFocus()
        if (playerBtn!!.isSelected) playerBtn!!.requestFocus()
        if (audioBtn!!.isSelected) audioBtn!!.requestFocus()
        if (subtitleBtn!!.isSelected) subtitleBtn!!.requestFocus()
    }

    internal var mainButtonsKeyListener: OnKeyListener = MainPageSettingsMainButtonsKeyListenerClosure(this)

    /**
     * Shows the button's list and marks the button selected. That flag is what moveToContent and
     * both exit checks read.
     */
    internal fun configureAfterMoveToContent(btn: View, list: View) {
        list.visibility = View.VISIBLE
        btn.isSelected = true
    }

    /**
     * Puts the done icon in the end (right) drawable slot. API 21 and higher use
     * Context.getDrawable, and older levels use Resources.getDrawable.
     */
    internal fun setChooseIndicator(v: TextView?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v!!.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawable(R.drawable.ic_done_icon_24dp), null)
        } else {
            v!!.setCompoundDrawablesWithIntrinsicBounds(null, null, context.resources.getDrawable(R.drawable.ic_done_icon_24dp), null)
        }
    }

    fun hideHints() {
        hintView!!.visibility = View.GONE
    }

    /**
     * Leaving the page is reported as available while any of the three main buttons is selected.
     */
    override fun isExitFromPageAvailable(): Boolean = playerBtn!!.isSelected || audioBtn!!.isSelected || subtitleBtn!!.isSelected

    /**
     * Returns true only when none of the player, audio, subtitle or logout controls has focus and
     * none of the three main buttons is selected.
     */
    override fun isExitFromApplicationAvailable(): Boolean = !(playerBtn!!.hasFocus()
            || (audioBtn!!.hasFocus() or subtitleBtn!!.hasFocus())
            || logoutView!!.hasFocus())
            && !(playerBtn!!.isSelected || audioBtn!!.isSelected || subtitleBtn!!.isSelected)


    private val subFocusListener = MainPageSettingsSubFocusListenerClosure(this)

    /**
     * Gaining focus clears the button's selected flag, so the list follows focus again. For
     * example, after configureAfterMoveToContent selects audioBtn, losing focus skips the
     * visibility change and the list stays visible.
     */
    private val audioFocusListener = OnFocusChangeListener { _, hasFocus ->
        if (hasFocus) audioBtn!!.isSelected = false
        // Sets the audio hint on both gaining and losing focus.
        hintView!!.setText(R.string.stb_settings_audio_hint)
        if (!audioBtn!!.isSelected) audioList!!.visibility = if (hasFocus) View.VISIBLE else View.GONE
    }

    private val playerFocusListener = MainPageSettingsPlayerFocusListenerClosure(this)

    private val logoutFocusListener = MainPageSettingsLogoutFocusListenerClosure(this)

    /**
     * Saves the player option from which row was clicked (playerDefault gives true, anything else
     * gives false) and then reads it back to choose the branch.
     */
    private val choosePlayerClickListener = OnClickListener { view ->
        if (view === playerDefault) {
            UtilsCore.savePlayerOpt(this.context, true)
        } else {
            UtilsCore.savePlayerOpt(this.context, false)
        }
        if (UtilsCore.getPlayerOpt(this.context)) {
            // Clears the check mark on the other row before marking the clicked view, so only one
            // row shows it.
            playerApp!!.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            setChooseIndicator(view as TextView?)
        } else {
            playerDefault!!.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            setChooseIndicator(view as TextView?)
        }
    }
}
