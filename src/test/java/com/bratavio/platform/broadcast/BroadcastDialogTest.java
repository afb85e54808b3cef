package com.bratavio.platform.broadcast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.platform.broadcast.dialog.BroadcastDialogFragment;
import com.bratavio.sdk.broadcastmessage.BroadcastMessageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A due broadcast message (as BroadcastJob hands it on) is shown in the broadcast dialog
 * with its heading and text.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastDialogTest {

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void alertMessageIsShownWithHeadingAndText() {
        BroadcastMessageInfo info = new BroadcastMessageInfo();
        info.setType(7);
        info.setMessageType("Alert");
        info.setDetail("Security notice");
        info.setTitle("Please update your virus definitions");
        Bundle arguments = new Bundle();
        arguments.putParcelable("BroadcastInfo", info);
        BroadcastDialogFragment dialog = new BroadcastDialogFragment();
        dialog.setArguments(arguments);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog.show(activity.getSupportFragmentManager(), "broadcast");
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = new ArrayList<String>();
        collectTexts(dialog.getDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Security notice"));
        assertTrue(texts.toString(), texts.contains("Please update your virus definitions"));
    }
}
