/*
 * Shows the account's terms messages from the intent one at a time, filling {{key}} placeholders
 * from the tokens that came with them. The accept button sends the current message's id to the
 * server and moves to the next message only after a successful reply. After the last message, or
 * at once when there are none, it either opens the main screen or just closes. Declining or
 * pressing back closes the whole task's activities. currentPosition indexes toaMessages and only
 * ever moves forward.
 */
package com.tordanor.android.stb16.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Announcement;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.ToAAccept;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Terms of acceptance of the account, for both TV box UIs: the user accepts each message (POST api/account/toa)
 * and then goes on to the main menu (extra toa_move_to_main_menu) or back; declining closes the application.
 */
public class ToAStbActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate and never changed afterwards; currentPosition is valid only while it
     * is not empty.
     */
    private final List<Announcement> toaMessages = new ArrayList<>();
    @Nullable
    private Map<String, String> tokens;
    /**
     * False when the extra is absent, so by default accepting everything only finishes this
     * screen.
     */
    private boolean moveToMainMenu;
    private int currentPosition;

    private TextView titleView;
    private TextView messageView;
    private Button acceptButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toa_stb);

        AnnouncementList toa = getIntent().getParcelableExtra("toa_announcements");
        // With no extra or a null list, toaMessages stays empty and tokens stays null, which leads
        // straight to onAllAccepted below.
        if (toa != null && toa.getAnnouncements() != null) {
            toaMessages.addAll(toa.getAnnouncements());
            tokens = toa.getTokens();
        }
        moveToMainMenu = getIntent().getBooleanExtra("toa_move_to_main_menu", false);

        titleView = findViewById(R.id.toa_title);
        messageView = findViewById(R.id.toa_message);

        acceptButton = findViewById(R.id.toa_accept_btn);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });

        Button declineButton = findViewById(R.id.toa_decline_btn);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decline();
            }
        });

        // Focus starts on accept, so the remote's OK accepts the shown message.
        acceptButton.requestFocus();
        // The empty case must skip showMessage, whose get(currentPosition) would throw on an empty
        // list.
        if (toaMessages.isEmpty()) {
            onAllAccepted();
        } else {
            showMessage();
        }
    }

    private void showMessage() {
        Announcement message = toaMessages.get(currentPosition);
        titleView.setText(fillTokens(message.getTitle()));
        messageView.setText(fillTokens(message.getMessage()));
        // Re-enabled here because accept disables the button while its request is pending.
        acceptButton.setEnabled(true);
    }

    @Nullable
    private String fillTokens(@Nullable String text) {
        // Null text, or no tokens at all, is returned unchanged.
        if (text == null || tokens == null) {
            return text;
        }
        String result = text;
        for (Map.Entry<String, String> token : tokens.entrySet()) {
            // Every entry replaces all of its placeholders: with tokens {name: "Ann"}, "Hi
            // {{name}}" becomes "Hi Ann". A null value removes the placeholder.
            result = result.replace("{{" + token.getKey() + "}}", token.getValue() != null ? token.getValue() : "");
        }
        return result;
    }

    private void accept() {
        // Disabled before sending, so a second press cannot send the same message again while the
        // request is still running.
        acceptButton.setEnabled(false);
        final AppTordanor appTordanor = (AppTordanor) getApplication();
        Announcement message = toaMessages.get(currentPosition);
        RequestEngine.getInstance(appTordanor).sendToAMessage(new ToAAccept(message.getId()), new RetrofitMigrationCallback<ResponseBody>() {
            @Override
            public void success(ResponseBody responseData, Response response) {
                // The reply can arrive after decline or back has started closing the activity, so
                // the UI is left alone then.
                if (isFinishing()) {
                    return;
                }
                // With 3 messages, success at position 1 shows position 2. Success at position 2
                // fails the check, since 3 is not less than 3, and ends the flow.
                if (currentPosition + 1 < toaMessages.size()) {
                    currentPosition++;
                    showMessage();
                } else {
                    onAllAccepted();
                }
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                if (isFinishing()) {
                    return;
                }
                // On failure the same message stays shown and can be accepted again.
                acceptButton.setEnabled(true);
                ErrorHandler.showNetworkError(appTordanor, ToAStbActivity.this, throwable, response);
            }
        });
    }

    private void onAllAccepted() {
        if (moveToMainMenu) {
            UtilsCore.moveToMainScreen(this, (AppTordanor) getApplication());
        } else {
            finish();
        }
    }

    private void decline() {
        // finishAffinity finishes this activity and those below it with the same affinity, so no
        // earlier screen is left to return to.
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        decline();
    }
}
